/*
 * Holds one device record's seven string fields (id, user id, serial number, firmware and hardware
 * versions, up time, online state) plus an open map of extra properties. Values move in three
 * ways: the fluent with* setters, which from() chains; Parcel writing and reading through CREATOR,
 * so the record can travel between Android components; and toJSONObject, which toString also uses.
 * from() does not parse real JSON: it strips braces, splits on commas and then on colons, and
 * picks each field by substring search, returning an empty string for any field it cannot find.
 */
package com.obrato.connect.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 返回设备信息
 */
public class CloudDevBean implements Parcelable
{
    private String id;
    private String userid;
    private String serialNumber;
    private String fwVer;
    private String hwVer;
    private String upTime;
    private String online;
    /**
     * Carried through the Parcel but left out of toJSONObject, and from() never fills it.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * hrouter设备id
     *
     * @return
     * id
     */
    public String getId()
    {
        return id;
    }

    /**
     * hrouter设备id
     *
     * @param id
     * id
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Returns this so calls chain, as from() does for all seven fields.
     */
    public CloudDevBean withId(String id)
    {
        this.id = id;
        return this;
    }

    /**
     * userid
     *
     * @return
     * userid
     */
    public String getUserid()
    {
        return userid;
    }

    /**
     * userid
     *
     * @param userid
     * userid
     */
    public void setUserid(String userid)
    {
        this.userid = userid;
    }

    public CloudDevBean withUserid(String userid)
    {
        this.userid = userid;
        return this;
    }

    /**
     * 序列号
     *
     * @return
     * serialNumber
     */
    public String getSerialNumber()
    {
        return serialNumber;
    }

