/*
 * Drives MainActivity under Robolectric against the Bluetooth manager, reached through Host. Each
 * test resets Host and takes a phone named Pixel with an operator and one contact, then connects
 * it or launches the activity. It checks which fragment sits in main_container, which bottom-bar
 * button is selected, what was logged under the "CanManager" tag, and how a day/night change
 * rethemes views. Host.idle and idleFor run posted and delayed work before each check. The 200 ms
 * waits come before bottom-bar clicks that must not be swallowed by the debounce that
 * bottomBarSwitchesPagesWithDebounceAndCallLock shows.
 */
package com.selronia.bluetoothphone;

import static com.selronia.bluetoothphone.Host.click;
import static com.selronia.bluetoothphone.Host.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainActivityTest {
    /**
     * The phone of every test; connect() and the disconnect test use its device address.
     */
    private BtPhoneManager.Phone phone;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        phone = Host.phone("Pixel", "00:11:22:33:44:55");
        phone.operator = "Cellcom";
        phone.contacts.add(new Contact("Adam", "0521111111", 0, "2"));
    }

    /**
     * Asks the manager to link the phone, which pairs it first if needed and syncs its contacts.
     * The idle lets the activity's listeners and posted UI work run before any assertion.
     */
    private void connect() {
        manager().reqPairedDeviceConnection(phone.device.address, true);
        Host.idle();
    }

    private Fragment page() {
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * The "bluetooth.function" extra picks a page. The test below maps 1 and 3 to dial, 2 to
     * contacts and 4 to settings.
     */
    private static Intent function(int code) {
        return new Intent(Intent.ACTION_MAIN).putExtra("bluetooth.function", code);
    }

    /**
     * Exact match against any message logged under "CanManager" during this test, so argument
     * order and spacing must match too.
     */
    private static boolean canSent(String frame) {
        return ShadowLog.getLogsForTag("CanManager").stream().anyMatch(l -> l.msg.equals(frame));
    }

    @Test
    public void launchCodesOpenTheirPagesOnlyWithAPhone() {
        // Before connect(), code 2 still yields settings, because without a phone a launch code
        // does not open its page.
        activity = Host.launch(function(2));
        assertTrue(page() instanceof FragmentSettings);

        connect();
        Host.idleFor(200);
        // Parallel arrays: codes[i] must open pages[i]. Code 3 lands on dial, the same as code 1.
        int[] codes = { 1, 2, 4, 3 };
        Class<?>[] pages = { FragmentDial.class, FragmentContact.class, FragmentSettings.class, FragmentDial.class };
        for (int i = 0; i < codes.length; i++) {
            activity = Host.launch(function(codes[i]));
            Host.idleFor(200);
            assertEquals(pages[i], page().getClass());
        }
    }

    @Test
    public void newIntentOpensItsPageAndACallShowsDial() {
        connect();
        // No extra here. Later pages arrive through newIntent, with a pause before it and a resume
        // after it, as on a device.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Host.idle();
        controller.pause().newIntent(function(2)).resume();
        Host.idle();
        assertTrue(page() instanceof FragmentContact);
        controller.pause().newIntent(function(4)).resume();
        Host.idle();
        assertTrue(page() instanceof FragmentSettings);

        // The call comes in while the activity is paused, and the dial page is expected once it
        // resumes.
        controller.pause();
        manager().phoneIncomingCall("Bob", "0547654321");
        controller.resume();
        Host.idle();
        assertTrue(page() instanceof FragmentDial);

        // While the call is still ringing, a contacts launch code leaves the dial page in place.
        activity = Host.launch(function(2));
        assertTrue(page() instanceof FragmentDial);
    }

    @Test
    public void bottomBarSwitchesPagesWithDebounceAndCallLock() {
        connect();
        activity = Host.launch();
        Host.idleFor(200);
        click(activity.findViewById(R.id.btnMainContacts));
        assertTrue(page() instanceof FragmentContact);
        assertTrue(activity.findViewById(R.id.btnMainContacts).isSelected());
        // This click comes right after the contacts click, inside the debounce, so the page stays
        // on contacts.
        click(activity.findViewById(R.id.btnMainSettings));
        assertTrue(page() instanceof FragmentContact);

        Host.idleFor(200);
        // A ringing call with the call lock status not set: switching to settings is refused.
        manager().phoneIncomingCall("Bob", "0547654321");
        click(activity.findViewById(R.id.btnMainSettings));
        assertTrue(page() instanceof FragmentContact);

        // With the call lock status set to true and the debounce over, settings opens despite the
        // ringing call.
        MainActivity.updateCallLockStatus(true);
        Host.idleFor(200);
        click(activity.findViewById(R.id.btnMainSettings));
        assertTrue(page() instanceof FragmentSettings);
    }

    @Test
    public void phoneConnectShowsDialAndReportsToCan() {
        activity = Host.launch();
        assertTrue(page() instanceof FragmentSettings);
        Host.idleFor(200);

        connect();
        assertTrue(page() instanceof FragmentDial);
        assertTrue(activity.findViewById(R.id.btnMainDial).isSelected());
        // Connecting must send these frames with exactly this text, arguments included.
        assertTrue(canSent("sendBTstate(2,0,2,0,5,0,100)"));
        assertTrue(canSent("sendDeviceName(3,Pixel)"));
        assertTrue(canSent("sendCarrierName(3,Cellcom)"));
    }

    @Test
    public void phoneDisconnectDropsContactsAndShowsSettingsOnTop() {
        connect();
        activity = Host.launch(function(2));
        Host.idleFor(200);
        // SourceDateList is a static list on FragmentContact. It must be filled here, or the
        // emptiness check after the disconnect would prove nothing.
        assertFalse(FragmentContact.SourceDateList.isEmpty());
        // Registers MainActivity as the top running task in the shadow ActivityManager before the
        // disconnect.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(activity, MainActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));

        manager().reqPairedDeviceConnection(phone.device.address, false);
        Host.idle();
        assertTrue(FragmentContact.SourceDateList.isEmpty());
        assertTrue(canSent("sendBTstate(0,0,0,0,0,0,0)"));
        assertTrue(page() instanceof FragmentSettings);
    }

    /**
     * The resource id the shadow drawable was inflated from, so backgrounds are compared by id and
     * not by pixels.
     */
    private static int createdFrom(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * The cast fails unless the window background is a ColorDrawable, and both theme checks below
     * rely on that.
     */
    private int windowColor() {
        return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
    }

    @Test
    public void nightAndDayRethemeBarPagesAndWindow() {
        connect();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Host.idle();
        // This view reference is kept across the night switch, so its color check holds only if
        // the view is rethemed in place.
        TextView number = (TextView) activity.findViewById(R.id.tvPhoneNumber);
        int day = activity.getResources().getColor(R.color.white);
        int night = activity.getResources().getColor(R.color.selroniaWhite);

        // A leading "+" adds a qualifier to the current ones. configurationChange then hands the
        // new configuration to the controller.
        RuntimeEnvironment.setQualifiers("+night");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        Host.idle();
        assertTrue(activity.findViewById(R.id.divider_above_bottom_bar).isSelected());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.main_view_area_height_night),
                activity.findViewById(R.id.main_container).getLayoutParams().height);
        assertEquals(night, number.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.black), windowColor());
        Host.idleFor(200);
        // Settings is opened after the switch, so its background shows what a page shown fresh at
        // night picks up.
        click(activity.findViewById(R.id.btnMainSettings));
        assertEquals(R.drawable.settings_background_night,
                createdFrom(activity.findViewById(R.id.setting_switch_layout).getBackground()));

        RuntimeEnvironment.setQualifiers("+notnight");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        Host.idle();
        assertFalse(activity.findViewById(R.id.divider_above_bottom_bar).isSelected());
        assertEquals(activity.getResources().getColor(R.color.selroniaSkyBlue), windowColor());
        Host.idleFor(200);
        click(activity.findViewById(R.id.btnMainDial));
        // Looked up again, because going to settings and back to dial rebuilt the dial page's
        // views.
        number = (TextView) activity.findViewById(R.id.tvPhoneNumber);
        assertEquals(day, number.getCurrentTextColor());
    }

    @Test
    public void launchAtNightShowsNightBarAndPage() {
        connect();
        RuntimeEnvironment.setQualifiers("+night");
        activity = Host.launch();
        // The night bar must be in place from launch, not only after a configuration change.
        assertEquals(R.drawable.bottom_bar_night, createdFrom(activity.findViewById(R.id.MainButtonBar).getBackground()));
        assertEquals(activity.getResources().getColor(R.color.selroniaWhite),
                ((TextView) activity.findViewById(R.id.tvPhoneNumber)).getCurrentTextColor());
    }

    @Test
    public void scoIndicatorMarksAudioButtonOnDialPage() {
        connect();
        activity = Host.launch();
        // The action and the extra name must match the receiver's exactly, spelling included.
        activity.sendBroadcast(new Intent("selronia.action.action.SCO_INDICATOR").putExtra("AudioChannalStatus", true));
        Host.idle();
        assertTrue(activity.findViewById(R.id.btnInCallAudio).isSelected());

        activity.sendBroadcast(new Intent("selronia.action.action.SCO_INDICATOR").putExtra("AudioChannalStatus", false));
        Host.idle();
        assertFalse(activity.findViewById(R.id.btnInCallAudio).isSelected());
    }
}
