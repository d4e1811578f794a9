/*
 * Static helpers for a Bluetooth phone app: they launch the main activity with a function code,
 * track the app's lifecycle state to decide whether the call screen was opened automatically, load
 * contact photos, store a voice-notify preference, and show overlay dialogs for incoming calls,
 * incoming SMS, a full paired-device list and pairing confirmation. Each dialog lives in its own
 * static GlobalAlertDialog slot. A pop method creates the window once, then shows it, inflates a
 * fresh layout, wires its buttons to BtPhoneManager actions and sets it as content. A slot is
 * cleared either by its dismiss method or by a dismiss listener, and setNewTheme re-pops whichever
 * slots are still set so their views are rebuilt. All state is static and shared by every caller.
 */
package com.selronia.bluetoothphone.common;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronia.bluetoothphone.R;
import com.selronia.bluetoothphone.custom.MultiImageButton;
import com.selronia.bluetoothphone.utils.Utils;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.Contact;
import com.selronia.proxy.bt.Sms;
import com.selronia.proxy.source.SourceManager;

import java.io.InputStream;

public class BluetoothAssist {
	private final static String TAG = "BluetoothAssist";
    private final static boolean DBG = true;

    /**
     * Bundle keys for the function code and its optional Parcelable argument that
     * startBluetoothApp puts into the launch intent.
     */
    public final static String FUNC_INDEX   = "bluetooth.function";
    public final static String FUNC_OBJ     = "bluetooth.object";
    /**
     * Function codes sent under FUNC_INDEX and remembered through setLastAppFunction; FUNC_NONE is
     * the starting value.
     */
    public final static int FUNC_NONE       = 0;
    public final static int FUNC_DIAL       = 1;
    public final static int FUNC_CONTACT    = 2;
    public final static int FUNC_SMS        = 3;
    public final static int FUNC_SETUP      = 4;
    /**
     * Preference key used by setVoiceNotify and getVoiceNotify.
     */
    public final static String VOICE_NOTIFY = "voice_notify";

    /**
     * Lifecycle phase that setAppState records; each constant carries a fixed number from 0 to 4,
     * returned by getState.
     */
    public static enum AppState {
        APP_ON_DESTROY(0),
        APP_ON_START(1),
        APP_ON_RESUME(2),
        APP_ON_PAUSE(3),
        APP_ON_STOP(4);

        private final int state;

        private AppState(int ss) {
            this.state = ss;
        }

        public int getState() {
            return state;
        }
    };

    /**
     * Only stored and returned by this class; it starts as FUNC_NONE until setLastAppFunction is
     * called.
     */
    private static int lastAppFunction = FUNC_NONE;
    /**
     * Time in milliseconds of the last setBtPowerSwitchTime call; starting at 0 makes
     * isPowerSwitchTimeOut true until the first call.
     */
    private static long startPowerSwitchTime = 0;

    /**
     * Set by startBluetoothApp when a dial launch happens during a call while the app is not
     * resumed; cleared by setAppState once the app leaves the resumed state with no calls.
     */
    private static boolean isAutoShow = false;
    private static AppState lastAppState = AppState.APP_ON_DESTROY;

    /**
     * Clears isAutoShow only on a move away from APP_ON_RESUME while BtPhoneManager reports zero
     * calls. For example, RESUME then PAUSE with no call clears it, while RESUME then PAUSE during
     * a call keeps it set. The new state is always recorded afterwards, so the check compares
     * against the previous state.
     */
    public static void setAppState(AppState st) {
        if (DBG)
            Log.d(TAG, "setAppState(" + st + ")");

        if (lastAppState == AppState.APP_ON_RESUME
                && st != AppState.APP_ON_RESUME && BtPhoneManager.getInstance().getCallCount() == 0) {
            isAutoShow = false;
            if (DBG)
                Log.i(TAG, "isAutoShow = " + isAutoShow);
        }
        lastAppState = st;
    }

    /**
     * Reports the flag kept by startBluetoothApp and setAppState, so callers can tell whether the
     * call screen was brought up automatically.
     */
    public static boolean isCallAutoShow() {
        if (DBG)
            Log.d(TAG, "isCallAutoShow = " + isAutoShow);
        return isAutoShow;
    }

