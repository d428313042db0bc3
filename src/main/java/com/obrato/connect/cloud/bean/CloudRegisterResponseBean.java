/*
 * Holds the numeric "return" value of a cloud registration reply and moves it between JSON text, a
 * JSONObject and an Android Parcel. from(String) turns text into a JSONObject and hands it to
 * from(JSONObject), which reads the required "return" key. toJSONObject and toString write only
 * that key back, so additionalProperties survives a Parcel round trip but not a JSON one.
 */
package com.obrato.connect.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudRegisterResponseBean implements Parcelable {

    private Long _return;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Long getReturn() {
        return _return;
    }

    public void setReturn(Long _return) {
        this._return = _return;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Writes _return first and the map second; createFromParcel reads in that same order, so both
     * methods must change together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(_return);
        dest.writeValue(additionalProperties);
    }

    public int describeContents() {
        return  0;
    }

    public static final Creator<CloudRegisterResponseBean> CREATOR = new Creator<CloudRegisterResponseBean>() {

        // A fresh instance is filled field by field in writeToParcel's order; reading in another
        // order would assign a value to the wrong field or fail its cast.
        public CloudRegisterResponseBean createFromParcel(Parcel in) {
            CloudRegisterResponseBean instance = new CloudRegisterResponseBean();
            instance._return = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        public CloudRegisterResponseBean[] newArray(int size) {
            return (new CloudRegisterResponseBean[size]);
        }
    };

    public String toString() {
        return toJSONObject().toString();
    }

    public JSONObject toJSONObject() {
        Map<String, Object> m = new HashMap<>();
        m.put("return", _return);
        return new JSONObject(m);
    }

    /**
     * getLong throws JSONException when "return" is missing or not numeric, so a reply without it
     * fails instead of giving a null _return.
     */
    public static CloudRegisterResponseBean from(JSONObject j) throws JSONException {
        CloudRegisterResponseBean b = new CloudRegisterResponseBean();
        b.setReturn(j.getLong("return"));
        return b;
    }

    public static CloudRegisterResponseBean from(String s) throws JSONException {
        return from(new JSONObject(s));
    }

}
