/*
 * Robolectric tests of the app's broadcast handling. Each test sends an intent with one of the
 * app's action names and runs the main looper through Host. It then checks the dialog that
 * appeared, what the manager now holds, and the log lines under the manager, CAN and voice tags,
 * which are the record of the calls the app made. Host provides the paired test phone, the manager
 * and the newest dialog.
 */
package com.selronia.bluetoothphone;

import static com.selronia.bluetoothphone.Host.click;
import static com.selronia.bluetoothphone.Host.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import com.selronia.bluetoothphone.common.BluetoothAssist;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.Contact;
import com.selronia.proxy.bt.Sms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BroadcastTest {
    /**
     * Address of the test phone. The pair and connect intents carry it, and the log checks expect
     * it word for word.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private Application app;
    private BtPhoneManager.Phone phone;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        phone = Host.phone("Pixel", ADDRESS);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Host.idle follows every send so that receivers have run before the test looks at dialogs
        // or logs.
        Host.idle();
    }

    private Intent pairRequest() {
        return pairRequest("Pixel", ADDRESS, 1234);
    }

    private Intent pairRequest(String name, String address, int pin) {
        // A request without SSP that carries a numeric PIN; the tests expect the accept call to
        // log that PIN as text.
        return new Intent("selronia.action.PAIR_REQUEST").putExtra("SSP", false).putExtra("Address", address)
                .putExtra("DeviceName", name).putExtra("PINCode", pin);
    }

    private Intent callStatus(int status) {
        return new Intent("selronia.action.CALL_STATUS").putExtra("CallStatus", status);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean logged(String tag, String msg) {
        // Matches a whole log message exactly, so each expected string must match the logged
        // format character for character.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    private void assertAppStartedFor(int function) {
        // Takes the next started activity from the shadow, so each call uses up one start, and a
        // test that checks twice needs two starts.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // 0 is the default when the extra is missing, so any expected function other than 0 fails
        // if the app was started without one.
        assertEquals(function, started.getIntExtra("bluetooth.function", 0));
    }

    @Test
    public void pairingRequestConfirmedAcceptsWithPinAsText() {
        send(pairRequest());
        Dialog dialog = Host.latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog, R.id.prompt_info).contains("Pixel"));
        assertTrue(text(dialog, R.id.prompt_info).contains("1234"));

        click(dialog.findViewById(R.id.prompt_confirm));
        assertTrue(logged("BtPhoneManager", "acceptPair(" + ADDRESS + ", 1234, false)"));
        assertEquals(1, manager().getPairedDeviceList().size());
        assertFalse(dialog.isShowing());

        // A repeat request from the device already paired, then a request from a new device. The
        // newest dialog must show the new PIN, and the log must not show an accept with the
        // repeated PIN.
        send(pairRequest("Pixel", ADDRESS, 1111));
        send(pairRequest("Moto", "00:11:22:33:44:77", 2222));
        dialog = Host.latestDialog();
        assertTrue(text(dialog, R.id.prompt_info).contains("2222"));
        click(dialog.findViewById(R.id.prompt_confirm));
        assertTrue(logged("BtPhoneManager", "acceptPair(00:11:22:33:44:77, 2222, false)"));
        assertFalse(logged("BtPhoneManager", "acceptPair(" + ADDRESS + ", 1111, false)"));
    }

    @Test
    public void pairingRequestCancelledRejectsAndRefreshesList() {
        send(pairRequest());
        click(Host.latestDialog().findViewById(R.id.prompt_cancel));
        assertTrue(logged("BtPhoneManager", "rejectPair(" + ADDRESS + ", false)"));
        assertTrue(manager().getPairedDeviceList().isEmpty());
        // Cancelling is also expected to broadcast the list-refresh action. The check looks
        // through every intent broadcast so far.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.selronia.bt.refreshlist".equals(i.getAction())));
    }

    @Test
    public void pairingRequestWithFullListShowsDeviceFull() {
        // Fills the paired list up to the manager's maximum so that the next request meets a full
        // list, and the dialog must show that maximum.
        for (int i = 0; i < manager().getDeviceMaxNum(); i++) {
            manager().acceptPair("00:00:00:00:00:0" + i, "0", false);
        }
        manager().setDiscoverable(true);
        send(pairRequest());
        Dialog dialog = Host.latestDialog();
        assertTrue(text(dialog, R.id.device_full_number).contains(String.valueOf(manager().getDeviceMaxNum())));
        click(dialog.findViewById(R.id.device_full_noted));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void connectRequestAcceptedAndNameSentToCan() {
        manager().acceptPair(ADDRESS, "0", false);
        send(new Intent("selronia.action.CONNECT_REQUEST").putExtra("ProfileType", 1).putExtra("Address", ADDRESS)
                .putExtra("DeviceName", "Pixel").putExtra("Index", 0));
        assertTrue(manager().isHfpConnected());
        // The CAN log line must carry the device name taken from the intent.
        assertTrue(logged("CanManager", "sendDeviceName(3,Pixel)"));
    }

    @Test
    public void incomingCallDialogPicksUpAndSpeaksWhenVoiceNotifyIsOn() {
        manager().reqPairedDeviceConnection(ADDRESS, true);
        BluetoothAssist.setVoiceNotify(app, true);
        // The call is placed on the manager before the status broadcast, so the dialog built on
        // receipt can show its name and number.
        manager().phoneIncomingCall("Bob", "0547654321");
        send(callStatus(4));
        Dialog dialog = Host.latestDialog();
        assertEquals("Bob", text(dialog, R.id.incomingName));
        assertEquals("0547654321", text(dialog, R.id.incomingTel));
        assertTrue(logged("CanManager", "sendCallnub(3,1,0547654321,Bob)"));
        assertTrue(logged("VoiceManager", "playOtherTTS(Bob," + app.getString(R.string.voice_have_a_incoming_call) + ")"));

        click(dialog.findViewById(R.id.incomingPickUp));
        assertEquals(0, manager().getActivedContacts().get(0).status);
        assertFalse(dialog.isShowing());
        assertAppStartedFor(1);
    }

    @Test
    public void waitingCallDialogShowsTheCallItAnswers() {
        manager().reqPairedDeviceConnection(ADDRESS, true);
        manager().phoneIncomingCall("Bob", "0547654321");
        send(callStatus(4));
        manager().phoneIncomingCall("Alice", "0521234567");
        // With one call already announced, a second call and status 5 must bring up a dialog for
        // the second caller. Picking up must make that caller the first active contact.
        send(callStatus(5));
        Dialog dialog = Host.latestDialog();
        assertEquals("Alice", text(dialog, R.id.incomingName));
        click(dialog.findViewById(R.id.incomingPickUp));
        assertEquals("Alice", manager().getActivedContacts().get(0).name);
    }

    @Test
    public void incomingCallRejectedAndCallEndUnmutes() {
        manager().reqPairedDeviceConnection(ADDRESS, true);
        manager().phoneIncomingCall("Bob", "0547654321");
        send(callStatus(4));
        click(Host.latestDialog().findViewById(R.id.incomingReject));
        assertEquals(0, manager().getCallCount());
        // Voice notify is never turned on in this test, so rejecting must not play the
        // incoming-call speech.
        assertFalse(logged("VoiceManager", "playOtherTTS(Bob," + app.getString(R.string.voice_have_a_incoming_call) + ")"));

        manager().phoneIncomingCall("Bob", "0547654321");
        send(callStatus(4));
        Dialog dialog = Host.latestDialog();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The microphone is muted by hand so that the test can show that the call-end broadcast
        // (status -1) unmutes it and closes the dialog.
        audio.setMicrophoneMute(true);
        manager().hangUpIncomingCall();
        send(callStatus(-1));
        assertFalse(dialog.isShowing());
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void dialingBringsTheAppUpAndSendsNoEmptyNumberAfterACall() {
        manager().reqPairedDeviceConnection(ADDRESS, true);
        send(callStatus(-1));
        // Clearing the log lets the checks below see only what the dial and the statuses after it
        // produced.
        ShadowLog.clear();
        manager().dialByTel("0547654321");
        send(callStatus(2));
        assertAppStartedFor(1);
        // The CAN layer must not get a call-number line with an empty number and name, either when
        // dialing starts or at status 0.
        assertFalse(logged("CanManager", "sendCallnub(3,1,,)"));
        send(callStatus(0));
        assertFalse(logged("CanManager", "sendCallnub(3,1,,)"));
    }

    @Test
    public void incomingSmsDialogDialsAndRepliesButNotDuringACall() {
        manager().reqPairedDeviceConnection(ADDRESS, true);
        Sms sms = new Sms("Bob", "0547654321", "Running late", 1000L);
        send(new Intent("selronia.action.INCOMINGSMS").putExtra("Sms", sms));
        // Two messages in a row: the newest dialog must show the second text, and dialing from it
        // must start a call to the second sender's number.
        send(new Intent("selronia.action.INCOMINGSMS").putExtra("Sms", new Sms("Alice", "0521234567", "On my way", 2000L)));
        Dialog dialog = Host.latestDialog();
        assertEquals("On my way", text(dialog, R.id.incoming_sms_txt));
        click(dialog.findViewById(R.id.incoming_sms_dial));
        assertEquals("0521234567", manager().getOnGoingContacts().get(0).tel.get(0));
        assertAppStartedFor(1);
        assertFalse(dialog.isShowing());

        // While that call is going on, a further message must not leave a dialog showing. After
        // hang-up, the reply button must start the app on the SMS function.
        send(new Intent("selronia.action.INCOMINGSMS").putExtra("Sms", sms));
        assertFalse(Host.latestDialog().isShowing());

        manager().hangUpCurrentCall();
        send(new Intent("selronia.action.INCOMINGSMS").putExtra("Sms", sms));
        click(Host.latestDialog().findViewById(R.id.incoming_sms_reply));
        assertAppStartedFor(BluetoothAssist.FUNC_SMS);
    }

    @Test
    public void themeChangeRebuildsOpenDialogWithNightLayout() {
        manager().reqPairedDeviceConnection(ADDRESS, true);
        manager().phoneIncomingCall("Bob", "0547654321");
        send(callStatus(4));
        Dialog dialog = Host.latestDialog();
        assertEquals(app.getResources().getColor(R.color.white),
                ((TextView) dialog.findViewById(R.id.incomingName)).getCurrentTextColor());

        // Switching the qualifiers to night and sending the theme broadcast must keep the dialog
        // open but rebuild it with the night text colour, still showing the caller.
        RuntimeEnvironment.setQualifiers("+night");
        send(new Intent("selronia.action.THEME_CHANGE"));
        assertTrue(dialog.isShowing());
        assertEquals(app.getResources().getColor(R.color.selroniaWhite),
                ((TextView) dialog.findViewById(R.id.incomingName)).getCurrentTextColor());
        assertEquals("Bob", text(dialog, R.id.incomingName));
    }

    @Test
    public void pickUpDialogShrinksToSmallDialogThatHangsUp() {
        manager().reqPairedDeviceConnection(ADDRESS, true);
        manager().phoneIncomingCall("Bob", "0547654321");
        manager().pickUpCall();
        // The first popup is for a contact outside the call and the second is for the active call.
        // After idling, the newest dialog must show the active caller.
        BluetoothAssist.popIncomePickupCallDialog(app, new Contact("Dan", "0501111111", 0, "2"));
        BluetoothAssist.popIncomePickupCallDialog(app, manager().getActivedContacts().get(0));
        Host.idle();
        Dialog pickup = Host.latestDialog();
        assertEquals("Bob", text(pickup, R.id.pickName));
        assertEquals("0547654321", text(pickup, R.id.pickTel));

        // Shrinking closes the full dialog and opens a small one, whose restore button is expected
        // to hang up the call.
        click(pickup.findViewById(R.id.pickSmallest));
        assertFalse(pickup.isShowing());
        Dialog small = Host.latestDialog();
        click(small.findViewById(R.id.restorebtn));
        assertEquals(0, manager().getCallCount());
        assertFalse(small.isShowing());
    }
}
