/*
 * Carries a device power setting as two Long values and moves it between JSON and Android parcels.
 * from(String) parses text and delegates to from(JSONObject). toJSONObject, which toString uses,
 * emits only the two mode fields. The parcel carries PowerMode, then opMode, then the
 * additional-properties map, and CREATOR reads the same sequence back.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectGetPowerBean implements Parcelable {

    private Long PowerMode;
    private Long opMode;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Long getPowerMode() {
        return PowerMode;
    }

    public void setPowerMode(Long PowerMode) {
        this.PowerMode = PowerMode;
    }

    public Long getOpMode() {
        return opMode;
    }

    public void setOpMode(Long opMode) {
        this.opMode = opMode;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public DirectGetPowerBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(PowerMode);
        dest.writeValue(opMode);
        dest.writeValue(additionalProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DirectGetPowerBean> CREATOR = new Creator<DirectGetPowerBean>() {
        @Override
        public DirectGetPowerBean createFromParcel(Parcel source) {
            DirectGetPowerBean instance = new DirectGetPowerBean();
            // writeValue and readValue carry the Long fields as nullable values, so a bean whose
            // fields were never set comes back with nulls. The read order must match writeToParcel
            // exactly.
            instance.PowerMode = ((Long) source.readValue(Long.class.getClassLoader()));
            instance.opMode = ((Long) source.readValue(Long.class.getClassLoader()));
            instance.additionalProperties = ((Map<String, Object>) source.readValue((Map.class.getClassLoader())));
            return instance;
        }

        @Override
        public DirectGetPowerBean[] newArray(int size) {
            return new DirectGetPowerBean[size];
        }
    };

    /**
     * additionalProperties is left out here, so anything stored there never reaches the JSON or
     * toString output.
     */
    public JSONObject toJSONObject(){
        Map<String ,Object> m=new HashMap<>();
        m.put("PowerMode", PowerMode);
        m.put("opMode", opMode);
        return new JSONObject(m);
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    public static DirectGetPowerBean from(JSONObject j) throws JSONException {
        DirectGetPowerBean b = new DirectGetPowerBean();
        // PowerMode is mandatory: getLong throws JSONException when it is missing or not numeric.
        // A missing opMode becomes 0 instead. For example, {"PowerMode":2} yields PowerMode 2 and
        // opMode 0.
        b.setPowerMode(j.getLong("PowerMode"));
        b.setOpMode(j.has("opMode") ? j.getLong("opMode") : 0);
        return b;
    }

    public static DirectGetPowerBean from(String s) throws JSONException {
        return from(new JSONObject(s));
    }
}
