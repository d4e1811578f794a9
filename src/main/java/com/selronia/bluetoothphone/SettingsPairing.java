/*
 * Runs a Bluetooth inquiry, lists the found devices, and times a pairing attempt with a countdown
 * and a spinning icon. inquireClick clears the list and starts the inquiry; its listener appends
 * each device with a nonzero cod and refreshes the adapter. It then starts the countdown. The
 * countdown timer is a single static field shared by every instance. startPair, stopPair,
 * notifyPairResult and the timer's onFinish replace it, cancel it or clear it, and report to the
 * result and timeout listeners. A broadcast receiver, registered in the constructor and
 * unregistered on detach, refreshes the list and raises a static adapter flag for 1.5 seconds.
 */
package com.selronia.bluetoothphone;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selronia.bluetoothphone.adapter.FoundDevicesListAdapter;
import com.selronia.bluetoothphone.common.BluetoothAssist;
import com.selronia.bluetoothphone.custom.RotateAnimatorView;
import com.selronia.proxy.bt.BtDevice;
import com.selronia.proxy.bt.BtPhoneManager;

import java.util.ArrayList;

public class SettingsPairing extends FrameLayout{
    private static final boolean DBG = true;
    private static final String TAG = "SettingsPairing"; 

    private Context mContext;
    private BtPhoneManager mBtPhoneManager;

    /**
     * Static, so all instances share one countdown; a null value means no pairing is in progress.
     */
    private static PairingTimer pairingTimer;
    /**
     * Devices found in the current inquiry, in the order they arrive; a row position in the found
     * list indexes straight into this list.
     */
    public ArrayList<BtDevice> mBtDevicesList=new ArrayList<BtDevice>();

    private PairingResultListener mPairingResultListener; // return true means success.
    private PairingTimeOutListener mPairingTimeOutListener;

    private  RefreshListReceiver refreshListReceiver;
    private ListView btFoundDevicesListView;
    private RotateAnimatorView rotateAnimatorView;
    private FoundDevicesListAdapter settingsFoundDevicesAdapter;

    public SettingsPairing(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(TAG, "SettingsPairing()");
        
        // Registered on the given context for the refresh action only; onDetachedFromWindow
        // unregisters it.
        refreshListReceiver = new RefreshListReceiver();

        mContext = context;
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selronia.bt.refreshlist");
        context.registerReceiver(refreshListReceiver, intentFilter);

        mBtPhoneManager = BtPhoneManager.getInstance();
        LayoutInflater.from(mContext).inflate(R.layout.settings_device_pairing, this);
        btFoundDevicesListView = (ListView) findViewById(R.id.found_devices_list);
        rotateAnimatorView = (RotateAnimatorView) findViewById(R.id.pairing_count_down_icon);
        settingsFoundDevicesAdapter = new FoundDevicesListAdapter(mContext);
        btFoundDevicesListView.setAdapter(settingsFoundDevicesAdapter);
        btFoundDevicesListView.setOnItemClickListener(FoundDeviceClickListener);
    }

    @Override
    protected void onDetachedFromWindow() {  
        super.onDetachedFromWindow();
        Log.i(TAG, "AKK=== onDetachedFromWindow! ");  
        mContext.unregisterReceiver(refreshListReceiver);
    }  
    
    /**
     * removeAll on the list itself empties it, so the adapter first gets an empty list, and
     * devices appear as the inquiry reports them.
     */
    public void inquireClick(){
   	 if(!mBtDevicesList.isEmpty()){
   		 mBtDevicesList.removeAll(mBtDevicesList);
   	 }
   	 
   	 mBtPhoneManager.startInquiryDevice(mOnDeviceFoundListener);	   	 
   	 refreshFoundDevices();
   	 startPair();
    }
   
   
   /**
    * Clears the results and stops the inquiry, then calls stopPair, which cancels the countdown
    * only during the pairing phase.
    */
   public void stopInquiry(){
   	 if(!mBtDevicesList.isEmpty()){
   		 mBtDevicesList.removeAll(mBtDevicesList);
   	 }
   	 mBtPhoneManager.stopInquiryDevice(mOnDeviceFoundListener);	   	 
   	 refreshFoundDevices();
   	 stopPair();
   }
   
   /**
    * Keeps mBtDevicesList as it is, so the tapped position still points to the right device after
    * the inquiry stops.
    */
   public void stopInquiryForItemClick(){
	   	 mBtPhoneManager.stopInquiryDevice(mOnDeviceFoundListener);	   	 
	   	stopPair();
   }

    /**
     * Hands the adapter the same list object each time; later appends reach the view only through
     * the next call here.
     */
    public void refreshFoundDevices() {
        settingsFoundDevicesAdapter.setBtDeviceList(mBtDevicesList);
    }

