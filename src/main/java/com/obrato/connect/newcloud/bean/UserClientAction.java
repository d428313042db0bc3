/*
 * Represents one action on a client (an id, an action code, a value of any type and a bandwidth
 * share) and converts it to and from DirectPostTermParamBean. Going out, the value is turned into
 * a String. Coming in, action codes 1 and 2 have their value parsed to an Integer, while every
 * other code keeps the String.
 */
package com.obrato.connect.newcloud.bean;

import com.obrato.connect.direct.bean.DirectPostTermParamBean;

public class UserClientAction {
    private Long id;
    private Long action;
    private Object value;
    private Long bandWidthPer;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAction() {
        return action;
    }

    public void setAction(Long action) {
        this.action = action;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Long getBandWidthPer() {
        return bandWidthPer;
    }

    public void setBandWidthPer(Long bandWidthPer) {
        this.bandWidthPer = bandWidthPer;
    }

    public DirectPostTermParamBean toDirectPostTermParamBean() {
        final DirectPostTermParamBean bean = new DirectPostTermParamBean();
        bean.setId(getId());
        // getValue() must be non-null here, since toString() is called on it. An Integer value of
        // 5 becomes "5".
        bean.setValue(getValue().toString());
        bean.setAction(getAction());
        bean.setBandWidthPer(getBandWidthPer());
        return bean;
    }

    public void fromDirectPostTermParamBean(DirectPostTermParamBean bean) {
        setBandWidthPer(bean.getBandWidthPer());
        setId(bean.getId());

        // Only action 1 or 2 passes this test. For example, action 2 with value "30" stores
        // Integer 30. Integer.valueOf throws NumberFormatException if the text is not a decimal
        // int.
        if (bean.getAction() > 0 && bean.getAction() < 3) {
            setValue(Integer.valueOf(bean.getValue()));
        } else {
            setValue(bean.getValue());
        }

        // The action is set last, after the value, so a parse failure keeps the previous action
        // while id and bandwidth are already updated.
        setAction(bean.getAction());
    }
}
