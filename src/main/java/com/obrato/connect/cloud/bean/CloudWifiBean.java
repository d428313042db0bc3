/*
 * Describes one Wi-Fi radio setup (type, ssid, channel, encryption, key, power and schedule
 * fields) and converts it to and from a Parcel, a JSONObject, and a loose brace-delimited text
 * form. from(String) does not use org.json: it cuts the text on commas and colons, maps each
 * recognised key onto a setter, and swaps in fixed defaults where a value is the literal null.
 * toJSONObject writes the fields back under mostly matching keys, and CloudWifisBean combines two
 * instances, one per band.
 */
package com.obrato.connect.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudWifiBean implements Parcelable {

    private Long id;
    private String devid;
    private String wifiType;
    private Long enabled;
    private String ssid;
    private Long channel;
    private Long enctype;
    private String key;
    /**
     * rfMode is a primitive int, so it starts at 0 rather than null, and from(String) leaves it at
     * 0 when the key is absent.
     */
    private int rfMode;
    private Long PowerMode;
    private String startTime;
    private String endTime;
    private Long wlschEnabled;
    /**
     * Filled only through setAdditionalProperty or withAdditionalProperty; the map travels through
     * the Parcel but toJSONObject does not write it.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Each with* method sets one field and returns this, so several fields can be set in a single
     * chained expression.
     */
    public CloudWifiBean withId(Long id) {
        this.id = id;
        return this;
    }

    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public CloudWifiBean withDevid(String devid) {
        this.devid = devid;
        return this;
    }

    public String getWifiType() {
        return wifiType;
    }

    public void setWifiType(String wifiType) {
        this.wifiType = wifiType;
    }

    public CloudWifiBean withWifiType(String wifiType) {
        this.wifiType = wifiType;
        return this;
    }

    public Long getEnabled() {
        return enabled;
    }

    public void setEnabled(Long enabled) {
        this.enabled = enabled;
    }

    public CloudWifiBean withEnabled(Long enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public CloudWifiBean withSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public Long getChannel() {
        return channel;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public CloudWifiBean withChannel(Long channel) {
        this.channel = channel;
        return this;
    }

    /**
     * These accessors spelled Encytpe read and write the enctype field, which toJSONObject emits
     * under "enctype".
     */
    public Long getEncytpe() {
        return enctype;
    }

    public void setEncytpe(Long enctype) {
        this.enctype = enctype;
    }

    public CloudWifiBean withEncytpe(Long enctype) {
        this.enctype = enctype;
        return this;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public CloudWifiBean withKey(String key) {
        this.key = key;
        return this;
    }
    public int getRfMode() {
        return rfMode;
    }

    public void setRfMode(int  rfMode) {
        this.rfMode = rfMode;
    }
    public Long getPowerMode() {
        return PowerMode;
    }

    public void setPowerMode(Long  PowerMode) {
        this.PowerMode = PowerMode;
    }

    public CloudWifiBean withPowerMode(Long  PowerMode) {
        this.PowerMode = PowerMode;
        return this;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public CloudWifiBean withStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public CloudWifiBean withEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public Long getWlschEnabled() {
        return wlschEnabled;
    }

    public void setWlschEnabled(Long wlschEnabled) {
        this.wlschEnabled = wlschEnabled;
    }

    public CloudWifiBean withWlschEnabled(Long wlschEnabled) {
        this.wlschEnabled = wlschEnabled;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public CloudWifiBean withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * The fourteen values are written in a fixed order that createFromParcel repeats exactly;
     * rfMode is boxed to an Integer here.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(devid);
        dest.writeValue(wifiType);
        dest.writeValue(enabled);
        dest.writeValue(ssid);
        dest.writeValue(channel);
        dest.writeValue(enctype);
        dest.writeValue(key);
        dest.writeValue(rfMode);
        dest.writeValue(PowerMode);
        dest.writeValue(startTime);
        dest.writeValue(endTime);
        dest.writeValue(wlschEnabled);
        dest.writeValue(additionalProperties);
    }

    public static final Parcelable.Creator<CloudWifiBean> CREATOR = new Parcelable.Creator<CloudWifiBean>() {

        public CloudWifiBean createFromParcel(Parcel in) {
            CloudWifiBean instance = new CloudWifiBean();
            instance.id = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.devid = ((String) in.readValue((String.class.getClassLoader())));
            instance.wifiType = ((String) in.readValue((String.class.getClassLoader())));
            instance.enabled = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.ssid = ((String) in.readValue((String.class.getClassLoader())));
            instance.channel = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.enctype = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.key = ((String) in.readValue((String.class.getClassLoader())));
            // The Integer boxed by writeValue(rfMode) is unboxed back into the int field.
            instance.rfMode = ((Integer) in.readValue((String.class.getClassLoader())));
            instance.PowerMode = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.startTime = ((String) in.readValue((String.class.getClassLoader())));
            instance.endTime = ((String) in.readValue((String.class.getClassLoader())));
            instance.wlschEnabled = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        public CloudWifiBean[] newArray(int size) {
            return (new CloudWifiBean[size]);
        }
    };

    public int describeContents() {
        return  0;
    }

    /**
     * Keys mostly follow from(String), but the key field is written as "key" while from(String)
     * reads it from "passwd", and additionalProperties is not included.
     */
    public JSONObject toJSONObject() {
        Map<String, Object> ret = new HashMap<>();
        ret.put("id", id);
        ret.put("devid", devid);
        ret.put("wifi_type", wifiType);
        ret.put("enabled", enabled);
        ret.put("ssid", ssid);
        ret.put("channel", channel);
        ret.put("enctype", enctype);
        ret.put("key", key);
        ret.put("rfMode", rfMode);
        ret.put("PowerMode", PowerMode);
        ret.put("startTime", startTime);
        ret.put("endTime", endTime);
        ret.put("wlsch_enabled", wlschEnabled);
        return new JSONObject(ret);
    }

    public String toString() {
        return toJSONObject().toString();
    }
    // Parses a flat object by hand: entries are split on ',' and key/value at the first ':'.
    public static CloudWifiBean from(String string) throws JSONException {
        // Example: "{id:3, wifi_type:5G, passwd:null}" becomes "id:3", "wifi_type:5G" and
        // "passwd:null", which set id to 3, wifiType to "5G" and key to "".
        CloudWifiBean b = new CloudWifiBean();
        // Braces are replaced with spaces and the result trimmed so that the first and last
        // entries split cleanly on ','.
        String[] arr = string.replaceAll("\\{|\\}"," ").trim().split(",");
        for (String s: arr) {
            // The limit of 2 keeps any later colons in the value, so "startTime:08:30" yields the
            // key startTime and the value "08:30".
            String[] a = s.trim().split(":", 2);
            // An entry with no ':' is given an empty value; for a numeric key, parseLong("") then
            // throws NumberFormatException.
            if (a.length == 1) {
                a = new String[]{a[0], ""};
            }
            a[0] = a[0].trim();
            a[1] = a[1].trim();
            // The literal text null becomes a Java null, which the branches below replace with a
            // default or keep, depending on the field.
            if ("null".equals(a[1])) {
                a[1] = null;
            }
            // Keys must match exactly after trimming, so unknown or quoted keys are skipped; a key
            // that is absent leaves its field null. A non-numeric value for a numeric key throws
            // NumberFormatException, not JSONException.
            if (a[0].equals("id")) {
                b.setId((a[1] == null) ? null : Long.parseLong(a[1]));
            } else if (a[0].equals("devid")) {
                b.setDevid(a[1]);
            } else if (a[0].equals("wifi_type")) {
                // A null type becomes "2.4G", so CloudWifisBean.from treats such an entry as the
                // 2.4G radio.
                b.setWifiType((a[1] == null) ? "2.4G" : a[1]);
            } else if (a[0].equals("enabled")) {
                b.setEnabled((a[1] == null) ? 1 : Long.parseLong(a[1]));
            } else if (a[0].equals("ssid")) {
                b.setSsid((a[1] == null) ? "ice" : a[1]);
            } else if (a[0].equals("channel")) {
                b.setChannel((a[1] == null) ? 1 : Long.parseLong(a[1]));
            } else if (a[0].equals("enctype")) {
                b.setEncytpe((a[1] == null) ? 1 : Long.parseLong(a[1]));
            } else if (a[0].equals("passwd")) {
                b.setKey((a[1] == null) ? "" : a[1]);
            } else if (a[0].equals("rfMode")) {
                b.setRfMode((a[1] == null) ? 1 : Integer.parseInt(a[1]));
            } else if (a[0].equals("PowerMode")) {
                b.setPowerMode((a[1] == null) ? 1 : Long.parseLong(a[1]));
            } else if (a[0].equals("startTime")) {
                // "0" maps to "12:00"; any other value, null or empty included, is kept as it is.
                b.setStartTime(("0".equals(a[1]))? "12:00" : a[1]);
            } else if (a[0].equals("endTime")) {
                // Like startTime, only "0" is replaced, here by "12:30"; any other value is kept
                // unchanged.
                b.setEndTime(("0".equals(a[1]))? "12:30" : a[1]);
            } else if (a[0].equals("wlsch_enabled")) {
                b.setWlschEnabled((a[1] == null) ? 1 : Long.parseLong(a[1]));
            }
        }
        return b;
    }
}
