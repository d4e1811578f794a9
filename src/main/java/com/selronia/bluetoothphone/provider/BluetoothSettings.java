/*
 * Constants shared by the provider and the helper: the authority, base content URIs, table names
 * and column names. TBL_CONTACTS and TBL_CALL_LOGS are prefixes, to which a URI segment is
 * appended to form a per-segment table name. ORDER_BY begins with a space so it can follow a
 * column name, as in _id desc.
 */
package com.selronia.bluetoothphone.provider;

import android.net.Uri;

public class BluetoothSettings {

    // Authority
    public static final String AUTHORITY         = "com.selronia.bluetoothphone";

    // Uri
    public static final Uri DEVICES_URI    = Uri.parse("content://" + AUTHORITY + "/devices");
    /**
     * Matches no provider route on its own; a segment must be appended to reach a contacts table.
     */
    public static final Uri CONTACTS_URI   = Uri.parse("content://" + AUTHORITY + "/contacts");
    public static final Uri CALL_LOGS_URI  = Uri.parse("content://" + AUTHORITY + "/call_logs");

    // Tables name
    public static final String TBL_DEVICES = "devices";
    public static final String TBL_CONTACTS = "contacts";
    public static final String TBL_CALL_LOGS = "call_logs";

    // Order by
    public static final String ORDER_BY = " desc";

    // Table Rows name
    // Table devices
    public static final String DEVICE_ID = "_id";
    public static final String DEVICE_ADDRESS = "address";
    public static final String DEVICE_COD = "cod";
    public static final String DEVICE_ALIAS = "alias";
    public static final String DEVICE_NAME = "name";

    // Table contacts
    public static final String CONTACT_ID = "_id";
    public static final String CONTACT_NAME = "name";
    public static final String CONTACT_NICK = "nick";
    public static final String CONTACT_TEL_NUM = "tel_num";
    /**
     * Prefix for the columns tel0 to tel9. The call-log column CALL_LOG_TEL uses the same text.
     */
    public static final String CONTACT_TEL_PREFIX = "tel";

    // Table call_logs
    public static final String CALL_LOG_ID = "_id";
    public static final String CALL_LOG_NAME = "name";
    public static final String CALL_LOG_TEL = "tel";
    public static final String CALL_LOG_TIME = "time";
    public static final String CALL_LOG_TYPE = "type";
}
