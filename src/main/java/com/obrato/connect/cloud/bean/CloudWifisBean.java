/*
 * Pairs the 2.4G and 5G radio setups of one device and carries them through a Parcel or a
 * two-element JSON array. from(String) strips the outer brackets, splits the text into its two
 * object bodies, parses each with CloudWifiBean.from, and assigns them to a band by their
 * wifi_type, in whichever order they come. toJSONArray writes them back with 2.4G first.
 */
package com.obrato.connect.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

import tools.androidtools.L;

public class CloudWifisBean implements Parcelable {

    private CloudWifiBean wifi24GBean;
    private CloudWifiBean wifi5GBean;

    public CloudWifiBean getWifi24GBean() {
        return wifi24GBean;
    }

    public CloudWifiBean getWifi5GBean() {
        return wifi5GBean;
    }

    public CloudWifisBean withWifi24GBean(CloudWifiBean wifi24GBean) {
        this.wifi24GBean = wifi24GBean;
        return this;
    }

    public CloudWifisBean withWifi5GBean(CloudWifiBean wifi5GBean) {
        this.wifi5GBean = wifi5GBean;
        return this;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(wifi24GBean);
        dest.writeValue(wifi5GBean);
    }

    public static final Parcelable.Creator<CloudWifisBean> CREATOR = new Parcelable.Creator<CloudWifisBean>() {

        public CloudWifisBean createFromParcel(Parcel in) {
            CloudWifisBean instance = new CloudWifisBean();
            instance.wifi24GBean = ((CloudWifiBean) in.readValue((CloudWifiBean.class.getClassLoader())));
            instance.wifi5GBean = ((CloudWifiBean) in.readValue((CloudWifiBean.class.getClassLoader())));
            return instance;
        }

        public CloudWifisBean[] newArray(int size) {
            return (new CloudWifisBean[size]);
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Both beans must be set before this or toString is called; a missing one makes the call on it
     * throw NullPointerException.
     */
    public JSONArray toJSONArray() {
        JSONArray arr = new JSONArray();
        arr.put(wifi24GBean.toJSONObject());
        arr.put(wifi5GBean.toJSONObject());
        return arr;
    }


    public String toString() {
        return toJSONArray().toString();
    }

    // Expects exactly one 2.4G and one 5G entry, in either order.
    public static CloudWifisBean from(String string) throws JSONException {
        // Example: "[{wifi_type:5G,ssid:a},{wifi_type:2.4G,ssid:b}]" loses its brackets and splits
        // on "},{" into "{wifi_type:5G,ssid:a" and "wifi_type:2.4G,ssid:b}", and
        // CloudWifiBean.from removes the remaining braces.
        String[] arr = string.replaceAll("\\[|\\]"," ").trim().split("\\}\\s*,\\s*\\{");
        L.i("length:"+arr.length);
        for (String s : arr) {
            L.i(s);
        }
        // Any count other than two, for example one object or three, is rejected with a
        // JSONException that has an empty message.
        if (2 != arr.length) {
            throw new JSONException("");
        }
        CloudWifiBean b0 = CloudWifiBean.from(arr[0]);
        CloudWifiBean b1 = CloudWifiBean.from(arr[1]);
        L.i(b0.toString());
        L.i(b1.toString());
        CloudWifisBean b = new CloudWifisBean();
        // The pair is accepted only as one "2.4G" and one "5G"; two entries of the same type, or
        // an entry with no wifi_type (left null), throw JSONException.
        if ("2.4G".equals(b0.getWifiType()) && "5G".equals(b1.getWifiType())) {
            b.withWifi24GBean(b0).withWifi5GBean(b1);
        } else if ("2.4G".equals(b1.getWifiType()) && "5G".equals(b0.getWifiType())) {
            b.withWifi24GBean(b1).withWifi5GBean(b0);
        } else {
            throw new JSONException("");
        }
        return b;
    }
}
