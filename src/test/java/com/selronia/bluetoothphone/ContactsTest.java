/*
 * Robolectric tests for the contacts page. Each test fills a simulated phone's contact list,
 * connects the phone and launches MainActivity into the contacts function. It then drives the
 * sorted list, search box, letter bar, numbers dialog and quick-dial buttons. setUp resets shared
 * state through Host before registering the phone, so one test cannot see another's contacts,
 * dialogs or preferences. Contacts must be added before open, because the list is read when the
 * page loads; a contact added later only shows after sync is switched back on. Main looper time is
 * advanced with idleFor so that delayed work has run before each assertion.
 */
package com.selronia.bluetoothphone;

import static com.selronia.bluetoothphone.Host.click;
import static com.selronia.bluetoothphone.Host.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ContactsTest {
    private BtPhoneManager.Phone phone;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        phone = Host.phone("Pixel", "00:11:22:33:44:55");
    }

    private void add(String name, String tel) {
        // Every contact made here gets type code "2" and a 0 third argument. A test that needs
        // several numbers or another type builds its Contact itself.
        phone.contacts.add(new Contact(name, tel, 0, "2"));
    }

    private ActivityController<MainActivity> open() {
        // Connects the phone before the activity is built, so the activity starts with the device
        // already connected.
        manager().reqPairedDeviceConnection(phone.device.address, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("bluetooth.function", 2)).setup();
        activity = controller.get();
        // Advances 400 ms of looper time so the page switch debounce has passed before the caller
        // inspects any view.
        Host.idleFor(400);
        return controller;
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.contact_list);
    }

    private String name(int position) {
        // Adapter items are SortModel rows, so a position counts in sorted order, not in the order
        // contacts were added.
        return ((SortModel) list().getAdapter().getItem(position)).getName();
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void openContact(int position) {
        // A null row view is enough here because the list passes only the position on to its item
        // listener.
        list().performItemClick(null, position, 0);
        Host.idle();
    }

    /** Clicks a view of row position in the open numbers dialog. */
    private void clickNumber(int position, int id) {
        ListView numbers = (ListView) Host.latestDialog().findViewById(R.id.dialog_phone_list);
        // getView with a null convertView inflates a fresh row rather than the one on screen.
        // Clicking its child works only because the adapter wires click handling while it builds
        // the row.
        click(numbers.getAdapter().getView(position, null, numbers).findViewById(id));
    }

    @Test
    public void hebrewNamesComeFirstInLetterOrderThenOthersBySpelling() {
        add("Zoe", "1");
        add("גל", "2");
        add("Adam", "3");
        add("אבי", "4");
        add("בני", "5");
        // With slowSync set, the sync stays open until the test ends it itself through finishSync.
        phone.slowSync = true;
        ActivityController<MainActivity> controller = open();
        // The sync is finished while the activity is paused, and the test expects all five rows
        // after resume. This checks that results arriving in the background are shown.
        controller.pause();
        manager().finishSync();
        controller.resume();
        Host.idleFor(400);
        assertEquals(5, list().getCount());
        // A contact added after loading stays hidden until setSyncContacts(true) reloads the list;
        // the count then goes from 5 to 6.
        add("张三", "6");
        manager().setSyncContacts(true);
        Host.idleFor(400);
        assertEquals(6, list().getCount());
        // The Hebrew names lead in alphabet order א, ב, ג, even though ג was added before the
        // other two. The Latin names and the Chinese name follow them.
        assertEquals("אבי", name(0));
        assertEquals("בני", name(1));
        assertEquals("גל", name(2));
        assertEquals("Adam", name(3));
        assertEquals("张三", name(5));
    }

    @Test
    public void searchBoxFiltersByNameAndBySpellingAfterItsDelay() {
        add("Adam", "1");
        add("Madison", "2");
        add("张三", "3");
        add("Zoe", "4");
        open();
        ((EditText) activity.findViewById(R.id.filter_edit)).setText("ad");
        // After 100 ms the filter has not run yet, so all four rows remain. After another 300 ms
        // only Adam and Madison are left, the two names that contain "ad".
        Host.idleFor(100);
        assertEquals(4, list().getCount());
        Host.idleFor(300);
        assertEquals(2, list().getCount());

        ((EditText) activity.findViewById(R.id.filter_edit)).setText("zhang");
        Host.idleFor(400);
        assertEquals(1, list().getCount());
        assertEquals("张三", name(0));
    }

    @Test
    public void letterBarJumpsToFirstContactOfItsBucket() {
        // Twelve contacts per letter. After sorting, rows 0-11 are the א names, rows 12-23 the ב
        // names and rows 24-35 the Z names.
        for (int i = 0; i < 12; i++) {
            add("א" + i, "1" + i);
            add("ב" + i, "2" + i);
            add("Z" + i, "3" + i);
        }
        open();
        View bar = activity.findViewById(R.id.sliderbar);
        // Each letter gets an equal slice of the bar's height. A y of 1.5 slices lands in the
        // middle of the second letter, which the test expects to be ב.
        float letterHeight = (float) bar.getHeight() / SlideBar.letters.length;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letterHeight * 1.5f, 0));
        Host.idle();
        assertEquals("ב", text(R.id.dialog).getText().toString());
        // ב's first contact is row 12, right after the twelve א rows.
        assertEquals(12, list().getFirstVisiblePosition());

        // A y of 47.5 slices lands in the 48th slot. The test expects row 24 there, the first Z
        // contact after the 24 Hebrew rows.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, letterHeight * 47.5f, 0));
        Host.idle();
        assertEquals(24, list().getFirstVisiblePosition());

        activity.finish();
        // A freshly built activity must jump to row 12 as well, so the jump cannot depend on state
        // left over from the first instance.
        open();
        bar = activity.findViewById(R.id.sliderbar);
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letterHeight * 1.5f, 0));
        Host.idle();
        assertEquals(12, list().getFirstVisiblePosition());
    }

    @Test
    public void pageWithoutContactsTakesLetterTouchesAndShowsThemOnceSyncIsOn() {
        manager().setSyncContacts(false);
        ActivityController<MainActivity> controller = open();
        // With contact sync off the list is not shown. The touch that follows checks that the bar
        // still takes letter touches when there is no list to scroll.
        assertFalse(list().isShown());
        View bar = activity.findViewById(R.id.sliderbar);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5,
                bar.getHeight() * 47.5f / SlideBar.letters.length, 0));
        Host.idle();

        controller.pause();
        add("Adam", "1");
        // Sync is switched on while the activity is paused. After resume and 400 ms, the list is
        // shown with the one contact added in between.
        manager().setSyncContacts(true);
        controller.resume();
        Host.idleFor(400);
        assertTrue(list().isShown());
        assertEquals(1, list().getCount());
    }

    @Test
    public void contactNumbersShowTypesAndDialAndLastRowOpens() {
        add("Adam", "0521111111");
        Contact zoe = new Contact("Zoe", "0522222222", 0, "2");
        // tel and telType are parallel lists, so index 1 pairs the second number with type "3".
        // The test expects that type to be shown as the work label.
        zoe.tel.add("0733333333");
        zoe.telType.add("3");
        phone.contacts.add(zoe);
        open();

        // Zoe sorts after Adam, so she is at position 1.
        openContact(1);
        Dialog dialog = Host.latestDialog();
        assertEquals("Zoe", ((TextView) dialog.findViewById(R.id.dialog_phone_name)).getText().toString());
        ListView numbers = (ListView) dialog.findViewById(R.id.dialog_phone_list);
        View second = numbers.getAdapter().getView(1, null, numbers);
        assertEquals("0733333333", ((TextView) second.findViewById(R.id.tel_item)).getText().toString());
        assertEquals(activity.getString(R.string.tel_type_work),
                ((TextView) second.findViewById(R.id.tel_item_type)).getText().toString());

        // Clicking the number text of row 1 dials that number directly.
        clickNumber(1, R.id.tel_item);
        assertEquals("0733333333", manager().getOnGoingContacts().get(0).tel.get(0));
    }

    @Test
    public void quickDialStoresRestoresRefusesAndDeletes() {
        add("Adam", "0521111111");
        open();
        openContact(0);
        // Adding a number before any quick-dial slot is chosen does nothing but toast select_item.
        clickNumber(0, R.id.add_tel_item);
        assertEquals(activity.getString(R.string.select_item), ShadowToast.getTextOfLatestToast());

        click(activity.findViewById(R.id.contact_quickdial_btn3));
        // Once slot 3 is chosen, adding stores the contact there. The button shows the name and
        // quickdialName3 shows the number.
        clickNumber(0, R.id.add_tel_item);
        assertEquals("Adam", text(R.id.contact_quickdial_btn3).getText().toString());
        assertEquals("0521111111", text(R.id.quickdialName3).getText().toString());

        click(activity.findViewById(R.id.contact_quickdial_btn5));
        openContact(0);
        // The same number added to newly chosen slot 5 is refused with same_info_exist, and slot 5
        // stays empty.
        clickNumber(0, R.id.add_tel_item);
        assertEquals(activity.getString(R.string.same_info_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.contact_quickdial_btn5).getText().toString());

        Host.idleFor(200);
        // Switching to the dial page and back makes the contacts page rebuild its quick-dial
        // buttons from the QuickDialInfo preferences.
        click(activity.findViewById(R.id.btnMainDial));
        Host.idleFor(200);
        click(activity.findViewById(R.id.btnMainContacts));
        Host.idleFor(400);
        assertEquals("Adam", text(R.id.contact_quickdial_btn3).getText().toString());
        // The read defaults to 0, so getting 1 proves the count really was written.
        assertEquals(1, activity.getSharedPreferences("QuickDialInfo", Context.MODE_PRIVATE).getInt("key_sequence", 0));

        click(activity.findViewById(R.id.contact_quickdial_btn3));
        assertEquals("0521111111", manager().getOnGoingContacts().get(0).tel.get(0));

        View button = activity.findViewById(R.id.contact_quickdial_btn3);
        long now = SystemClock.uptimeMillis();
        // A down event, a second of looper time, then the up event make a long press. The test
        // expects it to open the delete confirmation instead of dialling, so the call count stays
        // at the one call placed above.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Host.idleFor(1000);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.idle();
        assertEquals(1, manager().getOnGoingContacts().size());
        click(Host.latestDialog().findViewById(R.id.addnumber_delete_confirm));
        assertEquals("", text(R.id.contact_quickdial_btn3).getText().toString());
        assertEquals(activity.getString(R.string.quick_dial_btn_tips), text(R.id.quickdialName3).getText().toString());
        // This read defaults to 1, so getting 0 proves the deletion wrote the count back.
        assertEquals(0, activity.getSharedPreferences("QuickDialInfo", Context.MODE_PRIVATE).getInt("key_sequence", 1));
    }
}
