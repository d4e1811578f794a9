/*
 * Robolectric tests that place the app's fragments, adapters and custom views in a bare Activity
 * built by ActivityController, then drive them with clicks, touches and the phone from Host. Most
 * tests fill the phone's messages, call logs or contacts before connect, so the page finds them
 * once connected. Several then idle the looper for a set number of milliseconds so that delayed
 * work and layout can finish. Two tests use native graphics mode, so pixel colours, text layout
 * and view sizes are really computed.
 */
package com.selronia.bluetoothphone;

import static com.selronia.bluetoothphone.Host.click;
import static com.selronia.bluetoothphone.Host.clickRow;
import static com.selronia.bluetoothphone.Host.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selronia.bluetoothphone.adapter.ContactListAdapter;
import com.selronia.bluetoothphone.adapter.SettingsSwitchAdapter;
import com.selronia.bluetoothphone.custom.HorizontalListView;
import com.selronia.bluetoothphone.custom.LetterIndicator;
import com.selronia.bluetoothphone.custom.MjMultiImageButton;
import com.selronia.bluetoothphone.custom.MultiImageEditText;
import com.selronia.bluetoothphone.custom.MultiImageSwitch;
import com.selronia.bluetoothphone.utils.Utils;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.CallLog;
import com.selronia.proxy.bt.Contact;
import com.selronia.proxy.bt.Sms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Screens and views that nothing in the app hosts, each held by a plain activity or list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CallerScreensTest {
    private BtPhoneManager.Phone phone;
    private ActivityController<Activity> controller;
    /**
     * The activity that every fragment, list or view under test is attached to.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        phone = Host.phone("Pixel", "00:11:22:33:44:55");
        // A caller's activity in this app keeps the application's theme.
        controller = Robolectric.buildActivity(Activity.class);
        // setup takes the activity through create, start and resume, so fragments added later come
        // up in the resumed state.
        host = controller.setup().get();
    }

    private void connect() {
        // Connecting through the manager lets the pages see the test phone's data. Passing false,
        // as one test does, disconnects.
        manager().reqPairedDeviceConnection(phone.device.address, true);
    }

    private View show(Fragment fragment) {
        // commitNow adds the fragment at once, and the idle that follows lets posted work run
        // before the view is returned.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Host.idle();
        return fragment.getView();
    }

    private static ListView turnList(View parent, int id) {
        // Each list sits inside a wrapper whose inner ListView has the id turn_list, so the
        // wrapper's id is looked up first.
        return (ListView) parent.findViewById(id).findViewById(R.id.turn_list);
    }

    @Test
    public void smsTitlesOpenReadAloudAndReply() {
        Sms first = new Sms("Bob", "0547654321", "Running late", 3000L);
        // A message with a null name; its title row must show the number instead.
        Sms second = new Sms(null, "0521111111", "See you", 2000L);
        phone.smses.add(first);
        phone.smses.add(second);
        connect();
        View page = show(new FragmentSms());
        Host.idleFor(100);
        View menuRow = ((ListView) page.findViewById(R.id.list_sms_menu)).getChildAt(0);
        // The first menu row is activated by default, so the current state of its background must
        // be the day pressed drawable.
        assertEquals(R.drawable.sms_menu_p_day, shadowOf(menuRow.getBackground().getCurrent()).getCreatedFromResId());
        ListView titles = turnList(page, R.id.list_sms_title);
        assertEquals(2, titles.getCount());
        assertEquals("0521111111", ((TextView) titles.getChildAt(1).findViewById(R.id.tvSmsName)).getText().toString());

        // Opening the first title must show the read-and-reply view, mark the message as read and
        // show its text.
        clickRow(titles, 0);
        assertTrue(page.findViewById(R.id.view_sms_read_reply).isShown());
        assertTrue(manager().getSmses().get(0).read);
        assertEquals("Running late", ((TextView) page.findViewById(R.id.tvSmsText)).getText().toString());
        SmsTittleList list = (SmsTittleList) page.findViewById(R.id.view_sms_tittle_list);
        // Next from the last message stays on it, and previous from the second gives the first:
        // navigation stops at the ends and does not wrap.
        assertEquals(second, list.getNextSms(first));
        assertEquals(second, list.getNextSms(second));
        assertEquals(first, list.getPrevSms(second));

        click(page.findViewById(R.id.bn_sms_read_speak));
        assertTrue(ShadowLog.getLogsForTag("VoiceManager").stream().anyMatch(l -> l.msg.equals("playOtherTTS(Running late)")));

        EditText reply = (EditText) page.findViewById(R.id.etSmsReply);
        reply.setText("On my way");
        click(page.findViewById(R.id.bn_sms_read_reply));
        // The reply must go to the opened message's sender, followed by a success toast.
        assertEquals("On my way", phone.sent.get(0).txt);
        assertEquals("0547654321", phone.sent.get(0).tel);
        assertEquals(host.getString(R.string.sms_send_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsReplyEmptyOrOverLongIsRefusedAndWarningsShow() {
        View page = show(new FragmentSms());
        // With no connection, the page shows the please-connect warning.
        assertTrue(page.findViewById(R.id.common_warning).isShown());
        assertEquals(host.getString(R.string.please_connect_phone),
                ((TextView) page.findViewById(R.id.common_warning_text)).getText().toString());

        StringBuilder longSms = new StringBuilder();
        // The very long message becomes the newest and is opened first. Replying with an empty box
        // must give the empty-reply toast whatever the message length.
        for (int i = 0; i < 150; i++) longSms.append("Long text\n");
        phone.smses.add(new Sms("Dan", "0501111111", longSms.toString(), 4000L));
        phone.smses.add(new Sms("Bob", "0547654321", "Running late", 3000L));
        connect();
        Host.idle();
        clickRow(turnList(page, R.id.list_sms_title), 0);
        click(page.findViewById(R.id.bn_sms_read_reply));
        assertEquals(host.getString(R.string.sms_send_empty), ShadowToast.getTextOfLatestToast());

        // Resetting the toasts makes the next check see only the toast from the second attempt.
        ShadowToast.reset();
        clickRow(turnList(page, R.id.list_sms_title), 1);
        click(page.findViewById(R.id.bn_sms_read_reply));
        assertEquals(host.getString(R.string.sms_send_empty), ShadowToast.getTextOfLatestToast());

        StringBuilder longReply = new StringBuilder();
        // A 141-character reply must be refused with the over-length toast formatted with 1, and
        // nothing may be sent.
        for (int i = 0; i < 141; i++) longReply.append('a');
        ((EditText) page.findViewById(R.id.etSmsReply)).setText(longReply);
        click(page.findViewById(R.id.bn_sms_read_reply));
        assertEquals(String.format(host.getString(R.string.sms_send_more_than_allow), 1), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.sent.isEmpty());
    }

    @Test
    public void recordsHandTheTappedNumberOnAndHideWithoutPhone() {
        FragmentRecords records = new FragmentRecords();
        View page = show(records);
        // With no connection, the records list is hidden.
        assertFalse(page.findViewById(R.id.list_dial_records).isShown());

        phone.callLogs.add(new CallLog("Bob", "0547654321", System.currentTimeMillis(), 1));
        connect();
        final String[] selected = new String[1];
        // A new fragment is built after connecting, with its listener set before it is shown, so
        // that it loads the call log and reports the tapped number.
        records = new FragmentRecords();
        records.setOnSelectContactTelListener(tel -> selected[0] = tel);
        page = show(records);
        ListView list = turnList(page, R.id.list_dial_records);
        assertTrue(list.isShown());
        clickRow(list, 0);
        assertEquals("0547654321", selected[0]);

        // Pausing, disconnecting and resuming checks that the page reads the connection again on
        // resume and hides the list.
        controller.pause();
        manager().reqPairedDeviceConnection(phone.device.address, false);
        controller.resume();
        Host.idle();
        assertFalse(list.isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void t9ContactsSearchJumpIndexAndDial() {
        phone.contacts.add(new Contact("Adam", "0521111111", 0, "2"));
        phone.contacts.add(new Contact("Bob", "0547777777", 0, "2"));
        Contact carol = new Contact("Carol", "0588888888", 0, "2");
        carol.tel.add("0599999999");
        carol.telType.add("3");
        phone.contacts.add(carol);
        // A contact with no name, making four in all.
        phone.contacts.add(new Contact(null, "0500000000", 0, "2"));
        connect();
        View page = show(new FragmentContacts());
        Host.idleFor(100);
        HorizontalListView contacts = (HorizontalListView) page.findViewById(R.id.contacts_list);
        TextView index = (TextView) page.findViewById(R.id.tv_contact_index);
        assertEquals(4, contacts.getCount());
        assertEquals("4", index.getText().toString());
        View tile = ((android.view.ViewGroup) page.findViewById(R.id.horizontal_list)).getChildAt(0);
        // Each tile must be 180 pixels wide and as tall as the list.
        assertEquals(180, tile.getWidth());
        assertEquals(contacts.getHeight(), tile.getHeight());

        click(page.findViewById(R.id.tvContactSearch));
        View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView keys = (GridView) keyboard.findViewById(R.id.contactSearchKeyGridView);
        // Key position 2 of the T9 grid must narrow the four contacts to one, and the index text
        // follows the count.
        keys.performItemClick(null, 2, 0);
        Host.idle();
        assertEquals(1, contacts.getCount());
        assertEquals("1", index.getText().toString());

        // A long press on delete must clear the search and bring back all four contacts. The
        // search box is then clicked again before the letter indicator is touched.
        keyboard.findViewById(R.id.btn_contact_search_delete).performLongClick();
        Host.idle();
        assertEquals(4, contacts.getCount());
        click(page.findViewById(R.id.tvContactSearch));

        ((LetterIndicator) page.findViewById(R.id.contacts_letter_indicator)).touch(2);
        // Touching entry 2 of the letter indicator must select position 3, shown as 4/4, one-based
        // over the total.
        Host.idleFor(100);
        assertEquals(3, contacts.getSelectedItemPosition());
        assertEquals("4/4", index.getText().toString());

        View selected = ((android.view.ViewGroup) page.findViewById(R.id.horizontal_list)).getChildAt(3);
        // The selected tile shows its numbers: two for the contact with a second number, the
        // second one drawn with no ellipsis.
        assertTrue(selected.findViewById(R.id.contact_tel_box).isShown());
        ListView tels = (ListView) selected.findViewById(R.id.contact_tel_list);
        assertEquals(2, tels.getCount());
        TextView number = (TextView) tels.getChildAt(1).findViewById(R.id.tel_item);
        assertEquals("0599999999", number.getText().toString());
        assertEquals(0, number.getLayout().getEllipsisCount(0));
        clickRow(tels, 1);
        // The test waits 300 ms of looper time before expecting the tapped number as the ongoing
        // call.
        Host.idleFor(300);
        assertEquals("0599999999", manager().getOnGoingContacts().get(0).tel.get(0));
    }

    @Test
    public void switchListConfirmsPowerOffWhilePhonebookDownloadsAndRenames() {
        // slowSync keeps the phonebook download running, and the test expects switching Bluetooth
        // off to ask for confirmation then.
        phone.slowSync = true;
        connect();
        ListView list = new ListView(host);
        SettingsSwitchAdapter adapter = new SettingsSwitchAdapter(host);
        list.setAdapter(adapter);
        host.setContentView(list);
        Host.idleFor(100);
        // Each switch row must be 64 pixels high.
        assertEquals(64, list.getChildAt(0).getHeight());

        ((MultiImageSwitch) adapter.getView(0, null, list).findViewById(R.id.switch_image)).setChecked(false);
        Host.idle();
        // Cancelling the confirmation leaves the power on; confirming on the next attempt turns it
        // off.
        click(Host.latestDialog().findViewById(R.id.prompt_cancel));
        assertTrue(manager().isBtPowerOn());

        ((MultiImageSwitch) adapter.getView(0, null, list).findViewById(R.id.switch_image)).setChecked(false);
        Host.idle();
        click(Host.latestDialog().findViewById(R.id.prompt_confirm));
        assertFalse(manager().isBtPowerOn());

        ((MultiImageSwitch) adapter.getView(0, null, list).findViewById(R.id.switch_image)).setChecked(true);
        // Turning the power back on and off again takes effect at once, with no dialog clicked in
        // between.
        assertTrue(manager().isBtPowerOn());
        ((MultiImageSwitch) adapter.getView(0, null, list).findViewById(R.id.switch_image)).setChecked(false);
        assertFalse(manager().isBtPowerOn());

        // A drag that ends on the right leaves sync on; a long press released on the left then
        // turns it off.
        manager().setBtPower(true);
        adapter.notifyDataSetChanged();
        Host.idle();
        View sync = list.getChildAt(1).findViewById(R.id.switch_image);
        // Touch x positions are fractions of the switch's width, so the switch must be laid out
        // first, which the idle after notifyDataSetChanged provides.
        int w = sync.getWidth();
        long t = SystemClock.uptimeMillis();
        sync.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, 5, 0));
        sync.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.9f, 5, 0));
        Host.idleFor(1000);
        sync.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, w * 0.9f, 5, 0));
        assertTrue(manager().getSyncContacts());
        t = SystemClock.uptimeMillis();
        sync.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, 5, 0));
        Host.idleFor(1000);
        sync.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, w * 0.1f, 5, 0));
        assertFalse(manager().getSyncContacts());

        // The third row's button opens a rename dialog, and its positive button must set the
        // friendly name.
        click(adapter.getView(2, null, list).findViewById(R.id.button_image));
        AlertDialog rename = (AlertDialog) Host.latestDialog();
        ((EditText) rename.findViewById(R.id.et_rename_friendly)).setText("Family Car");
        click(rename.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Family Car", manager().getFriendlyName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customViewsBuiltWithLayoutAttributesDrawTheirStates() {
        // Attributes built in code take the place of a layout's: a 4dp radius, no padding and a
        // day selector drawable as the bottom image.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rad, "4dp")
                .addAttribute(R.attr.paddingLeft, "0dp")
                .addAttribute(R.attr.paddingTop, "0dp")
                .addAttribute(R.attr.paddingRight, "0dp")
                .addAttribute(R.attr.paddingBottom, "0dp")
                .addAttribute(R.attr.bottomimage, "@drawable/selector_contact_search_bar_middle_day")
                .build();
        MjMultiImageButton button = new MjMultiImageButton(host, attrs);
        button.setSelected(true);
        // When selected, the button's centre pixel must be the theme background colour from Utils.
        assertEquals(Utils.getBgColor(host), drawnCentre(button));

        MultiImageEditText edit = new MultiImageEditText(host, attrs);
        int idle = drawnCentre(edit);
        edit.setActivated(true);
        // The edit text must draw one colour when idle and another when activated; the two ARGB
        // values are the ones this test expects.
        assertEquals(0xFF4F8FD6, drawnCentre(edit));
        assertEquals(0xFF2F4F6F, idle);

        ContactListAdapter adapter = new ContactListAdapter(host);
        ArrayList<Contact> list = new ArrayList<Contact>();
        list.add(new Contact("Adam", "0521111111", 0, "2"));
        list.add(new Contact("Bob", "0547777777", 0, "2"));
        adapter.setContacts(list);
        assertEquals(2, adapter.getCount());
        // A T9 digit search must leave only the second contact.
        adapter.searchContact("262");
        Host.idle();
        assertEquals(1, adapter.getCount());
        assertEquals("Bob", ((TextView) adapter.getView(0, null, null)
                .findViewById(R.id.contact_list_item_name)).getText().toString());
    }

    private static int drawnCentre(View view) {
        // The view has no window, so it is laid out at exactly 40x40 by hand and drawn into a
        // bitmap, and pixel (20, 20) is its centre.
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(40, 40));
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }
}
