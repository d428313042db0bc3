/*
 * Carries a partName string and two Long fields, totalSize and left, and converts them from JSON
 * and to and from Parcel. No JSON output method exists, so the class only reads JSON. The parcel
 * order is partName, totalSize, left, then the extra property map, and both parcel methods must
 * keep it.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectPartBean implements Parcelable {
    private String partName;
    private Long totalSize;
    private Long left;
    /**
     * Filled only by the add methods or by unparcelling; from never fills it.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    public DirectPartBean() {
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public DirectPartBean withPartName(String partName) {
        this.partName = partName;
        return this;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public DirectPartBean withTotalSize(Long totalSize) {
        this.totalSize = totalSize;
        return this;
    }

    public Long getLeft() {
        return left;
    }

    public void setLeft(Long left) {
        this.left = left;
    }

    public DirectPartBean withLeft(Long left) {
        this.left = left;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public DirectPartBean withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence defines the parcel layout that createFromParcel reads back; reordering one
        // side without the other would shift every later field.
        dest.writeValue(partName);
        dest.writeValue(totalSize);
        dest.writeValue(left);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All three keys are required, unlike in the WAN bean's parser, which has defaults. A missing
     * key, or a value that getLong cannot turn into a long, throws JSONException, so a parsed bean
     * never has a null field.
     */
    public static DirectPartBean from(JSONObject json) throws JSONException {
        return new DirectPartBean().withPartName(json.getString("partName"))
                .withTotalSize(json.getLong("totalSize"))
                .withLeft(json.getLong("left"));
    }

    /**
     * Malformed text throws JSONException during parsing.
     */
    public static DirectPartBean from(String json) throws JSONException {
        return from(new JSONObject(json));
    }

    public static final Creator<DirectPartBean> CREATOR = new Creator<DirectPartBean>() {
        @Override
        public DirectPartBean createFromParcel(Parcel in) {
            DirectPartBean instance = new DirectPartBean();
            // Reads values back in the order writeToParcel wrote them.
            instance.partName = (String) in.readValue((String.class.getClassLoader()));
            instance.totalSize = (Long) in.readValue((Long.class.getClassLoader()));
            instance.left = (Long) in.readValue((Long.class.getClassLoader()));
            // Raw Map cast, so entry types are not checked.
            instance.additionalProperties = (Map) in.readValue((Map.class.getClassLoader()));
            return instance;
        }

        @Override
        public DirectPartBean[] newArray(int size) {
            return new DirectPartBean[size];
        }

    };
}
