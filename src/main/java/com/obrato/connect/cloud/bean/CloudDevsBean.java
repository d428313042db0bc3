/*
 * Holds a list of CloudDevBean records plus extra properties, and converts them to a JSON object
 * with the list under the key 'return'. from() scans text for brace pairs and hands each one to
 * CloudDevBean.from, so it accepts loosely formatted text rather than strict JSON.
 */
package com.obrato.connect.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回设备数组
 */
public class CloudDevsBean implements Parcelable
{
    private List<CloudDevBean> _return = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<>();

    public List<CloudDevBean> getReturn()
    {
        return _return;
    }

    public void setReturn(List<CloudDevBean> _return)
    {
        this._return = _return;
    }

    public CloudDevsBean withReturn(List<CloudDevBean> _return)
    {
        this._return = _return;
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

    public CloudDevsBean withAdditionalProperty(String name, Object value)
    {
        this.additionalProperties.put(name, value);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Each CloudDevBean is written as a tagged Parcelable, and the extra properties follow, so
        // reads must take the list first.
        dest.writeList(_return);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<CloudDevsBean> CREATOR = new Creator<CloudDevsBean>()
    {

        @Override
        public CloudDevsBean createFromParcel(Parcel in)
        {
            CloudDevsBean instance = new CloudDevsBean();
            // readList appends into the fresh empty list the field initializer made, using
            // CloudDevBean's class loader to find its CREATOR.
            in.readList(instance._return, (CloudDevBean.class.getClassLoader()));
            instance.additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        @Override
        public CloudDevsBean[] newArray(int size)
        {
            return (new CloudDevsBean[size]);
        }

    };

    public JSONObject toJSONObject()
    {
        JSONArray jarr = new JSONArray();
        int n = _return.size();
        for (int i = 0; i < n; ++i)
        {
            jarr.put(_return.get(i).toJSONObject());
        }
        Map<String, JSONArray> ret = new HashMap<>();
        ret.put("return", jarr);
        return new JSONObject(ret);
    }

    @Override
    public String toString()
    {
        return toJSONObject().toString();
    }

    public static CloudDevsBean from(String string) throws JSONException
    {
        List<CloudDevBean> list = new ArrayList<>();
        // Pairs each '{' with the next '}', so nested braces end a record early. Example:
        // '[{id:1},{id:2}]' finds spans 1 to 6 and 8 to 13 and yields two beans; text with no '{'
        // yields an empty list.
        for (int start = 0;;)
        {
            start = string.indexOf("{", start);
            if (-1 == start)
                break;
            int end = string.indexOf("}", start);
            if (-1 == end)
                throw new JSONException("Wrong format, there is a \"{\" without the corresponding \"}\"");
            list.add(CloudDevBean.from(string.substring(start, end + 1)));
            start = end + 1;
        }
        return new CloudDevsBean().withReturn(list);
    }
}
