/*
 * Carries a rate setting, an auto value and a bandWidth value, both as Long, and converts it
 * between JSON and Android parcels. from(String) parses text and delegates to from(JSONObject),
 * which tolerates missing keys. toJSONObject, which toString uses, writes back only those two
 * keys. The parcel holds auto, bandWidth and the additional-properties map in that order, and
 * CREATOR reads them identically.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectGetRateBean implements Parcelable {

    private Long auto;
    private Long bandWidth;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The auto
     */
    public Long getAuto() {
        return auto;
    }

    /**
     * @param auto The auto
     */
    public void setAuto(Long auto) {
        this.auto = auto;
    }

    /**
     * @return The bandWidth
     */
    public Long getBandWidth() {
        return bandWidth;
    }

    /**
     * @param bandWidth The bandWidth
     */
    public void setBandWidth(Long bandWidth) {
        this.bandWidth = bandWidth;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public DirectGetRateBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is the contract with createFromParcel. Both Long fields go
        // through writeValue, so a null survives the trip.
        dest.writeValue(auto);
        dest.writeValue(bandWidth);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DirectGetRateBean> CREATOR = new Creator<DirectGetRateBean>() {
        @Override
        public DirectGetRateBean createFromParcel(Parcel source) {
            DirectGetRateBean instance = new DirectGetRateBean();
            instance.auto = ((Long) source.readValue(Long.class.getClassLoader()));
            instance.bandWidth = ((Long) source.readValue(Long.class.getClassLoader()));
            instance.additionalProperties = ((Map<String, Object>) source.readValue((Map.class.getClassLoader())));
            return instance;
        }

        @Override
        public DirectGetRateBean[] newArray(int size) {
            return new DirectGetRateBean[size];
        }
    };

    /**
     * Only auto and bandWidth are emitted. Entries in additionalProperties never appear in the
     * JSON or in toString.
     */
    public JSONObject toJSONObject() {
        Map<String, Object> m = new HashMap<>();
        m.put("auto", auto);
        m.put("bandWidth", bandWidth);
        return new JSONObject(m);
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    public static DirectGetRateBean from(JSONObject j) throws JSONException {
        DirectGetRateBean b = new DirectGetRateBean();
        // Either key may be absent and then defaults to 0, so only malformed JSON or non-numeric
        // values throw. For example, {"auto":1} gives auto 1 and bandWidth 0. toString then writes
        // both keys, with bandWidth as 0.
        b.setAuto(j.has("auto") ? j.getLong("auto") : 0);
        b.setBandWidth(j.has("bandWidth") ? j.getLong("bandWidth") : 0);
        return b;
    }

    public static DirectGetRateBean from(String s) throws JSONException {
        return from(new JSONObject(s));
    }
}
