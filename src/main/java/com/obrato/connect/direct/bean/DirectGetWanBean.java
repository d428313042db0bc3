/*
 * Holds one set of WAN connection settings and converts it between JSON, the Android Parcel format
 * and Java fields. The static from methods parse a JSON object, filling any absent key with 0 or
 * an empty string. toJSONObject writes back only the keys that match the current opMode, type,
 * dnsMode and macCloneEnabled values. writeToParcel and CREATOR copy every field, including the
 * extra property map, in one fixed order. The extra map is never read from or written to JSON, so
 * it survives a parcel round trip but not a JSON one.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fluent with* setters return this, so from can build an instance in one chained expression.
 */
public class DirectGetWanBean implements Parcelable {
    private Long type;
    /**
     * Starts at 0L, unlike the other Long fields, which start null, so toJSONObject's unboxing
     * comparison against 1L does not throw on a freshly constructed bean.
     */
    private Long opMode = 0L;
    private String ipaddr;
    private String netmask;
    private String gateway;
    private Long dnsMode;
    private String dns1;
    private String dns2;
    private Long fixedIpMtuSize;
    private Long dhcpMtuSize;
    private Long pppMtuSize;
    private String pppoeName;
    private String pppoePass;
    private Long macCloneEnabled;
    private String clonedMac;
    /**
     * Filled only through setAdditionalProperty and withAdditionalProperty or by unparcelling;
     * toJSONObject and from ignore it.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    public DirectGetWanBean() {
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public DirectGetWanBean withType(Long type) {
        this.type = type;
        return this;
    }

    public Long getOpMode() {
        return opMode;
    }

    public void setOpMode(Long opMode) {
        this.opMode = opMode;
    }

    public DirectGetWanBean withOpMode(Long opMode) {
        this.opMode = opMode;
        return this;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public void setIpaddr(String ipaddr) {
        this.ipaddr = ipaddr;
    }

    public DirectGetWanBean withIpaddr(String ipaddr) {
        this.ipaddr = ipaddr;
        return this;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public DirectGetWanBean withNetmask(String netmask) {
        this.netmask = netmask;
        return this;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public DirectGetWanBean withGateway(String gateway) {
        this.gateway = gateway;
        return this;
    }

    public Long getDnsMode() {
        return dnsMode;
    }

    public void setDnsMode(Long dnsMode) {
        this.dnsMode = dnsMode;
    }

    public DirectGetWanBean withDnsMode(Long dnsMode) {
        this.dnsMode = dnsMode;
        return this;
    }

    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        if ((dns1.equals("0.0.0.0"))) {
            dns1 = "8.8.8.8";
        }
        this.dns1 = dns1;
    }

    public DirectGetWanBean withDns1(String dns1) {
        this.dns1 = dns1;
        return this;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public DirectGetWanBean withDns2(String dns2) {
        this.dns2 = dns2;
        return this;
    }

    public Long getFixedIpMtuSize() {
        return fixedIpMtuSize;
    }

    public void setFixedIpMtuSize(Long fixedIpMtuSize) {
        this.fixedIpMtuSize = fixedIpMtuSize;
    }

    public DirectGetWanBean withFixedIpMtuSize(Long fixedIpMtuSize) {
        this.fixedIpMtuSize = fixedIpMtuSize;
        return this;
    }

    public Long getDhcpMtuSize() {
        return dhcpMtuSize;
    }

    public void setDhcpMtuSize(Long dhcpMtuSize) {
        this.dhcpMtuSize = dhcpMtuSize;
    }

    public DirectGetWanBean withDhcpMtuSize(Long dhcpMtuSize) {
        this.dhcpMtuSize = dhcpMtuSize;
        return this;
    }

    public Long getPppMtuSize() {
        return pppMtuSize;
    }

    public void setPppMtuSize(Long pppMtuSize) {
        pppMtuSize = 1452L;
        this.pppMtuSize = pppMtuSize;
    }

    public DirectGetWanBean withPppMtuSize(Long pppMtuSize) {
        pppMtuSize = 1452L;
        this.pppMtuSize = pppMtuSize;
        return this;
    }

    public String getPppoeName() {
        return pppoeName;
    }

    public void setPppoeName(String pppoeName) {
        this.pppoeName = pppoeName;
    }

    public DirectGetWanBean withPppoeName(String pppoeName) {
        this.pppoeName = pppoeName;
        return this;
    }

    public String getPppoePass() {
        return pppoePass;
    }

    public void setPppoePass(String pppoePass) {
        this.pppoePass = pppoePass;
    }

    public DirectGetWanBean withPppoePass(String pppoePass) {
        this.pppoePass = pppoePass;
        return this;
    }

    public Long getMacCloneEnabled() {
        return macCloneEnabled;
    }

    public void setMacCloneEnabled(Long macCloneEnabled) {
        this.macCloneEnabled = macCloneEnabled;
    }

    public DirectGetWanBean withMacCloneEnabled(Long macCloneEnabled) {
        this.macCloneEnabled = macCloneEnabled;
        return this;
    }

    public String getClonedMac() {
        return clonedMac;
    }

    public void setClonedMac(String clonedMac) {
        this.clonedMac = clonedMac;
    }

    public DirectGetWanBean withClonedMac(String clonedMac) {
        this.clonedMac = clonedMac;
        return this;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public DirectGetWanBean withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Writes 16 values in a fixed order that createFromParcel reads back one for one, so a new
     * field must go in at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        dest.writeValue(opMode);
        dest.writeValue(ipaddr);
        dest.writeValue(netmask);
        dest.writeValue(gateway);
        dest.writeValue(dnsMode);
        dest.writeValue(dns1);
        dest.writeValue(dns2);
        dest.writeValue(fixedIpMtuSize);
        dest.writeValue(dhcpMtuSize);
        dest.writeValue(pppMtuSize);
        dest.writeValue(pppoeName);
        dest.writeValue(pppoePass);
        dest.writeValue(macCloneEnabled);
        dest.writeValue(clonedMac);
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
     * Builds a flat map of the keys that apply to the current mode and wraps it in a JSONObject;
     * fields that are not selected are left out rather than written as null.
     */
    public JSONObject toJSONObject() {
        Map<String, Object> ret = new HashMap<>();
        JSONObject object;
        // Compares the boxed opMode by unboxing, which throws NullPointerException if opMode was
        // set to null. When opMode is 1, every other field is ignored and the result is just
        // {"opMode":1}.
        if (opMode == 1L) {
            ret.put("opMode", opMode);
            object = new JSONObject(ret);
        } else {
            if ((dns1.equals("0.0.0.0"))) {
                dns1 = "8.8.8.8";
            }
            // type picks the key set, and it must be non-null here because the comparison unboxes
            // it. Type 0 writes the static addressing fields and always includes dns1 and dns2.
            if (0L == type) {
                ret.put("type", type);
                ret.put("opMode", opMode);
                ret.put("ipaddr", ipaddr);
                ret.put("netmask", netmask);
                ret.put("gateway", gateway);
                ret.put("dns1", dns1);
                ret.put("dns2", dns2);
                ret.put("fixedIpMtuSize", fixedIpMtuSize);
                ret.put("macCloneEnabled", macCloneEnabled);
                // cloneMac is added only when macCloneEnabled is 2; macCloneEnabled must be
                // non-null. The JSON key is "cloneMac", while the field is clonedMac.
                if (2L == macCloneEnabled)
                    ret.put("cloneMac", clonedMac);
            } else if (1L == type) {
                ret.put("type", type);
                ret.put("opMode", opMode);
                ret.put("dhcpMtuSize", dhcpMtuSize);
                ret.put("dnsMode", dnsMode);
                // dns1 and dns2 are emitted only when dnsMode is 1; any other dnsMode leaves them
                // out, and dnsMode must be non-null.
                if (1L == dnsMode) {
                    ret.put("dns1", dns1);
                    ret.put("dns2", dns2);
                }
                ret.put("macCloneEnabled", macCloneEnabled);
                if (2L == macCloneEnabled)
                    ret.put("cloneMac", clonedMac);
            } else if (3L == type) {
                ret.put("type", type);
                ret.put("opMode", opMode);
                ret.put("pppoeName", pppoeName);
                ret.put("pppoePass", pppoePass);
                ret.put("pppMtuSize", pppMtuSize);
                ret.put("dnsMode", dnsMode);
                if (1L == dnsMode) {
                    ret.put("dns1", dns1);
                    ret.put("dns2", dns2);
                }
                ret.put("macCloneEnabled", macCloneEnabled);
                if (2L == macCloneEnabled)
                    ret.put("cloneMac", clonedMac);
            } else {
                ret.put("type", type);
                ret.put("opMode", opMode);
            }
            object = new JSONObject(ret);
        }
        return object;
    }

