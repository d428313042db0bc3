/*
 * Holds a numeric code and a message, parsed from JSON, written back to JSON and passed through a
 * Parcel. from requires both keys, while toJSONObject writes both whatever their values. The extra
 * property map travels only through the parcel methods, and it is written and read after code and
 * msg.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectPostRetBean implements Parcelable {
    private Long code;
    private String msg;
    private Map<String, Object> additionalProperties = new HashMap<>();

    public DirectPostRetBean() {
    }

    /**
     * The primitive argument is boxed, so code is non-null after this constructor, while the
     * no-argument constructor leaves both code and msg null.
     */
    public DirectPostRetBean(long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order code, msg, map must match createFromParcel.
        dest.writeValue(code);
        dest.writeValue(msg);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }


    /**
     * Emits only code and msg; additionalProperties is left out.
     */
    public JSONObject toJSONObject() {
        Map<String, Object> ret = new HashMap<>();
        ret.put("code", code);
        ret.put("msg", msg);
        return new JSONObject(ret);
    }

    /**
     * Both "code" and "msg" are required; if either is missing or cannot be read as the expected
     * type, JSONException is thrown.
     */
    public static DirectPostRetBean from(JSONObject json) throws JSONException {
        DirectPostRetBean bean = new DirectPostRetBean();
        bean.setCode(json.getLong("code"));
        bean.setMsg(json.getString("msg"));
        return bean;
    }

    /**
     * Malformed text throws JSONException while it is being parsed.
     */
    public static DirectPostRetBean from(String json) throws JSONException {
        return from(new JSONObject(json));
    }

    public static final Creator<DirectPostRetBean> CREATOR = new Creator<DirectPostRetBean>() {
        @Override
        public DirectPostRetBean createFromParcel(Parcel in) {
            DirectPostRetBean instance = new DirectPostRetBean();
            // Reads fields back in the same order writeToParcel wrote them.
            instance.code = (Long) in.readValue((Long.class.getClassLoader()));
            instance.msg = (String) in.readValue((String.class.getClassLoader()));
            instance.additionalProperties = (Map) in.readValue((Map.class.getClassLoader()));
            return instance;
        }

        @Override
        public DirectPostRetBean[] newArray(int size) {
            return new DirectPostRetBean[size];
        }

    };
}
