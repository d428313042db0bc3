/*
 * Carries a schedule, made of an enabled flag plus start and end times, and converts it between
 * JSON and Android parcels. from(JSONObject) requires "enabled" and fills the times from whatever
 * text is present. toJSONObject, which toString uses, builds the outgoing form and drops the times
 * unless the flag is on. The parcel carries enabled, startTime, endTime and the
 * additional-properties map in that order, and createFromParcel reads the same sequence.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectGetSchedBean implements Parcelable {

    private Long enabled;
    /**
     * Start and end times are kept as the text received. Nothing in this class checks their
     * format.
     */
    private String startTime;
    private String endTime;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public DirectGetSchedBean() {
        super();
    }

    public Long getEnabled() {
        return enabled;
    }

    public void setEnabled(Long enabled) {
        this.enabled = enabled;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in createFromParcel. Each field goes through
        // writeValue, so null values are preserved.
        dest.writeValue(enabled);
        dest.writeValue(startTime);
        dest.writeValue(endTime);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DirectGetSchedBean> CREATOR = new Creator<DirectGetSchedBean>() {
        @Override
        public DirectGetSchedBean createFromParcel(Parcel source) {
            DirectGetSchedBean instance = new DirectGetSchedBean();
            instance.enabled = ((Long) source.readValue(Long.class.getClassLoader()));
            instance.startTime = ((String) source.readValue(String.class.getClassLoader()));
            instance.endTime = ((String) source.readValue(String.class.getClassLoader()));
            instance.additionalProperties = ((Map<String, Object>) source.readValue((Map.class.getClassLoader())));
            return instance;
        }

        @Override
        public DirectGetSchedBean[] newArray(int size) {
            return new DirectGetSchedBean[size];
        }
    };

    @Override
    public String toString(){
        return toJSONObject().toString();
    }

    public JSONObject toJSONObject(){
        Map<String,Object> ret=new HashMap<>();
        ret.put("enabled", this.enabled);
        // Times are emitted only when enabled is 1; with any other value, or none, only
        // "enabled" is sent.
        if(Long.valueOf(1L).equals(this.enabled)){
            ret.put("startTime", this.startTime);
            ret.put("endTime", this.endTime);
        }
        return new JSONObject(ret);
    }

    public static DirectGetSchedBean from(JSONObject j)throws JSONException{
        DirectGetSchedBean b=new DirectGetSchedBean();
        // enabled is mandatory: getLong throws JSONException if it is missing or non-numeric.
        // Missing times become empty strings. For example, {"enabled":0,"startTime":"x"} keeps
        // startTime "x" in the bean. toJSONObject would still send only {"enabled":0}, because the
        // flag is not 1.
        b.setEnabled(j.getLong("enabled"));
        b.setStartTime( j.has("startTime")?j.getString("startTime"):"");
        b.setEndTime(j.has("endTime")?j.getString("endTime"):"");
        return b;
    }

    public static DirectGetSchedBean from(String s)throws JSONException{
        return from(new JSONObject(s));
    }
}
