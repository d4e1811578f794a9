/*
 * Data class of the maker's platform library (com.selronia.proxy.bt), which can't be had: one
 * message of the connected phone. Two messages are equal when sender, text and time are.
 */
package com.selronia.proxy.bt;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Passes one message through a Parcel, which CREATOR reads in writeToParcel's order; name and the
 * read flag play no part in equality or the hash.
 */
public class Sms implements Parcelable {
    public String name;
    public String tel;
    public String txt;
    /** Milliseconds since the epoch. */
    public long time;
    public boolean read;

    public Sms(String name, String tel, String txt, long time) {
        this.name = name;
        this.tel = tel;
        this.txt = txt;
        this.time = time;
    }

    @Override
    public Sms clone() {
        Sms sms = new Sms(name, tel, txt, time);
        sms.read = read;
        return sms;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Sms)) {
            return false;
        }
        Sms other = (Sms) o;
        return time == other.time && TextUtils.equals(tel, other.tel) && TextUtils.equals(txt, other.txt);
    }

    @Override
    public int hashCode() {
        return (int) time ^ (tel == null ? 0 : tel.hashCode());
    }

    @Override
    public String toString() {
        return "Sms[" + name + ", " + tel + ", " + txt + ", " + time + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(tel);
        out.writeString(txt);
        out.writeLong(time);
        out.writeInt(read ? 1 : 0);
    }

    public static final Parcelable.Creator<Sms> CREATOR = new Parcelable.Creator<Sms>() {
        @Override
        public Sms createFromParcel(Parcel in) {
            Sms sms = new Sms(in.readString(), in.readString(), in.readString(), in.readLong());
            sms.read = in.readInt() != 0;
            return sms;
        }

        @Override
        public Sms[] newArray(int size) {
            return new Sms[size];
        }
    };
}
