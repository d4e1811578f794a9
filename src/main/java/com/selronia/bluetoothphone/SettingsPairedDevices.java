/*
 * A settings panel that shows paired Bluetooth devices in a list that can turn pages, and sends
 * row, delete and disconnect taps to handlers. The constructor builds the adapter, gives it the
 * delete and disconnect handlers, and attaches it to the list, so setters that swap a handler
 * later must pass it on to the adapter too. A delete tap opens a confirmation dialog whose confirm
 * button asks BtPhoneManager to remove the pairing. A disconnect tap asks it to drop the link, but
 * only for the device that is currently connected. setBtDevices feeds the adapter and turns paging
 * on when there are more than four devices.
 */
package com.selronia.bluetoothphone;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selronia.bluetoothphone.adapter.SettingsPairedDevicesAdapter;
import com.selronia.bluetoothphone.custom.MultiImageButton;
import com.selronia.bluetoothphone.custom.TurnListView;
import com.selronia.proxy.bt.BtDevice;
import com.selronia.proxy.bt.BtPhoneManager;

import java.util.ArrayList;

public class SettingsPairedDevices extends FrameLayout{
    private static final boolean DBG = true;
    private static final String TAG = "SettingsPairedDevices";

    private Context mContext;
    private BtPhoneManager mBtPhoneManager;
    
    
    /**
     * Callback for row taps; it gets the tapped view, its position and the row id exactly as the
     * list reports them.
     */
    public interface PairedListItemClickListener {
		public void onClick(View view, int position, long id);
	};
	
	public SettingsPairedDevicesAdapter settingsPairedDevicesAdapter;
    public TurnListView listPairedDevices;
	
	private PairedListItemClickListener mPairedListItemClickListener;
	
	private String currentDeviceAddr;
	private Boolean isConnected;
	String addressBakString=null;
	private ArrayList<BtDevice> btDevices;


