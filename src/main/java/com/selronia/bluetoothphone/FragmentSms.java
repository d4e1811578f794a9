/*
 * Shows the phone's SMS messages as one of four panes: a warning, a synchronizing spinner, a title
 * list, or a reader that can also reply. showSmsView keeps exactly one pane visible. mReadingSms
 * and isNewSmsReading decide whether the reader is shown. A title tap, the reader's buttons and
 * setNewSms change that state, and updateUI turns it, together with BtPhoneManager's power,
 * connection and sync state, into the pane to show. Listeners are registered in onResume and
 * removed in onPause, which also stops any message being read aloud.
 */
package com.selronia.bluetoothphone;

import android.app.Fragment;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronia.bluetoothphone.common.BluetoothAssist;
import com.selronia.bluetoothphone.custom.RotateAnimatorView;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.Sms;

public class FragmentSms extends Fragment {
    private static final boolean DBG = true;
    private String TAG = "FragmentSms";

    private BtPhoneManager mBtPhoneManager;

    /**
     * Set only by setNewSms and cleared by clearReading. When it is true and mReadingSms is set,
     * updateUI shows that message with turning disabled, before it checks whether sync succeeded.
     */
    private boolean isNewSmsReading = false;
    /**
     * The message shown in the reader; null means the title list or a status pane is shown
     * instead.
     */
    private Sms mReadingSms;

    private View viewWarning;
    private View viewSynchronizing;
    private RotateAnimatorView waitingSync;
    private ImageView leftWarningIcon;
    private TextView warningTextView;
    private TextView synchronizingTextView;
    private SmsTittleList mSmsTittleList;
    private SmsReadReply mSmsReadReply;
    private SmsTittleList.OnTittleItemClickListener onTittleItemClickListener = new SmsTittleList.OnTittleItemClickListener() {
        @Override
        public void onClick(Sms sms) {
            if (DBG) Log.i(TAG, "onTittleItemClickListener");
            // clearReading resets isNewSmsReading first, so a message opened from the list can be
            // turned with prev and next.
            clearReading();
            mReadingSms = sms;
            // Only unread messages are reported to the manager as read.
            if(!sms.read)mBtPhoneManager.setSmsRead(sms);
            updateUI();
        }
    };
    private SmsReadReply.OnReadReturnClickListener onReadReturnClickListener = new SmsReadReply.OnReadReturnClickListener() {
        @Override
        public void onClick(View v) {
            if (DBG) Log.i(TAG, "readReturnClickListener");
            clearReading();
            updateUI();
        }
    };
    private SmsReadReply.OnReadPrevClickListener onReadPrevClickListener = new SmsReadReply.OnReadPrevClickListener() {
        @Override
        public void onClick(Sms currentSms) {
            if (DBG) Log.i(TAG, "onReadPrevClickListener");
            // Asks the title list for the message before the one on screen and shows it;
            // mReadingSms is left as it is.
            mSmsReadReply.setSms(mSmsTittleList.getPrevSms(currentSms));
        }
    };
    private SmsReadReply.OnReadNextClickListener onReadNextClickListener = new SmsReadReply.OnReadNextClickListener() {
        @Override
        public void onClick(Sms currentSms) {
            if (DBG) Log.i(TAG, "onReadNextClickListener");
            mSmsReadReply.setSms(mSmsTittleList.getNextSms(currentSms));
        }
    };
    private BtPhoneManager.OnSmsChangedListener mOnSmsChangedListener = new BtPhoneManager.OnSmsChangedListener() {
        @Override
        public void onSmsChanged() {
            if (DBG) Log.i(TAG, "onSmsChanged()");
            // Replaces the list with a fresh fetch and then runs updateUI, which also re-checks
            // the empty-list case.
            mSmsTittleList.setSmses(mBtPhoneManager.getSmses());
            updateUI();
        }
        @Override
        public void onReceivedNewSms(Sms sms) {}
    };
    private BtPhoneManager.OnHfpConnectedListener mOnHfpConnectedListener = new BtPhoneManager.OnHfpConnectedListener() {
        @Override
        public void onHfpConnectionChanged(int connectionState) {
            if (DBG) Log.i(TAG, "onHfpConnectionChanged(" + connectionState + ")");
            // Any state other than STATE_CONNECTED gives the list null instead of fetching
            // messages.
            mSmsTittleList.setSmses(BluetoothProfile.STATE_CONNECTED == connectionState ?
                    mBtPhoneManager.getSmses() : null);
            updateUI();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DBG) Log.i(TAG, "onCreateView");
        mBtPhoneManager = BtPhoneManager.getInstance();

        View fragmentView = inflater.inflate(R.layout.fragment_sms, container, false);
        viewWarning = fragmentView.findViewById(R.id.common_warning);
        viewSynchronizing = fragmentView.findViewById(R.id.common_synchronizing);

        waitingSync = (RotateAnimatorView) fragmentView.findViewById(R.id.common_sync_waiting);
        warningTextView = (TextView) fragmentView.findViewById(R.id.common_warning_text);
        synchronizingTextView = (TextView) fragmentView.findViewById(R.id.common_synchronizing_text);

        mSmsTittleList = (SmsTittleList) fragmentView.findViewById(R.id.view_sms_tittle_list);
        mSmsTittleList.setOnTittleItemClickListener(onTittleItemClickListener);
        mSmsReadReply = (SmsReadReply) fragmentView.findViewById(R.id.view_sms_read_reply);
        mSmsReadReply.setOnReadPrevClickListener(onReadPrevClickListener);
        mSmsReadReply.setOnReadNextClickListener(onReadNextClickListener);
        mSmsReadReply.setOnReadReturnClickListener(onReadReturnClickListener);
        return fragmentView;
    }