    public static int getLastAppFunction() {
        if (DBG)
            Log.d(TAG, "getLastAppFunction = " + lastAppFunction);
        return lastAppFunction;
    }

    public static void setLastAppFunction(int func) {
        if (DBG)
            Log.d(TAG, "setLastAppFunction(" + func + ")");
        lastAppFunction = func;
    }

    public static String getPinCode(Context context) {
        return null;
    }

    /**
     * True once more than 10,000 ms have passed since setBtPowerSwitchTime. For example, after a
     * call at t=1000 it stays false until t passes 11000.
     */
    public static boolean isPowerSwitchTimeOut() {
        return System.currentTimeMillis() > (startPowerSwitchTime + 10 * 1000);
    }

    /**
     * Restarts the window checked by isPowerSwitchTimeOut.
     */
    public static void setBtPowerSwitchTime(boolean bIsOn) {
        startPowerSwitchTime = System.currentTimeMillis();
    }

    /**
     * Stored through Utils under VOICE_NOTIFY; getVoiceNotify returns false until a value has been
     * saved.
     */
    public static void setVoiceNotify(Context context, boolean on) {
        Utils.setBooleanPref(context, VOICE_NOTIFY, on);
    }

    public static boolean getVoiceNotify(Context context) {
        return Utils.getBooleanPref(context, VOICE_NOTIFY, false);
    }

