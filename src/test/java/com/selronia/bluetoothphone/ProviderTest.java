/*
 * Exercises the app's BluetoothSettings content provider through the application ContentResolver.
 * It covers device rows with insert, update by address and delete, and per-address contact and
 * call-log tables, each reached by appending an address to a base URI. It also checks the null or
 * zero answers for unknown addresses and URIs, and starts FxService to check its onCreate log
 * line. The name helper reads the "name" column and gives null for a null or empty cursor.
 */
package com.selronia.bluetoothphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.selronia.bluetoothphone.common.FxService;
import com.selronia.bluetoothphone.provider.BluetoothSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * The phone address becomes the last path segment, and each address has its own contacts
     * table.
     */
    private static Uri contacts(String address) {
        return Uri.withAppendedPath(BluetoothSettings.CONTACTS_URI, address);
    }

    private static ContentValues contact(String name, String tel) {
        ContentValues values = new ContentValues();
        values.put(BluetoothSettings.CONTACT_NAME, name);
        // Numbers go in columns named CONTACT_TEL_PREFIX plus an index; only index 0 is set here.
        values.put(BluetoothSettings.CONTACT_TEL_PREFIX + "0", tel);
        return values;
    }

    private String name(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.getCount() == 0 ? null : cursor.getString(cursor.getColumnIndex("name"));
        } finally {
            cursor.close();
        }
    }

    @Test
    public void devicesAreStoredReadUpdatedAndDeleted() {
        ContentValues device = new ContentValues();
        device.put(BluetoothSettings.DEVICE_ADDRESS, "00:11:22:33:44:55");
        device.put(BluetoothSettings.DEVICE_NAME, "Pixel");
        Uri row = resolver.insert(BluetoothSettings.DEVICES_URI, device);
        // The store starts empty in each test, so the first device is expected to get id 1, read
        // from the URI's last segment.
        assertEquals(1L, Long.parseLong(row.getLastPathSegment()));
        assertEquals("Pixel", name(BluetoothSettings.DEVICES_URI));

        ContentValues renamed = new ContentValues();
        renamed.put(BluetoothSettings.DEVICE_NAME, "Work phone");
        assertEquals(1, resolver.update(BluetoothSettings.DEVICES_URI, renamed, "address = ?",
                new String[] { "00:11:22:33:44:55" }));
        assertEquals("Work phone", name(BluetoothSettings.DEVICES_URI));

        // A null selection deletes every device row, and exactly one existed.
        assertEquals(1, resolver.delete(BluetoothSettings.DEVICES_URI, null, null));
        assertNull(name(BluetoothSettings.DEVICES_URI));
    }

    @Test
    public void eachAddressHasItsOwnContactsAndCallLogs() {
        // Two addresses give two tables, and each query must return only its own address's row.
        assertNotNull(resolver.insert(contacts("AA"), contact("Adam", "0521111111")));
        assertNotNull(resolver.insert(contacts("BB"), contact("Bob", "0547654321")));
        assertEquals("Adam", name(contacts("AA")));
        assertEquals("Bob", name(contacts("BB")));

        ContentValues log = new ContentValues();
        log.put(BluetoothSettings.CALL_LOG_NAME, "Adam");
        log.put(BluetoothSettings.CALL_LOG_TIME, "1000");
        log.put(BluetoothSettings.CALL_LOG_TYPE, "1");
        Uri calls = Uri.withAppendedPath(BluetoothSettings.CALL_LOGS_URI, "AA");
        assertNotNull(resolver.insert(calls, log));
        assertEquals("Adam", name(calls));

        // Deleting Adam from AA must leave BB's row in place.
        assertEquals(1, resolver.delete(contacts("AA"), "name = ?", new String[] { "Adam" }));
        assertNull(name(contacts("AA")));
        assertEquals("Bob", name(contacts("BB")));
    }

    @Test
    public void unknownAddressOrUriAnswersEmptyAndQuotedAddressIsKeptSafe() {
        // An address with no table gives a null cursor on query and 0 on delete rather than an
        // exception.
        assertNull(resolver.query(contacts("CC"), null, null, null, null));
        assertEquals(0, resolver.delete(contacts("CC"), null, null));
        // The bare contacts URI, without an address, is refused with null.
        assertNull(resolver.insert(BluetoothSettings.CONTACTS_URI, contact("Adam", "1")));
        assertNull(resolver.getType(BluetoothSettings.CALL_LOGS_URI));

        // An address holding a quote and SQL text must be used only as a name: its row
        // round-trips, AA gets no table, and the devices table still answers.
        String quoted = "AA\"; drop table devices; --";
        assertNotNull(resolver.insert(contacts(quoted), contact("Eve", "1")));
        assertEquals("Eve", name(contacts(quoted)));
        assertNull(resolver.query(contacts("AA"), null, null, null, null));
        assertNotNull(resolver.query(BluetoothSettings.DEVICES_URI, null, null, null, null));
    }

    @Test
    public void floatingWindowServiceStartsAndBuildsItsView() {
        // setupService runs onCreate, which must log exactly this message under the "FxService"
        // tag.
        FxService service = Robolectric.setupService(FxService.class);
        assertNotNull(service);
        assertTrue(ShadowLog.getLogsForTag("FxService").stream().anyMatch(l -> l.msg.equals("FxService onCreate  22")));
    }
}
