/*
 * Runs a Bluetooth phone dial pad: a 12-key grid feeds characters through handleKey, which edits
 * the number field at the cursor, sends DTMF tones during an active call, reports each edit to
 * SupportDebug and filters the contact list by the resulting text. onResume registers listeners on
 * the shared BtPhoneManager and picks the contact view or the in-call view; onPause removes them,
 * so callbacks arrive only while resumed. A successful dial posts HANGUP_NUM_MSG, which starts a
 * static 20 second countdown. If the in-call state still reads as dialing when it ends, the call
 * is hung up and a call lock is recorded, and the lock decides what the next onResume shows.
 */
package com.selronia.bluetoothphone;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.selronia.bluetoothphone.common.BluetoothAssist;
import com.selronia.bluetoothphone.custom.MultiImageButton;
import com.selronia.bluetoothphone.custom.PhoneNumberEditText;
import com.selronia.bluetoothphone.utils.Utils;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.Contact;

import java.util.ArrayList;

public class FragmentDial extends Fragment {

	/**
	 * The handler acts only on this message value; any other value goes straight to the
	 * superclass.
	 */
	private static final int HANGUP_NUM_MSG = 1;
	private static final String TAG = "FragmentDial";
	private static final boolean DBG = true;
	
	private PhoneNumberEditText mPhoneNumber;
	private DialContacts dialContacts;
	private DialInCall dialInCall;
	private BtPhoneManager mBtPhoneManager;
	private SupportDebug mSupportDebug;
	Activity mActivity;
	/**
	 * Static, so one timer is shared by every instance of the fragment. The handler replaces it,
	 * and onCallStateChanged cancels it and sets it to null once no call is active.
	 */
	public static MyCountDownTimer dialingTimer;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * the countdown is created and started on that thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANGUP_NUM_MSG:
				Log.i(TAG, "MyCountDownTimer=handleMessage");
				if (dialingTimer != null) {
					dialingTimer.cancel();
					dialingTimer = null;
				}
				// Starts a 20 second outgoing-call timer (1000 * 20 = 20000 ms) that ticks every
				// second. Any earlier timer is cancelled first, so only one runs, even across
				// instances, because dialingTimer is static.
				dialingTimer = new MyCountDownTimer(1000 * 20, 1000);
				dialingTimer.start();
				Log.i(TAG, "MyCountDownTimer=start");
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
    public void onAttach(Activity activity){
        if(DBG) Log.i(TAG, "onAttach");
        // Kept so that MyCountDownTimer.onFinish can read string resources when the timer fires.
        mActivity = activity;
        super.onAttach(activity);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(DBG) Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Saved for the settings launch below and for the foreground-package check in
		// MyCountDownTimer.onFinish.
		mContext = getActivity();
		if(DBG) Log.i(TAG, "onCreateView");
		mBtPhoneManager = BtPhoneManager.getInstance();
		View view = inflater.inflate(R.layout.fragment_dial, container, false);
		dialContacts = (DialContacts) view.findViewById(R.id.view_dial_contacts);
		dialInCall = (DialInCall) view.findViewById(R.id.view_dial_in_call);
		
		dialContacts.setOnDeleteClickListener(mDeleteClickListener);
		dialContacts.setOnDialingClickListener(mDialClickListener);
		dialContacts.setOnSelectContactTelListener(mSelectContactTelListener);
		dialInCall.setOnHangUpClickListener(mRejectClickListener);
		
		mKeyGrid = (GridView) view.findViewById(R.id.keyGridView);
		mKeyGridAdapter = new KeyGridAdapter(getActivity());
		mKeyGrid.setAdapter(mKeyGridAdapter);
		filter_text = (TextView) view.findViewById(R.id.filter_text);
		// Focus moves to filter_text and away from the number field, which together with the
		// hidden keyboard leaves the keypad grid as the input path.
		filter_text.requestFocus();
		
		mPhoneNumber = (PhoneNumberEditText) view.findViewById(R.id.tvPhoneNumber);
		mPhoneNumber.clearFocus();
		// No input type plus hiding the soft keyboard means digits come only from the on-screen
		// keypad grid.
		mPhoneNumber.setInputType(InputType.TYPE_NULL);
		//禁止软键盘弹出
		InputMethodManager im =(InputMethodManager) getActivity().getSystemService (Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(mPhoneNumber.getWindowToken(), 0);
		
		mSupportDebug = new SupportDebug(getActivity());
		
		// A tap opens the settings app's main activity with the extra flag=eq_back. Any exception,
		// for example if that activity cannot be found, is caught and only printed.
		filter_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					ComponentName cn = new ComponentName("com.selronia.setting", "com.selronia.setting.ui.MainActivity");
					Intent i = new Intent();
					i.setComponent(cn);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("flag", "eq_back");
					mContext.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void onStart(){
		if(DBG) Log.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		if(DBG) Log.i(TAG, "onResume");
		super.onResume();
		
		BluetoothAssist.setLastAppFunction(BluetoothAssist.FUNC_DIAL);
		// Without an HFP connection both lists are passed as null rather than read from the
		// manager.
		dialContacts.setContactsAndCallLogs(mBtPhoneManager.isHfpConnected() ? mBtPhoneManager.getContacts() : null, mBtPhoneManager.isHfpConnected() ? mBtPhoneManager.getCallLogs() : null);
		mBtPhoneManager.registerOnCallStateListener(mOnCallStateListener);
		mBtPhoneManager.registerOnHfpConnectedListener(mOnHfpConnectedListener);
		mBtPhoneManager.registerOnContactChangedListener(mOnContactChangedListener);
		mBtPhoneManager.registerOnCallLogChangedListener(mOnCallLogChangedListener);
		// With a call in progress the in-call view is shown unless the stored isCallLock is true.
		// MyCountDownTimer.onFinish sets that lock after an unanswered dial, so returning to the
		// screen then shows the contact list instead.
		if (mBtPhoneManager.getCallCount() > 0) {
			boolean isCallLock = MainActivity.sp.getBoolean("isCallLock", false);
			Log.i(TAG, "isCallLock=" + isCallLock);
			if (isCallLock) {
				showDialView(dialContacts);
			} else {
				dialInCall.setCallContacts(mBtPhoneManager.getOnGoingContacts());
				showDialView(dialInCall);
			}	
		} else {
			showDialView(dialContacts);
		}
	}
	
	@Override
	public void onPause() {
		if(DBG) Log.i(TAG, "onPause");
		super.onPause();
		
		// Mirrors the registrations in onResume. Without this the manager would keep calling into
		// a paused fragment.
		mBtPhoneManager.unregisterOnCallStateListener(mOnCallStateListener);
		mBtPhoneManager.unregisterOnHfpConnectedListener(mOnHfpConnectedListener);
		mBtPhoneManager.unregisterOnContactChangedListener(mOnContactChangedListener);
		mBtPhoneManager.unregisterOnCallLogChangedListener(mOnCallLogChangedListener);
	}
	
	@Override
	public void onStop(){
		if(DBG) Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy(){
		if(DBG) Log.i(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onDetach(){
		if(DBG) Log.i(TAG, "onDetach");
		super.onDetach();
	}
	
	/**
	 * Any theme value other than DaytimeTheme is treated as night, and the child views get
	 * NightTheme in that case. notifyDataSetChanged rebuilds every key button so getView picks the
	 * day or night images.
	 */
	public void setNewTheme(int theme) {
        boolean isDay = R.style.DaytimeTheme == theme;
        Log.i(TAG, "setNewTheme() isDay == " + isDay);
        
        mPhoneNumber.setTextColor(getResources().getColor(isDay ? R.color.white : R.color.selroniaWhite));
        mPhoneNumber.setHintTextColor(getResources().getColor(isDay ? R.color.selroniaLightGray : R.color.selroniaDarkGray));

        mKeyGrid.setVerticalSpacing(getResources().getDimensionPixelSize(isDay ? R.dimen.key_board_vertical_space_day : R.dimen.key_board_vertical_space_night));
        mKeyGrid.setHorizontalSpacing(getResources().getDimensionPixelSize(isDay ? R.dimen.key_board_horizontal_space_day : R.dimen.key_board_horizontal_space_night));
        mKeyGridAdapter.notifyDataSetChanged();
        
        dialContacts.setNewTheme(isDay ? R.style.DaytimeTheme : R.style.NightTheme);
        dialInCall.setNewTheme(isDay ? R.style.DaytimeTheme : R.style.NightTheme);
    }
	
	/**
	 * A short press on delete removes one character or the selection ('d'); a long press clears
	 * the whole field ('D').
	 */
	private DialContacts.OnDeleteClickListener mDeleteClickListener = new DialContacts.OnDeleteClickListener(){

		@Override
		public void onDeleteClick() {
			handleKey('d');
		}

		@Override
		public void onDeleteLongClick() {
			handleKey('D');
		}
		
	};
	
	private DialContacts.OnDialClickListener mDialClickListener = new DialContacts.OnDialClickListener(){
		@Override
		public void onDialClick() {
			// The number is read before handleKey('D') clears the field, so the typed digits are
			// the ones dialed.
			String phoneNumber = mPhoneNumber.getText().toString();
			handleKey('D');
			// An empty field takes the redial path instead. The in-call view then gets the empty
			// string as its number.
			if (!TextUtils.isEmpty(phoneNumber)) {
				if (mBtPhoneManager.getBtPowerSetting() && mBtPhoneManager.isHfpConnected()) {
					if (mBtPhoneManager.dialByTel(phoneNumber)) {
						dialInCall.setCallContact(null, phoneNumber, 2);
						showDialView(dialInCall);
						
						// The lock is cleared so the in-call view can show, and the message then
						// starts the 20 second dialing timer.
						MainActivity.updateCallLockStatus(false);
						//开始计时
						Message m = new Message();
						m.what = HANGUP_NUM_MSG;
						mHandler.sendMessage(m);
					}
				} else {
					// Shown when Bluetooth power is off or HFP is not connected. The field has
					// already been cleared by this point.
					Toast.makeText(getActivity(), R.string.devices_no_connected, Toast.LENGTH_SHORT).show();
				}
			} else {
				if (mBtPhoneManager.getBtPowerSetting() && mBtPhoneManager.isHfpConnected()) {
					if (mBtPhoneManager.reDial()) {
						dialInCall.setCallContact(null, phoneNumber, 2);
						showDialView(dialInCall);
						
						MainActivity.updateCallLockStatus(false);
						//开始计时
						Message m = new Message();
						m.what = HANGUP_NUM_MSG;
						mHandler.sendMessage(m);
					}
				} else {
					Toast.makeText(getActivity(), R.string.devices_no_connected, Toast.LENGTH_SHORT).show();
				}
			}
		}	
	};
	
	private DialInCall.OnHangUpListener mRejectClickListener = new DialInCall.OnHangUpListener(){
		@Override
		public void onHangUp() {
			Log.i(TAG, "onHangUp()");
			// When the call screen was shown automatically, hanging up closes the activity;
			// otherwise the view returns to the contact list.
			if (BluetoothAssist.isCallAutoShow()) {
				getActivity().finish();
			} else {
				showDialView(dialContacts);
			}
		}
	};
	
	private DialContacts.OnSelectContactTelListener mSelectContactTelListener = new DialContacts.OnSelectContactTelListener(){
		@Override
		public void onSelectTel(String telNum) {
			try {
				// The selected number is copied only after the contact sync has both finished and
				// succeeded. Any exception is swallowed.
				if (mBtPhoneManager.isContactsSyncComplete() && mBtPhoneManager.isContactsSyncSuccess()) {
					mPhoneNumber.setText(telNum);
					// The cursor goes to the end so that further keypad input appends to the
					// chosen number.
					mPhoneNumber.setSelection(telNum.length());
					searchContact(telNum);
				}
				
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Sizes the number field for the in-call view or the dial view. Any exception, such as missing
	 * layout params, is ignored and the field keeps its size.
	 */
	private void setTelTextViewWidth(boolean isOnCall) {
		try {
			float scale = getResources().getDisplayMetrics().density;
			ViewGroup.LayoutParams params = mPhoneNumber.getLayoutParams();
			// Widths are in dp scaled by density, for example at density 1.5: 200 becomes 300 px
			// and 266.66 becomes 399 px. During a call the field has no input type, so it takes no
			// text input.
			params.width = (int) ((isOnCall ? 200 : 266.66f) * scale);
			
			mPhoneNumber.setLayoutParams(params);
			mPhoneNumber.setInputType(isOnCall ? InputType.TYPE_NULL : InputType.TYPE_CLASS_PHONE);
			mPhoneNumber.setTextIsSelectable(!isOnCall);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Exactly one of the two views ends up visible. Visibility is set before searchContact runs,
	 * so its isShown check sees the new state. The field is always cleared when the view changes.
	 */
	private void showDialView(View view) {
		dialContacts.setVisibility(view == dialContacts ? View.VISIBLE : View.GONE);
		dialInCall.setVisibility(view == dialInCall ? View.VISIBLE : View.GONE);
		setTelTextViewWidth(view == dialInCall);
		handleKey('D');
		searchContact(null);
	}
	
	private void searchContact(String telNum) {
		// Filtering happens only while the contact view is on screen; otherwise the filter is
		// reset with null.
		if (dialContacts.isShown()) {
			dialContacts.searchContact(telNum);
		} else {
			dialContacts.searchContact(null);
		}
	}
	
	private GridView mKeyGrid;
	private KeyGridAdapter mKeyGridAdapter;
	private TextView filter_text;
	private Context mContext;
	
	/**
	 * Positions 0 to 11 index shortPress, longPress, key_top_day, key_top_night and
	 * key_top_string, so all five arrays must keep 12 entries in the same order. getItem and
	 * getItemId return placeholders because each button carries its position as its tag.
	 */
	private class KeyGridAdapter extends BaseAdapter {

		private Context mContext;
		
		public KeyGridAdapter(Context context) {
			this.mContext = context;
		}
		
		@Override
		public int getCount() {
			return 12;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new button is built on every call and convertView is ignored, so a rebuild after a
			// theme change always applies the current images and padding.
			MultiImageButton button = new MultiImageButton(mContext);
			if (Utils.isDayTheme(getActivity())) {
				button.setTopImageResource(key_top_day[position]);
				button.setPadding(2, 1, 3, 8);
			} else {
				button.setTopImageResource(key_top_night[position]);
				button.setPadding(0, 0, 0, 0);
			}
			button.setRadian(5F);
			// AbsListView.LayoutParams takes pixels, so each key is 80 by 50 px whatever the
			// screen density.
			button.setLayoutParams(new AbsListView.LayoutParams(80, 50));
			// The key images carry no figure, so each key shows its character as text.
			button.setText(key_top_string[position]);
			button.setTextSize(24);

			// The click listeners read this tag back as an Integer to index shortPress or
			// longPress.
			button.setTag(position);
			button.setOnClickListener(mKeyClickListener);
			button.setOnLongClickListener(mKeyLongClickListener);
			return button;
		}
	}
	
	/**
	 * Applies one key to the number field. 'd' deletes backward, 'D' clears everything, and any
	 * other character is typed. Every path ends by filtering the contacts with the new text.
	 */
	private void handleKey(char key) {
		int start = mPhoneNumber.getSelectionStart();
		int end = mPhoneNumber.getSelectionEnd();
		Log.i(TAG, "getSelectionStart == " + start + ", getSelectionEnd == " + end);
		Editable editable = mPhoneNumber.getText();
		
		switch (key) {
		case 'd':
			// No selection deletes the character before the cursor. For example, "1234" with the
			// cursor at 3 becomes "124". A selection from 1 to 3 is removed instead, leaving "14".
			// A cursor at 0 deletes nothing.
			if (start == end) {
				if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else {
				editable.delete(start, end);
			}
			mSupportDebug.parseCmd(null, 'd');
			break;
		case 'D':
			editable.delete(0, editable.length());
			mSupportDebug.parseCmd(null, 'd');
			break;
		default:
			// During an active call the key is always appended at the end, whatever the cursor,
			// and also sent as a DTMF tone.
			if(mBtPhoneManager.getActivedContacts().size()>0){
				editable.append(key);
				mBtPhoneManager.sendDtmf(String.valueOf(key));
				mSupportDebug.parseCmd(null, 'd');
			} else {
				// getSelectionStart returns -1 when the field has no cursor, so the key is
				// appended then. Otherwise it is inserted at the cursor: "12" with the cursor at 1
				// and key '5' gives "152".
				if (start == end) {
					if (start > -1) {
						editable.insert(start, String.valueOf(key));
					} else {
						editable.append(key);
					}
					// Only this path passes the full text to SupportDebug. A true result clears
					// the field, so a recognised sequence is not left behind as a number.
					if (mSupportDebug.parseCmd(editable.toString(), key)) {
						editable.delete(0, editable.length());
					}
				} else {
					// A selection is replaced by the key: "1234" with 1 to 3 selected and key '9'
					// gives "194".
					editable.delete(start, end);
					editable.insert(start, String.valueOf(key));
					mSupportDebug.parseCmd(null, 'd');
				}
			}
			break;
		}
		searchContact(editable.toString());
	}
	
	/**
	 * The two tables differ only at position 10, where a short press types '0' and a long press
	 * types '+'.
	 */
	private char[] shortPress = {
		'1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#',
	};
	private char[] longPress = {
		'1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '+', '#',
	};
	private View.OnClickListener mKeyClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			MultiImageButton button = (MultiImageButton) v;
			int position = (Integer) button.getTag();
			handleKey(shortPress[position]);
		}
	};
	
	private View.OnLongClickListener mKeyLongClickListener = new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(View v) {
			// do not report up event, otherwise, will trigger click event
			MultiImageButton button = (MultiImageButton) v;
			int position = (Integer) button.getTag();
			// The long-press character alone is applied; a long press on position 10 inserts just
			// '+', not "0+".
			handleKey(longPress[position]);
			return true;
		}
	};
	
	/**
	 * Same key order as key_top_string and shortPress, indexed by grid position in getView.
	 */
	int[] key_top_day = new int[]{R.drawable.selector_keyboard_key1_top_day, R.drawable.selector_keyboard_key2_top_day, R.drawable.selector_keyboard_key3_top_day,
			R.drawable.selector_keyboard_key4_top_day, R.drawable.selector_keyboard_key5_top_day, R.drawable.selector_keyboard_key6_top_day, 
            R.drawable.selector_keyboard_key7_top_day, R.drawable.selector_keyboard_key8_top_day, R.drawable.selector_keyboard_key9_top_day, 
            R.drawable.selector_keyboard_key_p_top_day, R.drawable.selector_keyboard_key0_top_day, R.drawable.selector_keyboard_key_w_top_day 
            };
    
    int[] key_top_night = new int[]{R.drawable.selector_keyboard_key1_top_night, R.drawable.selector_keyboard_key2_top_night, R.drawable.selector_keyboard_key3_top_night,
    		R.drawable.selector_keyboard_key4_top_night, R.drawable.selector_keyboard_key5_top_night, R.drawable.selector_keyboard_key6_top_night,
    		R.drawable.selector_keyboard_key7_top_night, R.drawable.selector_keyboard_key8_top_night, R.drawable.selector_keyboard_key9_top_night,
    		R.drawable.selector_keyboard_key_p_top_night, R.drawable.selector_keyboard_key0_top_night, R.drawable.selector_keyboard_key_w_top_night
            };
    
    String[] key_top_string = new String[]{
    		"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"
    		};

	/**
	 * Receives the call lists from before and after each change. Any exception, including a null
	 * list, is swallowed, so the view may then keep its old state.
	 */
	private BtPhoneManager.OnCallStateListener mOnCallStateListener = new BtPhoneManager.OnCallStateListener(){
		@Override
		public void onCallStateChanged(ArrayList<Contact> preActivedCalls,
				ArrayList<Contact> currentActivedCalls) {
			try {
				if(DBG) Log.i(TAG, "onCallStateChanged=("+preActivedCalls.size()+", "+currentActivedCalls.size()+")");
				for (Contact call: currentActivedCalls){
					if(DBG) Log.d(TAG, "newCall: " + call);
				}
				
				// The static talk-time fields and talkTelNum reset when calls begin from none or
				// when every call has ended.
				if (currentActivedCalls.size() == 0 || preActivedCalls.size() == 0) {
					DialInCall.startTalkTime1 = 0;
					DialInCall.startTalkTime2 = 0;
					DialInCall.startTalkTime3 = 0;
					DialInCall.talkTelNum = "";
				}
				// The dialing timer stops once the calls have ended.
				if (currentActivedCalls.size() == 0 && dialingTimer != null) {
					dialingTimer.cancel();
					dialingTimer = null;
				}
				// Passes the current calls together with the before and after counts, so the
				// in-call view can tell calls being added from calls ending.
				dialInCall.setCallContacts(currentActivedCalls, preActivedCalls.size(), currentActivedCalls.size());
				searchContact(null);
				mSupportDebug.parseCmd(null, 'd');
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Only the contact list is refreshed here; call logs have their own listener below.
	 */
	private BtPhoneManager.OnContactChangedListener mOnContactChangedListener = new BtPhoneManager.OnContactChangedListener(){
		@Override
		public void onContactChanged() {
			if(DBG) Log.i(TAG, "onContactChanged()");
			dialContacts.setContacts(mBtPhoneManager.getContacts());
		}
	};
	
	private BtPhoneManager.OnCallLogChangedListener mOnCallLogChangedListener = new BtPhoneManager.OnCallLogChangedListener(){
		@Override
		public void onCallLogChanged() {
			if(DBG) Log.i(TAG, "onCallLogChanged()");
			dialContacts.setCallLogs(mBtPhoneManager.getCallLogs());
		}
	};

	private BtPhoneManager.OnHfpConnectedListener mOnHfpConnectedListener = new BtPhoneManager.OnHfpConnectedListener(){
		@Override
		public void onHfpConnectionChanged(int hfpConnectStatus) {
		}
	};
	
	/**
	 * Inner class, so it reaches the fragment's views, mActivity and mContext when it fires; those
	 * must still be set then.
	 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Log.i(TAG,
					"MyCountDownTimer=onFinish11=11=+"
							+ mActivity.getString(R.string.call_state_dialing)
							+ ",22="
							+ dialInCall.tvInCallState.getText().toString());

			// While either of the two listed packages is in the foreground the call is left
			// running and the lock is cleared.
			String packageName = Utils.getTopPackageName(mContext);
			if (packageName.contains("com.waze")
					|| packageName.contains("com.selronia.reverseradar")) {
				Log.i(TAG, "MyCountDownTimer=onFinish22==waze");
				MainActivity.updateCallLockStatus(false);
			} else {
				// The in-call label still matching the dialing string after 20 s means the call
				// was never answered. The view returns to the contacts, the lock is set so
				// onResume will not reopen the in-call view, the call is hung up and a toast is
				// shown.
				if (dialInCall.tvInCallState.getText().toString()
						.equals(mActivity.getString(R.string.call_state_dialing))) {
					Log.i(TAG, "MyCountDownTimer=onFinish22");
					showDialView(dialContacts);

					// 当锁住的时候需要记录一下
					MainActivity.updateCallLockStatus(true);
					mBtPhoneManager.hangUpCurrentCall();
					try {
						// getActivity may return null if the fragment has detached by now, so any
						// failure showing the toast is ignored.
						Toast.makeText(getActivity(), R.string.call_out_time_out, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				} else {
					// The call moved past dialing, so the lock is cleared and the call continues.
					MainActivity.updateCallLockStatus(false);
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each one-second tick only logs the current in-call state; all the decisions happen
			// in onFinish.
			Log.i(TAG, "MyCountDownTimer=onTick="
					+ dialInCall.tvInCallState.getText().toString());
		}
	}
}
