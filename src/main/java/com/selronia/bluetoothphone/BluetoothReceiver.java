/*
 * Routes custom broadcast intents by action string to the Bluetooth phone UI, the CAN bus manager
 * and the voice manager. The action branches cover theme change, pairing request, connect request,
 * call status and incoming SMS. Every branch except theme change reads its data from the intent
 * extras and does nothing when there are no extras. The call-status branch switches on an integer
 * state code. The incoming state caches the caller's number and name in static fields, and the
 * dialing, active, held and ringing states forward those cached values to CanManager. The no-call
 * state clears them again.
 */
package com.selronia.bluetoothphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.selronia.bluetoothphone.common.BluetoothAssist;
import com.selronia.bluetoothphone.utils.Utils;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.Contact;
import com.selronia.proxy.bt.Sms;
import com.selronia.proxy.can.CanManager;
import com.selronia.proxy.source.SourceManager;
import com.selronia.proxy.voice.VoiceManager;

import java.util.ArrayList;

public class BluetoothReceiver extends BroadcastReceiver{
	private static final boolean DBG = true;
	private static final String THEME_CHANGE = "selronia.action.THEME_CHANGE";
	private static final String TAG = "BluetoothReceiver";
	private BtPhoneManager mBtPhoneManager;
	private CanManager mCanManager;
	/**
	 * Static so that the number and name cached while handling one broadcast are still there when
	 * later broadcasts are handled. Only the incoming state sets them and only the no-call state
	 * clears them.
	 */
	private static String callInNumber, callInName;
    
