/*
 * Shows the phone's call logs, or its contacts, in a TurnListView backed by a DialContactsAdapter,
 * with all data and Bluetooth state taken from the BtPhoneManager singleton. onCreateView builds
 * the list and fills it, onResume registers the call-log listener and fetches again, and onPause
 * unregisters it. Every path that changes data goes through a setter that first updates the
 * adapter and then runs updateUI. updateUI walks the manager's power, connection, setting and sync
 * checks and either shows the list or hides it. Tapping a contact row passes that row's number to
 * the OnSelectContactTelListener.
 */
package com.selronia.bluetoothphone;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selronia.bluetoothphone.adapter.DialContactsAdapter;
import com.selronia.bluetoothphone.custom.ContactItem;
import com.selronia.bluetoothphone.custom.TurnListView;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.CallLog;
import com.selronia.proxy.bt.Contact;

import java.util.ArrayList;

public class FragmentRecords extends Fragment {
    /**
     * Gates every Log call in this class; both info and debug logging depend on it.
     */
    private static final boolean DBG = true;
    private static final String TAG = "DialRecords";

    private Context mContext;

    /**
     * Set in onCreateView, so it and listRecordsAdapter are null before the view exists; the
     * public setters and updateUI need them.
     */
    private TurnListView listRecords;
    private DialContactsAdapter listRecordsAdapter;