    /**
     * 序列号
     *
     * @param serialNumber
     * serialNumber
     */
    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public CloudDevBean withSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
        return this;
    }

    /**
     * 固件版本号
     *
     * @return
     * fwVer
     */
    public String getFwVer()
    {
        return fwVer;
    }

    /**
     * 固件版本号
     *
     * @param fwVer
     * 版本号
     */
    public void setFwVer(String fwVer)
    {
        this.fwVer = fwVer;
    }

    public CloudDevBean withFwVer(String fwVer)
    {
        this.fwVer = fwVer;
        return this;
    }

    /**
     * 硬件版本号
     *
     * @return
     * hwVer
     */
    public String getHwVer()
    {
        return hwVer;
    }

    /**
     * 硬件版本号
     *
     * @param hwVer
     * 版本号
     */
    public void setHwVer(String hwVer)
    {
        this.hwVer = hwVer;
    }

    public CloudDevBean withHwVer(String hwVer)
    {
        this.hwVer = hwVer;
        return this;
    }

    public String getUpTime()
    {
        return upTime;
    }

    public void setUpTime(String upTime)
    {
        this.upTime = upTime;
    }

    public CloudDevBean withUpTime(String upTime)
    {
        this.upTime = upTime;
        return this;
    }

    public String getOnline()
    {
        return online;
    }

    public void setOnline(String online)
    {
        this.online = online;
    }

    public CloudDevBean withOnline(String online)
    {
        this.online = online;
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

    public CloudDevBean withAdditionalProperty(String name, Object value)
    {
        this.additionalProperties.put(name, value);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Field order here must match the read order in createFromParcel exactly; writeValue
        // records a type tag, so null fields survive the round trip.
        dest.writeValue(id);
        dest.writeValue(userid);
        dest.writeValue(serialNumber);
        dest.writeValue(fwVer);
        dest.writeValue(hwVer);
        dest.writeValue(upTime);
        dest.writeValue(online);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<CloudDevBean> CREATOR = new Creator<CloudDevBean>()
    {

        @Override
        public CloudDevBean createFromParcel(Parcel in)
        {
            CloudDevBean instance = new CloudDevBean();
            instance.id = ((String) in.readValue((String.class.getClassLoader())));
            instance.userid = ((String) in.readValue((String.class.getClassLoader())));
            instance.serialNumber = ((String) in.readValue((String.class.getClassLoader())));
            instance.fwVer = ((String) in.readValue((String.class.getClassLoader())));
            instance.hwVer = ((String) in.readValue((String.class.getClassLoader())));
            instance.upTime = ((String) in.readValue((String.class.getClassLoader())));
            instance.online = ((String) in.readValue((String.class.getClassLoader())));
            // The map is read back from the tagged value written last; the unchecked cast assumes
            // that value was a Map.
            instance.additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        @Override
        public CloudDevBean[] newArray(int size)
        {
            return (new CloudDevBean[size]);
        }

    };

    /**
     * The keys here match the field names, including online, while from() looks for isOnline
     * instead.
     */
    public JSONObject toJSONObject()
    {
        Map<String, String> ret = new HashMap<>();
        ret.put("id", id);
        ret.put("userid", userid);
        ret.put("serialNumber", serialNumber);
        ret.put("fwVer", fwVer);
        ret.put("hwVer", hwVer);
        ret.put("upTime", upTime);
        ret.put("online", online);
        return new JSONObject(ret);
    }

    @Override
    public String toString()
    {
        return toJSONObject().toString();
    }

    public static CloudDevBean from(String string)
    {
        // Removes every brace, including any inside values, so input like {id: 7, userid: u1,
        // isOnline: 1} becomes the segments 'id: 7', ' userid: u1' and ' isOnline: 1' after the
        // split below.
        String s = string.replace("{", "").replace("}", "");
        s.trim();
        // A value that itself contains a comma is cut at that comma, since the split knows nothing
        // of quoting.
        String[] arr = s.split(",");
        // Example: the three segments above give id '7', userid 'u1', online '1' and empty strings
        // for the other four fields.
        return new CloudDevBean().withId(getId(arr)).withUserid(getUserid(arr)).withSerialNumber(getSN(arr))
                .withFwVer(getFwVer(arr)).withHwVer(getHwVer(arr)).withUpTime(getUptime(arr)).withOnline(getOnline(arr));
    }

    /**
     * Matches the first segment that contains 'id' anywhere, and a segment holding 'userid' also
     * contains it, so the result depends on which of the two comes first in the input.
     */
    private static String getId(String[] arr)
    {
        for (String s : arr)
        {
            if (-1 != s.indexOf("id"))
            {
                // Returns the piece between the first colon and any second colon, trimmed; any
                // quotes around the value stay in place, and a segment that has no text after its
                // colon throws ArrayIndexOutOfBoundsException here.
                String[] a = s.split(":");
                return a[1] != null ? a[1].trim() : "";
            }
        }
        return "";
    }

    private static String getUserid(String[] arr)
    {
        for (String s : arr)
        {
            if (-1 != s.indexOf("userid"))
            {
                String[] a = s.split(":");
                return a[1] != null ? a[1].trim() : "";
            }
        }
        return "";
    }

    private static String getSN(String[] arr)
    {
        for (String s : arr)
        {
            // indexOf is case-sensitive, so only the exact spelling 'serialNumber' is found.
            if (-1 != s.indexOf("serialNumber"))
            {
                String[] a = s.split(":");
                return a[1] != null ? a[1].trim() : "";
            }
        }
        return "";
    }

    private static String getFwVer(String[] arr)
    {
        for (String s : arr)
        {
            if (-1 != s.indexOf("fwVer"))
            {
                String[] a = s.split(":");
                return a[1] != null ? a[1].trim() : "";
            }
        }
        return "";
    }

    private static String getHwVer(String[] arr)
    {
        for (String s : arr)
        {
            if (-1 != s.indexOf("hwVer"))
            {
                String[] a = s.split(":");
                return a[1] != null ? a[1].trim() : "";
            }
        }
        return "";
    }

    private static String getUptime(String[] arr)
    {
        for (String s : arr)
        {
            // If the up-time text contains colons, only the part before its first colon is kept,
            // because the segment is split on every colon.
            if (-1 != s.indexOf("upTime"))
            {
                String[] a = s.split(":");
                return a[1] != null ? a[1].trim() : "";
            }
        }
        return "";
    }

    private static String getOnline(String[] arr)
    {
        for (String s : arr)
        {
            // Uses the same first-match and colon rules as getId, keyed on 'isOnline'.
            if (-1 != s.indexOf("isOnline"))
            {
                String[] a = s.split(":");
                return a[1] != null ? a[1].trim() : "";
            }
        }
        return "";
    }

}