    @Override
    public void onResume() {
        if (DBG) Log.i(TAG, "onResume");
        if (DBG) Log.d(TAG, "isNewSmsReading = " + isNewSmsReading + ", mReadingSms: " + mReadingSms);
        // Stores SMS as the last function used each time the page comes to the front.
        BluetoothAssist.setLastAppFunction(BluetoothAssist.FUNC_SMS);
        // The listeners are registered before the fetch, so a change that arrives just after
        // getSmses still triggers a refresh.
        mBtPhoneManager.registerOnHfpConnectedListener(mOnHfpConnectedListener);
        mBtPhoneManager.registerOnSmsChangedListener(mOnSmsChangedListener);
        mSmsTittleList.setSmses(mBtPhoneManager.getSmses());
        updateUI();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (DBG) Log.i(TAG, "onPause");
        mBtPhoneManager.unregisterOnHfpConnectedListener(mOnHfpConnectedListener);
        mBtPhoneManager.unregisterOnSmsChangedListener(mOnSmsChangedListener);
        // Reading a message aloud stops when the page leaves the foreground.
        mSmsReadReply.stopTtsPlaySms();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (DBG) Log.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (DBG) Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (DBG) Log.i(TAG, "onDetach");
        super.onDetach();
    }

    public void setNewTheme(int styleId){
        // Any style other than DaytimeTheme gets the night colours. The views from onCreateView
        // must already exist.
        boolean isDay = R.style.DaytimeTheme == styleId;
        if (DBG) Log.i(TAG, "setNewTheme() isDay == " + isDay);
        warningTextView.setTextColor(getResources().getColor(isDay ? R.color.white : R.color.selroniaWhite));
        synchronizingTextView.setTextColor(getResources().getColor(isDay ? R.color.white : R.color.selroniaWhite));
        mSmsTittleList.setNewTheme(styleId);
        mSmsReadReply.setNewTheme(styleId);
    }

    /**
     * Does not call updateUI, so the message appears at the next updateUI, for example in
     * onResume.
     */
    public void setNewSms(Sms newSms) {
        if (DBG) Log.d(TAG, "new Sms: " + newSms);
        this.mReadingSms = newSms;
        isNewSmsReading = true;
    }

    private void showSmsWarning(int warningId) {
        warningTextView.setText(warningId);
        showSmsView(viewWarning);
    }

    private void showSmsView(View view) {
        viewWarning.setVisibility(view == viewWarning ? View.VISIBLE : View.GONE);
        viewSynchronizing.setVisibility(view == viewSynchronizing ? View.VISIBLE : View.GONE);
        mSmsTittleList.setVisibility(view == mSmsTittleList ? View.VISIBLE : View.GONE);
        mSmsReadReply.setVisibility(view == mSmsReadReply ? View.VISIBLE : View.GONE);
        // The spinner rotates only while the synchronizing pane is shown and stops for the other
        // three panes.
        waitingSync.setRotated(view == viewSynchronizing);
    }

    private void clearReading(){
        isNewSmsReading = false;
        mReadingSms = null;
    }

    private void updateUI() {
        // The five status failures below all clear the reading state, so when the phone is ready
        // again the list appears rather than an old message.
        if (!mBtPhoneManager.getBtPowerSetting()) {
            showSmsWarning(R.string.please_turn_on_power_sync);
            clearReading();
        } else if (!mBtPhoneManager.isHfpConnected()) {
            showSmsWarning(R.string.please_connect_phone);
            clearReading();
        } else if (!mBtPhoneManager.getSyncSms()) {
            showSmsWarning(R.string.please_turn_on_sync_sms);
            clearReading();
        } else if (!mBtPhoneManager.isSmsesSyncAllowComplete()) {
            synchronizingTextView.setText(R.string.please_permit_sync_sms);
            showSmsView(viewSynchronizing);
            clearReading();
        } else if (!mBtPhoneManager.isSmsesSyncAllow()) {
            showSmsWarning(R.string.please_permit_sync_sms);
            clearReading();
        } else if(isNewSmsReading && mReadingSms != null){
            mSmsReadReply.setSms(mReadingSms);
            mSmsReadReply.setTurnable(false);
            showSmsView(mSmsReadReply);
        } else if (mBtPhoneManager.isSmsesSyncSuccess()){
            // A message opened from the list stays open across refreshes while sync keeps
            // succeeding.
            if(mReadingSms != null){
                mSmsReadReply.setSms(mReadingSms);
                mSmsReadReply.setTurnable(true);
                showSmsView(mSmsReadReply);
            }else{
                if(mSmsTittleList.getCount() == 0){
                    showSmsWarning(R.string.have_no_smses);
                } else {
                    showSmsView(mSmsTittleList);
                }
            }
        } else if (mBtPhoneManager.isSmsesSyncComplete()) {
            showSmsWarning(R.string.sync_common_failed);
        } else {
            synchronizingTextView.setText(R.string.sms_synchronizing);
            showSmsView(viewSynchronizing);
            clearReading();
        }
    }
}
