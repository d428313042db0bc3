/*
 * Holds the list of connected clients, as DirectUserBean entries, and converts it between JSON and
 * Android parcels. from(JSONObject) accepts two shapes. The first is a "user" array of objects.
 * The second is a getclientResponse whose "return" text lists clients as brace-delimited records,
 * which parseClientList extracts with a regular expression. toJSONObject, which toString uses,
 * always emits the "user" array form. The parcel carries the list and then the
 * additional-properties map.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.androidtools.L;

public class DirectGetUserBean implements Parcelable {

    /**
     * Starts empty so createFromParcel can append into it. The list constructor and setUser store
     * the caller's list object.
     */
    private List<DirectUserBean> user = new ArrayList<DirectUserBean>();
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public DirectGetUserBean() {
        super();
    }

    public DirectGetUserBean(List<DirectUserBean> user) {
        super();
        this.setUser(user);
    }

    public List<DirectUserBean> getUser() {
        return user;
    }

    public void setUser(List<DirectUserBean> user) {
        this.user = user;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(user);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DirectGetUserBean> CREATOR = new Creator<DirectGetUserBean>() {
        @Override
        public DirectGetUserBean createFromParcel(Parcel source) {
            DirectGetUserBean instance = new DirectGetUserBean();
            // readList appends the parceled users to the empty list of the new instance, and the
            // map follows in the order writeToParcel used.
            source.readList(instance.user, DirectGetUserBean.class.getClassLoader());
            instance.additionalProperties = ((Map<String, Object>) source.readValue((Map.class.getClassLoader())));
            return instance;
        }

        @Override
        public DirectGetUserBean[] newArray(int size) {
            return new DirectGetUserBean[size];
        }
    };

    public JSONObject toJSONObject() {
        JSONArray ja = new JSONArray();
        // Each user is serialized by its own toJSONObject, in list order. An empty list yields
        // {"user":[]}.
        for (DirectUserBean b : this.user) ja.put(b.toJSONObject());

        Map<String, Object> m = new HashMap<>();
        m.put("user", ja);

        return new JSONObject(m);
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    public static DirectGetUserBean from(JSONObject j) throws JSONException {
        List<DirectUserBean> list = new ArrayList<DirectUserBean>();
        if ( j.has("user")) {
            JSONArray ja = j.getJSONArray("user");
            // put replaces any "id" in each element with "-1", and it changes the element inside j
            // itself before DirectUserBean.from reads it. Ids from this form therefore never
            // survive, and a round trip through toJSONObject loses them.
            for (int i = 0, len = ja.length(); i < len; i++)
                list.add(DirectUserBean.from(ja.getJSONObject(i).put("id", "-1")));
        } else{// no "user" array: parse the raw client list text from the response
            // An object with neither "user" nor "getclientResponse", or without a "return" string,
            // throws JSONException here.
            String body = j.getJSONObject("getclientResponse").getString("return");
            list = parseClientList(body);
        }

        return new DirectGetUserBean(list);
    }

    public static DirectGetUserBean from(String s) throws JSONException {
        return from(new JSONObject(s));
    }



    /**
     * Entry i names capture group i+1 of the pattern in parseClientList. The two must list the
     * same twelve fields in the same order.
     */
    private static String[] keys = new String[]{
            "id","devid","ipAddr","macAddr","devType","local","connectType","comment",
            "upTime","status","limitEnable","speedPer"
    };
    private static List<DirectUserBean> parseClientList(String source)throws JSONException{
        List<DirectUserBean> list = new ArrayList<DirectUserBean>();
        // A record matches only with all twelve labels present, in this exact order, inside
        // braces. Each lazy group stops at the next label, and the last group stops at the first
        // "}". Records missing a label or in another order are skipped silently. Because "." does
        // not cross line breaks, a record split over lines is also skipped. Text with no match
        // gives an empty list.
        String comStr = "\\{id:(.*?),devid:(.*?),ipAddr:(.*?),macAddr:(.*?),devType:(.*?),local:(.*?)" +
                ",connectType:(.*?),comment:(.*?),upTime:(.*?),status:(.*?),limitEnable:(.*?),speedPer:(.*?)\\}";
        Pattern p = Pattern.compile(comStr);
        Matcher matcher = p.matcher(source);
        while (matcher.find()){
            JSONObject object = new JSONObject();
            // Group i goes to keys[i-1]; all values are kept as strings.
            for(int i = 1;i<=12;i++){
                object.put(keys[i-1], matcher.group(i));
            }
            L.i(object.toString());
            list.add(DirectUserBean.from(object));
        }
        return list;
    }
}
