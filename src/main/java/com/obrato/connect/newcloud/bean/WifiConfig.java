/*
 * Holds the settings of one Wi-Fi radio and maps them to and from two direct bean types. The 2G
 * and 5G conversions copy the same five fields in the same way, so one WifiConfig can fill either
 * bean and be refilled from either. Which band it stands for depends only on the method the caller
 * picks. Numbers are widened to long going out and narrowed with intValue() coming in.
 */
package com.obrato.connect.newcloud.bean;

import com.obrato.connect.direct.bean.DirectConfig2GBean;
import com.obrato.connect.direct.bean.DirectConfig5GBean;

public class WifiConfig {
    private boolean enabled;
    private String ssid;
    private int channel;
    private int enctype;
    private String key;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getEnctype() {
        return enctype;
    }

    public void setEnctype(int enctype) {
        this.enctype = enctype;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns a fresh bean. enctype and channel are widened from int, so a channel of 0 becomes
     * 0L, and the ssid and key strings pass by reference.
     */
    public DirectConfig2GBean toDirectConfig2GBean() {
        final DirectConfig2GBean bean2G = new DirectConfig2GBean();
        bean2G.setEnabled(isEnabled());
        bean2G.setEnctype((long) getEnctype());
        bean2G.setChannel((long) getChannel());
        bean2G.setSsid(getSsid());
        bean2G.setKey(getKey());
        return bean2G;
    }

    /**
     * enabled goes into a primitive boolean, so a null Boolean from the bean throws on unboxing. A
     * null enctype or channel throws on intValue() in the same way.
     */
    public void fromDirectConfig2GBean(DirectConfig2GBean bean2G) {
        setEnabled(bean2G.getEnabled());
        setEnctype(bean2G.getEnctype().intValue());
        setChannel(bean2G.getChannel().intValue());
        setSsid(bean2G.getSsid());
        setKey(bean2G.getKey());
    }

    /**
     * Uses the same field mapping as the 2G conversion. The two must be kept in step when a field
     * is added.
     */
    public DirectConfig5GBean toDirectConfig5GBean() {
        final DirectConfig5GBean bean5G = new DirectConfig5GBean();
        bean5G.setEnabled(isEnabled());
        bean5G.setEnctype((long) getEnctype());
        bean5G.setChannel((long) getChannel());
        bean5G.setSsid(getSsid());
        bean5G.setKey(getKey());
        return bean5G;
    }

    /**
     * Overwrites all five fields, so reading the 5G bean after the 2G one leaves only the 5G
     * values.
     */
    public void fromDirectConfig5GBean(DirectConfig5GBean bean5G) {
        setEnabled(bean5G.getEnabled());
        setEnctype(bean5G.getEnctype().intValue());
        setChannel(bean5G.getChannel().intValue());
        setSsid(bean5G.getSsid());
        setKey(bean5G.getKey());
    }
}
