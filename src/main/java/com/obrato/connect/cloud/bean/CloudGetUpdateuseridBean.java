/*
 * Wraps the reply to the update-or-get-user-id request, a CloudUpdateuseridResponseBean held under
 * the JSON key 'UpdateuseridResponse'. Parsing runs from from(String) to from(JSONObject) and then
 * to the nested bean's own from; toJSONObject rebuilds the same nesting. The Parcel methods write
 * and read the nested bean and then the extra properties, in that order.
 */
package com.obrato.connect.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 更新或者获取用户id */
public class CloudGetUpdateuseridBean implements Parcelable
{
    /**
     * The key string in toJSONObject and from(JSONObject) is what binds this field to the JSON, so
     * the two strings must stay the same.
     */
    private CloudUpdateuseridResponseBean UpdateuseridResponse;
    private Map<String, Object> additionalProperties = new HashMap<>();

    public CloudUpdateuseridResponseBean getUpdateuseridResponse()
    {
        return UpdateuseridResponse;
    }

    public void setUpdateuseridResponse(CloudUpdateuseridResponseBean UpdateuseridResponse)
    {
        this.UpdateuseridResponse = UpdateuseridResponse;
    }

    public Map<String, Object> getAdditionalProperties()
    {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value)
    {
        this.additionalProperties.put(name, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(UpdateuseridResponse);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<CloudGetUpdateuseridBean> CREATOR = new Creator<CloudGetUpdateuseridBean>()
    {

        @Override
        public CloudGetUpdateuseridBean createFromParcel(Parcel in)
        {
            CloudGetUpdateuseridBean instance = new CloudGetUpdateuseridBean();
            // Read with the nested bean's class loader so that its CREATOR can be located.
            instance.UpdateuseridResponse = ((CloudUpdateuseridResponseBean) in.readValue((CloudUpdateuseridResponseBean.class.getClassLoader())));
            instance.additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        @Override
        public CloudGetUpdateuseridBean[] newArray(int size)
        {
            return (new CloudGetUpdateuseridBean[size]);
        }

    };

    @Override
    public String toString()
    {
        return toJSONObject().toString();
    }

    public JSONObject toJSONObject()
    {
        Map<String, Object> m = new HashMap<String, Object>();
        // Requires UpdateuseridResponse to be set, or both this method and toString throw
        // NullPointerException.
        m.put("UpdateuseridResponse", UpdateuseridResponse.toJSONObject());
        return new JSONObject(m);
    }

    public static CloudGetUpdateuseridBean from(JSONObject j) throws JSONException
    {
        CloudGetUpdateuseridBean b = new CloudGetUpdateuseridBean();
        // A missing key or a non-object value makes getJSONObject throw JSONException.
        b.setUpdateuseridResponse(CloudUpdateuseridResponseBean.from(j.getJSONObject("UpdateuseridResponse")));
        return b;
    }

    public static CloudGetUpdateuseridBean from(String s) throws JSONException
    {
        // Malformed text throws JSONException from the JSONObject constructor.
        return from(new JSONObject(s));
    }

}
