/*
 * Holds one 2.4 GHz radio's settings (enabled flag, ssid, channel, enctype, key). It parses them
 * from JSON, writes them back as JSON and moves them between Android components as a Parcelable.
 * The fluent with-setters are chained by from() to build an instance. toJSONObject emits only the
 * fields that apply to the current settings, and the parcel methods copy every field in one fixed
 * order.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectConfig2GBean implements Parcelable {

    private Boolean enabled;
    private String ssid;
    private Long channel;
    private Long enctype;
    private String key;
    /**
     * Extra values kept beside the known fields; toJSONObject and from() never read or fill them,
     * but they do travel through the parcel.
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

    public DirectConfig2GBean withEnabled(Boolean enabled) {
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

    public DirectConfig2GBean withSsid(String ssid) {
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

    public DirectConfig2GBean withChannel(Long channel) {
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

    public DirectConfig2GBean withEnctype(Long enctype) {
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

    public DirectConfig2GBean withKey(String key) {
        this.key = key;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public DirectConfig2GBean withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel field for field;
        // reordering either side mixes up the values.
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

    public static final Creator<DirectConfig2GBean> CREATOR = new Creator<DirectConfig2GBean>() {
        @SuppressWarnings({"unchecked"})
        public DirectConfig2GBean createFromParcel(Parcel in) {
            DirectConfig2GBean instance = new DirectConfig2GBean();
            instance.enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
            instance.ssid = (String) in.readValue(String.class.getClassLoader());
            instance.channel = (Long) in.readValue(Long.class.getClassLoader());
            instance.enctype = (Long) in.readValue(Long.class.getClassLoader());
            instance.key = (String) in.readValue(String.class.getClassLoader());
            // The map comes back as whatever Map the parcel rebuilds, cast without checking its
            // entries.
            instance.additionalProperties = (Map) in.readValue(Map.class.getClassLoader());
            return instance;
        }

        public DirectConfig2GBean[] newArray(int size) {
            return (new DirectConfig2GBean[size]);
        }

    };

    /**
     * Precondition: enabled must be non-null, and enctype too when enabled is true, since both are
     * unboxed here. A disabled radio yields only {"enabled":false}. An enabled one adds ssid,
     * channel and enctype, and adds key only when enctype is not 0. For example, enabled true with
     * enctype 0 gives four keys and no key field.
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
        // The string form is the same filtered JSON, so a key that toJSONObject drops never
        // appears here either.
        return toJSONObject().toString();
    }

    /**
     * Each missing field falls back to a default (false, "", 0, 0, ""), so {} parses to a disabled
     * radio. A field that is present with the wrong type makes the getter throw JSONException
     * instead. Keys other than these five are ignored.
     */
    public static DirectConfig2GBean from(JSONObject j) throws JSONException {
        return new DirectConfig2GBean()
                .withEnabled(j.has("enabled") ? j.getBoolean("enabled") : false)
                .withSsid(j.has("ssid") ? j.getString("ssid") : "")
                .withChannel(j.has("channel") ? j.getLong("channel") : 0)
                .withEnctype(j.has("enctype") ? j.getLong("enctype") : 0)
                .withKey(j.has("key") ? j.getString("key") : "");
    }

    /**
     * Throws JSONException if the text is not a JSON object.
     */
    public static DirectConfig2GBean from(String s) throws JSONException {
        return from(new JSONObject(s));
    }
}
