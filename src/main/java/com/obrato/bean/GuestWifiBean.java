/*
 * Keeps one set of guest Wi-Fi settings in five plain fields with getters and setters, and can
 * copy itself field by field through clone.
 */
package com.obrato.bean;

/**
 * Guest Wi-Fi settings; the field names are the JSON keys of the router and the cloud.
 */
public class GuestWifiBean implements Cloneable {
    private int enabled;
    private int onekeyEnable;
    private int enctype;
    private String ssid;
    private String password;

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getOnekeyEnable() {
        return onekeyEnable;
    }

    public void setOnekeyEnable(int onekeyEnable) {
        this.onekeyEnable = onekeyEnable;
    }

    public int getEnctype() {
        return enctype;
    }

    public void setEnctype(int enctype) {
        this.enctype = enctype;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Object.clone copies every field as it is, so the copy shares the two String values, which
     * cannot change. Because the class implements Cloneable, the checked exception cannot happen
     * and is turned into an AssertionError instead of being declared.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
