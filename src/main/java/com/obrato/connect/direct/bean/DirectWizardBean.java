/*
 * Combines one WAN settings bean and one WLAN settings bean into a single wizard payload. from
 * reads the nested "wan" and "wlan" objects and hands each to that bean's own from. toJSONObject
 * does the reverse: it nests each bean's JSON and adds a fixed jumpWizard entry of 0. Parceling
 * writes both nested beans as Parcelables followed by the extra map, and the creator reads them
 * back in that order.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectWizardBean implements Parcelable {


    /**
     * Both beans must be set before toJSONObject or toString runs, because their toJSONObject
     * methods are called on them directly.
     */
    private DirectWizardWanBean wan;
    private DirectWizardWlanBean wlan;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    public final static Parcelable.Creator<DirectWizardBean> CREATOR = new Parcelable.Creator<DirectWizardBean>() {


        @SuppressWarnings({
            "unchecked"
        })
        public DirectWizardBean createFromParcel(Parcel in) {
            DirectWizardBean instance = new DirectWizardBean();
            // readValue needs each bean's class loader to find that bean's CREATOR. The order wan,
            // wlan, map mirrors writeToParcel.
            instance.wan = ((DirectWizardWanBean) in.readValue((DirectWizardWanBean.class.getClassLoader())));
            instance.wlan = ((DirectWizardWlanBean) in.readValue((DirectWizardWlanBean.class.getClassLoader())));
            instance.additionalProperties = ((Map<String, Object> ) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        public DirectWizardBean[] newArray(int size) {
            return (new DirectWizardBean[size]);
        }

    }
    ;

    /**
     * No args constructor for use in serialization
     * 
     */
    public DirectWizardBean() {
    }

    /**
     * 
     * @return
     *     The wan
     */
    public DirectWizardWanBean getWan() {
        return wan;
    }

    /**
     * 
     * @param wan
     *     The wan
     */
    public void setWan(DirectWizardWanBean wan) {
        this.wan = wan;
    }

    /**
     * 
     * @return
     *     The wlan
     */
    public DirectWizardWlanBean getWlan() {
        return wlan;
    }

    /**
     * 
     * @param wlan
     *     The wlan
     */
    public void setWlan(DirectWizardWlanBean wlan) {
        this.wlan = wlan;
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
        dest.writeValue(wan);
        dest.writeValue(wlan);
        dest.writeValue(additionalProperties);
    }

    public int describeContents() {
        return  0;
    }

    public JSONObject toJSONObject() {
        Map<String,Object> map = new HashMap<String,Object>();
        JSONObject ret = null;
        // jumpWizard is always sent as 0 and from never reads it back.
        map.put("jumpWizard",0);
        map.put("wan",wan.toJSONObject());
        map.put("wlan",wlan.toJSONObject());
        ret = new JSONObject(map);
        return ret;
    }

    public String toString(){
        return toJSONObject().toString();
    }

    /**
     * A missing "wan" or "wlan" object throws JSONException. Any other keys, jumpWizard included,
     * are ignored.
     */
    public static DirectWizardBean from(JSONObject json) throws JSONException{
        DirectWizardBean wizard = new DirectWizardBean();
        wizard.setWan(DirectWizardWanBean.from(json.getJSONObject("wan")));
        wizard.setWlan(DirectWizardWlanBean.from(json.getJSONObject("wlan")));
        return  wizard;
    }

    public static DirectWizardBean from(String json) throws JSONException{
        return from(new JSONObject(json));
    }

}
