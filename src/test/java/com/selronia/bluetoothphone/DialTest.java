/*
 * Robolectric tests for the dial page and the in-call screen. setUp resets Host and registers a
 * phone with two contacts, Alice and Bob, plus one call log entry for Bob. Each test then connects
 * the phone and launches MainActivity, usually through connectAndLaunch. Digits are entered by
 * clicking keypad grid cells. Results are read from the simulated BtPhoneManager (call count,
 * ongoing numbers, volumes) and from views, toasts and log output. Call timeouts are tested by
 * advancing main looper time with Host.idleFor.
 */
package com.selronia.bluetoothphone;

import static com.selronia.bluetoothphone.Host.click;
import static com.selronia.bluetoothphone.Host.clickRow;
import static com.selronia.bluetoothphone.Host.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.CallLog;
import com.selronia.proxy.bt.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DialTest {
    /**
     * Keypad order: a character's index in this string is the grid child to click, so "0" is child
     * 10 and "#" is child 11.
     */
    private static final String KEYS = "123456789*0#";
    private BtPhoneManager.Phone phone;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        phone = Host.phone("Pixel", "00:11:22:33:44:55");
        phone.contacts.add(new Contact("Alice", "0521234567", 0, "2"));
        phone.contacts.add(new Contact("Bob", "0547654321", 0, "2"));
        phone.callLogs.add(new CallLog("Bob", "0547654321", System.currentTimeMillis(), 3));
    }

    private void connectAndLaunch() {
        manager().reqPairedDeviceConnection(phone.device.address, true);
        activity = Host.launch();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void type(String keys) {
        GridView grid = (GridView) view(R.id.keyGridView);
        for (char key : keys.toCharArray()) {
            // keys may hold only characters found in KEYS. Any other character gives index -1,
            // which getChildAt answers with null.
            click(grid.getChildAt(KEYS.indexOf(key)));
        }
    }

    private ListView list() {
        // The suggestion list sits inside the listDialContacts layout under the id turn_list.
        return (ListView) view(R.id.listDialContacts).findViewById(R.id.turn_list);
    }

    @Test
    public void typedNumberDialsAndShowsInCallScreen() {
        connectAndLaunch();
        type("0521234567");
        assertEquals("0521234567", text(R.id.tvPhoneNumber).getText().toString());
        click(view(R.id.btnDialDialing));

        assertEquals(1, manager().getCallCount());
        assertEquals("0521234567", manager().getOnGoingContacts().get(0).tel.get(0));
        assertTrue(view(R.id.view_dial_in_call).isShown());
        assertEquals("Alice", text(R.id.inCallName).getText().toString());
        assertEquals(activity.getString(R.string.call_state_dialing), text(R.id.inCallState).getText().toString());
    }

    @Test
    public void keypadEditsTheNumber() {
        connectAndLaunch();
        type("12");
        ((GridView) view(R.id.keyGridView)).getChildAt(10).performLongClick();
        assertEquals("12+", text(R.id.tvPhoneNumber).getText().toString());
        EditText field = (EditText) view(R.id.tvPhoneNumber);
        field.setSelection(0, 3);
        // With all three characters selected, the cut action is refused: it returns false and the
        // text stays "12+".
        assertFalse(field.onTextContextMenuItem(android.R.id.cut));
        assertEquals("12+", field.getText().toString());
        // With the cursor at the end, one delete removes the trailing "+". A long press on delete
        // then clears the whole field.
        field.setSelection(3);
        click(view(R.id.btnDialDelete));
        assertEquals("12", text(R.id.tvPhoneNumber).getText().toString());
        view(R.id.btnDialDelete).performLongClick();
        assertEquals("", text(R.id.tvPhoneNumber).getText().toString());
    }

    @Test
    public void emptyFieldRedialsLastNumber() {
        connectAndLaunch();
        type("0547654321");
        click(view(R.id.btnDialDialing));
        manager().hangUpCurrentCall();
        Host.idle();
        assertEquals(0, manager().getCallCount());

        // With the field empty, the dial button redials the last number dialled, here Bob's.
        click(view(R.id.btnDialDialing));
        assertEquals("0547654321", manager().getOnGoingContacts().get(0).tel.get(0));
    }

    @Test
    public void dialWithoutConnectionToasts() {
        connectAndLaunch();
        // With Bluetooth off there is no connected device. Dialling then places no call and toasts
        // devices_no_connected.
        manager().setBtPower(false);
        Host.idle();
        type("123");
        click(view(R.id.btnDialDialing));
        assertEquals(0, manager().getCallCount());
        assertEquals(activity.getString(R.string.devices_no_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unansweredDialHangsUpAfterTwentySecondsAndLocks() {
        connectAndLaunch();
        type("0521234567");
        click(view(R.id.btnDialDialing));
        // At 19 s the unanswered outgoing call still exists; by 21 s it has been hung up. The
        // timeout therefore lies between 19 and 21 seconds.
        Host.idleFor(19000);
        assertEquals(1, manager().getCallCount());

        Host.idleFor(2000);
        assertEquals(0, manager().getCallCount());
        // The read defaults to false, so true proves the lock was stored. The page has also
        // returned to the contacts view.
        assertTrue(MainActivity.sp.getBoolean("isCallLock", false));
        assertTrue(view(R.id.view_dial_contacts).isShown());
        assertEquals(activity.getString(R.string.call_out_time_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answeredOrEndedDialKeepsCallAndLock() {
        connectAndLaunch();
        type("0521234567");
        click(view(R.id.btnDialDialing));
        manager().phoneAnswered();
        Host.idleFor(21000);
        assertEquals(1, manager().getCallCount());
        // An answered call does not time out: 21 s later the call remains. The default of true
        // proves false was really written.
        assertFalse(MainActivity.sp.getBoolean("isCallLock", true));

        manager().hangUpCurrentCall();
        type("0521234567");
        click(view(R.id.btnDialDialing));
        // A dial that is ended at 5 s must also cancel the timeout. 21 s pass in total with no
        // lock and no timeout toast.
        Host.idleFor(5000);
        manager().hangUpCurrentCall();
        Host.idleFor(16000);
        assertFalse(MainActivity.sp.getBoolean("isCallLock", true));
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.call_out_time_out)));
    }

    @Test
    public void emptyFieldListsCallLogsAndRowDials() {
        connectAndLaunch();
        // With no digits typed, the list shows call logs, so row 0 is Bob's log entry.
        View row = list().getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tvContactName)).getText().toString());
        assertEquals("0547654321", ((TextView) row.findViewById(R.id.tvContactTel)).getText().toString());

        clickRow(list(), 0);
        assertEquals("0547654321", manager().getOnGoingContacts().get(0).tel.get(0));
    }

    @Test
    public void typedDigitsFindContactsByNameAndNumberAndColourTheMatch() {
        connectAndLaunch();
        // On a phone keypad the keys 2, 5 and 4 carry A, L and I, so "254" matches Alice. The
        // coloured span covers characters 0 to 3, which is "Ali".
        type("254");
        Host.idle();
        TextView name = (TextView) list().getChildAt(0).findViewById(R.id.tvContactName);
        assertEquals("Alice", name.getText().toString());
        Spanned spanned = (Spanned) name.getText();
        ForegroundColorSpan span = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, spanned.getSpanStart(span));
        assertEquals(3, spanned.getSpanEnd(span));

        click(view(R.id.btnDialDelete));
        click(view(R.id.btnDialDelete));
        click(view(R.id.btnDialDelete));
        // Three deletes clear "254". "7654" then matches Bob's number 0547654321 at characters 3
        // to 7.
        type("7654");
        Host.idle();
        TextView tel = (TextView) list().getChildAt(0).findViewById(R.id.tvContactTel);
        Spanned telSpans = (Spanned) tel.getText();
        ForegroundColorSpan telSpan = telSpans.getSpans(0, telSpans.length(), ForegroundColorSpan.class)[0];
        assertEquals(3, telSpans.getSpanStart(telSpan));
        assertEquals(7, telSpans.getSpanEnd(telSpan));
    }

    @Test
    public void listGivesWayToSyncStates() {
        // allowSync null means no answer yet on permission. The prompt appears in the
        // synchronizing text, not in the warning.
        phone.allowSync = null;
        connectAndLaunch();
        assertEquals(activity.getString(R.string.please_permit_sync_contacts0), text(R.id.calllogs_synchronizing_text).getText());

        phone.allowSync = false;
        // Once permission is refused and the sync ends, the warning view shows the same prompt.
        manager().finishSync();
        Host.idle();
        assertTrue(view(R.id.calllogs_warning).isShown());
        assertEquals(activity.getString(R.string.please_permit_sync_contacts0), text(R.id.calllogs_warning_text0).getText());

        phone.allowSync = true;
        phone.syncFails = true;
        // When permission is given but the sync fails, the warning shows sync_common_failed
        // instead.
        manager().finishSync();
        Host.idle();
        assertEquals(activity.getString(R.string.sync_common_failed), text(R.id.calllogs_warning_text0).getText());

        phone.syncFails = false;
        phone.callLogs.clear();
        // A successful sync that returns no call logs shows have_no_calllogs.
        manager().finishSync();
        Host.idle();
        assertEquals(activity.getString(R.string.have_no_calllogs), text(R.id.calllogs_warning_text0).getText());
    }

    @Test
    public void inCallScreenShowsCallFoundByNumberAndTalkTime() throws Exception {
        manager().reqPairedDeviceConnection(phone.device.address, true);
        // The incoming call arrives before launch with an empty name, and the screen finds Alice
        // by her number.
        manager().phoneIncomingCall("", "0521234567");
        activity = Host.launch();

        assertTrue(view(R.id.view_dial_in_call).isShown());
        assertEquals("Alice", text(R.id.inCallName).getText().toString());
        assertEquals("0521234567", text(R.id.inCallTel).getText().toString());
        assertEquals(activity.getString(R.string.call_state_incoming), text(R.id.inCallState).getText().toString());
        // The talk timer stays empty until the call is picked up, then starts at 00:00.
        assertEquals("", text(R.id.inCallTalkingTimer).getText().toString());

        manager().pickUpCall();
        Host.idle();
        assertEquals(activity.getString(R.string.call_state_actived), text(R.id.inCallState).getText().toString());
        assertEquals("00:00", text(R.id.inCallTalkingTimer).getText().toString());

        // This waits in real time rather than looper time, and the 00:01 expectation depends on
        // that elapsed time. A call event and an idle follow before the timer is read.
        Thread.sleep(1100);
        manager().phoneIncomingCall("Bob", "0547654321");
        Host.idle();
        assertEquals("00:01", text(R.id.inCallTalkingTimer).getText().toString());
    }

    @Test
    public void heldCallShowsAndSwitchesAndHangUpReturnsToList() {
        connectAndLaunch();
        type("0521234567");
        click(view(R.id.btnDialDialing));
        manager().phoneAnswered();
        manager().phoneIncomingCall("Bob", "0547654321");
        // Picking up the waiting call puts Alice on hold and makes Bob the active call.
        manager().pickUpWaitingCall();
        Host.idle();

        assertTrue(view(R.id.inHeldView).isShown());
        assertEquals("Alice", text(R.id.inHeldName).getText().toString());
        assertEquals("Bob", text(R.id.inCallName).getText().toString());

        // Clicking the held view swaps the two calls.
        click(view(R.id.inHeldView));
        assertEquals("Bob", text(R.id.inHeldName).getText().toString());
        assertEquals("Alice", text(R.id.inCallName).getText().toString());

        // One reject per call. After both are rejected no calls remain and the contacts view is
        // back.
        click(view(R.id.btnInCallReject));
        click(view(R.id.btnInCallReject));
        assertEquals(0, manager().getCallCount());
        assertTrue(view(R.id.view_dial_contacts).isShown());
    }

    @Test
    public void muteAudioSwitchAndDtmfDuringActiveCall() {
        connectAndLaunch();
        type("0521234567");
        click(view(R.id.btnDialDialing));
        manager().phoneAnswered();
        Host.idle();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Mute sets the system microphone mute and marks the button selected.
        click(view(R.id.btnInCallMute));
        assertTrue(audio.isMicrophoneMute());
        assertTrue(view(R.id.btnInCallMute).isSelected());

        // The audio switch moves call audio off the host, and the button is no longer activated.
        click(view(R.id.btnInCallAudio));
        assertFalse(manager().isAudioInHost());
        assertFalse(view(R.id.btnInCallAudio).isActivated());

        // During an active call a keypad press is sent as DTMF, which shows up in the manager's
        // log.
        type("5");
        assertTrue(ShadowLog.getLogsForTag("BtPhoneManager").stream().anyMatch(l -> l.msg.equals("sendDtmf(5)")));

        click(view(R.id.btnInCallReject));
        // Ending the call turns the microphone mute back off.
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void serviceCodesRunTheirActions() {
        connectAndLaunch();
        // Typing the debug command runs it instead of keeping it as a number. The field is
        // cleared, set_success is toasted and the BackStageManager log shows adb enabled.
        type(activity.getString(R.string.debug_cmd_start_adb));
        assertEquals("", text(R.id.tvPhoneNumber).getText().toString());
        assertEquals(activity.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("BackStageManager").stream().anyMatch(l -> l.msg.equals("enableAdb(true)")));

        type("*#521001#*");
        // The test expects these two codes to set the volume read with true to 11 and the one read
        // with false to 9.
        assertEquals(11, manager().getDeviceVol(true));
        type("*#521003#*");
        assertEquals(9, manager().getDeviceVol(false));

        // A code that is not recognised stays in the field as typed.
        type("*#52100#");
        assertEquals("*#52100#", text(R.id.tvPhoneNumber).getText().toString());
    }

    @Test
    public void serviceCodeSavesPhoneContactsIntoSystemContacts() {
        // RecordingProvider is registered under both the contacts and the call log authorities, so
        // the test can read back the URI and values of each insert.
        RecordingProvider contacts = Robolectric.setupContentProvider(RecordingProvider.class, ContactsContract.AUTHORITY);
        RecordingProvider calls = Robolectric.setupContentProvider(RecordingProvider.class, android.provider.CallLog.AUTHORITY);
        connectAndLaunch();

        type("*#521049#*");
        // The first insert is a raw contact whose account name is the device address. A later row
        // carries Bob's number.
        assertEquals(RawContacts.CONTENT_URI, contacts.uris.get(0));
        assertEquals(phone.device.address, contacts.rows.get(0).getAsString(RawContacts.ACCOUNT_NAME));
        assertTrue(contacts.rows.stream().anyMatch(r -> "0547654321".equals(r.getAsString(Phone.NUMBER))));

        type("*#521052#*");
        // This code inserts exactly one call log row, and that row has a number.
        assertEquals(1, calls.rows.size());
        assertNotNull(calls.rows.get(0).getAsString(Calls.NUMBER));
    }
}