	@Override
	public void onReceive(Context context, Intent intent) {		
		String strAction = intent.getAction();
		Bundle bundle = intent.getExtras();
		// The singletons are fetched again on every broadcast, so these fields only hold them for
		// the current call.
		mBtPhoneManager = BtPhoneManager.getInstance();
		mCanManager = CanManager.getInstance();
		Log.d(TAG, "+++onReceive()+++:" + strAction);
        if (strAction.equals(THEME_CHANGE)) {
			// The theme is chosen from Utils.isDayTheme, which gives the day style or the night
			// style.
			BluetoothAssist.setNewTheme(Utils.isDayTheme(context) ? R.style.DaytimeTheme : R.style.NightTheme);
		}
		else if (strAction.equals("selronia.action.PAIR_REQUEST")) {
			if (bundle != null) {
				boolean bSSP = bundle.getBoolean("SSP");
				String strAddress = bundle.getString("Address");
				String strName = bundle.getString("DeviceName");
				int nPincode = bundle.getInt("PINCode");
				// Missing extras read as defaults: false for SSP, 0 for PINCode and null for the
				// strings.
				if (DBG) Log.d(TAG, "+++ pairing request +++:DeviceName="+strName+", Address="+strAddress+", SSP="+bSSP+ ", PINCode="+nPincode);
				//本机可被搜索时，需先检查已配对设备数是否已满
				if (mBtPhoneManager.isDiscoverable()) {
					//已配对设备数未达到最大值则弹出配对确认对话框；否则弹出已满对话框
					if (mBtPhoneManager.getPairedDeviceList().size() < mBtPhoneManager.getDeviceMaxNum()) {
						BluetoothAssist.popConfirmPairingAlertDialog(context, strName, strAddress, nPincode, bSSP);
					}
					else {
						BluetoothAssist.popPairedDeviceFullDialog(context);
					}
				} 
				else {
					// When the device is not discoverable, the confirmation dialog is shown
					// without checking the paired-device limit.
					BluetoothAssist.popConfirmPairingAlertDialog(context, strName, strAddress, nPincode, bSSP);
				}
			}
		}
		else if (strAction.equals("selronia.action.CONNECT_REQUEST")) {
			if (bundle != null) {
				int nProfile = bundle.getInt("ProfileType");
				String address = bundle.getString("Address");
				String strName = bundle.getString("DeviceName");
				int nIndex = bundle.getInt("Index");
				// The device name goes to CanManager before the request is accepted. Profile and
				// index fall back to 0 if those extras are missing.
				mCanManager.sendDeviceName(3, strName);
				if (DBG) Log.d(TAG, "+++connect request+++: Profile="+nProfile+", Address="+address+", DeviceName="+strName+", Index="+nIndex);
                mBtPhoneManager.acceptConnectRequest(nProfile, nIndex);				
			}
		}
		else if (strAction.equals("selronia.action.CALL_STATUS")) {
			if (bundle != null) {
				int nCallStatus = bundle.getInt("CallStatus");				
				if (DBG) Log.d(TAG, "+++call status+++: " + nCallStatus);
				
				// Codes not handled below, including a missing CallStatus extra read as 0
				// ("active"), behave as follows: unknown values hit default and do nothing.
				switch (nCallStatus)
				{
				case -1: // no call
					mCanManager.sendCallnub(3,1,"","");	
					// The number and name are reset to null, as they start, so the later null
					// checks skip until the next incoming call.
					callInNumber = null;
                    callInName = null;
					if(mBtPhoneManager.isHfpConnected())
					{
						// Signal quality is divided by 20 with integer division, so 87 becomes 4.
						// The status is only sent while HFP is connected.
						mCanManager.sendBTstate(2,0,mBtPhoneManager.getA2dpConnectStatus(), 0, mBtPhoneManager.getSignalQuality()/20, 0, mBtPhoneManager.getBatteryCharge());
					}
					Log.d(TAG,"AKKK=== CALL_STATE_NO_CALL");
					ArrayList<Contact> mcontacts = mBtPhoneManager.getInComingContacts();
					// The incoming-call dialog is only dismissed once no incoming contacts remain,
					// so a second pending caller keeps it open.
					if(mcontacts.size() <=0 ){
	                    BluetoothAssist.dismissIncomingCallDialog();
					}
					
					// DBG is a true constant, so this unmute step always runs on no-call.
					if(DBG){
						AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);	
						if(audioManager.isMicrophoneMute()){
							audioManager.setMicrophoneMute(false);
						}
					}
					break;
				case 4: // incoming
					MainActivity.updateCallLockStatus(false);
					mCanManager.sendBTstate(3,0,mBtPhoneManager.getA2dpConnectStatus(), 0, mBtPhoneManager.getSignalQuality()/20, 0, mBtPhoneManager.getBatteryCharge());
					Log.d(TAG,"=== CALL_STATE_INCOMING");
					try {
						// The number and name are cached before the dialog is shown so that later
						// states can forward them. A contact with an empty tel list throws inside
						// the try, which skips the dialog, the CAN update and the speech.
						ArrayList<Contact> contacts = mBtPhoneManager.getInComingContacts();
						Log.d(TAG,"== CALL_STATE_INCOMING getInComingContacts.size() = " + contacts.size());
						if (contacts.size() > 0){
							Contact contact = contacts.get(0);
							callInNumber = contact.tel.get(0);
							callInName = contact.name;
							BluetoothAssist.popIncomingCallDialog(context, contact);
							if(callInNumber!=null){
								mCanManager.sendCallnub(3,1,callInNumber,callInName);	
							}
							if(BluetoothAssist.getVoiceNotify(context)){
								Log.d(TAG, "getInComingContact = " + contact);
								// The spoken text is the contact name, or "[n1]" followed by the
								// first number when the name is empty, then a comma and the
								// incoming-call string resource.
								VoiceManager.getInstance().playOtherTTS((TextUtils.isEmpty(contact.name) ? ("[n1]" + contact.tel.get(0)) : contact.name) + "," + context.getString(R.string.voice_have_a_incoming_call));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}					
					break;
				case 2: // dialing
					MainActivity.updateCallLockStatus(false);
					Log.d(TAG,"=== CALL_STATE_DIALING=callInNumber="+callInNumber+",callInName="+callInName);
					if(callInNumber!=null){
						mCanManager.sendCallnub(3,1,callInNumber,callInName);	
					}
					// The dial screen is brought up unless the top package matches one of the
					// excluded names or the host device state is 4.
					String currClassName = Utils.getTopPackageName(context);
					if (!currClassName.equals("com.selronia.reverseradar") && SourceManager
						.getInstance().getHostDeviceState() != 4
						&& !currClassName.equals("com.selronia.camera")
						&& !currClassName.contains("com.waze")
						&& !currClassName.contains("com.google.android.googlequicksearchbox")) {
						BluetoothAssist.startBluetoothApp(context, BluetoothAssist.FUNC_DIAL, null);
					}
					break;	
				case 0: // active
					Log.d(TAG,"=== CALL_STATE_ACTIVE=="+callInNumber);
					// The "active" state also re-applies the dial-screen rule, re-sends the cached
					// caller and stops any incoming-call speech still playing.
					mCanManager.sendBTstate(5,0,mBtPhoneManager.getA2dpConnectStatus(),0, mBtPhoneManager.getSignalQuality()/20, 0, mBtPhoneManager.getBatteryCharge());
					Log.d(TAG,"=== CALL_STATE_getInComingContacts().size() =  "+mBtPhoneManager.getInComingContacts().size());
					if(mBtPhoneManager.getInComingContacts().size() <=0 ){
						 BluetoothAssist.dismissIncomingCallDialog();
					}
					String className = Utils.getTopPackageName(context);
					Log.d("wws", "====className===" + className);
					if (!className.equals("com.selronia.reverseradar")
							&& SourceManager
									.getInstance().getHostDeviceState() != 4
							&& !className.equals("com.selronia.camera")
							&& !className.contains("com.waze")
							&& !className.contains("com.google.android.googlequicksearchbox")) {
						BluetoothAssist.startBluetoothApp(context, BluetoothAssist.FUNC_DIAL, null);
					}
					if(callInNumber!=null){
						mCanManager.sendCallnub(3,1,callInNumber,callInName);	
					}
					if(BluetoothAssist.getVoiceNotify(context)){
						VoiceManager.getInstance().stopOtherSpeak();
					}
					break;
				case 1: // held call
					Log.d(TAG,"=== CALL_STATE_HELD_CALL");
					if(callInNumber!=null){
						// The held state passes 2 as the second argument, where the other states
						// pass 1.
						mCanManager.sendCallnub(3,2,callInNumber,callInName);
					}
					BluetoothAssist.dismissIncomingCallDialog();
					break;	
				case 3: // ringing
					Log.d(TAG,"=== CALL_STATE_RINGING");
					if(callInNumber!=null){
						mCanManager.sendCallnub(3,1,callInNumber,callInName);
					}
					break;
				case 5: // waiting call
					MainActivity.updateCallLockStatus(false);
					Log.d(TAG,"=== CALL_STATE_WAITING");
					try {
						// A waiting call only shows the dialog for the first waiting contact. It
						// leaves the cached caller unchanged.
						ArrayList<Contact> contactsWait =	mBtPhoneManager.getWaitingContacts();
						if (contactsWait.size() > 0)
						{
							BluetoothAssist.popIncomingCallDialog(context, contactsWait.get(0));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}		
					break;
				default:
					break;
				}
			}
		}
		else if (strAction.equals("selronia.action.INCOMINGSMS")) {
			if (bundle != null) {
				Sms sms = (Sms)bundle.getParcelable("Sms");
				if (DBG) Log.d(TAG, "+++incoming sms+++: " + sms);
				// The SMS dialog is suppressed while any call contact is ongoing.
				if(mBtPhoneManager.getOnGoingContacts().size()==0){
                     BluetoothAssist.popIncomingSmsDialog(context, sms);
				}		
			}
		}
	}

}
