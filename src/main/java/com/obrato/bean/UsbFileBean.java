package com.obrato.bean;

/**
 * One row of the USB disk list; Type is one of UsbFileType. The capitalized field names are the
 * router's JSON keys.
 */
public class UsbFileBean {
    /**
     * Keep these names capitalized. They are matched by name against the router's JSON keys, so
     * renaming them breaks parsing.
     */
    private String Name;
    private int Type;
    private long Size;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public long getSize() {
        return Size;
    }

    public void setSize(long size) {
        Size = size;
    }
}
