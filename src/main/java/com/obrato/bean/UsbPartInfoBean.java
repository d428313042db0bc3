package com.obrato.bean;

import com.obrato.connect.direct.bean.DirectPartBean;

/**
 * One partition of the router's USB disk, as listed in partLists.
 */
public class UsbPartInfoBean extends DirectPartBean {

    public UsbFileBean convertToUsbFileBean() {
        UsbFileBean bean = new UsbFileBean();
        bean.setName(getPartName());
        bean.setType(UsbFileType.USB_PART);
        // A partition that reports no total size is shown as 0 instead of failing on unboxing.
        bean.setSize(getTotalSize() == null ? 0 : getTotalSize());
        return bean;
    }
}
