/*
 * Wraps a CloudDevsBean under the key 'getInfoResponse', the response shape of the get-all-devices
 * call. from() reads getInfoResponse.return as text and lets CloudDevsBean.from pull the device
 * records out of it; toJSONObject nests the device list back under the same key.
 */
package com.obrato.connect.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有设备接口
 */
public class CloudGetDevsBean implements Parcelable
{
    private CloudDevsBean getInfoResponse;
    private Map<String, Object> additionalProperties = new HashMap<>();

    public CloudDevsBean getGetInfoResponse()
    {
        return getInfoResponse;
    }

    public void setGetInfoResponse(CloudDevsBean getInfoResponse)
    {
        this.getInfoResponse = getInfoResponse;
    }

    public CloudGetDevsBean withGetInfoResponse(CloudDevsBean getInfoResponse)
    {
        this.getInfoResponse = getInfoResponse;
        return this;
    }

    public Map<String, Object> getAdditionalProperties()
    {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value)
    {
        this.additionalProperties.put(name, value);
    }

    public CloudGetDevsBean withAdditionalProperty(String name, Object value)
    {
        this.additionalProperties.put(name, value);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The nested bean is written as a tagged Parcelable, so createFromParcel reads it with
        // CloudDevsBean's class loader before the extra properties.
        dest.writeValue(getInfoResponse);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<CloudGetDevsBean> CREATOR = new Creator<CloudGetDevsBean>()
    {

        @Override
        public CloudGetDevsBean createFromParcel(Parcel in)
        {
            CloudGetDevsBean instance = new CloudGetDevsBean();
            instance.getInfoResponse = ((CloudDevsBean) in.readValue((CloudDevsBean.class.getClassLoader())));
            instance.additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        @Override
        public CloudGetDevsBean[] newArray(int size)
        {
            return (new CloudGetDevsBean[size]);
        }

    };

    public JSONObject toJSONObject()
    {
        Map<String, JSONObject> ret = new HashMap<String, JSONObject>();
        // Requires getInfoResponse to be set; a bean built with the no-argument constructor and
        // never filled throws NullPointerException here.
        ret.put("getInfoResponse", getInfoResponse.toJSONObject());
        return new JSONObject(ret);
    }

    @Override
    public String toString()
    {
        return toJSONObject().toString();
    }

    public static CloudGetDevsBean from(JSONObject j) throws JSONException
    {
        // getString throws JSONException if either key is missing; the value is taken as a string
        // that can hold brace-delimited records, such as
        // {"getInfoResponse":{"return":"[{id:1}]"}}.
        String string = j.getJSONObject("getInfoResponse").getString("return");
        return new CloudGetDevsBean().withGetInfoResponse(CloudDevsBean.from(string));
    }

}
