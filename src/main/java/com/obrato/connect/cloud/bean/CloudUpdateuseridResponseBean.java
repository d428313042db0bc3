/*
 * Carries the numeric "return" value of the reply to a cloud user-id update between JSON text, a
 * JSONObject and an Android Parcel. Parsing goes from(String) to from(JSONObject), which requires
 * the "return" key. The JSON form holds only that key, while the Parcel form also carries
 * additionalProperties.
 */
package com.obrato.connect.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudUpdateuseridResponseBean implements Parcelable {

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
     * The write order (_return, then the map) is the contract createFromParcel depends on; adding
     * a field means adding it at the same position in both places.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(_return);
        dest.writeValue(additionalProperties);
    }

    public int describeContents() {
        return  0;
    }

    public static final Parcelable.Creator<CloudUpdateuseridResponseBean> CREATOR = new Parcelable.Creator<CloudUpdateuseridResponseBean>() {

        public CloudUpdateuseridResponseBean createFromParcel(Parcel in) {
            CloudUpdateuseridResponseBean instance = new CloudUpdateuseridResponseBean();
            instance._return = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        public CloudUpdateuseridResponseBean[] newArray(int size) {
            return (new CloudUpdateuseridResponseBean[size]);
        }

    };

    public String toString() {
        return toJSONObject().toString();
    }

    /**
     * Only "return" goes into the map; entries set through setAdditionalProperty are dropped here
     * and so also from toString.
     */
    public JSONObject toJSONObject() {
        Map<String, Object> m = new HashMap<>();
        m.put("return", _return);
        return new JSONObject(m);
    }

    /**
     * The key is mandatory: getLong throws JSONException when it is absent or cannot be read as a
     * number, so callers never get an instance whose _return was left null by parsing.
     */
    public static CloudUpdateuseridResponseBean from(JSONObject j) throws JSONException {
        CloudUpdateuseridResponseBean b = new CloudUpdateuseridResponseBean();
        b.setReturn(j.getLong("return"));
        return b;
    }

    public static CloudUpdateuseridResponseBean from(String s) throws JSONException {
        return from(new JSONObject(s));
    }
}
