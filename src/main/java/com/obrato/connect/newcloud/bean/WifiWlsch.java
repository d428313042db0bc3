/*
 * Holds a Wi-Fi schedule (an int enabled value plus start and end times as strings) and converts
 * it to and from DirectGetSchedBean. Times are copied exactly as given in both directions, with no
 * padding or parsing, so a start of "7:29" stays "7:29".
 */
package com.obrato.connect.newcloud.bean;

import com.obrato.connect.direct.bean.DirectGetSchedBean;

public class WifiWlsch {
    private int enabled;
    private String startTime;
    private String endTime;

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * enabled is widened to long; the time strings pass through unchanged and may be null.
     */
    public DirectGetSchedBean toDirectGetSchedBean() {
        final DirectGetSchedBean bean = new DirectGetSchedBean();
        bean.setEnabled((long) getEnabled());
        bean.setStartTime(getStartTime());
        bean.setEndTime(getEndTime());
        return bean;
    }

    /**
     * A null enabled value throws on intValue() before either time is set, leaving the old times
     * in place.
     */
    public void fromDirectGetSchedBean(DirectGetSchedBean bean) {
        setEnabled(bean.getEnabled().intValue());
        setStartTime(bean.getStartTime());
        setEndTime(bean.getEndTime());
    }

    // Pads "H:M" parts to two digits, e.g. "7:5" -> "07:05"
    private String fillTimeZero(String time) {
        String result = "";
        String[] parts = time.split(":");
        if (parts[0].length() == 1) {
            result = result + "0" + parts[0];
        } else {
            result = result + parts[0];
        }
        if (parts[1].length() == 1) {
            result = result + ":0" + parts[1];
        } else {
            result = result + ":" + parts[1];
        }
        return result;
    }
}
