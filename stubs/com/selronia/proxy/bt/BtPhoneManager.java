/*
 * Stand-in for the maker's Bluetooth module service (com.selronia.proxy.bt.BtPhoneManager) and for
 * the phones at its other end: devices that can't be had here. It keeps the module's state for
 * real (power, paired list, inquiry, the HFP link, what was synchronised, the calls) and fires
 * the app's listeners as that state changes, on the calling thread.
 *
 * The phones' side is set through the methods and the Phone class marked "phone's side", for
 * tests and tries; nothing in the app calls them.
 */
package com.selronia.proxy.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BtPhoneManager {
    private static final String TAG = "BtPhoneManager";
    private static final int DEVICE_MAX_NUM = 5;
    private static BtPhoneManager sInstance;

    public interface OnHfpConnectedListener {
        void onHfpConnectionChanged(int status);
    }

    public interface OnCallStateListener {
        void onCallStateChanged(ArrayList<Contact> preActivedCalls, ArrayList<Contact> currentActivedCalls);
    }

    public interface OnContactChangedListener {
        void onContactChanged();
    }

    public interface OnCallLogChangedListener {
        void onCallLogChanged();
    }

    public interface OnSmsChangedListener {
        void onSmsChanged();

        void onReceivedNewSms(Sms sms);
    }

    public interface OnPowerChangedListener {
        void onPowerChanged(int state);
    }

    public interface OnPairingResultListener {
        void onPairingResult(String address, int status);
    }

    public interface OnDeviceUpdateListener {
        void onDeviceUpdate();
    }

    public interface OnCheckPairingDeviceListener {
        void onCheckPairing(String address);
    }

    public interface OnDeviceFoundListener {
        void onDeviceFound(BtDevice btDevice);
    }

    /**
     * Phone's side: a phone that can be found, paired and connected, with what it holds and how it
     * answers a request to synchronise.
     */
    public static class Phone {
        public final BtDevice device;
        public final ArrayList<Contact> contacts = new ArrayList<Contact>();
        public final ArrayList<CallLog> callLogs = new ArrayList<CallLog>();
        public final ArrayList<Sms> smses = new ArrayList<Sms>();
        /** Messages the car sent from this phone. */
        public final ArrayList<Sms> sent = new ArrayList<Sms>();
        /** Its answer to a request to synchronise: null while it has not answered. */
        public Boolean allowSync = Boolean.TRUE;
        /** While true, a permitted download stays in progress until finishSync(). */
        public boolean slowSync = false;
        public boolean syncFails = false;
        public int signal = 100;
        public int battery = 100;
        public String operator = "";

        public Phone(String name, String address) {
            device = new BtDevice(name, address, 0x5a020c);
        }
    }

    private final ArrayList<Phone> mInRange = new ArrayList<Phone>();
    private final ArrayList<BtDevice> mPaired = new ArrayList<BtDevice>();
    private final ArrayList<Contact> mCalls = new ArrayList<Contact>();

    private boolean mPowerOn = true;
    private boolean mPowerSetting = true;
    private boolean mDiscoverable = false;
    private boolean mAutoConnection = false;
    private boolean mSyncContacts = true;
    private boolean mSyncSms = true;
    private boolean mAudioInHost = true;
    private String mFriendlyName = "SELRONIA";
    private OnDeviceFoundListener mInquiry;

    private int mHfpStatus = BluetoothProfile.STATE_DISCONNECTED;
    private Phone mLinked;
    private String mLastAddress;
    private String mLastDialed;

    private ArrayList<Contact> mContacts = new ArrayList<Contact>();
    private ArrayList<CallLog> mCallLogs = new ArrayList<CallLog>();
    private ArrayList<Sms> mSmses = new ArrayList<Sms>();
    /** Answer complete, permitted, download complete, download succeeded. */
    private final boolean[] mContactsSync = new boolean[4];
    private final boolean[] mSmsSync = new boolean[4];

    private int mDeviceSpkVol = 10;
    private int mDeviceMicVol = 10;
    private int mMicVol = 10;
    private int mSpeakerVol = 10;
    private float mA2dpStreamVol = 1f;

    private final List<OnHfpConnectedListener> mHfpListeners = new CopyOnWriteArrayList<OnHfpConnectedListener>();
    private final List<OnCallStateListener> mCallListeners = new CopyOnWriteArrayList<OnCallStateListener>();
    private final List<OnContactChangedListener> mContactListeners = new CopyOnWriteArrayList<OnContactChangedListener>();
    private final List<OnCallLogChangedListener> mCallLogListeners = new CopyOnWriteArrayList<OnCallLogChangedListener>();
    private final List<OnSmsChangedListener> mSmsListeners = new CopyOnWriteArrayList<OnSmsChangedListener>();
    private final List<OnPowerChangedListener> mPowerListeners = new CopyOnWriteArrayList<OnPowerChangedListener>();
    private final List<OnPairingResultListener> mPairingListeners = new CopyOnWriteArrayList<OnPairingResultListener>();
    private final List<OnDeviceUpdateListener> mDeviceListeners = new CopyOnWriteArrayList<OnDeviceUpdateListener>();
    private final List<OnCheckPairingDeviceListener> mCheckListeners = new CopyOnWriteArrayList<OnCheckPairingDeviceListener>();

    public static synchronized BtPhoneManager getInstance() {
        if (sInstance == null) {
            sInstance = new BtPhoneManager();
        }
        return sInstance;
    }

    /** Phone's side, for tests: forgets every phone, device and setting. */
    public static synchronized void reset() {
        sInstance = null;
    }

    public String getSDKVersion() {
        return "stand-in";
    }

    // ---- listeners

    private static <T> void add(List<T> list, T listener) {
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    public void registerOnHfpConnectedListener(OnHfpConnectedListener l) { add(mHfpListeners, l); }
    public void unregisterOnHfpConnectedListener(OnHfpConnectedListener l) { mHfpListeners.remove(l); }
    public void registerOnCallStateListener(OnCallStateListener l) { add(mCallListeners, l); }
    public void unregisterOnCallStateListener(OnCallStateListener l) { mCallListeners.remove(l); }
    public void registerOnContactChangedListener(OnContactChangedListener l) { add(mContactListeners, l); }
    public void unregisterOnContactChangedListener(OnContactChangedListener l) { mContactListeners.remove(l); }
    public void registerOnCallLogChangedListener(OnCallLogChangedListener l) { add(mCallLogListeners, l); }
    public void unregisterOnCallLogChangedListener(OnCallLogChangedListener l) { mCallLogListeners.remove(l); }
    public void registerOnSmsChangedListener(OnSmsChangedListener l) { add(mSmsListeners, l); }
    public void unregisterOnSmsChangedListener(OnSmsChangedListener l) { mSmsListeners.remove(l); }
    public void registerOnPowerChangedListener(OnPowerChangedListener l) { add(mPowerListeners, l); }
    public void unregisterOnPowerChangedListener(OnPowerChangedListener l) { mPowerListeners.remove(l); }
    public void registerOnPairingResultListener(OnPairingResultListener l) { add(mPairingListeners, l); }
    public void unregisterOnPairingResultListener(OnPairingResultListener l) { mPairingListeners.remove(l); }
    public void registerOnDeviceDeleteListener(OnDeviceUpdateListener l) { add(mDeviceListeners, l); }
    public void unregisterOnDeviceDeleteListener(OnDeviceUpdateListener l) { mDeviceListeners.remove(l); }
    public void registerOnCheckPairingDeviceListener(OnCheckPairingDeviceListener l) { add(mCheckListeners, l); }
    public void unRegisterOnCheckPairingDeviceListener(OnCheckPairingDeviceListener l) { mCheckListeners.remove(l); }

    private void fireContacts() {
        for (OnContactChangedListener l : mContactListeners) l.onContactChanged();
        for (OnCallLogChangedListener l : mCallLogListeners) l.onCallLogChanged();
    }

    private void fireSms() {
        for (OnSmsChangedListener l : mSmsListeners) l.onSmsChanged();
    }

    private void fireDevices() {
        for (OnDeviceUpdateListener l : mDeviceListeners) l.onDeviceUpdate();
    }

    private void setHfpStatus(int status) {
        Log.i(TAG, "HFP status " + mHfpStatus + " => " + status);
        mHfpStatus = status;
        for (OnHfpConnectedListener l : mHfpListeners) l.onHfpConnectionChanged(status);
    }

    // ---- power

    public void setBtPower(boolean on) {
        Log.i(TAG, "setBtPower(" + on + ")");
        mPowerSetting = on;
        if (on == mPowerOn) {
            return;
        }
        if (!on) {
            disconnect();
            mInquiry = null;
            mDiscoverable = false;
        }
        mPowerOn = on;
        int state = on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        for (OnPowerChangedListener l : mPowerListeners) l.onPowerChanged(state);
    }

    public boolean getBtPowerSetting() { return mPowerSetting; }
    public boolean isBtPowerOn() { return mPowerOn; }
    public boolean isBtPowerOff() { return !mPowerOn; }
    /** Power switches at once, so it is never half way. */
    public boolean isBtPowerOning() { return false; }
    public boolean isBtPowerOffing() { return false; }

    // ---- this unit

    public String getFriendlyName() { return mFriendlyName; }
    public void setFriendlyName(String name) { mFriendlyName = name; }
    public boolean isDiscoverable() { return mDiscoverable; }
    public void setDiscoverable(boolean on) { mDiscoverable = on && mPowerOn; }
    public void setAutoConnection(boolean on) { mAutoConnection = on; }

    public void stopReconnectMessage() {
        Log.i(TAG, "stopReconnectMessage()");
    }

    public void stopReconnectMessageNear() {
        Log.i(TAG, "stopReconnectMessageNear()");
    }

    // ---- devices and pairing

    /** Phone's side: the phone comes in range; a running inquiry finds it. */
    public void phoneInRange(Phone phone) {
        mInRange.add(phone);
        if (mInquiry != null) {
            mInquiry.onDeviceFound(phone.device);
        }
    }

    private Phone inRange(String address) {
        for (Phone phone : mInRange) {
            if (phone.device.address.equals(address)) {
                return phone;
            }
        }
        return null;
    }

    private BtDevice paired(String address) {
        for (BtDevice device : mPaired) {
            if (device.address.equals(address)) {
                return device;
            }
        }
        return null;
    }

    public int getDeviceMaxNum() { return DEVICE_MAX_NUM; }

    public ArrayList<BtDevice> getPairedDeviceList() {
        return new ArrayList<BtDevice>(mPaired);
    }

    public void startInquiryDevice(OnDeviceFoundListener listener) {
        if (!mPowerOn) {
            return;
        }
        mInquiry = listener;
        for (Phone phone : new ArrayList<Phone>(mInRange)) {
            listener.onDeviceFound(phone.device);
        }
    }

    public void stopInquiryDevice(OnDeviceFoundListener listener) {
        if (mInquiry == listener) {
            mInquiry = null;
        }
    }

    /** Status 1 paired, 0 failed, 4 refused because the paired list is full. */
    private void pairingResult(String address, int status) {
        for (OnPairingResultListener l : mPairingListeners) l.onPairingResult(address, status);
    }

    private boolean pair(String address) {
        if (paired(address) != null) {
            return true;
        }
        if (mPaired.size() >= DEVICE_MAX_NUM) {
            pairingResult(address, 4);
            return false;
        }
        Phone phone = inRange(address);
        mPaired.add(phone == null ? new BtDevice("", address, 0) : phone.device);
        pairingResult(address, 1);
        for (OnCheckPairingDeviceListener l : mCheckListeners) l.onCheckPairing(address);
        fireDevices();
        return true;
    }

    public void acceptPair(String address, String pinCode, boolean ssp) {
        Log.i(TAG, "acceptPair(" + address + ", " + pinCode + ", " + ssp + ")");
        pair(address);
    }

    public void rejectPair(String address, boolean ssp) {
        Log.i(TAG, "rejectPair(" + address + ", " + ssp + ")");
        pairingResult(address, 0);
    }

    public void deletePairedDevice(String address) {
        if (mLinked != null && mLinked.device.address.equals(address)) {
            disconnect();
        }
        if (mPaired.remove(paired(address))) {
            fireDevices();
        }
    }

    // ---- the HFP link

    /** Connecting pairs an unpaired phone first. A phone out of range can't connect. */
    public boolean reqPairedDeviceConnection(String address, boolean connect) {
        Log.i(TAG, "reqPairedDeviceConnection(" + address + ", " + connect + ")");
        if (!connect) {
            if (mLinked == null || !mLinked.device.address.equals(address)) {
                return false;
            }
            disconnect();
            return true;
        }
        Phone phone = inRange(address);
        if (!mPowerOn || mLinked != null || phone == null || !pair(address)) {
            return false;
        }
        mLinked = phone;
        mLastAddress = address;
        setHfpStatus(BluetoothProfile.STATE_CONNECTING);
        setHfpStatus(BluetoothProfile.STATE_CONNECTED);
        sync();
        return true;
    }

    /** The phone at that place of the paired list asks to connect. */
    public void acceptConnectRequest(int profile, int index) {
        Log.i(TAG, "acceptConnectRequest(" + profile + ", " + index + ")");
        if (index >= 0 && index < mPaired.size()) {
            reqPairedDeviceConnection(mPaired.get(index).address, true);
        }
    }

    private void disconnect() {
        if (mLinked == null) {
            return;
        }
        setHfpStatus(BluetoothProfile.STATE_DISCONNECTING);
        ArrayList<Contact> pre = callsCopy();
        mCalls.clear();
        mLinked = null;
        sync();
        if (!pre.isEmpty()) {
            fireCalls(pre);
        }
        setHfpStatus(BluetoothProfile.STATE_DISCONNECTED);
    }

    public int getHfpConnectStatus() { return mHfpStatus; }
    public boolean isHfpConnected() { return mHfpStatus == BluetoothProfile.STATE_CONNECTED; }

    public BtDevice getConnectedDevice() {
        return isHfpConnected() ? mLinked.device : null;
    }

    /** Null while no link is connecting, connected or disconnecting. */
    public String getConnectingConnectedDisconnectingDeviceAddress() {
        return mLinked == null ? null : mLinked.device.address;
    }

    public String getLastConnectAddress() { return mLastAddress; }
    public int getA2dpConnectStatus() { return mLinked == null ? 0 : 2; }
    public int getSignalQuality() { return mLinked == null ? 0 : mLinked.signal; }
    public int getBatteryCharge() { return mLinked == null ? 0 : mLinked.battery; }
    public String getOperatorInfo() { return mLinked == null ? "" : mLinked.operator; }

    // ---- synchronising

    /** Asks the linked phone for what the settings want, and drops what they no longer want. */
    private void sync() {
        syncInto(mContactsSync, mSyncContacts);
        mContacts = mContactsSync[3] ? new ArrayList<Contact>(mLinked.contacts) : new ArrayList<Contact>();
        mCallLogs = mContactsSync[3] ? new ArrayList<CallLog>(mLinked.callLogs) : new ArrayList<CallLog>();
        syncInto(mSmsSync, mSyncSms);
        mSmses = mSmsSync[3] ? new ArrayList<Sms>(mLinked.smses) : new ArrayList<Sms>();
        fireContacts();
        fireSms();
    }

    private void syncInto(boolean[] flags, boolean wanted) {
        boolean asked = wanted && mLinked != null;
        flags[0] = asked && mLinked.allowSync != null;
        flags[1] = flags[0] && mLinked.allowSync;
        flags[2] = flags[1] && !mLinked.slowSync;
        flags[3] = flags[2] && !mLinked.syncFails;
    }

    /** Phone's side: the linked phone answers again and ends a slow download. */
    public void finishSync() {
        if (mLinked != null) {
            mLinked.slowSync = false;
            sync();
        }
    }

    public boolean getSyncContacts() { return mSyncContacts; }

    public void setSyncContacts(boolean on) {
        mSyncContacts = on;
        if (mLinked != null) {
            sync();
        }
    }

    public boolean getSyncSms() { return mSyncSms; }

    public void setSyncSms(boolean on) {
        mSyncSms = on;
        if (mLinked != null) {
            sync();
        }
    }

    public boolean isPhonebookOrSmsDownloading() {
        return (mContactsSync[1] && !mContactsSync[2]) || (mSmsSync[1] && !mSmsSync[2]);
    }

    public boolean isContactsSyncAllowComplete() { return mContactsSync[0]; }
    public boolean isContactsSyncAllow() { return mContactsSync[1]; }
    public boolean isContactsSyncComplete() { return mContactsSync[2]; }
    public boolean isContactsSyncSuccess() { return mContactsSync[3]; }
    public boolean isCallLogsSyncAllowComplete() { return mContactsSync[0]; }
    public boolean isCallLogsSyncAllow() { return mContactsSync[1]; }
    public boolean isCallLogsSyncComplete() { return mContactsSync[2]; }
    public boolean isCallLogsSyncSuccess() { return mContactsSync[3]; }
    public boolean isSmsesSyncAllowComplete() { return mSmsSync[0]; }
    public boolean isSmsesSyncAllow() { return mSmsSync[1]; }
    public boolean isSmsesSyncComplete() { return mSmsSync[2]; }
    public boolean isSmsesSyncSuccess() { return mSmsSync[3]; }

    public ArrayList<Contact> getContacts() { return new ArrayList<Contact>(mContacts); }
    public ArrayList<CallLog> getCallLogs() { return new ArrayList<CallLog>(mCallLogs); }
    public ArrayList<Sms> getSmses() { return new ArrayList<Sms>(mSmses); }

    /** The name of the synchronised contact with that number, or "". */
    public String getCurrCallName(String tel) {
        for (Contact contact : mContacts) {
            if (contact.tel.contains(tel)) {
                return contact.name;
            }
        }
        return "";
    }

    public void setSmsRead(Sms sms) {
        for (Sms s : mSmses) {
            if (s.equals(sms)) {
                s.read = true;
            }
        }
        fireSms();
    }

    public boolean sendSMS(String tel, String txt) {
        if (!isHfpConnected() || TextUtils.isEmpty(tel)) {
            return false;
        }
        mLinked.sent.add(new Sms(null, tel, txt, System.currentTimeMillis()));
        return true;
    }

    // ---- calls

    private static Contact copy(Contact c) {
        Contact copy = new Contact(c.name, null, c.status, null);
        copy.tel = new ArrayList<String>(c.tel);
        copy.telType = new ArrayList<String>(c.telType);
        copy.lastTimeContacted = c.lastTimeContacted;
        return copy;
    }

    private ArrayList<Contact> callsCopy() {
        ArrayList<Contact> list = new ArrayList<Contact>();
        for (Contact c : mCalls) list.add(copy(c));
        return list;
    }

    private void fireCalls(ArrayList<Contact> pre) {
        for (OnCallStateListener l : mCallListeners) l.onCallStateChanged(pre, callsCopy());
    }

    private ArrayList<Contact> callsIn(int status) {
        ArrayList<Contact> list = new ArrayList<Contact>();
        for (Contact c : mCalls) {
            if (c.status == status) list.add(copy(c));
        }
        return list;
    }

    /** A call keeps, in lastTimeContacted, the time it first became active. */
    private static void started(Contact c) {
        if (c.status == 0 && c.lastTimeContacted == 0) {
            c.lastTimeContacted = System.currentTimeMillis();
        }
    }

    /** Moves every call of one status to another (-1 ends them), and reports the change. */
    private boolean move(int from, int to) {
        ArrayList<Contact> pre = callsCopy();
        boolean moved = false;
        for (Contact c : new ArrayList<Contact>(mCalls)) {
            if (c.status == from) {
                moved = true;
                if (to < 0) {
                    mCalls.remove(c);
                } else {
                    c.status = to;
                    started(c);
                }
            }
        }
        if (moved) {
            fireCalls(pre);
        }
        return moved;
    }

    public int getCallCount() { return mCalls.size(); }
    public ArrayList<Contact> getOnGoingContacts() { return callsCopy(); }
    public ArrayList<Contact> getInComingContacts() { return callsIn(4); }
    public ArrayList<Contact> getWaitingContacts() { return callsIn(5); }
    public ArrayList<Contact> getActivedContacts() { return callsIn(0); }

    public boolean dialByTel(String tel) {
        Log.i(TAG, "dialByTel(" + tel + ")");
        if (!isHfpConnected() || TextUtils.isEmpty(tel)) {
            return false;
        }
        ArrayList<Contact> pre = callsCopy();
        mCalls.add(new Contact(getCurrCallName(tel), tel, 2, "2"));
        mLastDialed = tel;
        fireCalls(pre);
        return true;
    }

    public boolean reDial() {
        return mLastDialed != null && dialByTel(mLastDialed);
    }

    /** Phone's side: a call comes in, waiting while another call is on. */
    public void phoneIncomingCall(String name, String tel) {
        ArrayList<Contact> pre = callsCopy();
        mCalls.add(new Contact(name, tel, mCalls.isEmpty() ? 4 : 5, "2"));
        fireCalls(pre);
    }

    /** Phone's side: the other end answers the dialled call. */
    public void phoneAnswered() {
        move(2, 0);
    }

    /** Ends the active or outgoing call, else the held one, else the incoming one. */
    public void hangUpCurrentCall() {
        Log.i(TAG, "hangUpCurrentCall()");
        if (!move(0, -1) && !move(2, -1) && !move(3, -1) && !move(1, -1)) {
            move(4, -1);
        }
    }

    public void hangUpIncomingCall() { move(4, -1); }
    public void hangUpWaitingCall() { move(5, -1); }
    public void pickUpCall() { move(4, 0); }

    /** Holds the active call and takes the waiting one. */
    public void pickUpWaitingCall() {
        ArrayList<Contact> pre = callsCopy();
        for (Contact c : mCalls) {
            if (c.status == 0 || c.status == 5) {
                c.status = c.status == 0 ? 1 : 0;
                started(c);
            }
        }
        fireCalls(pre);
    }

    /** The held call and the active one change places. */
    public void switchHeldCall() {
        ArrayList<Contact> pre = callsCopy();
        for (Contact c : mCalls) {
            if (c.status == 0 || c.status == 1) {
                c.status = 1 - c.status;
            }
        }
        fireCalls(pre);
    }

    public boolean sendDtmf(String tone) {
        Log.i(TAG, "sendDtmf(" + tone + ")");
        return !callsIn(0).isEmpty();
    }

    // ---- audio

    public boolean isAudioInHost() { return mAudioInHost; }

    public boolean setAudioInHost(boolean inHost) {
        if (!isHfpConnected()) {
            return false;
        }
        mAudioInHost = inHost;
        return true;
    }

    public void setDeviceVol(boolean speaker, int vol) {
        if (speaker) mDeviceSpkVol = vol; else mDeviceMicVol = vol;
    }

    public int getDeviceVol(boolean speaker) { return speaker ? mDeviceSpkVol : mDeviceMicVol; }
    public void setMicVol(int vol) { mMicVol = vol; }
    public int getMicVol() { return mMicVol; }
    public void setSpeakerVol(int vol) { mSpeakerVol = vol; }
    public int getSpeakerVol() { return mSpeakerVol; }

    public void setA2dpStreamVol(float vol) {
        Log.i(TAG, "setA2dpStreamVol(" + vol + ")");
        mA2dpStreamVol = vol;
    }
}
