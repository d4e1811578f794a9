/*
 * Data class of the maker's platform library (com.selronia.proxy.bt), which can't be had: one
 * contact of the connected phone, or one call while it is in the call list.
 */
package com.selronia.proxy.bt;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Contact {
    public String name;
    public ArrayList<String> tel = new ArrayList<String>();
    /** Type code of each number, parallel to tel ("1" home, "2" mobile, "3" work, ...). */
    public ArrayList<String> telType = new ArrayList<String>();
    /** As a call: 0 active, 1 held, 2 dialing, 3 ringing at the other end, 4 incoming, 5 waiting. */
    public int status;
    /** Start of the talk time, 0 until it is counted. */
    public long lastTimeContacted;
    public boolean hasPhoto;
    public String raw_contact_id;
    public Bitmap photoBitmap;
    /** The name's spelling, upper-cased. */
    public String sortKey = "";

    public Contact(String name, String tel, int status, String telType) {
        this.name = name;
        this.tel.add(tel);
        this.telType.add(telType);
        this.status = status;
    }

    @Override
    public String toString() {
        return "Contact[" + name + ", " + tel + ", status " + status + "]";
    }
}