    /**
     * Every missing key falls back to 0 or "", so each field of the result is non-null and
     * toJSONObject's unboxing and equals calls cannot fail on it. A key that is present but cannot
     * be read as the expected type makes getLong or getString throw JSONException. The "cloneMac"
     * key is read into clonedMac, and additionalProperties stays empty.
     */
    public static DirectGetWanBean from(JSONObject json) throws JSONException {
        return new DirectGetWanBean()
                .withType(json.has("type") ? json.getLong("type") : 0)
                .withOpMode(json.has("opMode") ? json.getLong("opMode") : 0)
                .withIpaddr(json.has("ipaddr") ? json.getString("ipaddr") : "")
                .withNetmask(json.has("netmask") ? json.getString("netmask") : "")
                .withGateway(json.has("gateway") ? json.getString("gateway") : "")
                .withDnsMode(json.has("dnsMode") ? json.getLong("dnsMode") : 0)
                .withDns1(json.has("dns1") ? json.getString("dns1") : "")
                .withDns2(json.has("dns2") ? json.getString("dns2") : "")
                .withFixedIpMtuSize(json.has("fixedIpMtuSize") ? json.getLong("fixedIpMtuSize") : 0)
                .withDhcpMtuSize(json.has("dhcpMtuSize") ? json.getLong("dhcpMtuSize") : 0)
                .withPppMtuSize(json.has("pppMtuSize") ? json.getLong("pppMtuSize") : 0)
                .withPppoeName(json.has("pppoeName") ? json.getString("pppoeName") : "")
                .withPppoePass(json.has("pppoePass") ? json.getString("pppoePass") : "")
                .withMacCloneEnabled(json.has("macCloneEnabled") ? json.getLong("macCloneEnabled") : 0)
                .withClonedMac(json.has("cloneMac") ? json.getString("cloneMac") : "");
    }

