/*
 * Wraps the account-registration reply, a CloudRegisterResponseBean, under the JSON key
 * 'Get_Regist_userResponse'. from(String) parses text into a JSONObject, and from(JSONObject)
 * hands the nested object to CloudRegisterResponseBean.from; toJSONObject writes it back under the
 * same key, and the Parcel methods carry the bean between components.
 */
package com.obrato.connect.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 注册账号 */
public class CloudGetRegisterBean implements Parcelable
{
    /**
     * The field name differs from the JSON key; only the key string in toJSONObject and
     * from(JSONObject) ties it to the wire format, so those two strings must change together.
     */
    private CloudRegisterResponseBean GetRegistUserResponse;
    private Map<String, Object> additionalProperties = new HashMap<>();

    public CloudRegisterResponseBean getGetRegistUserResponse()
    {
        return GetRegistUserResponse;
    }

    public void setGetRegistUserResponse(CloudRegisterResponseBean GetRegistUserResponse)
    {
        this.GetRegistUserResponse = GetRegistUserResponse;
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
        // Written before the extra properties, and createFromParcel reads them in that same order.
        dest.writeValue(GetRegistUserResponse);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<CloudGetRegisterBean> CREATOR = new Creator<CloudGetRegisterBean>()
    {

        @Override
        public CloudGetRegisterBean createFromParcel(Parcel in)
        {
            CloudGetRegisterBean instance = new CloudGetRegisterBean();
            instance.GetRegistUserResponse = ((CloudRegisterResponseBean) in.readValue((CloudRegisterResponseBean.class.getClassLoader())));
            instance.additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        @Override
        public CloudGetRegisterBean[] newArray(int size)
        {
            return (new CloudGetRegisterBean[size]);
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
        // Throws NullPointerException if no response was set, which also breaks toString.
        m.put("Get_Regist_userResponse", GetRegistUserResponse.toJSONObject());
        return new JSONObject(m);
    }

    public static CloudGetRegisterBean from(JSONObject j) throws JSONException
    {
        CloudGetRegisterBean b = new CloudGetRegisterBean();
        // getJSONObject throws JSONException if the key is missing or its value is not an object.
        b.setGetRegistUserResponse(CloudRegisterResponseBean.from(j.getJSONObject("Get_Regist_userResponse")));
        return b;
    }

    public static CloudGetRegisterBean from(String s) throws JSONException
    {
        // Parses the whole text first, so malformed input fails before the bean is created.
        return from(new JSONObject(s));
    }

}
