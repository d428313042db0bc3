/*
 * Describes one device entry, with its addresses, device type, comment and the numeric codes and
 * settings named in its fields. It travels between Android components as a Parcelable and is
 * converted to and from JSON. from builds a new instance from a JSON object or its text by
 * chaining the with... setters, and toJSONObject writes the same eleven named fields back out. The
 * parcel creator and writeToParcel share a fixed field order that must be kept in step.
 * additionalProperties goes through parcels but is neither read by from nor written by
 * toJSONObject.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor is declared, so createFromParcel and from use the implicit no-argument one, and
 * every field except additionalProperties starts as null.
 */
public class DirectUserBean implements Parcelable {

	/**
	 * All numeric fields are boxed Longs, so each can stay null until set; toJSONObject passes
	 * them through as they are.
	 */
	private Long id;
    private String ipAddr;
    private String macAddr;
    private String devType;
    private Long local;
    private Long connectType;
    private String comment;
    private Long upTime;
    private Long status;
    private Long limitEnable;
    private Long speedPer;
    /**
     * Extra key/value pairs carried only through parcels. The map starts empty so
     * setAdditionalProperty works at once, and unparceling replaces it with the map that was
     * written.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    /**
     * Android looks up this public static CREATOR field by name when it rebuilds a DirectUserBean
     * from a parcel, for example from an Intent extra.
     */
    public final static Parcelable.Creator<DirectUserBean> CREATOR = new Parcelable.Creator<DirectUserBean>() {


        @SuppressWarnings({
            "unchecked"
        })
        public DirectUserBean createFromParcel(Parcel in) {
            DirectUserBean instance = new DirectUserBean();
            // The reads must follow writeToParcel exactly: id, ipAddr, macAddr, devType, local,
            // connectType, comment, upTime, status, limitEnable, speedPer, then the map. Any
            // change to one method needs the same change in the other.
            instance.id = ((Long) in.readValue((String.class.getClassLoader())));
            instance.ipAddr = ((String) in.readValue((String.class.getClassLoader())));
            instance.macAddr = ((String) in.readValue((String.class.getClassLoader())));
            instance.devType = ((String) in.readValue((String.class.getClassLoader())));
            instance.local = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.connectType = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.comment = ((String) in.readValue((String.class.getClassLoader())));
            instance.upTime = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.status = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.limitEnable = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.speedPer = ((Long) in.readValue((Long.class.getClassLoader())));
            // The map is read back without type information, which is why the unchecked warning is
            // suppressed on this method.
            instance.additionalProperties = ((Map<String, Object> ) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        // Required by Parcelable.Creator so Android can build typed arrays; every element starts
        // as null.
        public DirectUserBean[] newArray(int size) {
            return (new DirectUserBean[size]);
        }

    };

    /**
     * 
     * @return
     *     The id
     */
    public Long getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Assigns the field and returns this so setters can be chained, as from does; every with...
     * method here follows the same pattern.
     */
    public DirectUserBean withId(Long id) {
        this.id = id;
        return this;
    }

    /**
     * 
     * @return
     *     The ipAddr
     */
    public String getIpAddr() {
        return ipAddr;
    }

    /**
     * 
     * @param ipAddr
     *     The ipAddr
     */
    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public DirectUserBean withIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
        return this;
    }

    /**
     * 
     * @return
     *     The macAddr
     */
    public String getMacAddr() {
        return macAddr;
    }

    /**
     * 
     * @param macAddr
     *     The macAddr
     */
    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public DirectUserBean withMacAddr(String macAddr) {
        this.macAddr = macAddr;
        return this;
    }

    /**
     * 
     * @return
     *     The devType
     */
    public String getDevType() {
        return devType;
    }

    /**
     * 
     * @param devType
     *     The devType
     */
    public void setDevType(String devType) {
        this.devType = devType;
    }

    public DirectUserBean withDevType(String devType) {
        this.devType = devType;
        return this;
    }

    /**
     * 
     * @return
     *     The local
     */
    public Long getLocal() {
        return local;
    }

    /**
     * 
     * @param local
     *     The local
     */
    public void setLocal(Long local) {
        this.local = local;
    }

    public DirectUserBean withLocal(Long local) {
        this.local = local;
        return this;
    }

    /**
     * 
     * @return
     *     The connectType
     */
    public Long getConnectType() {
        return connectType;
    }

    /**
     * 
     * @param connectType
     *     The connectType
     */
    public void setConnectType(Long connectType) {
        this.connectType = connectType;
    }

    public DirectUserBean withConnectType(Long connectType) {
        this.connectType = connectType;
        return this;
    }

    /**
     * 
     * @return
     *     The comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * 
     * @param comment
     *     The comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    public DirectUserBean withComment(String comment) {
        this.comment = comment;
        return this;
    }

    /**
     * 
     * @return
     *     The upTime
     */
    public Long getUpTime() {
        return upTime;
    }

    /**
     * 
     * @param upTime
     *     The upTime
     */
    public void setUpTime(Long upTime) {
        this.upTime = upTime;
    }

    public DirectUserBean withUpTime(Long upTime) {
        this.upTime = upTime;
        return this;
    }

    /**
     * 
     * @return
     *     The status
     */
    public Long getStatus() {
        return status;
    }

    /**
     * 
     * @param status
     *     The status
     */
    public void setStatus(Long status) {
        this.status = status;
    }

    public DirectUserBean withStatus(Long status) {
        this.status = status;
        return this;
    }

    /**
     * 
     * @return
     *     The limitEnable
     */
    public Long getLimitEnable() {
        return limitEnable;
    }

    /**
     * 
     * @param limitEnable
     *     The limitEnable
     */
    public void setLimitEnable(Long limitEnable) {
        this.limitEnable = limitEnable;
    }

    public DirectUserBean withLimitEnable(Long limitEnable) {
        this.limitEnable = limitEnable;
        return this;
    }

    /**
     * 
     * @return
     *     The speedPer
     */
    public Long getSpeedPer() {
        return speedPer;
    }

    /**
     * 
     * @param speedPer
     *     The speedPer
     */
    public void setSpeedPer(Long speedPer) {
        this.speedPer = speedPer;
    }

    public DirectUserBean withSpeedPer(Long speedPer) {
        this.speedPer = speedPer;
        return this;
    }

    /**
     * 
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Adds or replaces an entry, so a repeated name keeps only the last value. Entries reach other
     * components only through a parcel, never through JSON.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public DirectUserBean withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Every field is written with writeValue, including nulls, because writeValue tags each value
     * with its type and readValue can restore null. The flags argument is not used.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(ipAddr);
        dest.writeValue(macAddr);
        dest.writeValue(devType);
        dest.writeValue(local);
        dest.writeValue(connectType);
        dest.writeValue(comment);
        dest.writeValue(upTime);
        dest.writeValue(status);
        dest.writeValue(limitEnable);
        dest.writeValue(speedPer);
        dest.writeValue(additionalProperties);
    }

    public int describeContents() {
        return  0;
    }

    /**
     * The fields go into a HashMap that is then wrapped in a JSONObject, so the key order in the
     * output is not fixed. The keys are the same ones from reads, so passing the output back
     * through from gives back the eleven fields when none of them is null.
     */
    public JSONObject toJSONObject(){
        Map<String,Object> map = new HashMap<String,Object>();
        JSONObject object = null;
        map.put("id",id);
        map.put("ipAddr",ipAddr);
        map.put("macAddr",macAddr);
        map.put("devType",devType);
        map.put("local",local);
        map.put("connectType",connectType);
        map.put("comment",comment);
        map.put("upTime",upTime);
        map.put("status",status);
        map.put("limitEnable",limitEnable);
        map.put("speedPer",speedPer);
        object = new JSONObject(map);
        return  object;
    }

    public String toString(){
        // Renders the JSON form, so it uses the same eleven keys and leaves out
        // additionalProperties.
        return toJSONObject().toString();
    }

    /**
     * Each key is fetched with getLong or getString, so a missing key, or a long field whose value
     * is not numeric, throws JSONException. No field is optional here. The new instance keeps an
     * empty additionalProperties map.
     */
    public static DirectUserBean from(JSONObject json) throws JSONException{
        return new DirectUserBean().withId(json.getLong("id")).withIpAddr(json.getString("ipAddr"))
                .withMacAddr(json.getString("macAddr")).withDevType(json.getString("devType"))
                .withLocal(json.getLong("local")).withConnectType(json.getLong("connectType"))
                .withComment(json.getString("comment")).withUpTime(json.getLong("upTime"))
                .withStatus(json.getLong("status")).withLimitEnable(json.getLong("limitEnable"))
                .withSpeedPer(json.getLong("speedPer"));

    }

    public static DirectUserBean from(String json) throws JSONException{
        // The text is parsed first, so malformed JSON throws JSONException before any field is
        // read.
        return from(new JSONObject(json));
    }

}
