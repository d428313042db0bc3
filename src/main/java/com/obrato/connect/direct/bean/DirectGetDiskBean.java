/*
 * Holds a disk query result, a list of DirectPartBean entries, and passes it between Android
 * components as a Parcelable. from(String) parses the text and hands it to from(JSONObject), which
 * converts each element of the "partLists" array in order. The JSON parsers never fill the
 * additional-properties map; it only carries what callers add. writeToParcel and CREATOR must keep
 * the same field order: the list first, then the map.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectGetDiskBean implements Parcelable {

    /**
     * Starts as an empty list so createFromParcel can append into it. The setter and withPartLists
     * store the caller's own list object.
     */
    private List<DirectPartBean> partLists = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<>();

    public List<DirectPartBean> getPartLists() {
        return partLists;
    }


    public void setPartLists(List<DirectPartBean> partLists) {
        this.partLists = partLists;
    }

    public DirectGetDiskBean withPartLists(List<DirectPartBean> partLists) {
        this.partLists = partLists;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public DirectGetDiskBean withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public DirectGetDiskBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(partLists);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DirectGetDiskBean> CREATOR = new Creator<DirectGetDiskBean>() {
        @Override
        public DirectGetDiskBean createFromParcel(Parcel source) {
            DirectGetDiskBean instance = new DirectGetDiskBean();
            // readList appends to the empty list of the fresh instance, so the parceled entries
            // become its whole content. The class loader lets the DirectPartBean elements be
            // recreated.
            source.readList(instance.partLists, DirectPartBean.class.getClassLoader());
            instance.additionalProperties = ((Map<String, Object>) source.readValue((Map.class.getClassLoader())));
            return instance;
        }

        @Override
        public DirectGetDiskBean[] newArray(int size) {
            return new DirectGetDiskBean[size];
        }
    };

    public static DirectGetDiskBean from(JSONObject j) throws JSONException {
        List<DirectPartBean> list = new ArrayList<>();
        // getJSONArray throws JSONException when "partLists" is absent or not an array, so a
        // missing list fails the parse rather than giving an empty bean.
        JSONArray arr = j.getJSONArray("partLists");
        for (int i = 0, n = arr.length(); i < n; i++) {
            list.add(DirectPartBean.from(arr.getJSONObject(i)));
        }
        return new DirectGetDiskBean().withPartLists(list);
    }

    public static DirectGetDiskBean from(String s) throws JSONException {
        return from(new JSONObject(s));
    }
}
