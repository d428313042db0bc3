/*
 * Holds a file listing, a list of DirectFileBean entries, and passes it between Android components
 * as a Parcelable. from(JSONObject) reads the "FileList" array and builds one DirectFileBean per
 * element, keeping array order. The additional-properties map is filled only by callers, never by
 * the parser. The parcel holds the list followed by the map, and createFromParcel must read them
 * back in that order.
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

public class DirectGetFileBean implements Parcelable {

    /**
     * Starts empty so createFromParcel can append parceled entries into it. setFileList and
     * withFileList replace it with the caller's own list object.
     */
    private List<DirectFileBean> FileList = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * @return The FileList
     */
    public List<DirectFileBean> getFileList() {
        return FileList;
    }

    /**
     * @param listBeans The List
     */
    public void setFileList(List<DirectFileBean> listBeans) {
        this.FileList = listBeans;
    }

    public DirectGetFileBean withFileList(List<DirectFileBean> listBeans) {
        this.FileList = listBeans;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public DirectGetFileBean withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public DirectGetFileBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(FileList);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DirectGetFileBean> CREATOR = new Creator<DirectGetFileBean>() {
        @Override
        public DirectGetFileBean createFromParcel(Parcel source) {
            DirectGetFileBean instance = new DirectGetFileBean();
            // Reads in the order writeToParcel wrote: the list first, then the map. Swapping
            // either side would hand the map data to the list.
            source.readList(instance.FileList, DirectFileBean.class.getClassLoader());
            instance.additionalProperties = (Map<String, Object>) source.readValue((Map.class.getClassLoader()));
            return instance;
        }

        @Override
        public DirectGetFileBean[] newArray(int size) {
            return new DirectGetFileBean[size];
        }
    };

    public static DirectGetFileBean from(JSONObject j) throws JSONException {
        List<DirectFileBean> list = new ArrayList<>();
        // The key is matched case-sensitively as "FileList". A missing or non-array value throws
        // JSONException instead of producing an empty list.
        JSONArray arr = j.getJSONArray("FileList");
        for (int i = 0, n = arr.length(); i < n; i++) {
            list.add(DirectFileBean.from(arr.getJSONObject(i)));
        }
        return new DirectGetFileBean().withFileList(list);
    }
}
