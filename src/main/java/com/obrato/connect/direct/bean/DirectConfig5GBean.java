/*
 * Holds one 5 GHz radio's settings (enabled flag, ssid, channel, enctype, key). It reads them from
 * JSON, writes them back as JSON and carries them across Android components as a Parcelable.
 * from() builds an instance by chaining the with-setters. toJSONObject writes only the fields that
 * matter for the current state, and the parcel methods copy all fields in a fixed order.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectConfig5GBean implements Parcelable {

    private Boolean enabled;
    private String ssid;
    private Long channel;
    private Long enctype;
    private String key;
    /**
     * Values outside the five known fields; these are parcelled but neither parsed by from() nor
     * written by toJSONObject.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The enabled
     */
    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * @param enabled The enabled
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public DirectConfig5GBean withEnabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * @return The ssid
     */
    public String getSsid() {
        return ssid;
    }

    /**
     * @param ssid The ssid
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public DirectConfig5GBean withSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    /**
     * @return The channel
     */
    public Long getChannel() {
        return channel;
    }

    /**
     * @param channel The channel
     */
    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public DirectConfig5GBean withChannel(Long channel) {
        this.channel = channel;
        return this;
    }

    /**
     * @return The enctype
     */
    public Long getEnctype() {
        return enctype;
    }

    /**
     * @param enctype The enctype
     */
    public void setEnctype(Long enctype) {
        this.enctype = enctype;
    }

    public DirectConfig5GBean withEnctype(Long enctype) {
        this.enctype = enctype;
        return this;
    }

    /**
     * @return The key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key The key
     */
    public void setKey(String key) {
        this.key = key;
    }

    public DirectConfig5GBean withKey(String key) {
        this.key = key;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public DirectConfig5GBean withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the fields back in this exact order; both sides must change
        // together.
        dest.writeValue(enabled);
        dest.writeValue(ssid);
        dest.writeValue(channel);
        dest.writeValue(enctype);
        dest.writeValue(key);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DirectConfig5GBean> CREATOR = new Creator<DirectConfig5GBean>() {
        @SuppressWarnings({"unchecked"})
        public DirectConfig5GBean createFromParcel(Parcel in) {
            DirectConfig5GBean instance = new DirectConfig5GBean();
            instance.enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
            instance.ssid = (String) in.readValue(String.class.getClassLoader());
            instance.channel = (Long) in.readValue(Long.class.getClassLoader());
            instance.enctype = (Long) in.readValue(Long.class.getClassLoader());
            instance.key = (String) in.readValue(String.class.getClassLoader());
            // The cast is unchecked, so the entry types are whatever the parcel held.
            instance.additionalProperties = (Map) in.readValue(Map.class.getClassLoader());
            return instance;
        }

        public DirectConfig5GBean[] newArray(int size) {
            return (new DirectConfig5GBean[size]);
        }

    };

    /**
     * Both enabled and, when it is true, enctype must be non-null because they are unboxed. When
     * enabled is false only the flag is written. Otherwise ssid, channel and enctype are written,
     * and key is added only for a non-zero enctype. For example, enctype 2 with key "k" yields
     * five entries.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject;
        Map<String, Object> m = new HashMap<>();
        m.put("enabled", enabled);
        if (!enabled) {
            jsonObject = new JSONObject(m);
        } else {
            m.put("ssid", ssid);
            m.put("channel", channel);
            m.put("enctype", enctype);
            if (0 != this.enctype) {
                m.put("key", key);
            }
            jsonObject = new JSONObject(m);
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // Uses the same filtered JSON, so omitted fields are absent from the text too.
        return toJSONObject().toString();
    }

    /**
     * An absent key gets a default (false, "", 0, 0, ""); a present key of the wrong type raises
     * JSONException. Any other keys in the object are skipped. For example, {"enabled":true} gives
     * an enabled radio with an empty ssid and enctype 0.
     */
    public static DirectConfig5GBean from(JSONObject j) throws JSONException {
        return new DirectConfig5GBean()
                .withEnabled(j.has("enabled") ? j.getBoolean("enabled") : false)
                .withSsid(j.has("ssid") ? j.getString("ssid") : "")
                .withChannel(j.has("channel") ? j.getLong("channel") : 0)
                .withEnctype(j.has("enctype") ? j.getLong("enctype") : 0)
                .withKey(j.has("key") ? j.getString("key") : "");
    }

    /**
     * Invalid JSON text raises JSONException before any field is read.
     */
    public static DirectConfig5GBean from(String s) throws JSONException {
        return from(new JSONObject(s));
    }
}
