/*
 * Wraps the login reply, a CloudLoginResponseBean held under the key 'loginResponse'. from(String)
 * parses JSON text and passes it to from(JSONObject), which delegates the nested object to
 * CloudLoginResponseBean.from; toJSONObject rebuilds the same shape, and the Parcel methods carry
 * the bean between components.
 */
package com.obrato.connect.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 登录 */
public class CloudGetLoginBean implements Parcelable
{
    private CloudLoginResponseBean loginResponse;
    private Map<String, Object> additionalProperties = new HashMap<>();

    public CloudLoginResponseBean getLoginResponse()
    {
        return loginResponse;
    }

    public void setLoginResponse(CloudLoginResponseBean loginResponse)
    {
        this.loginResponse = loginResponse;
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
        // Order must match createFromParcel: the response bean first, then the extra properties.
        dest.writeValue(loginResponse);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<CloudGetLoginBean> CREATOR = new Creator<CloudGetLoginBean>()
    {

        @Override
        public CloudGetLoginBean createFromParcel(Parcel in)
        {
            CloudGetLoginBean instance = new CloudGetLoginBean();
            // Read with the response bean's class loader so that its CREATOR can be found.
            instance.loginResponse = ((CloudLoginResponseBean) in.readValue((CloudLoginResponseBean.class.getClassLoader())));
            instance.additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        @Override
        public CloudGetLoginBean[] newArray(int size)
        {
            return (new CloudGetLoginBean[size]);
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
        // Needs loginResponse set; otherwise this throws NullPointerException, and so does
        // toString.
        m.put("loginResponse", loginResponse.toJSONObject());
        return new JSONObject(m);
    }

    public static CloudGetLoginBean from(JSONObject j) throws JSONException
    {
        CloudGetLoginBean b = new CloudGetLoginBean();
        // Example: {"loginResponse":{"return":0}} gives a response whose ret is 0; a missing key
        // throws JSONException.
        b.setLoginResponse(CloudLoginResponseBean.from(j.getJSONObject("loginResponse")));
        return b;
    }

    public static CloudGetLoginBean from(String s) throws JSONException
    {
        // Malformed text makes the JSONObject constructor throw JSONException before any bean is
        // made.
        return from(new JSONObject(s));
    }

}
