/*
 * Carries a WAN bandwidth setting, an int auto flag and a Long bandwidth, between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor, which CREATOR calls, must
 * handle the fields in the same order.
 */
package com.obrato.connect.direct.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DirectGetWanBandWidth implements Parcelable {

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // auto is a primitive, so writeInt suffices. bandWidth goes through writeValue so that a
        // null is kept. The constructor reads them back in this order.
        dest.writeInt(this.auto);
        dest.writeValue(this.bandWidth);
    }

    public DirectGetWanBandWidth() {
    }

    protected DirectGetWanBandWidth(Parcel in) {
        this.auto = in.readInt();
        this.bandWidth = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<DirectGetWanBandWidth> CREATOR = new Parcelable.Creator<DirectGetWanBandWidth>() {
        @Override
        public DirectGetWanBandWidth createFromParcel(Parcel source) {
            return new DirectGetWanBandWidth(source);
        }

        @Override
        public DirectGetWanBandWidth[] newArray(int size) {
            return new DirectGetWanBandWidth[size];
        }
    };
}
