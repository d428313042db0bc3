/*
 * Holds one parameter entry (id, action, value and bandWidthPer) that can be passed between
 * Android components as a Parcelable and turned into a JSON object. The parcel creator reads the
 * fields back in the same order that writeToParcel writes them. toJSONObject decides how value and
 * bandWidthPer are encoded from the numeric action code. The with... methods let setters be
 * chained, and toString just renders the JSON form.
 */
package com.obrato.connect.direct.bean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DirectPostTermParamBean implements android.os.Parcelable {


    private Long id;
    private Long action;
    private String value;
    private Long bandWidthPer;
    /**
     * Extra key/value pairs that travel only through parcels; toJSONObject never includes them.
     * The map starts empty so put works without a null check, and a parcel read replaces it with
     * whatever map was written.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    public final static android.os.Parcelable.Creator<DirectPostTermParamBean> CREATOR = new android.os.Parcelable.Creator<DirectPostTermParamBean>() {


        @SuppressWarnings({
                "unchecked"
        })
        public DirectPostTermParamBean createFromParcel(android.os.Parcel in) {
            // Each readValue must match the order of the writeValue calls in writeToParcel;
            // swapping two would put a value into the wrong field or fail the cast.
            DirectPostTermParamBean instance = new DirectPostTermParamBean();
            instance.id = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.action = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.value = ((String) in.readValue((String.class.getClassLoader())));
            instance.bandWidthPer = ((Long) in.readValue((Long.class.getClassLoader())));
            // The map comes back from the parcel untyped, which is why the unchecked warning is
            // suppressed on this method.
            instance.additionalProperties = ((Map<String, Object> ) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        public DirectPostTermParamBean[] newArray(int size) {
            return (new DirectPostTermParamBean[size]);
        }

    }
            ;

    /**
     * No args constructor for use in serialization
     * 
     */
    public DirectPostTermParamBean() {
    }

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
     * Assigns the field and returns this so calls can be chained; the other with... methods follow
     * the same pattern.
     */
    public DirectPostTermParamBean withId(Long id) {
        this.id = id;
        return this;
    }

    /**
     * 
     * @return
     *     The action
     */
    public Long getAction() {
        return action;
    }

    /**
     * 
     * @param action
     *     The action
     */
    public void setAction(Long action) {
        this.action = action;
    }

    public DirectPostTermParamBean withAction(Long action) {
        this.action = action;
        return this;
    }

    /**
     * 
     * @return
     *     The value
     */
    public String getValue() {
        return value;
    }

    /**
     * 
     * @param value
     *     The value
     */
    public void setValue(String value) {
        this.value = value;
    }

    public DirectPostTermParamBean withValue(String value) {
        this.value = value;
        return this;
    }

    /**
     * 
     * @return
     *     The bandWidthPer
     */
    public Long getBandWidthPer() {
        return bandWidthPer;
    }

    /**
     * 
     * @param bandWidthPer
     *     The bandWidthPer
     */
    public void setBandWidthPer(Long bandWidthPer) {
        this.bandWidthPer = bandWidthPer;
    }

    public DirectPostTermParamBean withBandWidthPer(Long bandWidthPer) {
        this.bandWidthPer = bandWidthPer;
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

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public DirectPostTermParamBean withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(action);
        dest.writeValue(value);
        dest.writeValue(bandWidthPer);
        dest.writeValue(additionalProperties);
    }

    public int describeContents() {
        // No objects that need special handling, such as file descriptors, are written, so no
        // content flags are reported.
        return  0;
    }

    /**
     * action must be non-null, because each comparison with a long literal unboxes it. Actions 0
     * and 3 send an empty value, and action 4 sends value as the raw string. Every other action
     * parses value as a long, so value must then hold a decimal number or Long.parseLong throws
     * NumberFormatException. Example: action 2 with value "30" gives value 30 and bandWidthPer 0.
     */
    public JSONObject toJSONObject(){
        Map<String,Object> map = new HashMap<String,Object>();
        JSONObject object =null;
        map.put("id",id);
        map.put("action",action);
        if(0L == action || 3L == action ){
            map.put("value","");
        }
        else {
            if(4L == action)
                map.put("value",value);
            else
                map.put("value", Long.parseLong(value));
        }

        // bandWidthPer is sent only for action 3 (null when unset); all other actions send 0.
        map.put("bandWidthPer", (3L==action?bandWidthPer:Long.valueOf(0L)));
        // This runs after the branch above, so for action 3 the empty value is overwritten and the
        // JSON always carries value 1.
        if(3L==action){
            map.put("value",1);
        }
        object = new JSONObject(map);

        return object;
    }

    public String toString(){
        // Goes through toJSONObject, so it has the same requirements on action and value.
        return toJSONObject().toString();
    }
}
