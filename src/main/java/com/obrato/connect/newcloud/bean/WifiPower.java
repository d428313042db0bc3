/*
 * Holds two int power settings and converts them to and from DirectGetPowerBean, widening to long
 * going out and narrowing with intValue() coming in.
 */
package com.obrato.connect.newcloud.bean;

import com.obrato.connect.direct.bean.DirectGetPowerBean;

public class WifiPower {
    private int opMode;
    private int PowerMode;

    public int getOpMode() {
        return opMode;
    }

    public void setOpMode(int opMode) {
        this.opMode = opMode;
    }

    public int getPowerMode() {
        return PowerMode;
    }

    public void setPowerMode(int powerMode) {
        PowerMode = powerMode;
    }

    public DirectGetPowerBean toDirectGetPowerBean() {
        final DirectGetPowerBean bean = new DirectGetPowerBean();
        bean.setOpMode((long) opMode);
        bean.setPowerMode((long) PowerMode);
        return bean;
    }

    /**
     * opMode is set before powerMode, so a null powerMode in the bean throws after opMode has
     * already changed.
     */
    public void formDirectGetPowerBean(DirectGetPowerBean bean) {
        setOpMode(bean.getOpMode().intValue());
        setPowerMode(bean.getPowerMode().intValue());
    }
}
