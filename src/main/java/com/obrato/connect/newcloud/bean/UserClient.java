/*
 * Carries one client entry as int and String fields and converts it to and from DirectUserBean,
 * the form the direct layer uses. toDirectUserBean widens every int field to long and copies the
 * strings as they are, and fromDirectUserBean reverses this by narrowing each number with
 * intValue(). Both conversions cover the same eleven fields, so a field added here must be added
 * to both for a round trip to keep it.
 */
package com.obrato.connect.newcloud.bean;

import com.obrato.connect.direct.bean.DirectUserBean;

public class UserClient {
    private int id;
    private String ipAddr;
    private String macAddr;
    private String devType;
    private int local;
    private int connectType;
    private String comment;
    private int upTime;
    private int status;
    private int limitEnable;
    private int speedPer;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public int getSpeedPer() {
        return speedPer;
    }

    public void setSpeedPer(int speedPer) {
        this.speedPer = speedPer;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public int getUpTime() {
        return upTime;
    }

    public void setUpTime(int upTime) {
        this.upTime = upTime;
    }

    public int getLimitEnable() {
        return limitEnable;
    }

    public void setLimitEnable(int limitEnable) {
        this.limitEnable = limitEnable;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    /**
     * Builds a new bean on each call, so later changes to the result do not reach this object. The
     * (long) casts widen without loss: a speedPer of 33 becomes 33L.
     */
    public DirectUserBean toDirectUserBean() {
        final DirectUserBean bean = new DirectUserBean();
        bean.setId((long) getId());
        bean.setIpAddr(getIpAddr());
        bean.setMacAddr(getMacAddr());
        bean.setDevType(getDevType());
        bean.setSpeedPer((long) getSpeedPer());
        bean.setComment(getComment());
        bean.setConnectType((long) getConnectType());
        bean.setUpTime((long) getUpTime());
        bean.setLimitEnable((long) getLimitEnable());
        bean.setStatus((long) getStatus());
        bean.setLocal((long) getLocal());
        return bean;
    }

    /**
     * Overwrites every field from the bean, in the order written. Each number is unboxed through
     * intValue(), so a null numeric field throws NullPointerException partway through and leaves
     * this object partly updated. A Long outside int range keeps only its low 32 bits.
     */
    public void fromDirectUserBean(DirectUserBean bean) {
        setId(bean.getId().intValue());
        // Strings are copied as references, including nulls, with no trimming or checks.
        setIpAddr(bean.getIpAddr());
        setMacAddr(bean.getMacAddr());
        setDevType(bean.getDevType());
        setSpeedPer(bean.getSpeedPer().intValue());
        setComment(bean.getComment());
        setConnectType(bean.getConnectType().intValue());
        setUpTime(bean.getUpTime().intValue());
        setLimitEnable(bean.getLimitEnable().intValue());
        setStatus(bean.getStatus().intValue());
        setLocal(bean.getLocal().intValue());
    }
}