    /**
     * Parses the text first, so malformed JSON throws JSONException before any field is read.
     */
    public static DirectGetWanBean from(String json) throws JSONException {
        return from(new JSONObject(json));
    }

    public static final Creator<DirectGetWanBean> CREATOR = new Creator<DirectGetWanBean>() {
        @Override
        public DirectGetWanBean createFromParcel(Parcel in) {
            DirectGetWanBean instance = new DirectGetWanBean();
            // Each read mirrors the write order in writeToParcel; a value written as null comes
            // back as null.
            instance.type = (Long) in.readValue((Long.class.getClassLoader()));
            instance.opMode = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.ipaddr = ((String) in.readValue((String.class.getClassLoader())));
            instance.netmask = ((String) in.readValue((String.class.getClassLoader())));
            instance.gateway = ((String) in.readValue((String.class.getClassLoader())));
            instance.dnsMode = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.dns1 = ((String) in.readValue((String.class.getClassLoader())));
            instance.dns2 = ((String) in.readValue((String.class.getClassLoader())));
            instance.fixedIpMtuSize = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.dhcpMtuSize = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.pppMtuSize = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.pppoeName = ((String) in.readValue((String.class.getClassLoader())));
            instance.pppoePass = ((String) in.readValue((String.class.getClassLoader())));
            instance.macCloneEnabled = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.clonedMac = ((String) in.readValue((String.class.getClassLoader())));
            // Raw Map cast, so the value types inside the map are not checked when it is read.
            instance.additionalProperties = ((Map) in.readValue((Map.class.getClassLoader())));
            return instance;
        }

        @Override
        public DirectGetWanBean[] newArray(int size) {
            return new DirectGetWanBean[size];
        }
    };
}
