/*
 * Groups a 2.4 GHz and a 5 GHz configuration object and converts the pair between JSON, Parcel and
 * Java fields. from builds each half by delegating to that class's own from method, and
 * toJSONObject nests each half's toJSONObject output under the keys "config2g" and "config5g". The
 * parcel methods write and read the two configs and the extra property map in the same order. The
 * extra map takes no part in JSON conversion.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectGetWifiBean implements Parcelable {
    private DirectConfig2GBean config2g;
    private DirectConfig5GBean config5g;
    /**
     * Only carried through Parcel; toJSONObject and from leave it untouched.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    public DirectGetWifiBean() {
    }

    public DirectConfig2GBean getConfig2g() {
        return config2g;
    }

    public void setConfig2g(DirectConfig2GBean config2g) {
        this.config2g = config2g;
    }

    public DirectGetWifiBean withConfig2g(DirectConfig2GBean config2g) {
        this.config2g = config2g;
        return this;
    }

    public DirectConfig5GBean getConfig5g() {
        return config5g;
    }

    public void setConfig5g(DirectConfig5GBean config5g) {
        this.config5g = config5g;
    }

    public DirectGetWifiBean withConfig5g(DirectConfig5GBean config5g) {
        this.config5g = config5g;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public DirectGetWifiBean withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order config2g, config5g, additionalProperties, which createFromParcel
        // must read in the same sequence.
        dest.writeValue(config2g);
        dest.writeValue(config5g);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    /**
     * Both config2g and config5g must be non-null, or the toJSONObject call on the missing one
     * throws NullPointerException; toString depends on this too, so calling toString on an empty
     * bean throws.
     */
    public JSONObject toJSONObject() {
        Map<String, Object> ret = new HashMap<>();
        ret.put("config2g", config2g.toJSONObject());
        ret.put("config5g", config5g.toJSONObject());
        return new JSONObject(ret);
    }

    public static DirectGetWifiBean from(JSONObject json) throws JSONException {
        DirectGetWifiBean bean = new DirectGetWifiBean();
        // "config2g" and "config5g" are required. getJSONObject throws JSONException if one is
        // missing or not an object.
        bean.setConfig2g(DirectConfig2GBean.from(json.getJSONObject("config2g")));
        bean.setConfig5g(DirectConfig5GBean.from(json.getJSONObject("config5g")));
        return bean;
    }

    /**
     * Malformed text throws JSONException while it is being parsed, before either config is read.
     */
    public static DirectGetWifiBean from(String json) throws JSONException {
        return from(new JSONObject(json));
    }

    public static final Creator<DirectGetWifiBean> CREATOR = new Creator<DirectGetWifiBean>() {
        @Override
        public DirectGetWifiBean createFromParcel(Parcel in) {
            DirectGetWifiBean instance = new DirectGetWifiBean();
            // Reads with each config class's own class loader so the nested types can be resolved;
            // the order matches writeToParcel.
            instance.config2g = (DirectConfig2GBean) in.readValue((DirectConfig2GBean.class.getClassLoader()));
            instance.config5g = (DirectConfig5GBean) in.readValue((DirectConfig5GBean.class.getClassLoader()));
            // Unchecked cast: the map's entry types are assumed, not checked.
            instance.additionalProperties = (Map<String, Object>) in.readValue((Map.class.getClassLoader()));
            return instance;
        }

        @Override
        public DirectGetWifiBean[] newArray(int size) {
            return new DirectGetWifiBean[size];
        }

    };
}
