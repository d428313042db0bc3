package com.obrato.connect.newcloud.bean;

import com.obrato.connect.cloud.bean.CloudDevBean;

/**
 * One bound device of the new cloud's dev_list; the same fields as the old cloud's device.
 */
public class Device extends CloudDevBean {
}
