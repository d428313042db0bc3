/*
 * Integer codes 1, 0, -1 and 2 for kinds of USB entries.
 */
package com.obrato.bean;

public class UsbFileType {
    public static final int USB_FILE = 1;
    public static final int USB_FLODER = 0;
    public static final int USB_UP = -1;
    public static final int USB_PART = 2;
}
