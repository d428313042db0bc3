/*
 * Holds the login result code, a Long read from and written to the JSON key 'return', plus an open
 * map of extra properties. CloudGetLoginBean nests it under 'loginResponse'. from(String) parses
 * text and from(JSONObject) extracts the code, while toJSONObject and the Parcel methods carry it
 * back out.
 */
package com.obrato.connect.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudLoginResponseBean implements Parcelable
{
    /**
     * Boxed, so it is null until set; even a null ret is written to and read from the Parcel
     * through the value tag.
     */
    private Long ret;
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Long getRet()
    {
        return ret;
    }

    public void setRet(Long ret)
    {
        this.ret = ret;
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
        dest.writeValue(ret);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<CloudLoginResponseBean> CREATOR = new Creator<CloudLoginResponseBean>()
    {

        @Override
        public CloudLoginResponseBean createFromParcel(Parcel in)
        {
            CloudLoginResponseBean instance = new CloudLoginResponseBean();
            instance.ret = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        @Override
        public CloudLoginResponseBean[] newArray(int size)
        {
            return (new CloudLoginResponseBean[size]);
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
        // Uses the key 'return', the same key that from() reads.
        m.put("return", ret);
        return new JSONObject(m);
    }

    public static CloudLoginResponseBean from(JSONObject j) throws JSONException
    {
        CloudLoginResponseBean b = new CloudLoginResponseBean();
        // getLong throws JSONException if 'return' is missing or cannot become a long;
        // {"return":0} sets ret to 0.
        b.setRet(j.getLong("return"));
        return b;
    }

    public static CloudLoginResponseBean from(String s) throws JSONException
    {
        return from(new JSONObject(s));
    }

}