    private OnSelectContactTelListener mOnSelectContactTelListener;
    /**
     * Scrolls one item back. The negative count moves up the list and turnDownClickListener uses
     * +1 to move down.
     */
    private View.OnClickListener turnUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DBG) Log.i(TAG, "turnUpClickListener");
            listRecords.scrollByItems(-1);
        }
    };
    private View.OnClickListener turnDownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DBG) Log.i(TAG, "turnDownClickListener");
            listRecords.scrollByItems(1);
        }
    };
    /**
     * Only rows that are ContactItem views carry a number. Other rows are ignored, and so is a tap
     * when no listener is set.
     */
    private AdapterView.OnItemClickListener listRecordsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (DBG) Log.i(TAG, "touch position " + position);
            if(view instanceof ContactItem){
                ContactItem contactItem = (ContactItem) view;
                if(mOnSelectContactTelListener != null) mOnSelectContactTelListener.onSelectTel(contactItem.getTel());
            }
        }
    };
    private BtPhoneManager mBtPhoneManager;
    /**
     * Only logs the calls and does not touch the list; it reads oldCall.size(), so oldCall must
     * not be null.
     */
    private BtPhoneManager.OnCallStateListener mOnCallStateListener = new BtPhoneManager.OnCallStateListener() {
        @Override
        public void onCallStateChanged(ArrayList<Contact> oldCall, ArrayList<Contact> newCall) {
            if (DBG) Log.i(TAG, "onCallStateChanged(" + oldCall.size() + ", " + newCall.size() + ")");
            for(Contact contact : newCall){
                if (DBG) Log.d(TAG, "newCall: " + contact);
            }
        }
    };
    /**
     * Fetches the full contact list again and passes it through setContacts, so updateUI also
     * runs.
     */
    private BtPhoneManager.OnContactChangedListener mOnContactChangedListener = new BtPhoneManager.OnContactChangedListener() {
        @Override
        public void onContactChanged() {
            if (DBG) Log.i(TAG, "onContactChanged()");
            setContacts(mBtPhoneManager.getContacts());
        }
    };
    private BtPhoneManager.OnCallLogChangedListener mOnCallLogChangedListener = new BtPhoneManager.OnCallLogChangedListener() {
        @Override
        public void onCallLogChanged() {
            if (DBG) Log.i(TAG, "onCallLogChanged()");
            setCallLogs(mBtPhoneManager.getCallLogs());
        }
    };
    /**
     * Any state other than STATE_CONNECTED passes null for both lists. For example,
     * STATE_DISCONNECTED calls setContactsAndCallLogs(null, null) and does not fetch anything from
     * the manager.
     */
    private BtPhoneManager.OnHfpConnectedListener mOnHfpConnectedListener  = new BtPhoneManager.OnHfpConnectedListener() {
        @Override
        public void onHfpConnectionChanged(int connectionState) {
            if (DBG) Log.i(TAG, "onHfpConnectionChanged(" + connectionState + ")");
            setContactsAndCallLogs(
                    BluetoothProfile.STATE_CONNECTED == connectionState ? mBtPhoneManager.getContacts() : null,
                    BluetoothProfile.STATE_CONNECTED == connectionState ? mBtPhoneManager.getCallLogs() : null);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is taken here rather than in onAttach, and it is used only to build the
        // adapter.
        mContext = getActivity();
        // The manager must be set here because onResume and onPause, which run later in the
        // lifecycle, call it without a null check.
        mBtPhoneManager = BtPhoneManager.getInstance();

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.fragment_records, container, false);
        listRecords = (TurnListView) fragmentView.findViewById(R.id.list_dial_records);
        listRecordsAdapter = new DialContactsAdapter(mContext);
        listRecords.setAdapter(listRecordsAdapter);
        listRecords.setOnItemClickListener(listRecordsItemClickListener);
        listRecords.setOnTurnUpClickListener(turnUpClickListener);
        listRecords.setOnTurnDownClickListener(turnDownClickListener);
        // This is the initial fill. Later call-log changes come through mOnCallLogChangedListener,
        // which is registered only between onResume and onPause, and onResume fetches again.
        setCallLogs(mBtPhoneManager.getCallLogs());
        updateUI();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops call-log callbacks from updating the list while the fragment is
        // not in the foreground.
        mBtPhoneManager.unregisterOnCallLogChangedListener(mOnCallLogChangedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mBtPhoneManager.registerOnCallLogChangedListener(mOnCallLogChangedListener);
        // Fetches again so that changes made while paused, when no listener was registered, still
        // reach the list.
        setCallLogs(mBtPhoneManager.getCallLogs());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Receives the number of a tapped ContactItem row, taken from getTel().
     */
    public interface OnSelectContactTelListener{
        void onSelectTel(String tel);
    }
    /**
     * Replaces any previous listener; passing null turns off tap forwarding.
     */
    public void setOnSelectContactTelListener(OnSelectContactTelListener onSelectContactTelListener){mOnSelectContactTelListener = onSelectContactTelListener;}

    /**
     * The page has no warning or syncing view of its own: these states hide the list.
     */
    private void showCalllogsWarning(int titleId, int tips0, int tips1) {
        // null never equals listRecords, so showCalllogsView hides the list; the three resource
        // ids are not used.
        showCalllogsView(null);
    }

    private void showSynchronizing(int titleId) {
        // Like showCalllogsWarning, this ignores titleId and only hides the list.
        showCalllogsView(null);
    }

    private void showCalllogsView(View view){
        // Only listRecords itself makes the list VISIBLE; null or any other view sets it to GONE.
        listRecords.setVisibility(view == listRecords ? View.VISIBLE : View.GONE);
    }

    private void updateUI() {
        // Checks run in a fixed order: power, HFP connection, the sync setting, and then the
        // contact or call-log sync states. The first check that fails decides the result, and only
        // a fully successful sync shows the list.
        if (!mBtPhoneManager.getBtPowerSetting()) {
            if (listRecordsAdapter.isSearchContact()) {
                showCalllogsWarning(R.string.contacts_not_available,
                        R.string.please_turn_on_power_to_use_bt, R.string.please_turn_on_power_bt);
            } else {
                showCalllogsWarning(R.string.calllogs_not_available,
                        R.string.please_turn_on_power_to_use_bt, R.string.please_turn_on_power_bt);
            }
        } else if (!mBtPhoneManager.isHfpConnected()) {
            if (listRecordsAdapter.isSearchContact()) {
                showCalllogsWarning(R.string.contacts_not_available,
                        R.string.please_connect_phone, 0);
            } else {
                showCalllogsWarning(R.string.calllogs_not_available,
                        R.string.please_connect_phone, 0);
            }
        } else if (!mBtPhoneManager.getSyncContacts()) {
            if (listRecordsAdapter.isSearchContact()) {
                showCalllogsWarning(R.string.contacts_not_available,
                        R.string.please_turn_on_sync_calllogs0, R.string.please_turn_on_sync_calllogs1);
            } else {
                showCalllogsWarning(R.string.calllogs_not_available,
                        R.string.please_turn_on_sync_calllogs0, R.string.please_turn_on_sync_calllogs1);
            }
        } else if (listRecordsAdapter.isSearchContact()) {
            // When the first check is false the method goes to showSynchronizing; when the second
            // is false it shows a warning. Either way the list is hidden.
            if (mBtPhoneManager.isContactsSyncAllowComplete()) {
                if (mBtPhoneManager.isContactsSyncAllow()) {
                    if (mBtPhoneManager.isContactsSyncComplete()) {
                        if (mBtPhoneManager.isContactsSyncSuccess()) {
                            // Contact mode shows the list once sync succeeds, even when it is
                            // empty; only call-log mode tests the count.
                            if(DBG) Log.i(TAG, "ContactNum == " + listRecordsAdapter.getCount());
                            showCalllogsView(listRecords);
                        } else {
                            showCalllogsWarning(R.string.contacts_not_available,
                                    R.string.sync_common_failed, 0);
                        }
                    } else {
                        showSynchronizing(R.string.contacts_synchronizing);
                    }
                } else {
                    showCalllogsWarning(R.string.contacts_not_available,
                            R.string.please_permit_sync_contacts0, R.string.please_permit_sync_contacts1);
                }
            } else {
                showSynchronizing(R.string.please_permit_sync_contacts0);
            }
        } else {
            // For example, power on, connected, sync enabled and call-log mode, with every
            // call-log check true, leads to the count test below. If isCallLogsSyncComplete is
            // false, the method goes to showSynchronizing and the list is hidden.
            if (mBtPhoneManager.isCallLogsSyncAllowComplete()) {
                if (mBtPhoneManager.isCallLogsSyncAllow()) {
                    if (mBtPhoneManager.isCallLogsSyncComplete()) {
                        if (mBtPhoneManager.isCallLogsSyncSuccess()) {
                            if(DBG) Log.i(TAG, "CallLogNum == " + listRecordsAdapter.getCount());
                            // In call-log mode an empty but successfully synced log shows a "no
                            // call logs" warning instead of an empty list. getCount pads the list
                            // with blank rows, so the logs are counted.
                            if(listRecordsAdapter.getCallLogNum(5) > 0) {
                                showCalllogsView(listRecords);
                            }else{
                                showCalllogsWarning(R.string.calllogs_not_available, R.string.have_no_calllogs, 0);
                            }
                        } else {
                            showCalllogsWarning(R.string.calllogs_not_available,
                                    R.string.sync_common_failed, 0);
                        }
                    } else {
                        showSynchronizing(R.string.calllogs_synchronizing);
                    }
                } else {
                    showCalllogsWarning(R.string.calllogs_not_available,
                            R.string.please_permit_sync_contacts0, R.string.please_permit_sync_contacts1);
                }
            } else {
                showSynchronizing(R.string.please_permit_sync_contacts0);
            }
        }
    }

    /**
     * Every setter hands the data to the adapter before calling updateUI, because updateUI reads
     * the adapter's mode and count. Calling a setter before onCreateView fails because the adapter
     * is still null.
     */
    public void setContacts(ArrayList<Contact> contacts){
        listRecordsAdapter.setContacts(contacts);
        updateUI();
    }
    public void setCallLogs(ArrayList<CallLog> calllogs) {
        listRecordsAdapter.setCallLogs(calllogs);
        updateUI();
    }
    /**
     * Updates both lists in one adapter call, so updateUI runs once instead of twice.
     */
    public void setContactsAndCallLogs(ArrayList<Contact> contacts, ArrayList<CallLog> calllogs){
        listRecordsAdapter.setContactsAndCallLogs(contacts, calllogs);
        updateUI();
    }
}
