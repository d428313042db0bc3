/*
 * Holds a bandwidth setting: an int auto value and a Long bandwidth that stays null until set,
 * both read and written only through plain accessors.
 */
package com.obrato.connect.newcloud.bean;

public class BandWidth {
    private int auto;
    private Long bandWidth;

    public int getAuto() {
        return auto;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public Long getBandWidth() {
        return bandWidth;
    }

    public void setBandWidth(Long bandWidth) {
        this.bandWidth = bandWidth;
    }
}
