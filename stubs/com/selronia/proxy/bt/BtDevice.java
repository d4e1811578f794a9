/*
 * Data class of the maker's platform library (com.selronia.proxy.bt), which can't be had: a
 * Bluetooth device, paired or found.
 */
package com.selronia.proxy.bt;

public class BtDevice {
    public String name;
    public String address;
    /** Class of device; 0 when the device did not report one. */
    public int cod;

    public BtDevice(String name, String address, int cod) {
        this.name = name;
        this.address = address;
        this.cod = cod;
    }

    @Override
    public String toString() {
        return "BtDevice[" + name + ", " + address + ", " + cod + "]";
    }
}
