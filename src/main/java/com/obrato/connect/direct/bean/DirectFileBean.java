/*
 * Holds one file entry (name, numeric type, size) parsed from JSON and passed between Android
 * components as a Parcelable. from() fills the three fields through the chained with-setters.
 * writeToParcel and CREATOR copy the fields, plus a free-form property map, in the same fixed
 * order.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectFileBean implements Parcelable {

    /**
     * The capitalised field names match the JSON keys that from() reads: "Name", "Type" and
     * "Size".
     */
    private String Name;
    private Long Type;
    private Long Size;
    /**
     * Extra values that travel through the parcel but are never read from JSON.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The Name
     */
    public String getName() {
        return Name;
    }

    /**
     * @param Name The Name
     */
    public void setName(String Name) {
        this.Name = Name;
    }

    public DirectFileBean withName(String Name) {
        this.Name = Name;
        return this;
    }

    /**
     * @return The Type
     */
    public Long getType() {
        return Type;
    }

    /**
     * @param Type The Type
     */
    public void setType(Long Type) {
        this.Type = Type;
    }

    public DirectFileBean withType(Long Type) {
        this.Type = Type;
        return this;
    }

    /**
     * @return The Size
     */
    public Long getSize() {
        return Size;
    }

    /**
     * @param Size The Size
     */
    public void setSize(Long Size) {
        this.Size = Size;
    }

    public DirectFileBean withSize(Long Size) {
        this.Size = Size;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public DirectFileBean withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay identical to the reads in createFromParcel; a swap would put
        // values in the wrong fields.
        dest.writeValue(Name);
        dest.writeValue(Type);
        dest.writeValue(Size);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DirectFileBean> CREATOR = new Creator<DirectFileBean>() {
        @SuppressWarnings({"unchecked"})
        public DirectFileBean createFromParcel(Parcel in) {
            DirectFileBean instance = new DirectFileBean();
            instance.Name = (String) in.readValue(String.class.getClassLoader());
            instance.Type = (Long) in.readValue(Long.class.getClassLoader());
            instance.Size = (Long) in.readValue(Long.class.getClassLoader());
            // The map is cast without checking its entry types.
            instance.additionalProperties = (Map) in.readValue(Map.class.getClassLoader());
            return instance;
        }

        public DirectFileBean[] newArray(int size) {
            return (new DirectFileBean[size]);
        }

    };

    /**
     * All three keys are required, so a missing key or an uncoercible value throws JSONException
     * rather than producing a default. For example, {"Name":"a","Type":1} fails on Size. Other
     * keys are ignored and the property map stays empty.
     */
    public static DirectFileBean from(JSONObject j) throws JSONException {
        return new DirectFileBean()
                .withName(j.getString("Name"))
                .withType(j.getLong("Type"))
                .withSize(j.getLong("Size"));
    }

    /**
     * The text must parse as a JSON object; otherwise JSONException is thrown before any field is
     * read.
     */
    public static DirectFileBean from(String s) throws JSONException {
        return from(new JSONObject(s));
    }

}