    /**
     * Returns null unless the contact is flagged as having a photo and has a non-empty raw contact
     * id. Otherwise it resolves the raw contact row to its aggregate contact id, opens that
     * contact's photo stream and decodes it. It also returns null when no row matches, and when
     * decoding throws, after printing the stack trace.
     */
    public static Bitmap getContactPhoto(Context mContext, Contact mContact) {
        Bitmap bitmap = null;
        if (mContact.hasPhoto && !TextUtils.isEmpty(mContact.raw_contact_id)) {
            Cursor pc = mContext.getContentResolver().query(RawContacts.CONTENT_URI, null,
                    RawContacts._ID + " = ?", new String[] {
                        mContact.raw_contact_id
                    }, null);
            if (pc.getCount() > 0) {
                pc.moveToFirst();
                // The photo API works on aggregate contacts, so the raw contact's CONTACT_ID
                // column is used to build a Contacts URI.
                long contactId = pc.getLong(pc.getColumnIndex(RawContacts.CONTACT_ID));
                Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
                InputStream input = Contacts.openContactPhotoInputStream(
                        mContext.getContentResolver(), uri);
                try {
                    bitmap = BitmapFactory.decodeStream(input);
                    if (input != null) input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The cursor is closed whether or not a row was found.
            pc.close();
        }
        return bitmap;
    }

    /**
     * Before launching, it sets isAutoShow when a dial launch arrives while BtPhoneManager reports
     * at least one call and the app is not in the resumed state. For example, call count 1,
     * FUNC_DIAL and a last state of APP_ON_STOP sets it; the same call with APP_ON_RESUME leaves
     * it unchanged.
     */
    public static void startBluetoothApp(Context context, int function, Parcelable obj) {
        if (DBG)
            Log.i(TAG, "lastAppState = " + lastAppState);

        if (BtPhoneManager.getInstance().getCallCount() > 0 && function == FUNC_DIAL
                && lastAppState != AppState.APP_ON_RESUME) {
            isAutoShow = true;
        }

        if (DBG)
            Log.i(TAG, "isAutoShow = " + isAutoShow);

        Intent it = new Intent(Intent.ACTION_MAIN, null);
        // NEW_TASK is required to start an activity from a non-activity context such as a service.
        // SINGLE_TOP lets a MainActivity already on top get the intent through onNewIntent rather
        // than a new instance.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt(FUNC_INDEX, function);
        bundle.putParcelable(FUNC_OBJ, obj);
        it.putExtras(bundle);
        // Targets MainActivity in this package explicitly, so only that activity receives the
        // function code and object.
        it.setComponent(new ComponentName(context.getPackageName(),
                "com.selronia.bluetoothphone.MainActivity"));
        context.startActivity(it);
    }

    /**
     * Re-pops every dialog still held in a slot, using its stored context and data. Each pop
     * re-inflates its layout, and most pick the day or night variant through Utils.isDayTheme, so
     * open dialogs follow the new theme. The theme argument itself is only logged.
     */
    public static void setNewTheme(int theme) {
        if (DBG)
            Log.i(TAG, "setNewTheme() isDay == " + (R.style.DaytimeTheme == theme));
        if (incomingCallDialog != null) {
            // The existing window is reused because the slot is non-null; only its content view is
            // replaced.
            popIncomingCallDialog(incomingCallDialog.mContext, incomingCallDialog.mContact);
        }
        if (smsIncomingAlertDialog != null) {
            popIncomingSmsDialog(smsIncomingAlertDialog.mContext, smsIncomingAlertDialog.mSms);
        }
        if (deviceFullAlertDialog != null) {
            popPairedDeviceFullDialog(deviceFullAlertDialog.mContext);
        }
        if (confirmPairingAlertDialog != null) {
            popConfirmPairingAlertDialog(confirmPairingAlertDialog.mContext,
                    confirmPairingAlertDialog.deviceName, confirmPairingAlertDialog.deviceAddress,
                    confirmPairingAlertDialog.pinCode, confirmPairingAlertDialog.bSSP);
        }
    }

    /**
     * Holds one overlay AlertDialog together with the data needed to rebuild its content: context,
     * contact, SMS or pairing details. Which fields are filled depends on the slot that owns it.
     */
    private static class GlobalAlertDialog {
        public Context mContext;
        public Contact mContact;
        public Sms mSms;
        public AlertDialog mAlertDialog;
        public String deviceName;
        public String deviceAddress;
        public int pinCode;
        public boolean bSSP;

        /**
         * Stores the pairing request shown by the confirm dialog and later sent back through
         * acceptPair or rejectPair.
         */
        public void setPairing(String name, String address, int pinCode, boolean bSSP) {
            this.deviceName = name;
            this.deviceAddress = address;
            this.pinCode = pinCode;
            this.bSSP = bSSP;
        }

        /**
         * Creates an AlertDialog with no title, message or buttons; content is supplied later by
         * setContentView in each pop method.
         */
        public GlobalAlertDialog(Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            mAlertDialog = builder.create();
        }

    };

    /**
     * Slots for the minimized call bubble and the pickup-style call dialog; both are cleared only
     * by their dismiss methods.
     */
    private static GlobalAlertDialog smallestPopDialog = null;
    private static GlobalAlertDialog PickupCallDialog = null;

    /**
     * Shows a small, non-cancelable overlay of 50 by 50 with 0.9 alpha. Its single button hangs up
     * the current call and closes the bubble. Window setup runs only the first time; later calls
     * re-show and re-inflate into the same window.
     */
    public static void popSmallCallingDialog(Context context, Contact mContact) {
        if (smallestPopDialog == null) {
            smallestPopDialog = new GlobalAlertDialog(context);
            smallestPopDialog.mAlertDialog.setCancelable(false);
            smallestPopDialog.mContext = context;
            smallestPopDialog.mContact = mContact;
            // TYPE_SYSTEM_ALERT lets the dialog appear above other apps even when the context is
            // not an activity.
            smallestPopDialog.mAlertDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            WindowManager.LayoutParams alayout = smallestPopDialog.mAlertDialog.getWindow()
                    .getAttributes();
            alayout.x = 20;
            alayout.y = 150;
            alayout.width = 50;
            alayout.height = 50;
            alayout.alpha = 0.9f;
            smallestPopDialog.mAlertDialog.getWindow().setAttributes(alayout);
        }
        // show comes before setContentView because AlertDialog installs its own layout when it is
        // first shown, which would replace content set earlier.
        smallestPopDialog.mAlertDialog.show();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_incoming_call_small, null);
        Button restorebtn = (Button) view.findViewById(R.id.restorebtn);
        restorebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (DBG)
                    Log.i(TAG, "smallest ");
                BtPhoneManager.getInstance().hangUpCurrentCall();
                dismisssmallcallDialog();
            }
        });
        smallestPopDialog.mAlertDialog.setContentView(view);
    }

    public static void dismisssmallcallDialog() {
        if (smallestPopDialog != null) {
            smallestPopDialog.mAlertDialog.dismiss();
            smallestPopDialog = null;
        }
    }

    /**
     * Call dialog with contact photo, name and first number. The minimize button swaps it for
     * popSmallCallingDialog, using the stored context and contact; reject hangs up the current
     * call. Unlike mContext, the contact is refreshed on every call, so a re-pop shows the newest
     * caller.
     */
    public static void popIncomePickupCallDialog(Context context, Contact mContact) {
        if (PickupCallDialog == null) {
            PickupCallDialog = new GlobalAlertDialog(context);
            PickupCallDialog.mAlertDialog.setCancelable(false);
            PickupCallDialog.mContext = context;
            PickupCallDialog.mAlertDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            WindowManager.LayoutParams alayout = PickupCallDialog.mAlertDialog.getWindow()
                    .getAttributes();
            alayout.x = 72;
            alayout.y = -30;
            alayout.width = 454;
            PickupCallDialog.mAlertDialog.getWindow().setAttributes(alayout);
        }
        PickupCallDialog.mContact = mContact;

        PickupCallDialog.mAlertDialog.show();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_incoming_call_pickup, null);
        ImageView pickFigure = (ImageView) view.findViewById(R.id.pickFigure);
        TextView pickName = (TextView) view.findViewById(R.id.pickName);
        TextView pickTel = (TextView) view.findViewById(R.id.pickTel);
        Bitmap map = getContactPhoto(context, mContact);
        if (map != null) {
            pickFigure.setImageBitmap(map);
        }
        pickName.setText(PickupCallDialog.mContact.name);
        // Only the first number in the contact's tel list is shown.
        pickTel.setText(PickupCallDialog.mContact.tel.get(0));
        Button picksmallestbtn = (Button) view.findViewById(R.id.pickSmallest);
        Button reject = (Button) view.findViewById(R.id.pickReject);
        picksmallestbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The small dialog is popped before this one is dismissed, because dismissing
                // clears PickupCallDialog and its stored context and contact.
                popSmallCallingDialog(PickupCallDialog.mContext, PickupCallDialog.mContact);
                dismissIncomePickupDialog();
            }
        });

        reject.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (DBG)
                    Log.i(TAG, "pick call hang up ");
                BtPhoneManager.getInstance().hangUpCurrentCall();
                dismissIncomePickupDialog();
            }
        });
        PickupCallDialog.mAlertDialog.setContentView(view);
    }

    /**
     * Dismissing also clears the slot, so the next pop builds a new window with the context passed
     * in then.
     */
    public static void dismissIncomePickupDialog() {
        if (PickupCallDialog != null) {
            PickupCallDialog.mAlertDialog.dismiss();
            PickupCallDialog = null;
        }
    }

    private static GlobalAlertDialog incomingCallDialog = null;

    /**
     * Non-cancelable incoming call overlay with a day or night layout. Answer and reject both
     * check BtPhoneManager's waiting contacts: with one or more waiting, they act on the waiting
     * call; otherwise on the ringing call. The contact is replaced on each call, while the context
     * stays the one from the first pop until the slot is cleared.
     */
    public static void popIncomingCallDialog(Context context, Contact contact) {
        if (DBG)
            Log.i(TAG, "popIncomingCallDialog()");
        if (incomingCallDialog == null) {
            incomingCallDialog = new GlobalAlertDialog(context);
            incomingCallDialog.mAlertDialog.setCancelable(false);
            incomingCallDialog.mContext = context;
            incomingCallDialog.mAlertDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            WindowManager.LayoutParams alayout = incomingCallDialog.mAlertDialog.getWindow()
                    .getAttributes();
            alayout.x = 72;
            alayout.y = -30;
            alayout.width = 454;
            incomingCallDialog.mAlertDialog.getWindow().setAttributes(alayout);
        }
        incomingCallDialog.mContact = contact;

        incomingCallDialog.mAlertDialog.show();
        View view = null;
        if (Utils.isDayTheme(context)) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_incoming_call_day, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_incoming_call_night, null);
        }
        ImageView incomingFigure = (ImageView) view.findViewById(R.id.incomingFigure);
        TextView incomingName = (TextView) view.findViewById(R.id.incomingName);
        TextView incomingTel = (TextView) view.findViewById(R.id.incomingTel);
        Bitmap map = getContactPhoto(context, contact);
        // The foreground package is read when the dialog is shown, not when it is answered, and
        // the answer handler uses this snapshot.
        String topPackageName = Utils.getTopPackageName(context);
        if (map != null) {
            incomingFigure.setImageBitmap(map);
        }

        incomingName.setText(incomingCallDialog.mContact.name);
        incomingTel.setText(incomingCallDialog.mContact.tel.get(0));

        Button pickUp = (Button) view.findViewById(R.id.incomingPickUp);
        Button reject = (Button) view.findViewById(R.id.incomingReject);
        pickUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (DBG)
                    Log.i(TAG, "pickUp Dialog 111");
                if (BtPhoneManager.getInstance().getWaitingContacts().size() > 0) {
                    if (DBG)
                        Log.i(TAG, "pickUp Dialog 222");
                    BtPhoneManager.getInstance().pickUpWaitingCall();
                } else {
                    if (DBG)
                        Log.i(TAG, "pickUp Dialog 333");
                    BtPhoneManager.getInstance().pickUpCall();
                }
                // the app which should not to auto jump
                if (!topPackageName.equals("com.selronia.reverseradar")
                        && SourceManager.getInstance().getHostDeviceState() != 4
                        && !topPackageName.equals("com.selronia.camera")
                        && !topPackageName.contains("com.waze") && !topPackageName.contains("com.google.android.googlequicksearchbox")) {
                    startBluetoothApp(incomingCallDialog.mContext, FUNC_DIAL, null);
                }
                dismissIncomingCallDialog();
            }
        });

        reject.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (DBG)
                    Log.i(TAG, "incoming reject ");
                if (BtPhoneManager.getInstance().getWaitingContacts().size() > 0) {
                    BtPhoneManager.getInstance().hangUpWaitingCall();
                } else {
                    BtPhoneManager.getInstance().hangUpIncomingCall();
                }
                dismissIncomingCallDialog();
            }
        });
        incomingCallDialog.mAlertDialog.setContentView(view);
    }

    /**
     * The only place this slot is cleared; setNewTheme re-pops the dialog as long as it is set.
     */
    public static void dismissIncomingCallDialog() {
        if (incomingCallDialog != null) {
            incomingCallDialog.mAlertDialog.dismiss();
            incomingCallDialog = null;
        }
    }

    private static GlobalAlertDialog smsIncomingAlertDialog = null;

    /**
     * Cancelable SMS overlay showing sender name, number and scrollable text, with close,
     * dial-back and reply buttons. Every path that closes it, including cancel, goes through the
     * dismiss listener set below, which clears the slot.
     */
    public static void popIncomingSmsDialog(Context context, Sms sms) {
        if (DBG)
            Log.i(TAG, "popIncomingSmsDialog()");
        if (smsIncomingAlertDialog == null) {
            smsIncomingAlertDialog = new GlobalAlertDialog(context);
            smsIncomingAlertDialog.mContext = context;
            smsIncomingAlertDialog.mAlertDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            WindowManager.LayoutParams alayout = smsIncomingAlertDialog.mAlertDialog.getWindow()
                    .getAttributes();
            alayout.y = -30;
            alayout.width = 454;
            smsIncomingAlertDialog.mAlertDialog.getWindow().setAttributes(alayout);
        }
        smsIncomingAlertDialog.mSms = sms;
        smsIncomingAlertDialog.mAlertDialog.show();

        View view = null;
        if (Utils.isDayTheme(context)) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_incoming_sms_day, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_incoming_sms_night, null);
        }
        TextView incoming_sms_name = (TextView) view.findViewById(R.id.incoming_sms_name);
        TextView incoming_sms_tel = (TextView) view.findViewById(R.id.incoming_sms_tel);
        TextView incoming_sms_txt = (TextView) view.findViewById(R.id.incoming_sms_txt);

        incoming_sms_name.setText(sms.name);
        incoming_sms_tel.setText(sms.tel);
        incoming_sms_txt.setText(sms.txt);
        // ScrollingMovementMethod lets long message text scroll inside its TextView.
        incoming_sms_txt.setMovementMethod(ScrollingMovementMethod.getInstance());

        MultiImageButton incoming_sms_close = (MultiImageButton) view
                .findViewById(R.id.incoming_sms_close);
        incoming_sms_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                smsIncomingAlertDialog.mAlertDialog.dismiss();
            }
        });

        MultiImageButton incoming_sms_dial = (MultiImageButton) view
                .findViewById(R.id.incoming_sms_dial);
        incoming_sms_dial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dials the sender's number, then opens the main activity on the dial screen.
                BtPhoneManager.getInstance().dialByTel(smsIncomingAlertDialog.mSms.tel);
                startBluetoothApp(smsIncomingAlertDialog.mContext, FUNC_DIAL, null);
                smsIncomingAlertDialog.mAlertDialog.dismiss();
            }
        });

        MultiImageButton incoming_sms_reply = (MultiImageButton) view
                .findViewById(R.id.incoming_sms_reply);
        incoming_sms_reply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the message read only when BtPhoneManager holds at least one SMS, its
                // first entry has a nonzero time, and a copy of the dialog's SMS with that time is
                // equal to it under Sms.equals. The copy is taken with clone so the dialog's own
                // SMS keeps its time. Either way, the main activity then opens on the SMS screen
                // with the dialog's message as the object.
                if (BtPhoneManager.getInstance().getSmses().size() > 0) {
                    Sms sms0 = BtPhoneManager.getInstance().getSmses().get(0);
                    if (0L != sms0.time) {
                        Sms mSms = smsIncomingAlertDialog.mSms.clone();
                        mSms.time = sms0.time;
                        if (mSms.equals(sms0)) {
                            BtPhoneManager.getInstance().setSmsRead(mSms);
                        }
                    }
                }
                startBluetoothApp(smsIncomingAlertDialog.mContext, BluetoothAssist.FUNC_SMS,
                        smsIncomingAlertDialog.mSms);
                smsIncomingAlertDialog.mAlertDialog.dismiss();
            }
        });

        // The listener is registered on every pop, so the slot becomes null once the window closes
        // by button or cancel, and the next pop creates a new window.
        smsIncomingAlertDialog.mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (DBG)
                    Log.i(TAG, "smsIncomingAlertDialog.onDismiss");
                smsIncomingAlertDialog = null;
            }
        });

        smsIncomingAlertDialog.mAlertDialog.setContentView(view);
    }

    private static GlobalAlertDialog deviceFullAlertDialog = null;

    /**
     * Shows a warning that the paired-device list is full, always using the day layout, with the
     * maximum count from BtPhoneManager in blue. Its only button dismisses, and the dismiss
     * listener clears the slot.
     */
    public static void popPairedDeviceFullDialog(Context context) {
        if (DBG)
            Log.i(TAG, "popPairedDeviceFullDialog()");
        if (deviceFullAlertDialog == null) {
            deviceFullAlertDialog = new GlobalAlertDialog(context);
            deviceFullAlertDialog.mContext = context;
            deviceFullAlertDialog.mAlertDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        deviceFullAlertDialog.mAlertDialog.show();

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_warning_device_full_day, null);

        TextView tvDeviceFullInfo = (TextView) view.findViewById(R.id.device_full_number);
        String strDeviceFullInfo = String.format(
                context.getResources().getString(R.string.dialog_device_full_number),
                BtPhoneManager.getInstance().getDeviceMaxNum());
        SpannableStringBuilder style = new SpannableStringBuilder(strDeviceFullInfo);
        // The span starts at the first place the number's text appears in the formatted string and
        // covers one character. For example, with a maximum of 5 and text containing "5 devices",
        // only that "5" is colored.
        int index = strDeviceFullInfo.indexOf(String.valueOf(BtPhoneManager.getInstance()
                .getDeviceMaxNum()));
        style.setSpan(new ForegroundColorSpan(Color.BLUE), index, index + 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvDeviceFullInfo.setText(style);

        MultiImageButton noted = (MultiImageButton) view.findViewById(R.id.device_full_noted);
        noted.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deviceFullAlertDialog.mAlertDialog.dismiss();
            }
        });

        deviceFullAlertDialog.mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (DBG)
                    Log.i(TAG, "deviceFullAlertDialog.onDismiss");
                deviceFullAlertDialog = null;
            }
        });

        deviceFullAlertDialog.mAlertDialog.setContentView(view);
    }

    private static GlobalAlertDialog confirmPairingAlertDialog = null;

    /**
     * Asks the user to confirm pairing with a named device and shows its PIN. The request is saved
     * through setPairing on each call, so a re-pop, including one from setNewTheme, answers the
     * latest request. Confirm sends acceptPair with the PIN as a decimal string; cancel sends
     * rejectPair and broadcasts a refresh-list intent. Both then dismiss, and the listener clears
     * the slot.
     */
    public static void popConfirmPairingAlertDialog(Context context, String name, String address,
            int pinCode, boolean bSSP) {
        if (DBG)
            Log.i(TAG, "popConfirmPairingAlertDialog()");
        if (confirmPairingAlertDialog == null) {
            confirmPairingAlertDialog = new GlobalAlertDialog(context);
            confirmPairingAlertDialog.mContext = context;
            confirmPairingAlertDialog.mAlertDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            WindowManager.LayoutParams alayout = confirmPairingAlertDialog.mAlertDialog.getWindow()
                    .getAttributes();
            alayout.y = -30;
            alayout.width = 454;
            confirmPairingAlertDialog.mAlertDialog.getWindow().setAttributes(alayout);
        }
        confirmPairingAlertDialog.setPairing(name, address, pinCode, bSSP);
        confirmPairingAlertDialog.mAlertDialog.show();
        View view = null;
        if (Utils.isDayTheme(context))
            view = LayoutInflater.from(context).inflate(R.layout.dialog_common_confirm_day, null);
        else
            view = LayoutInflater.from(context).inflate(R.layout.dialog_common_confirm_night, null);

        TextView promptInfo = (TextView) view.findViewById(R.id.prompt_info);
        // The format string receives the device name and the PIN as an int, in that order.
        promptInfo.setText(String.format(
                context.getResources().getString(R.string.dialog_confirm_pairing), name, pinCode));

        MultiImageButton confirm = (MultiImageButton) view.findViewById(R.id.prompt_confirm);
        confirm.setText(context.getResources().getString(R.string.dialog_button_confirm));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtPhoneManager.getInstance().acceptPair(confirmPairingAlertDialog.deviceAddress,
                        Integer.toString(confirmPairingAlertDialog.pinCode),
                        confirmPairingAlertDialog.bSSP);
                confirmPairingAlertDialog.mAlertDialog.dismiss();
            }
        });

        MultiImageButton cancel = (MultiImageButton) view.findViewById(R.id.prompt_cancel);
        cancel.setText(context.getResources().getString(R.string.dialog_button_cancel));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BtPhoneManager.getInstance().rejectPair(confirmPairingAlertDialog.deviceAddress,
                        confirmPairingAlertDialog.bSSP);

                Intent newIntent = new Intent("com.selronia.bt.refreshlist");
                // Sent through the application context so the broadcast does not depend on the
                // context the dialog was created with.
                confirmPairingAlertDialog.mContext.getApplicationContext().sendBroadcast(newIntent);

                confirmPairingAlertDialog.mAlertDialog.dismiss();
            }
        });

        confirmPairingAlertDialog.mAlertDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (DBG)
                            Log.i(TAG, "confirmPairingAlertDialog.onDismiss");
                        confirmPairingAlertDialog = null;
                    }
                });

        confirmPairingAlertDialog.mAlertDialog.setContentView(view);
    }

    /**
     * Only dismisses the window; the slot is nulled by the dismiss listener set in
     * popConfirmPairingAlertDialog.
     */
    public static void dismissConfirmPairingAlertDialog() {
        if (confirmPairingAlertDialog != null) {
            confirmPairingAlertDialog.mAlertDialog.dismiss();
        }
    }

}