	/**
	 * Passes row taps to the outside listener when one is set; any exception it throws is
	 * swallowed here, so it never leaves the list's click handling.
	 */
	private AdapterView.OnItemClickListener pairedDeviceClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			try {
				if (mPairedListItemClickListener != null) {
					mPairedListItemClickListener.onClick(view, position, id);
				}
			} catch (Exception e) {
			}
		}
	};

    /**
     * Holds the last delete dialog built, so the confirm and cancel handlers and
     * dismissDeleteDeviceDialog can reach it; each popDeleteDeviceDialog call replaces it.
     */
    public AlertDialog deviceDeleteAlertDialog;
    private OnClickListener turnUpClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i(TAG, "turnUpClickListener"); 
            // One item per tap; -1 moves toward the top of the list and 1 moves toward the bottom.
            listPairedDevices.scrollByItems(-1);
        }
    };

    private OnClickListener turnDownClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i(TAG, "turnDownClickListener");
            listPairedDevices.scrollByItems(1);
        }
    };
    /**
     * This default handler only logs, and the constructor never hands it to the adapter, so the
     * adapter gets an add-device handler only through setAddNewDeviceClickListener.
     */
    private SettingsPairedDevicesAdapter.AddNewDeviceClickListener mAddNewDeviceClickListener = new SettingsPairedDevicesAdapter.AddNewDeviceClickListener() {
        
        @Override
        public void onClick(View v) {
            Log.i(TAG, "mAddNewDeviceClickListener");    
        }
    };

    private SettingsPairedDevicesAdapter.DeleteDeviceClickListener mDeleteDeviceClickListener = new SettingsPairedDevicesAdapter.DeleteDeviceClickListener() {
        
        @Override
        public void onClick(View v) {
            Log.i(TAG, "AKK=== DeleteDeviceClickListener  OK! "); 
            // The row's device is read from the clicked view's tag, so the adapter must store a
            // BtDevice there.
            BtDevice btDevice = (BtDevice) v.getTag();
            Log.i(TAG, "DeleteDeviceClickListener: " + btDevice);
            popDeleteDeviceDialog(btDevice);
        }
    };

    private SettingsPairedDevicesAdapter.DisconnectDeviceClickListener mDisconnectDeviceClickListener = new SettingsPairedDevicesAdapter.DisconnectDeviceClickListener() {        
        @Override
        public void onClick(View v) {
            BtDevice btDevice = (BtDevice) v.getTag();
            Log.i(TAG, "DisconnectDeviceClickListener: " + btDevice);
            String pairedDeviceAddress = btDevice.address;
            BtDevice connectedDevice = mBtPhoneManager.getConnectedDevice(); 
            String connectedDeviceAddress = connectedDevice == null ? null : connectedDevice.address;
            // Goes on only when some device is connected and its address equals the tapped row's
            // address; tapping a device that is paired but not connected does nothing.
            if(!pairedDeviceAddress.equals(connectedDeviceAddress) || connectedDeviceAddress == null) {
                return;
            }

            Log.i(TAG, "Disconnect start disconnect! " + btDevice);
            // Disabling the control blocks repeat requests; false asks for the link to be dropped,
            // while SettingsPairing passes true to connect.
            v.setEnabled(false);
            mBtPhoneManager.reqPairedDeviceConnection(pairedDeviceAddress, false);
        }
    };
	
    
    /**
     * The adapter gets its delete and disconnect handlers before it is attached, so the first rows
     * it binds already carry them; row taps and the two page-turn buttons are wired after that.
     */
    public SettingsPairedDevices(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(TAG, "SettingsPairedDevices()");
        
        mContext = context;
        mBtPhoneManager = BtPhoneManager.getInstance();
        LayoutInflater.from(mContext).inflate(R.layout.settings_paired_devices, this);
		listPairedDevices = (TurnListView) findViewById(R.id.list_paired_devices);
        settingsPairedDevicesAdapter = new SettingsPairedDevicesAdapter(mContext);
	    settingsPairedDevicesAdapter.setDeleteDeviceClickListener(mDeleteDeviceClickListener);
	    settingsPairedDevicesAdapter.setDisconnectDeviceClickListener(mDisconnectDeviceClickListener);
		listPairedDevices.setAdapter(settingsPairedDevicesAdapter);

        listPairedDevices.setOnItemClickListener(pairedDeviceClickListener);
        listPairedDevices.setOnTurnUpClickListener(turnUpClickListener);
        listPairedDevices.setOnTurnDownClickListener(turnDownClickListener);
    }

	/**
	 * Attaches the same adapter again rather than a new one, which makes the list rebuild its rows
	 * from it.
	 */
	public void setListAdapter() {
		listPairedDevices.setAdapter(settingsPairedDevicesAdapter);
	}

    /**
     * Applies list padding from dimension resources and passes the theme on to the list; isDay is
     * only logged.
     */
    public void setNewTheme(int theme) {
        boolean isDay = R.style.DaytimeTheme == theme;
        if (DBG) Log.i(TAG, "setNewTheme() isDay == " + isDay);
        
        int SettingsPairedDevicesViewPaddingLeft = getResources().getDimensionPixelSize(R.dimen.list_paired_devices_padding_left);
        int SettingsPairedDevicesViewPaddingTop = getResources().getDimensionPixelSize(R.dimen.list_paired_devices_padding_top);
        int SettingsPairedDevicesViewPaddingRight = getResources().getDimensionPixelSize(R.dimen.list_paired_devices_padding_right);
        int SettingsPairedDevicesViewPaddingBottom = getResources().getDimensionPixelSize(R.dimen.list_paired_devices_padding_bottom);
        listPairedDevices.setPadding(SettingsPairedDevicesViewPaddingLeft, SettingsPairedDevicesViewPaddingTop, 
                SettingsPairedDevicesViewPaddingRight, SettingsPairedDevicesViewPaddingBottom);
        listPairedDevices.setNewTheme(theme);
    }
    
    public void setPairedListItemClickListener(PairedListItemClickListener pairedListItemClickListener){
    	
    	mPairedListItemClickListener = pairedListItemClickListener;
    }
    
    public void setAddNewDeviceClickListener(SettingsPairedDevicesAdapter.AddNewDeviceClickListener addNewDeviceClickListener){
        mAddNewDeviceClickListener = addNewDeviceClickListener;
        
        // Passes the new handler on to the adapter, so rows bound from now on use it instead of
        // the one set in the constructor.
        if(settingsPairedDevicesAdapter != null){
            settingsPairedDevicesAdapter.setAddNewDeviceClickListener(mAddNewDeviceClickListener);
        }
    }

    public void setDeleteDeviceClickListener(SettingsPairedDevicesAdapter.DeleteDeviceClickListener deleteDeviceClickListener){
        mDeleteDeviceClickListener = deleteDeviceClickListener;
        
        if(settingsPairedDevicesAdapter != null){
            settingsPairedDevicesAdapter.setDeleteDeviceClickListener(mDeleteDeviceClickListener);
        }
    }
    
    /**
     * Paging depends on the count the adapter reports after taking the list: 5 devices turns it
     * on, and 4 or fewer turn it off.
     */
    public void setBtDevices(ArrayList<BtDevice> btDevices, String currentAddress) {
        settingsPairedDevicesAdapter.setBtDevices(btDevices, currentAddress);
        if(settingsPairedDevicesAdapter.getBtDevices().size() > 4){
            listPairedDevices.setPageTurnable(true);
        }else {
            listPairedDevices.setPageTurnable(false);            
        }
    }
    
    public ArrayList<BtDevice> getBtDevices() {
        return settingsPairedDevicesAdapter.getBtDevices();
    }
    
    /**
     * Builds the dialog as a system-alert window with a y offset of -30, shows it, and then fills
     * it with the custom layout. The message is formatted with the device name and colored blue
     * from the name's first occurrence. The confirm button requests the deletion by address and
     * closes the dialog without waiting for the result; the cancel button only closes it.
     */
    public void popDeleteDeviceDialog(final BtDevice btDevice){
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_device, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        deviceDeleteAlertDialog = builder.create();
        deviceDeleteAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        WindowManager.LayoutParams layoutParams = deviceDeleteAlertDialog.getWindow().getAttributes();
        layoutParams.y = -30;      
        deviceDeleteAlertDialog.getWindow().setAttributes(layoutParams);
        deviceDeleteAlertDialog.show();
        // Called after show() because AlertDialog puts in its own content when it is first shown,
        // and this call must replace that content with the custom layout.
        deviceDeleteAlertDialog.setContentView(dialogView);
        TextView tvDeviceDeleteConfirmInfo = (TextView) dialogView.findViewById(R.id.device_delete_confirm_info);  
        String strDeviceDeleteConfirmInfo = String.format(mContext.getResources().getString(R.string.dialog_device_delete_confirm), btDevice.name);
        SpannableStringBuilder styleDeviceName = new SpannableStringBuilder(strDeviceDeleteConfirmInfo);
        int start = strDeviceDeleteConfirmInfo.indexOf(btDevice.name);
        // The span ends just before the last character: in a 20-character message where the name
        // starts at 5, the characters from 5 to 18 are colored.
        int end = strDeviceDeleteConfirmInfo.length() - 1;
        Log.d(TAG, "popDeleteDeviceDialog: start = " + start + ", end = " + end);
        // indexOf gives -1 when the formatted text does not contain the name, and in that case no
        // span is applied.
        if (start != -1) {
            styleDeviceName.setSpan(new ForegroundColorSpan(0xFF0000FF), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }        
        tvDeviceDeleteConfirmInfo.setText(styleDeviceName);
        
        MultiImageButton deviceDeleteConfirm = (MultiImageButton) dialogView.findViewById(R.id.device_delete_confirm);
        deviceDeleteConfirm.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.i(TAG, "confirm to delete = " + btDevice);
                mBtPhoneManager.deletePairedDevice(btDevice.address);                
                deviceDeleteAlertDialog.dismiss();
            }
        });
        MultiImageButton deviceDeleteCancel = (MultiImageButton) dialogView.findViewById(R.id.device_delete_cancel);
        deviceDeleteCancel.setOnClickListener(new OnClickListener() {            
            @Override
            public void onClick(View v) {
                deviceDeleteAlertDialog.dismiss();
            }
        });        
    }
    
    /**
     * Clears the field after dismissing, so a second call does nothing; the dialog's own buttons
     * dismiss it but leave the field set.
     */
    public void dismissDeleteDeviceDialog() {
        if(deviceDeleteAlertDialog != null){
            deviceDeleteAlertDialog.dismiss();
            deviceDeleteAlertDialog = null;
        }
    }
}
