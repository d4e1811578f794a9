/*
 * Runs the Bluetooth settings screen: a power switch, a contacts-sync switch, a rename button, and
 * two tabs that move between a paired-device list, a search-and-pair panel and a power-off panel,
 * with showDevicePairView keeping exactly one panel visible. onCreateView wires the widgets and
 * picks the first panel and the remembered address from the BtPhoneManager singleton. onResume
 * registers five manager callbacks and onPause removes the same five, also stopping a search and
 * closing the dialogs and the keyboard. User actions call into the manager, and its power,
 * pairing, device and HFP callbacks come back to refresh the panels. The static currentAddress is
 * the address passed with every list refresh and used for reconnecting.
 */
package com.selronia.bluetoothphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selronia.bluetoothphone.common.BluetoothAssist;
import com.selronia.bluetoothphone.custom.MultiImageButton;
import com.selronia.proxy.bt.BtDevice;
import com.selronia.proxy.bt.BtPhoneManager;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentSettings extends Fragment {
    private String TAG = FragmentSettings.class.getSimpleName();
    /**
     * Gates the lifecycle and trace logging; several other log calls in the class are not gated by
     * it.
     */
    private static final boolean DBG = true;

    private View fragmentView;
    private EditText etRename;
    private Context mContext;
    private BtPhoneManager mBtPhoneManager;
    
    /**
     * Public and static, so it outlives the fragment and is shared by every instance; null means
     * no device is remembered. It is set from the manager's last connected address in
     * onCreateView, from list taps, from pairing checks and from HFP status changes, and it is
     * passed to SettingsPairedDevices with each list refresh.
     */
    public static String currentAddress;
    /**
     * Filled only in onCreateView; later refreshes read the paired list again from the manager
     * rather than from this field.
     */
    private ArrayList<BtDevice> mPaireDevices = new ArrayList<BtDevice>();
    private Button searchButton;
    private Button pairedButton;
    private Button device_name;
    private CheckBox bt_power_check;
    private CheckBox bt_sync_check;
    /**
     * The three panels that showDevicePairView switches between; all three come from the inflated
     * layout and are cast to their custom view types.
     */
    private SettingsPairedDevices settingsPairedDevices;
    private SettingsPairing settingsPairing;
    private SettingsPowerOff settingsPowerOff;
    
    /**
     * True while an inquiry started from the search tab is running. It is cleared by the paired
     * tab, by onPause and by a pairing timeout, and it keeps a second search click from starting
     * another inquiry.
     */
    private Boolean isSearching = false;
    /**
     * Set when the user turns the switch on. mOnPowerChangedListener reads it once the adapter
     * reports STATE_ON, reconnects to currentAddress, and then clears it; turning the switch off
     * clears it as well.
     */
    private Boolean isHandCheckPower = false;
    private AlertDialog renameAlertDialog;
    /**
     * Static, so the flag survives fragment recreation and stays false for the rest of the process
     * after the first onCreateView.
     */
    private static boolean isFirstStart = true;
    
    
    
    /**
     * Receives power-switch changes. powerChanged only ever invokes it with false, so on power-on
     * the panel change comes from mOnPowerChangedListener instead.
     */
    public static interface PowerSwitchChangedListener {
        void onPowerSwitchChanged(boolean on);
    }
    /**
     * Set in onCreateView to powerSwitchChangedListener; a later call to
     * setOnPowerSwitchChangedListener replaces it.
     */
    private PowerSwitchChangedListener mOnPowerSwitchChangedListener;
    
    public static interface OnFriendlyNameChangedListener {
        void onChanged(String name);
    }
    private OnFriendlyNameChangedListener mOnFriendlyNameChangedListener;
    
    @Override
    public void onAttach(Activity activity) {
        if (DBG) Log.i(TAG, "onAttach");
        super.onAttach(activity);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DBG) Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DBG) Log.i(TAG, "onCreateView");
        // The activity serves as the context for the dialogs and the input method manager used
        // later.
        mContext = getActivity();
        mBtPhoneManager = BtPhoneManager.getInstance();
        
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.fragment_settings, container, false); 
        searchButton = (Button)fragmentView.findViewById(R.id.search_device);
        pairedButton = (Button)fragmentView.findViewById(R.id.paired_devices);
        
        searchButton.setOnClickListener(onSearchNewDevicesListener);
        pairedButton.setOnClickListener(onPairedDevicesListener);
        
        settingsPairedDevices = (SettingsPairedDevices)fragmentView.findViewById(R.id.view_settings_paired_devices);
        settingsPairing = (SettingsPairing)fragmentView.findViewById(R.id.view_settings_pairing);
        // The pairing panel reports results and timeouts back here, so the fragment can end
        // discoverability and clear isSearching.
        settingsPairing.setPairingResultListener(pairingResultListener);
        settingsPairing.setPairingTimeOutListener(pairingTimeOutListener);
        settingsPowerOff = (SettingsPowerOff)fragmentView.findViewById(R.id.view_settings_power_off);
        
        bt_power_check = (CheckBox)fragmentView.findViewById(R.id.bt_power_checkbox);
        bt_sync_check = (CheckBox)fragmentView.findViewById(R.id.bt_sync_checkbox);
        device_name =(Button)fragmentView.findViewById(R.id.bt_device_name);
        
        settingsPairedDevices.setPairedListItemClickListener(pairedListItemClickListener);
        // Installs the fragment's own handler, which maps a switch-off to the power-off panel.
        setOnPowerSwitchChangedListener(powerSwitchChangedListener);


        
        // Only the first creation in a process switches Bluetooth on, and only if it is off.
        if (isFirstStart && mBtPhoneManager.isBtPowerOff()) {
            mBtPhoneManager.setBtPower(true);
        }
        isFirstStart = false;
        
        // The checked state comes from the manager's stored setting. The listener is attached
        // afterwards so that this initial setChecked does not run powerChanged.
        bt_power_check.setChecked(mBtPhoneManager.getBtPowerSetting());
        bt_power_check.setOnCheckedChangeListener(btPowerCheckedChangeListener);
        
        //default sync contacts
        bt_sync_check.setChecked(true);
        // Each view creation resets sync to on in both the checkbox and the manager. This happens
        // before the listener is attached, so the reset does not go through
        // contactsSyncCheckedChangeListener.
        mBtPhoneManager.setSyncContacts(true);
        bt_sync_check.setOnCheckedChangeListener(contactsSyncCheckedChangeListener);
        device_name.setOnClickListener(onRenameListener);
        
        bt_power_check.setText(getString(R.string.bt_power_switch));
        bt_sync_check.setText(getString(R.string.contacts_sync));
        RenameDevice();
        pairedButton.setSelected(true);
        searchButton.setSelected(false);
        isSearching = false;
        mPaireDevices = mBtPhoneManager.getPairedDeviceList();
        
        // An empty stored address is treated like null, so currentAddress ends up either a
        // non-empty address or null.
        if (mBtPhoneManager.getLastConnectAddress() != null &&
                !mBtPhoneManager.getLastConnectAddress().equals("")) {
            currentAddress = mBtPhoneManager.getLastConnectAddress();
        } else {
            currentAddress = null;
        }
        
        // The starting panel is chosen from the stored power setting rather than the adapter's
        // live state. With the setting off, the list is cleared with nulls and the power-off panel
        // is shown.
        if (mBtPhoneManager.getBtPowerSetting()) {
            settingsPairedDevices.setBtDevices(mPaireDevices, currentAddress);
            showDevicePairView(settingsPairedDevices);
        } else {
            settingsPairedDevices.setBtDevices(null, null);
            showDevicePairView(settingsPowerOff);
        }
        return fragmentView;

    }

    /**
     * Shows the device's friendly name on the rename button.
    */
    private void RenameDevice(){
        String devicestr = getString(R.string.device_name) ;
        String deviceName = mBtPhoneManager.getFriendlyName();
        // The label is the localized prefix, one space, then the name: a prefix "Name:" and a name
        // "Car" give "Name: Car".
        device_name.setText(devicestr+ " "+ deviceName);
        // Hebrew text is aligned right and every other language left, both centred vertically.
        if(isHebrew()){
            device_name.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }else {
            device_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }
    
   /**
     * Determines whether the current language is Hebrew.
    */
    private boolean isHebrew(){
        boolean isHebre =false;
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
       Log.i(TAG,"AA== current language = "+language);
        // endsWith rather than equals, so any language code ending in "iw" counts as Hebrew.
        if (language.endsWith("iw")){
            isHebre = true;
        }
        return isHebre;
    }

    /**
     * On switch-off, the listener is told first so the power-off panel appears at once, before the
     * switch time is recorded through BluetoothAssist and the manager is asked to power down.
     * Switch-on shows no panel here; the list appears only when mOnPowerChangedListener later sees
     * STATE_ON.
     */
    private void powerChanged(boolean on) {
        if (mOnPowerSwitchChangedListener != null && !on) {
            mOnPowerSwitchChangedListener.onPowerSwitchChanged(false);
        }

        BluetoothAssist.setBtPowerSwitchTime(on);
        mBtPhoneManager.setBtPower(on);
    }
    
    public void setOnPowerSwitchChangedListener(PowerSwitchChangedListener listener) {
        mOnPowerSwitchChangedListener = listener;
    }

    private void popPowerWarningDialog() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View dialogView = inflater.inflate(R.layout.dialog_common_yes_no, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog powerOffWarningDialog = builder.create();
        powerOffWarningDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        WindowManager.LayoutParams windowManagerLayoutParams = powerOffWarningDialog
                .getWindow().getAttributes();
        windowManagerLayoutParams.y = -30;
        powerOffWarningDialog.getWindow().setAttributes(
                windowManagerLayoutParams);
        powerOffWarningDialog.show();
        powerOffWarningDialog.setContentView(dialogView);

        TextView promptInfo = (TextView) dialogView
                .findViewById(R.id.prompt_info);
        promptInfo.setText(R.string.power_off_warning_phonebook_synchronizing);

        MultiImageButton confirm = (MultiImageButton) dialogView
                .findViewById(R.id.prompt_confirm);
        confirm.setText(mContext.getResources().getString(
                R.string.dialog_button_confirm));
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                powerOffWarningDialog.dismiss();
                powerChanged(false);
            }
        });
        MultiImageButton cancel = (MultiImageButton) dialogView
                .findViewById(R.id.prompt_cancel);
        cancel.setText(mContext.getResources().getString(
                R.string.dialog_button_cancel));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                powerOffWarningDialog.dismiss();
            }
        });
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (DBG) Log.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        
        
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (DBG) Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onStart() {
        if (DBG) Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        if (DBG) Log.i(TAG, "onResume");
        super.onResume();
        
        // Records settings as the last used function through BluetoothAssist.
        BluetoothAssist.setLastAppFunction(BluetoothAssist.FUNC_SETUP);
        
        // These five callbacks exist only between onResume and onPause, which removes the same
        // set, so manager events do not reach the panels while the fragment is paused.
        mBtPhoneManager.registerOnHfpConnectedListener(mOnHfpConnectedListener);
        mBtPhoneManager.registerOnDeviceDeleteListener(mOnDeviceUpdateListener);
        mBtPhoneManager.registerOnPairingResultListener(mOnPairingResultListener);
        mBtPhoneManager.registerOnPowerChangedListener(mOnPowerChangedListener);
        mBtPhoneManager.registerOnCheckPairingDeviceListener(mOnCheckingPairingDeviceListener);
            
    }

    @Override
    public void onPause() {
        if (DBG) Log.i(TAG, "onPause");
        super.onPause();
        
        mBtPhoneManager.unregisterOnHfpConnectedListener(mOnHfpConnectedListener);
        mBtPhoneManager.unregisterOnDeviceDeleteListener(mOnDeviceUpdateListener);
        mBtPhoneManager.unregisterOnPairingResultListener(mOnPairingResultListener);
        mBtPhoneManager.unregisterOnPowerChangedListener(mOnPowerChangedListener);
        mBtPhoneManager.unRegisterOnCheckPairingDeviceListener(mOnCheckingPairingDeviceListener);
        
        // A running inquiry is stopped, and the flag cleared, so a search does not keep running
        // once the screen is no longer active.
        if (isSearching) {
            settingsPairing.stopInquiry();
            isSearching = false;
        }

        // The delete and rename dialogs are closed so neither stays open past the pause.
        settingsPairedDevices.dismissDeleteDeviceDialog();
        dismissRenameDialog();
        // Any exception from the keyboard calls is ignored, so the rest of the pause still
        // completes.
        try{
            final InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fragmentView.getWindowToken(), 0);
            // new Handler() binds to the calling thread's looper, here the main thread, so the
            // retry runs on the UI thread 500 ms later and hides the keyboard again only if the
            // input method is still active.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(fragmentView.getWindowToken(), 0);
                    }
                }
            }, 500);
        } catch(Exception e) {
        }
    }
    
    @Override
    public void onStop() {
        if (DBG) Log.i(TAG, "FragmentSetting onStop");
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        if (DBG) Log.i(TAG, "onDestroyView");
        super.onDestroyView();
        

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
    
    
    /**
     * Passes the theme resource id to all three panels; isDay is used only for logging.
     */
    public void setNewTheme(int theme) {
        boolean isDay = (R.style.DaytimeTheme == theme);
        if (DBG) Log.i(TAG, "setNewTheme() isDay == " + isDay);
        
        settingsPairedDevices.setNewTheme(theme);
        settingsPairing.setNewTheme(theme);
        settingsPowerOff.setNewTheme(theme);
    }
    
    private void showDevicePairView(View v) {
        //
        // only v is VISIBLE, the other views are GONE
        //
        if (DBG) {
            String strClass = v.toString();
            // Keeps the part of the view's toString from its last '/' onward for the log line.
            strClass = strClass.substring(strClass.lastIndexOf('/'));
            Log.i(TAG, "showDevicePairView(@id" + strClass + ")");
        }

        settingsPairedDevices.setVisibility(v == settingsPairedDevices ? View.VISIBLE : View.GONE);
        settingsPairing.setVisibility(v == settingsPairing ? View.VISIBLE : View.GONE);
        settingsPowerOff.setVisibility(v == settingsPowerOff ? View.VISIBLE : View.GONE);
    }
    
    public void setOnFriendlyNameChangedListener(
            OnFriendlyNameChangedListener onFriendlyNameChangedListener) {
        mOnFriendlyNameChangedListener = onFriendlyNameChangedListener;
    }

    /**
     * Builds the dialog only when none is cached. dismissRenameDialog drops the cache, so each
     * later opening rebuilds it. Every opening shows the current friendly name, also in a cached
     * dialog that was closed with back or an outside tap.
     */
    private void popRenameDialog() {
        if (renameAlertDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            final View dialogView = inflater.inflate(
                    R.layout.settings_rename_dialog, null);
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setView(dialogView);

            etRename = (EditText) dialogView
                    .findViewById(R.id.et_rename_friendly);
            // disable the text selection action mode
            etRename.setCustomSelectionActionModeCallback(new ActionMode.Callback(){

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
                
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
                
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning false aborts the selection action mode before it starts, so a long
                    // press on the field shows no cut, copy or paste toolbar.
                    return false;
                }
                
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
            etRename.setText(mBtPhoneManager.getFriendlyName());
            
            dialog.setPositiveButton(mContext.getString(R.string.confirm_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                final String friendlyName = etRename.getText().toString();
                                // An empty entry leaves the name unchanged but still closes the
                                // dialog. A non-empty one is saved to the manager, and then both
                                // the button label and the pairing panel show it.
                                if (!TextUtils.isEmpty(friendlyName)) {
                                    mBtPhoneManager.setFriendlyName(friendlyName);
                                    RenameDevice();
                                    settingsPairing.updateFriendlyName(friendlyName);
                                }

                                dismissRenameDialog();
                            } catch (Exception e) {
                            }
                        }

                    });

            dialog.setNegativeButton(mContext.getString(R.string.confirm_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dismissRenameDialog();
                            } catch (Exception e) {
                            }
                        }

                    });

            renameAlertDialog = dialog.create();

            renameAlertDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        
                        // Hides the keyboard now and again 500 ms later if the input method still
                        // reports active. This covers a keyboard that is still showing after the
                        // dialog window is gone; errors are ignored.
                        public void onDismiss(DialogInterface dialog) {
                            Log.d(TAG, "RenameDialog.onDismiss()");
                            try {
                                final InputMethodManager imm = (InputMethodManager) mContext
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(fragmentView.getWindowToken(), 0);
                                new Handler().postDelayed(new Runnable(){
                                    public void run() {
                                        if (imm.isActive()) {
                                            imm.hideSoftInputFromWindow(fragmentView.getWindowToken(), 0);
                                        }
                                    }
                                }, 500);
                            } catch (Exception e) {
                            }
                            
                        }
                    });
            etRename.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d(TAG, "hasFocus = " + hasFocus);
                }
            });
            renameAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                
                @Override
                public void onShow(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Focus moves to the field before showSoftInput, because the input method
                    // opens for the focused view.
                    etRename.requestFocus();
                    
                    imm.showSoftInput(etRename, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
        etRename.setText(mBtPhoneManager.getFriendlyName());
        renameAlertDialog.show();
    }
    
    /**
     * Does nothing when no dialog is cached. Dropping the reference after dismissing makes
     * popRenameDialog build a fresh dialog next time; onPause calls this as well.
     */
    public void dismissRenameDialog() {
        if (renameAlertDialog != null) {
            renameAlertDialog.dismiss();
            renameAlertDialog = null;
        }
    }
    
    
    private View.OnClickListener onRenameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popRenameDialog();
        }
    };
    
    private View.OnClickListener onSearchNewDevicesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both kinds of pending reconnect are stopped on every click, even when the search is
            // then refused because a link is connecting or disconnecting.
            mBtPhoneManager.stopReconnectMessage();
            mBtPhoneManager.stopReconnectMessageNear();
            // no search while connecting or disconnecting
            if (BluetoothAdapter.STATE_CONNECTING != BtPhoneManager.getInstance().getHfpConnectStatus()
                    && BluetoothAdapter.STATE_DISCONNECTING != BtPhoneManager.getInstance().getHfpConnectStatus()) {
                searchButton.setSelected(true);
                pairedButton.setSelected(false);
                // Only with the power switch checked does the click make the device discoverable
                // and show the pairing panel. With it unchecked, only the tab selection changes
                // and the visible panel stays as it was.
                if (bt_power_check.isChecked()) {
                    mBtPhoneManager.setDiscoverable(true);
                    showDevicePairView(settingsPairing);
                    // The isSearching guard means repeated clicks keep one inquiry running rather
                    // than restarting it.
                    if (!isSearching) {
                        isSearching = true;
                        settingsPairing.inquireClick();
                    }
                }
            } else {
                Toast.makeText(getActivity(),
                R.string.search_while_conn_disconn, Toast.LENGTH_SHORT)
                .show();
            }
        }
    }; 
    
    private View.OnClickListener onPairedDevicesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the stored setting and the adapter's real state must be on. Otherwise only the
            // power-off panel is shown, and the tab selection and any running search are left as
            // they are.
            if (mBtPhoneManager.getBtPowerSetting()
                    && mBtPhoneManager.isBtPowerOn()) {
                // The paired list is reloaded from the manager on each click, so devices paired
                // during a search appear.
                settingsPairedDevices.setBtDevices(mBtPhoneManager.getPairedDeviceList(), currentAddress);
                showDevicePairView(settingsPairedDevices);
                searchButton.setSelected(false);
                pairedButton.setSelected(true);
                if (isSearching) {
                    isSearching = false;
                    settingsPairing.stopInquiry();
                }
            } else {
                showDevicePairView(settingsPowerOff);
            }
        }
    };
    
    private CheckBox.OnCheckedChangeListener btPowerCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.i(TAG, "btPowerCheckedChangeListener = " + isChecked);
            // Also runs when mOnPowerChangedListener calls setChecked and the state actually
            // changes, not only on user taps.
            if (isChecked) {
                isHandCheckPower = true;
                powerChanged(true);
            } else {
                isHandCheckPower = false;
                // Pending reconnect attempts are stopped before power goes down, so none start
                // while the adapter is turning off.
                mBtPhoneManager.stopReconnectMessage(); 
                powerChanged(false);
            }
        }
    };

    private CheckBox.OnCheckedChangeListener contactsSyncCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.i(TAG, "contactsSyncCheckedChangeListener = " + isChecked);
            mBtPhoneManager.setSyncContacts(isChecked);
        }
    };

    private SettingsPairedDevices.PairedListItemClickListener pairedListItemClickListener = new SettingsPairedDevices.PairedListItemClickListener() {
        @Override
        public void onClick(View v, int pos, long id) {
            // ignore clicks while connecting or disconnecting
            if (BluetoothAdapter.STATE_CONNECTING == mBtPhoneManager.getHfpConnectStatus()
                    || BluetoothAdapter.STATE_DISCONNECTING == mBtPhoneManager.getHfpConnectStatus()) {
              return;
          }
            try {
                // pos indexes the devices that the list shows. Any exception here is dropped and
                // the click does nothing.
                String myDeviceAddress = settingsPairedDevices.getBtDevices().get(pos).address;
                // Connects only when no HFP link is up. The tapped address becomes currentAddress
                // before the request, so list refreshes and power-on reconnects use it.
                if (false == mBtPhoneManager.isHfpConnected() && myDeviceAddress != null) {
                    mBtPhoneManager.stopReconnectMessage();
                    if (DBG) Log.i(TAG,"AK=== FragmentSettings pairedListItemListener OK");
                    currentAddress = myDeviceAddress;
                    mBtPhoneManager.reqPairedDeviceConnection(currentAddress, true);
                }
            } catch (Exception e) {
            }
        }
    };
    
    private SettingsPairing.PairingResultListener pairingResultListener = new SettingsPairing.PairingResultListener() {
        @Override
        public void onResult(boolean result) {
            Log.i(TAG, "pairingResultListener");
            // Any result, success or failure, ends discoverability. A failure also closes the
            // pairing confirmation dialog held by BluetoothAssist.
            mBtPhoneManager.setDiscoverable(false);
            if (!result) {
                BluetoothAssist.dismissConfirmPairingAlertDialog();
            }
        }
    };
    
    private SettingsPairing.PairingTimeOutListener pairingTimeOutListener = new SettingsPairing.PairingTimeOutListener() {
        @Override
        public void onTimeOut() {
            Log.i(TAG, "pairingTimeOutListener");
            // Only the flag is cleared, so the next search click starts a new inquiry; nothing
            // else is stopped here.
            isSearching = false;
        }
    };

    private PowerSwitchChangedListener powerSwitchChangedListener = new PowerSwitchChangedListener() {
        @Override
        public void onPowerSwitchChanged(boolean on) {
            // true shows the paired list and false shows the power-off panel; powerChanged only
            // ever passes false.
            if (on) {
                showDevicePairView(settingsPairedDevices);
            } else {
                showDevicePairView(settingsPowerOff);
            }
        }
    };
    
    private OnFriendlyNameChangedListener onFriendlyNameChangedListener = new OnFriendlyNameChangedListener() {
        @Override
        public void onChanged(String name) {
            settingsPairing.updateFriendlyName(name);
        }
    };


    private BtPhoneManager.OnPowerChangedListener mOnPowerChangedListener = new BtPhoneManager.OnPowerChangedListener() {
        @Override
        public void onPowerChanged(int state) {
            Log.i(TAG, "onPowerChanged(" + state + ")");
            // Every state, including the turning-on state, first resets to the paired tab and
            // re-enables the search button.
            pairedButton.setSelected(true);
            searchButton.setSelected(false);
            searchButton.setEnabled(true);
            // STATE_ON shows the list only when the stored setting and the adapter both report on.
            // If either is off, nothing beyond the reset happens.
            if (state == BluetoothAdapter.STATE_ON && mBtPhoneManager.getBtPowerSetting()
                    && mBtPhoneManager.isBtPowerOn()) {
                settingsPairedDevices.setBtDevices(mBtPhoneManager.getPairedDeviceList(),currentAddress);
                showDevicePairView(settingsPairedDevices);
                
                Log.i(TAG,"onPowerChanged==on,isHandCheckPower=" + String.valueOf(isHandCheckPower));
                // If the box was unchecked, this runs btPowerCheckedChangeListener, which sets
                // isHandCheckPower and calls powerChanged(true) before the next line reads the
                // flag.
                bt_power_check.setChecked(true);
                // Reconnects at most once per user power-on, and only to a non-empty remembered
                // address, then clears the flag.
                if (isHandCheckPower && currentAddress != null && !currentAddress.equals("")) {
                    mBtPhoneManager.reqPairedDeviceConnection(currentAddress, true);
                    isHandCheckPower = false;
                }

            } 
            // TURNING_OFF and OFF both show the power-off panel, disable search and stop pairing.
            // Only OFF unchecks the switch; if it was still checked, this runs
            // btPowerCheckedChangeListener with false, which stops reconnects and calls
            // powerChanged(false).
            if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                Log.i(TAG, "onPowerChanged==off)");
                showDevicePairView(settingsPowerOff);
                searchButton.setEnabled(false);
                settingsPairing.stopPair();
                if (state == BluetoothAdapter.STATE_OFF) bt_power_check.setChecked(false);
            }
        }
    };

    
    private BtPhoneManager.OnPairingResultListener mOnPairingResultListener = new BtPhoneManager.OnPairingResultListener() {
        @Override
        public void onPairingResult(String address, int status) {
            Log.i(TAG, "onPairingResult(" + address + ", " + status + ")");
            // Called before the status test, so the pairing panel learns of every status,
            // including values other than 0 and 1.
            settingsPairing.notifyPairResult(status);
            // Every status goes on to the pairing view. Status 1 also enables auto-connection and
            // status 0 is logged.
            if (status == 1) {
            if (DBG) Log.i(TAG,"AKK=== onPairingResult success");

            mBtPhoneManager.setAutoConnection(true);
            } else if (status == 0){
                if (DBG) Log.i(TAG,"AKK=== onPairingResult faliure");
            }
        }
    };

    /**
     * Registered as the manager's delete listener; it redraws the paired list with the current
     * currentAddress.
     */
    private BtPhoneManager.OnDeviceUpdateListener mOnDeviceUpdateListener = new BtPhoneManager.OnDeviceUpdateListener() {
        @Override
        public void onDeviceUpdate() {
            if (DBG) Log.i(TAG,"AK=== onDeviceUpdate() setBtDevices11");
            settingsPairedDevices.setBtDevices(mBtPhoneManager.getPairedDeviceList(), currentAddress);
            
        }
    };

    private BtPhoneManager.OnCheckPairingDeviceListener mOnCheckingPairingDeviceListener = new BtPhoneManager.OnCheckPairingDeviceListener() {
        @Override
        public void onCheckPairing(String address) {
            // A null address is ignored, so the remembered device is kept. The log line prints the
            // previous value, because it runs before the assignment.
            if(address != null){
                if (DBG) Log.i(TAG,"AK=== onDeviceUpdate() setBtDevices22=currentAddress="+currentAddress);
                currentAddress = address;
            }
        }
    };
    
    private BtPhoneManager.OnHfpConnectedListener mOnHfpConnectedListener = new BtPhoneManager.OnHfpConnectedListener() {

        @Override
        public void onHfpConnectionChanged(int status) {
            if (DBG) Log.i(TAG, "AKandyluo=== onHfpConnectionChanged(" + status + ")");  
            // Asks the manager for the device address in any connecting, connected or
            // disconnecting state. A non-empty, different value replaces currentAddress: with A
            // remembered, a report of B sets B, while an empty report keeps A.
            String tempcurrentAddress = mBtPhoneManager.getConnectingConnectedDisconnectingDeviceAddress();
            if(tempcurrentAddress !=null && !tempcurrentAddress.equals("") && !tempcurrentAddress.equals(currentAddress)){
                currentAddress = tempcurrentAddress;
            }
            
            settingsPairedDevices.setBtDevices(mBtPhoneManager.getPairedDeviceList(), currentAddress);
            if (DBG) Log.i(TAG,"AK=== onDeviceUpdate() setBtDevices33=currentAddress="+currentAddress);
          // Both the paired list and the found-device list are refreshed on every status, before
          // the switch statement.
          settingsPairing.refreshFoundDevices();
          switch (status) {
            case BluetoothAdapter.STATE_DISCONNECTING:
                if (DBG) Log.i(TAG, "AKandyluo=== status=BluetoothAdapter.STATE_DISCONNECTING");
                break;
            case BluetoothAdapter.STATE_DISCONNECTED:
                if (DBG) Log.i(TAG, "AKandyluo=== status=BluetoothAdapter.STATE_DISCONNECTED");
                break;
            case BluetoothAdapter.STATE_CONNECTED:
                if (DBG) Log.i(TAG, "AKandyluo=== status=BluetoothAdapter.STATE_CONNECTED");
                // Only STATE_CONNECTED does more than log: it zeroes DialInCall's three start
                // times and empties its number.
                DialInCall.startTalkTime1=0L;DialInCall.startTalkTime2=0L;DialInCall.startTalkTime3=0L;DialInCall.talkTelNum="";
                break;
            case BluetoothAdapter.STATE_CONNECTING:
                if (DBG) Log.i(TAG, "AKandyluo=== status=BluetoothAdapter.STATE_CONNECTING");
                break;
            default:
                break;

            }
        }
    };
}