    /**
     * Only logs which theme was chosen; nothing in this panel is restyled.
     */
    public void setNewTheme(int theme) {
        boolean isDay = R.style.DaytimeTheme == theme;
        if (DBG) Log.i(TAG, "setNewTheme() isDay == " + isDay);
    }
    

    public void startPair() {
        if(DBG) Log.i(TAG, "+++ startPair()");
        int countDown = mContext.getResources().getInteger(R.integer.pairing_count_down)
                + mContext.getResources().getInteger(R.integer.pairing_failed_count_down);
        // The total length is both resource counts in seconds, ticking each second. For example,
        // 30 + 10 gives 40000 ms. A countdown still running is cancelled, so only one can end.
        if (pairingTimer != null) pairingTimer.cancel();
        pairingTimer = new PairingTimer(countDown * 1000, 1000);
        pairingTimer.start();
        // The spinning icon is shown for as long as the countdown runs, and onFinish hides it.
        rotateAnimatorView.setVisibility(View.VISIBLE);
        rotateAnimatorView.setRotated(true);
    }
    
    /**
     * Acts only while more time is left than the failure phase lasts. With a 10-second failure
     * phase, a timer with 25000 ms left is cancelled, reports failure and finishes; with 8000 ms
     * left nothing happens and the timer runs out by itself.
     */
    public void stopPair() {
        if(pairingTimer != null) {
            if(DBG) Log.i(TAG, "+++ stopPair()");
            int countDown = mContext.getResources().getInteger(R.integer.pairing_failed_count_down);
            countDown *= 1000;
            if(pairingTimer.getMillisLeft() > countDown) {
                pairingTimer.cancel();
                rotateAnimatorView.setVisibility(View.INVISIBLE);
                rotateAnimatorView.setRotated(false);
                mPairingResultListener.onResult(false);
                // cancel() does not trigger onFinish, so it is called directly to hide the icon,
                // clear the timer and fire the timeout listener.
                pairingTimer.onFinish();
            }       
        } 
    }
    
    public void setPairingResultListener(PairingResultListener pairingResultListener) {
        mPairingResultListener = pairingResultListener;
    }
    
    public void setPairingTimeOutListener(PairingTimeOutListener pairingTimeOutListener) {
        mPairingTimeOutListener = pairingTimeOutListener;
    }
    
    /**
     * A countdown that records the time left on each tick, so stopPair can tell whether it is
     * still in the pairing phase.
     */
    private class PairingTimer extends CountDownTimer {
        /**
         * Holds the full length until the first tick arrives.
         */
        private long mMillisLeft = 0;
        
        public PairingTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            mMillisLeft = millisInFuture;
        }
        
        public long getMillisLeft() {
            return mMillisLeft;
        }
        
        @Override
        public void onTick(long millisUntilFinished) {            
            if(DBG) Log.i(TAG, "finished=" + millisUntilFinished);
            mMillisLeft = millisUntilFinished;
            // Reports failure on the tick that falls strictly within 500 ms of (failure count + 1)
            // seconds. A count of 10 gives the window 10500 to 11500 ms, which is the point where
            // the full countdown leaves its pairing phase.
            int countDown = mContext.getResources().getInteger(R.integer.pairing_failed_count_down);
            countDown = (countDown + 1) * 1000;
            if(millisUntilFinished > (countDown - 500) 
                    && millisUntilFinished < (countDown + 500) 
                    && mPairingResultListener != null) {
                mPairingResultListener.onResult(false);
            }
        }
        
