package com.obrato.bean;

import com.orm.SugarRecord;

/**
 * The local display name of a cloud device, stored by its serial (devid) in the Sugar table.
 */
public class CloudDevBean extends SugarRecord {
    /**
     * Key for the saved name. Nothing in this class changes devid after construction.
     */
    private String devid;
    private String name;

    /**
     * Sugar needs a no-argument constructor to build records from table rows.
     */
    public CloudDevBean() {
    }

    public CloudDevBean(String devid, String name) {
        this.devid = devid;
        this.name = name;
    }

    public String getDevid() {
        return devid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
