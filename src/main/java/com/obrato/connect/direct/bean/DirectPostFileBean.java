/*
 * Holds a type, a path and a name, and serializes them to JSON with capitalized keys and to and
 * from a Parcel. It has no JSON parser, so JSON flows only outward through toJSONObject and
 * toString. The parcel layout is name, type, path, then the extra property map, an order that
 * differs from the field declarations but is the same in both parcel methods.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DirectPostFileBean implements Parcelable {
    private Long type;
    private String path;
    private String name;
    /**
     * Parcelled but never included in toJSONObject.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    public DirectPostFileBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DirectPostFileBean withName(String name) {
        this.name = name;
        return this;
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public DirectPostFileBean withType(Long type) {

        this.type = type;
        return this;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public DirectPostFileBean withPath(String path) {
        this.path = path;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public DirectPostFileBean withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name is written first, before type and path, even though it is declared last;
        // createFromParcel follows this same order.
        dest.writeValue(name);
        dest.writeValue(type);
        dest.writeValue(path);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Keys are capitalized ("Type", "Path", "Name"), unlike the lowercase keys the other beans
     * use, and all three are put into the map even when null.
     */
    public JSONObject toJSONObject() {
        Map<String, Object> m = new HashMap<>();
        m.put("Type", type);
        m.put("Path", path);
        m.put("Name", name);
        return new JSONObject(m);
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }


    public static final Creator<DirectPostFileBean> CREATOR = new Creator<DirectPostFileBean>() {
        @Override
        public DirectPostFileBean createFromParcel(Parcel in) {
            DirectPostFileBean instance = new DirectPostFileBean();
            // The read order (name, type, path, map) must stay in step with writeToParcel.
            instance.name = (String) in.readValue((String.class.getClassLoader()));
            instance.type = (Long) in.readValue((Long.class.getClassLoader()));
            instance.path = (String) in.readValue((String.class.getClassLoader()));
            instance.additionalProperties = (Map) in.readValue((Map.class.getClassLoader()));
            return instance;
        }

        @Override
        public DirectPostFileBean[] newArray(int size) {
            return new DirectPostFileBean[size];
        }

    };
}
