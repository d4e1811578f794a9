/*
 * Shared helpers for the Robolectric tests. reset returns the phone manager and the app's static
 * fields to a start state, and phone registers a device as in range. launch builds MainActivity,
 * and the other helpers click views and run the paused main looper. Each helper that acts on the
 * UI idles afterwards, so work it posted has run before the caller asserts.
 */
package com.selronia.bluetoothphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selronia.bluetoothphone.common.BluetoothAssist;
import com.selronia.proxy.bt.BtPhoneManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** The host's side of the tests: a fresh module and app state, a launch, the looper. */
final class Host {
    private Host() {
    }

    /** The stand-in and the app's own statics start afresh, as in a new process. */
    static void reset() throws Exception {
        BtPhoneManager.reset();
        set(MainActivity.class, "lastClickTime", Long.MIN_VALUE / 2);
        set(DialInCall.class, "lastClickTime", Long.MIN_VALUE / 2);
        set(BluetoothAssist.class, "isAutoShow", false);
        set(FragmentSettings.class, "isFirstStart", true);
        // These dialogs are kept in static fields. Clearing them keeps a test from seeing a dialog
        // left by an earlier one.
        for (String dialog : new String[] { "smallestPopDialog", "PickupCallDialog", "incomingCallDialog",
                "smsIncomingAlertDialog", "deviceFullAlertDialog", "confirmPairingAlertDialog" }) {
            set(BluetoothAssist.class, dialog, null);
        }
        // The contact list is static too and would otherwise carry contacts into the next test.
        FragmentContact.SourceDateList.clear();
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        // setAccessible opens private fields. Passing null as the target works because each field
        // set here is static.
        f.setAccessible(true);
        f.set(null, value);
    }

    static BtPhoneManager manager() {
        return BtPhoneManager.getInstance();
    }

    /** A phone in range of the car. */
    static BtPhoneManager.Phone phone(String name, String address) {
        BtPhoneManager.Phone phone = new BtPhoneManager.Phone(name, address);
        manager().phoneInRange(phone);
        return phone;
    }

    static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static MainActivity launch(Intent intent) {
        // setup drives the activity through create, start, resume and visible. idle then runs the
        // work posted during those steps.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass, past the page switch debounce among others. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void clickRow(ListView list, int position) {
        // Unlike a click with a null view, this passes a real row built by the adapter, for
        // listeners that read the clicked view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
