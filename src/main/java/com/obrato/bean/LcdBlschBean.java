/*
 * Holds six integer settings, mode, blctrl and the pairs fhour/fmin and thour/tmin, with plain
 * accessors, a field-by-field toString for logging, and clone for copying. Because every field is
 * a primitive int, a clone is fully independent of its source.
 */
package com.obrato.bean;

public class LcdBlschBean implements Cloneable {
    private int mode;
    private int blctrl;
    private int fhour;
    private int fmin;
    private int thour;
    private int tmin;


    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    public int getBlctrl() {
        return blctrl;
    }

    public void setBlctrl(int blctrl) {
        this.blctrl = blctrl;
    }


    public void setFhour(int fhour) {
        this.fhour = fhour;
    }

    public void setFmin(int fmin) {
        this.fmin = fmin;
    }

    public void setThour(int thour) {
        this.thour = thour;
    }

    public void setTmin(int tmin) {
        this.tmin = tmin;
    }

    public int getFhour() {
        return fhour;
    }

    public int getFmin() {
        return fmin;
    }

    public int getThour() {
        return thour;
    }

    public int getTmin() {
        return tmin;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        LcdBlschBean sc = null;
        try {
            // Object.clone copies all six ints, and since the class implements Cloneable this call
            // does not throw, so the method never returns null; callers cast the result back to
            // LcdBlschBean.
            sc = (LcdBlschBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return sc;
    }


    @Override
    public String toString() {
        return "LcdBlschBean{" +
                "mode=" + mode +
                ", blctrl=" + blctrl +
                ", fhour=" + fhour +
                ", fmin=" + fmin +
                ", thour=" + thour +
                ", tmin=" + tmin +
                '}';
    }
}
