/*
 * Drives the settings page of MainActivity and checks each result both in the views and in what
 * the manager now reports. It covers the power switch and its two panels, the contact sync box,
 * renaming the unit in a dialog, connecting and disconnecting paired rows, and deleting a paired
 * device behind a confirm dialog. It also covers the paged list's scroll bar, inquiry results and
 * the pairing countdown. Each test resets Host, creates phones with phone() and pairs them with
 * acceptPair where needed, then launches and clicks through Host.
 */
package com.selronia.bluetoothphone;

import static com.selronia.bluetoothphone.Host.click;
import static com.selronia.bluetoothphone.Host.clickRow;
import static com.selronia.bluetoothphone.Host.manager;
import static com.selronia.bluetoothphone.Host.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.selronia.proxy.bt.BtPhoneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private ListView pairedList() {
        // Scopes the lookup to the paired-devices panel, so turn_list is found inside that panel
        // only.
        return (ListView) view(R.id.view_settings_paired_devices).findViewById(R.id.turn_list);
    }

    @Test
    public void powerOffShowsPanelAndPowerOnShowsList() {
        activity = Host.launch();
        // The manager starts powered on, so this first click turns it off.
        click(view(R.id.bt_power_checkbox));
        assertFalse(manager().isBtPowerOn());
        assertTrue(view(R.id.view_settings_power_off).isShown());
        assertFalse(view(R.id.view_settings_paired_devices).isShown());
        assertFalse(view(R.id.search_device).isEnabled());

        // Relaunching shows that the off state is read back from the manager and not kept by the
        // old activity.
        activity.finish();
        activity = Host.launch();
        assertFalse(manager().isBtPowerOn());
        assertTrue(view(R.id.view_settings_power_off).isShown());

        click(view(R.id.bt_power_checkbox));
        assertTrue(manager().isBtPowerOn());
        assertTrue(view(R.id.view_settings_paired_devices).isShown());
        assertFalse(view(R.id.view_settings_power_off).isShown());
    }

    @Test
    public void syncBoxReachesManager() {
        activity = Host.launch();
        // Sync starts on in the manager, so one click turns it off.
        click(view(R.id.bt_sync_checkbox));
        assertFalse(manager().getSyncContacts());
    }

    @Test
    public void renameChangesNameAndIgnoresEmptyName() {
        activity = Host.launch();
        click(view(R.id.bt_device_name));
        AlertDialog dialog = (AlertDialog) Host.latestDialog();
        ((EditText) dialog.findViewById(R.id.et_rename_friendly)).setText("Family Car");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Family Car", manager().getFriendlyName());
        assertTrue(((Button) view(R.id.bt_device_name)).getText().toString().endsWith("Family Car"));

        click(view(R.id.bt_device_name));
        dialog = (AlertDialog) Host.latestDialog();
        ((EditText) dialog.findViewById(R.id.et_rename_friendly)).setText("");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Family Car", manager().getFriendlyName());
    }

    @Test
    public void pairedDeviceTappedConnects() {
        phone("Pixel", ADDRESS);
        // acceptPair pairs without connecting, so the list shows one row before any tap.
        manager().acceptPair(ADDRESS, "0000", false);
        activity = Host.launch();
        assertEquals(1, pairedList().getCount());

        clickRow(pairedList(), 0);
        assertTrue(manager().isHfpConnected());
        assertEquals(ADDRESS, manager().getConnectedDevice().address);
    }

    @Test
    public void connectedRowDisconnects() {
        phone("Pixel", ADDRESS);
        manager().reqPairedDeviceConnection(ADDRESS, true);
        activity = Host.launch();
        // Connecting moved the app to the dial page, so the test waits out the debounce before it
        // clicks settings.
        Host.idleFor(200);
        click(view(R.id.btnMainSettings));

        View row = pairedList().getChildAt(0);
        View button = row.findViewById(R.id.button_image);
        // A connected row marks its button activated, and tapping it disconnects instead of
        // opening the delete dialog.
        assertTrue(button.isActivated());
        click(button);
        assertFalse(manager().isHfpConnected());
        // 0 is BluetoothProfile.STATE_DISCONNECTED.
        assertEquals(BtPhoneManager.getInstance().getHfpConnectStatus(), 0);
    }

    @Test
    public void pairedDeviceDeletedOnlyAfterConfirmationAndTheNextRowTapsItsOwnPhone() {
        phone("Pixel", ADDRESS);
        manager().acceptPair(ADDRESS, "0000", false);
        phone("Galaxy", "00:11:22:33:44:66");
        manager().acceptPair("00:11:22:33:44:66", "0000", false);
        activity = Host.launch();

        click(pairedList().getChildAt(0).findViewById(R.id.button_image));
        Dialog dialog = Host.latestDialog();
        // Cancel must leave both paired devices.
        click(dialog.findViewById(R.id.device_delete_cancel));
        assertEquals(2, manager().getPairedDeviceList().size());

        click(pairedList().getChildAt(0).findViewById(R.id.button_image));
        click(Host.latestDialog().findViewById(R.id.device_delete_confirm));
        assertEquals(1, manager().getPairedDeviceList().size());
        assertEquals(1, pairedList().getCount());

        // With Pixel deleted, row 0 must now connect Galaxy and must not re-pair anything.
        clickRow(pairedList(), 0);
        assertEquals("Galaxy", manager().getConnectedDevice().name);
        assertEquals(1, manager().getPairedDeviceList().size());
    }

    @Test
    public void scrollBarShowsOnlyWhileListTurnsPages() {
        // Five phones, the manager's paired limit, are enough for the list to turn pages and show
        // its bar, and one deletion brings it back to a single page.
        for (int i = 0; i < 5; i++) {
            phone("Phone " + i, "00:00:00:00:00:0" + i);
            manager().acceptPair("00:00:00:00:00:0" + i, "0000", false);
        }
        activity = Host.launch();
        View bar = view(R.id.view_settings_paired_devices).findViewById(R.id.turn_scroll_bar);
        assertTrue(bar.isShown());
        assertTrue(bar.getHeight() > 0);

        manager().deletePairedDevice("00:00:00:00:00:00");
        Host.idle();
        assertFalse(bar.isShown());
    }

    @Test
    public void searchListsDevicesInRangeWithAClass() {
        phone("Pixel", ADDRESS);
        // A class of device of 0 means none was reported. The search must leave this phone out, so
        // only Pixel is listed.
        phone("Headless", "00:00:00:00:00:99").device.cod = 0;
        activity = Host.launch();
        click(view(R.id.search_device));

        ListView found = (ListView) view(R.id.found_devices_list);
        assertTrue(found.isShown());
        assertEquals(1, found.getCount());
        assertTrue(view(R.id.pairing_count_down_icon).isShown());
    }

    @Test
    public void foundDeviceTappedPairsAndConnects() {
        phone("Pixel", ADDRESS);
        activity = Host.launch();
        click(view(R.id.search_device));
        // Tapping a found device pairs it and then connects it.
        clickRow((ListView) view(R.id.found_devices_list), 0);

        assertTrue(manager().isHfpConnected());
        assertEquals(1, manager().getPairedDeviceList().size());
    }

    @Test
    public void pairingTimeOutLetsSearchStartAgain() {
        activity = Host.launch();
        click(view(R.id.search_device));
        // 41 s outlasts the countdown, after which the icon hides and search can start again.
        Host.idleFor(41000);
        assertFalse(view(R.id.pairing_count_down_icon).isShown());

        click(view(R.id.search_device));
        assertTrue(view(R.id.pairing_count_down_icon).isShown());
        assertNull(manager().getConnectedDevice());

        // A search left in its last seconds and started again keeps only the new countdown.
        Host.idleFor(35000);
        // Switching to the paired view and back starts a new search. The 35 s plus 6 s reaches the
        // 41 s that ended a countdown above, so the icon still showing means the old countdown's
        // end did not stop the new one.
        click(view(R.id.paired_devices));
        click(view(R.id.search_device));
        Host.idleFor(6000);
        assertTrue(view(R.id.pairing_count_down_icon).isShown());
    }
}
