/*
 * Data class of the maker's platform library (com.selronia.proxy.bt), which can't be had: one
 * entry of the connected phone's call log.
 */
package com.selronia.proxy.bt;

public class CallLog {
    public String name;
    public String tel;
    /** Milliseconds since the epoch. */
    public long time;
    /** 1 received, 2 dialled, 3 missed. */
    public int type;

    public CallLog(String name, String tel, long time, int type) {
        this.name = name;
        this.tel = tel;
        this.time = time;
        this.type = type;
    }
}