        @Override
        public void onFinish() {
            if(DBG) Log.i(TAG, "pairingTimer onFinish");
            rotateAnimatorView.setVisibility(View.INVISIBLE);
            rotateAnimatorView.setRotated(false);
            // Clearing the static field makes notifyPairResult and stopPair treat pairing as idle.
            pairingTimer = null;
            if(mPairingTimeOutListener != null) {
                mPairingTimeOutListener.onTimeOut();
            }
        }       
    }
    
    public void updateFriendlyName(String name) {
    }
    
    /**
     * Ignored when no countdown is running. Status 1 reports success and restarts the timer for
     * the failure count minus one second: a count of 10 gives 9000 ms, which is below the 10500 to
     * 11500 ms failure window, so only the timeout fires at the end. Status 4 reports failure,
     * finishes at once and shows the paired-device-full dialog. Any other status only dismisses
     * the confirm-pairing dialog.
     */
    public void notifyPairResult(int status) {
        if(pairingTimer != null) {
            switch (status) {
            case 1:
                if(mPairingResultListener != null) {
                    mPairingResultListener.onResult(true);   
                }                
                pairingTimer.cancel();
                int countDown = getResources().getInteger(R.integer.pairing_failed_count_down);
                pairingTimer = new PairingTimer((countDown - 1) * 1000, 1000);  
                pairingTimer.start();                
                break;
            
            case 4:
                if(mPairingResultListener != null) {
                    mPairingResultListener.onResult(false);
                }
                pairingTimer.cancel();
                pairingTimer.onFinish();
                BluetoothAssist.popPairedDeviceFullDialog(mContext);
                break;
                
            default:
                BluetoothAssist.dismissConfirmPairingAlertDialog();
                break;
            }
        }       
    }
    
    public interface PairingResultListener{
        public void onResult(boolean res);
    }

    public interface PairingTimeOutListener{
        public void onTimeOut();
    }
    
    /**
     * Appends every found device with a nonzero cod and drops those with a cod of 0; an address
     * already in the list is added again.
     */
    BtPhoneManager.OnDeviceFoundListener mOnDeviceFoundListener = new BtPhoneManager.OnDeviceFoundListener() {
		
		@Override
		public void onDeviceFound(BtDevice btDevice) {
			Log.i(TAG, "AKK=== BT Found nearBy devices!"); 
			Log.i(TAG, "AKK=== device:" + btDevice.name + " "
                        + btDevice.address + " " + btDevice.cod);
			if(btDevice.cod != 0){
			    mBtDevicesList.add(btDevice);
                          Log.i(TAG, "AKK=== Add found devices OK! ");  
                          refreshFoundDevices();                      
                      }
			
		}
	};
	
	/**
	 * Stops the inquiry but keeps the list, then picks an action. If the tapped device is the
	 * connected one, it asks to drop the link. If nothing is connected and HFP is connecting or
	 * disconnecting, it shows a toast only when that other address differs from the tapped one. If
	 * nothing is connected and HFP is idle, it asks to connect. If another device is connected, it
	 * shows a toast.
	 */
	private AdapterView.OnItemClickListener FoundDeviceClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i(TAG, "AKK=== FoundDeviceClickListener"); 
            // Clears the static adapter flag that the refresh broadcast raises.
            FoundDevicesListAdapter.isCancelPair = false;

			stopInquiryForItemClick();
			
			String pairedDeviceAddress = mBtDevicesList.get(position).address;
			BtDevice connectedDevice = mBtPhoneManager.getConnectedDevice();
			String connectedDeviceAddress = connectedDevice == null ? null : connectedDevice.address;
			Log.i(TAG, "--->test:" + pairedDeviceAddress + " " + connectedDeviceAddress);
			if (pairedDeviceAddress.equals(connectedDeviceAddress)) {
			    mBtPhoneManager.reqPairedDeviceConnection(pairedDeviceAddress, false);
			} else if(connectedDeviceAddress == null){

				Log.i(TAG, "AKK=== FoundDeviceClickListener=444"); 
				// HFP connecting or disconnecting: another link is already in progress
				if(BluetoothProfile.STATE_CONNECTING == mBtPhoneManager.getHfpConnectStatus() || BluetoothProfile.STATE_DISCONNECTING == mBtPhoneManager.getHfpConnectStatus()) {
					String theDeviceAddress = mBtPhoneManager.getConnectingConnectedDisconnectingDeviceAddress();
					if(!theDeviceAddress.equals(pairedDeviceAddress)){
					   Toast.makeText(mContext, R.string.pair_item_search_info, Toast.LENGTH_SHORT).show();
					}
				} else {
					boolean value = mBtPhoneManager.reqPairedDeviceConnection(pairedDeviceAddress, true);
					Log.i(TAG, "AKK=== value = " + value); 
				}
			} else {
				Toast.makeText(mContext, R.string.pair_item_info, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * On the refresh action it raises the static adapter flag, refreshes the list, and a
	 * background thread lowers the flag again about 1.5 seconds later.
	 */
	class RefreshListReceiver    
    extends BroadcastReceiver
      {

          @Override    
          public void onReceive(Context context, Intent intent) {
              if (intent.getAction().equals("com.selronia.bt.refreshlist")) {
                  FoundDevicesListAdapter.isCancelPair = true;
                  refreshFoundDevices();   
                      Thread thread = new Thread(new Runnable() {
                         
                          @Override
                          public void run() {
                              try {
                                  Thread.sleep(1500);
                              } catch (InterruptedException e) {
                                  e.printStackTrace();
                              }
                              FoundDevicesListAdapter.isCancelPair = false;
                          }
                      });
                      thread.start(); 
                  
                  Log.i(TAG, "AKK=== setContacts OK! ");
                }
              }
          }      

}
