package com.selronia.bluetoothphone;

/**
 * One quick-dial entry. The entries themselves are kept in the "QuickDialInfo" preferences.
 */
public class QuickDialModel {
}
