/*
 * Holds the WLAN settings for the wizard payload: ssid, key, samekey, newPass, cltDisabled and
 * cltSsid. toJSONObject writes all six under their own names, but from reads only the first four.
 * cltDisabled and cltSsid therefore need their setters before serializing if they are to carry
 * values. Parcel reads and writes share one field order that ends with the extra map.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectWizardWlanBean implements Parcelable {



    private String ssid;
    private String key;
    private Long samekey;
    private String newPass;
    private Long cltDisabled;
    private String cltSsid;
    /**
     * Extra entries that travel only through parcels; toJSONObject leaves them out.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    public final static Parcelable.Creator<DirectWizardWlanBean> CREATOR = new Parcelable.Creator<DirectWizardWlanBean>() {


        @SuppressWarnings({
            "unchecked"
        })
        public DirectWizardWlanBean createFromParcel(Parcel in) {
            // The reads must keep the writeToParcel order ssid, key, samekey, newPass,
            // cltDisabled, cltSsid, map, or values land in the wrong fields or the casts fail.
            DirectWizardWlanBean instance = new DirectWizardWlanBean();
            instance.ssid = ((String) in.readValue((String.class.getClassLoader())));
            instance.key = ((String) in.readValue((String.class.getClassLoader())));
             instance.samekey =  ((Long) in.readValue((Long.class.getClassLoader())));
            instance.newPass = ((String) in.readValue((String.class.getClassLoader())));
            instance.cltDisabled = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.cltSsid = ((String) in.readValue((String.class.getClassLoader())));
            instance.additionalProperties = ((Map<String, Object> ) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        public DirectWizardWlanBean[] newArray(int size) {
            return (new DirectWizardWlanBean[size]);
        }

    }
    ;

    /**
     * No args constructor for use in serialization
     * 
     */
    public DirectWizardWlanBean() {
    }

    /**
     * 
     * @return
     *     The ssid
     */
    public String getSsid() {
        return ssid;
    }

    /**
     * 
     * @param ssid
     *     The ssid
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * 
     * @return
     *     The key
     */
    public String getKey() {
        return key;
    }

    /**
     * 
     * @param key
     *     The key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 
     * @return
     *     The samekey
     */
    public Long getSamekey() {
        return samekey;
    }

    /**
     * 
     * @param samekey
     *     The samekey
     */
    public void setSamekey(Long samekey) {
        this.samekey = samekey;
    }

    /**
     * 
     * @return
     *     The newPass
     */
    public String getNewPass() {
        return newPass;
    }

    /**
     * 
     * @param newPass
     *     The newPass
     */
    public void setNewPass(String newPass) {
        this.newPass = newPass;
    }

    /**
     *
     * @return
     *     The cltDisabled
     */
    public Long getCltDisabled() {
        return cltDisabled;
    }

    /**
     *
     * @param cltDisabled
     *     The cltDisabled
     */
    public void setCltDisabled(Long cltDisabled) {
        this.cltDisabled = cltDisabled;
    }

    /**
     *
     * @return
     *     The cltSsid
     */
    public String getCltSsid() {
        return cltSsid;
    }

    /**
     *
     * @param cltSsid
     *     The cltSsid
     */
    public void setCltSsid(String cltSsid) {
        this.cltSsid = cltSsid;
    }
    /**
     * 
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * writeValue tags each value with its type, so null fields are written too and come back as
     * null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(ssid);
        dest.writeValue(key);
        dest.writeValue(samekey);
        dest.writeValue(newPass);
        dest.writeValue(cltDisabled);
        dest.writeValue(cltSsid);
        dest.writeValue(additionalProperties);
    }

    public int describeContents() {
        return  0;
    }

    /**
     * Unlike the WAN bean, nothing here branches: all six fields are written whatever their
     * values.
     */
    public JSONObject toJSONObject(){
        Map<String,Object> map = new HashMap<String,Object>();
        JSONObject object = null;
        map.put("ssid",ssid);
        map.put("key",key);
        map.put("samekey",samekey);
        map.put("newPass",newPass);
        map.put("cltDisabled",cltDisabled);
        map.put("cltSsid",cltSsid);
        object = new JSONObject(map);
        return  object;
    }

    public String toString(){
        return toJSONObject().toString();
    }

    /**
     * ssid, key, samekey and newPass are all required, and a missing one throws JSONException.
     * samekey must also be numeric for getLong to succeed.
     */
    public static DirectWizardWlanBean from(JSONObject json) throws JSONException{
        DirectWizardWlanBean wlanBean = new DirectWizardWlanBean();
        wlanBean.setSsid(json.getString("ssid"));
        wlanBean.setKey(json.getString("key"));
        wlanBean.setSamekey(json.getLong("samekey"));
        wlanBean.setNewPass(json.getString("newPass"));
        return wlanBean;
    }

    public static DirectWizardWlanBean from(String json) throws JSONException{
        // The text is parsed first, so malformed JSON throws JSONException before any field is
        // read.
        return from(new JSONObject(json));
    }

}
