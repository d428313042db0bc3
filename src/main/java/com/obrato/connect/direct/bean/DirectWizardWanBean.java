/*
 * Holds the WAN settings for the wizard payload and chooses which of them to send by the type
 * code. toJSONObject always writes type and opMode, then adds the keys of one branch for type 3, 0
 * or 1. from reads only the fields that its type needs. The parcel creator and writeToParcel carry
 * every field in one shared order, so fields the current type does not use still survive a parcel
 * round trip.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectWizardWanBean implements Parcelable {


    private Long type;
    private Long opMode;
    private String username;
    private String password;
    private String ipAddr;
    private String netmask;
    private String geteway;
    /**
     * These defaults apply when from leaves the fields alone: the MTU string is "1500", dnsMode is
     * 1 and dns2 is an empty string. from never sets fixedIpMtuSize or dnsMode, and it sets dns2
     * only for type 0.
     */
    private String fixedIpMtuSize = "1500";
    private int dnsMode = 1;
    private String dns1;
    private String dns2 = "";
    /**
     * Extra entries carried only through parcels; toJSONObject does not send them.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    public final static Parcelable.Creator<DirectWizardWanBean> CREATOR = new Parcelable.Creator<DirectWizardWanBean>() {


        @SuppressWarnings({
            "unchecked"
        })
        public DirectWizardWanBean createFromParcel(Parcel in) {
            DirectWizardWanBean instance = new DirectWizardWanBean();
            instance.type = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.opMode = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.username = ((String) in.readValue((String.class.getClassLoader())));
            instance.password = ((String) in.readValue((String.class.getClassLoader())));
            instance.ipAddr = ((String) in.readValue((String.class.getClassLoader())));
            instance.netmask = ((String) in.readValue((String.class.getClassLoader())));
            instance.geteway = ((String) in.readValue((String.class.getClassLoader())));
            instance.fixedIpMtuSize = ((String) in.readValue((String.class.getClassLoader())));
            // writeValue stored dnsMode as an autoboxed Integer, so it is cast back to Integer and
            // unboxed into the int field.
            instance.dnsMode = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.dns1 = ((String) in.readValue((String.class.getClassLoader())));
            instance.dns2 = ((String) in.readValue((String.class.getClassLoader())));
            instance.additionalProperties = ((Map<String, Object> ) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        public DirectWizardWanBean[] newArray(int size) {
            return (new DirectWizardWanBean[size]);
        }

    }
    ;

    /**
     * No args constructor for use in serialization
     * 
     */
    public DirectWizardWanBean() {
    }

    /**
     * 
     * @return
     *     The type
     */
    public Long getType() {
        return type;
    }

    /**
     * 
     * @param type
     *     The type
     */
    public void setType(Long type) {
        this.type = type;
    }

    /**
     * 
     * @return
     *     The opMode
     */
    public Long getOpMode() {
        return opMode;
    }

    /**
     * 
     * @param opMode
     *     The opMode
     */
    public void setOpMode(Long opMode) {
        this.opMode = opMode;
    }

    /**
     * 
     * @return
     *     The username
     */
    public String getUsername() {
        return username;
    }

    /**
     * 
     * @param username
     *     The username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 
     * @return
     *     The password
     */
    public String getPassword() {
        return password;
    }

    /**
     * 
     * @param password
     *     The password
     */
    public void setPassword(String password) {
        this.password = password;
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

    /**
     * 
     * @return
     *     The netmask
     */
    public String getNetmask() {
        return netmask;
    }

    /**
     * 
     * @param netmask
     *     The netmask
     */
    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    /**
     * 
     * @return
     *     The geteway
     */
    public String getGeteway() {
        return geteway;
    }

    /**
     * 
     * @param geteway
     *     The geteway
     */
    public void setGeteway(String geteway) {
        this.geteway = geteway;
    }

    /**
     * 
     * @return
     *     The fixedIpMtuSize
     */
    public String getFixedIpMtuSize() {
        return fixedIpMtuSize;
    }

    /**
     * 
     * @param fixedIpMtuSize
     *     The fixedIpMtuSize
     */
    public void setFixedIpMtuSize(String fixedIpMtuSize) {
        this.fixedIpMtuSize = fixedIpMtuSize;
    }

    /**
     * 
     * @return
     *     The dnsMode
     */
    public int getDnsMode() {
        return dnsMode;
    }

    /**
     * 
     * @param dnsMode
     *     The dnsMode
     */
    public void setDnsMode(int dnsMode) {
        this.dnsMode = dnsMode;
    }

    /**
     * 
     * @return
     *     The dns1
     */
    public String getDns1() {
        return dns1;
    }

    /**
     * 
     * @param dns1
     *     The dns1
     */
    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    /**
     * 
     * @return
     *     The dns2
     */
    public String getDns2() {
        return dns2;
    }

    /**
     * 
     * @param dns2
     *     The dns2
     */
    public void setDns2(String dns2) {
        this.dns2 = dns2;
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

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        dest.writeValue(opMode);
        dest.writeValue(username);
        dest.writeValue(password);
        dest.writeValue(ipAddr);
        dest.writeValue(netmask);
        dest.writeValue(geteway);
        dest.writeValue(fixedIpMtuSize);
        dest.writeValue(dnsMode);
        dest.writeValue(dns1);
        dest.writeValue(dns2);
        dest.writeValue(additionalProperties);
    }

    public int describeContents() {
        return  0;
    }

    /**
     * The branches use Long.valueOf(...).equals(type) instead of unboxing. Several output keys
     * differ from the field names and from the keys that from reads: ipAddr goes out as ipaddr,
     * geteway as gateway, and username and password as pppoeName and pppoePass.
     */
    public JSONObject toJSONObject(){
        Map<String,Object> map = new HashMap<String,Object>();
        JSONObject object=null;
        map.put("type",type);
        map.put("opMode",opMode);
        // A null type matches none of the types below, so only type and opMode are sent.
        if(Long.valueOf(3L).equals(type)) {
            // Example: type 3 with username u and password p gives type, opMode, pppoeName u,
            // pppoePass p, pppMtuSize 1492, macCloneEnabled 0 and dnsMode 0. The stored MTU and
            // DNS fields are not sent.
            map.put("pppoeName",username);
            map.put("pppoePass",password);
            map.put("pppMtuSize",1492);
            map.put("macCloneEnabled",0);
            map.put("dnsMode",0);
        }
        if(Long.valueOf(0L).equals(type)) {
            // Type 0 is the only branch that sends the stored address fields, fixedIpMtuSize and
            // the stored dnsMode.
            map.put("ipaddr",ipAddr);
            map.put("netmask",netmask);
            map.put("gateway",geteway);
            map.put("fixedIpMtuSize",fixedIpMtuSize);
            map.put("macCloneEnabled",0);
            map.put("dnsMode",dnsMode);
            map.put("dns1",dns1);
            map.put("dns2",dns2);
        }
        if(Long.valueOf(0x01L).equals(type)){
            // Type 1 sends only fixed values: dhcpMtuSize 1500, macCloneEnabled 0 and dnsMode 0.
            map.put("dhcpMtuSize",1500);
            map.put("macCloneEnabled",0);
            map.put("dnsMode",0);
        }
        object = new JSONObject(map);
        return  object;
    }
    public String toString(){
        return toJSONObject().toString();
    }

    public static DirectWizardWanBean from(JSONObject json) throws JSONException{
        DirectWizardWanBean wanBean = new DirectWizardWanBean();
        // getLong throws JSONException when type is missing, so type is non-null after this line
        // and the == comparisons below unbox without a NullPointerException. opMode is never read,
        // so it stays null unless it is set later.
        wanBean.setType(json.getLong("type"));
        // Username and password are required only for type 3. For type 0 all five address and DNS
        // keys are required. For any other type nothing more is read.
        if(wanBean.getType() == 3L){
            wanBean.setUsername(json.getString("username"));
            wanBean.setPassword(json.getString("password"));
        }
        if(wanBean.getType() == 0L){
            wanBean.setIpAddr(json.getString("ipAddr"));
            wanBean.setNetmask(json.getString("netmask"));
            wanBean.setGeteway(json.getString("gateway"));
            wanBean.setDns1(json.getString("dns1"));
            wanBean.setDns2(json.getString("dns2"));
        }
        return wanBean;
    }

    public static DirectWizardWanBean from(String json) throws JSONException{
        // The text is parsed first, so malformed JSON throws JSONException before the type is
        // examined.
        return from(new JSONObject(json));
    }

}
