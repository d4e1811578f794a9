/*
 * Shows an ongoing Bluetooth phone call as a view with a main panel for the active call and a
 * second panel for a held one. The hosting page pushes the call list in through setCallContacts or
 * setCallContact, and updateUI redraws both panels from it. Each redraw also reports the call
 * state and number to the CanManager. Button taps go to BtPhoneManager (hang up, audio route,
 * switching the held call) and to the system AudioManager (microphone mute). While an active call
 * exists, a handler re-runs the redraw once a second so the elapsed talk time stays current.
 */
package com.selronia.bluetoothphone;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronia.bluetoothphone.common.BluetoothAssist;
import com.selronia.bluetoothphone.utils.Utils;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.Contact;
import com.selronia.proxy.can.CanManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class DialInCall extends FrameLayout {
	private static final String TAG = "DialInCall";
	private static final boolean DBG = true;

	private Context mContext;
	private BtPhoneManager mBtPhoneManager;
	private CanManager mCanManager;

	private View DialInCallView;

	private ImageView ivInCallPortrait;
	private TextView tvInCallName;
	private TextView tvInCallTel;
	public TextView tvInCallState;
	private TextView tvInCallTalkingTimer;

	private View inHeldView;
	private TextView tvInHeldName;
	private TextView tvInHeldTel;
	private TextView tvInHeldState;

	private ImageButton btnInCallHangUp;
	private ImageButton btnInCallMicMute;
	private ImageButton btnInCallAudioSwitch;

	private AudioManager mAudioManager;

	private ArrayList<Contact> mCallContacts = new ArrayList<Contact>();

	private OnHangUpListener mOnHangUpListener;
	private String callName;
	private String callTel;

	private boolean isAudioInHost = true;
	private Handler mHandler;

	/**
	 * Static, so the 400 ms click spacing is shared by every instance and by every caller of
	 * IsAllowClick.
	 */
	private static long lastClickTime = 0;
	/**
	 * Static talk start timestamps in milliseconds since the epoch; 0 means not started, and they
	 * survive across views.
	 */
	public static long startTalkTime1 = 0;
	public static long startTalkTime2 = 0;
	public static long startTalkTime3 = 0;

	/**
	 * Number of the call that was active at the last sized update; compared against the new active
	 * number to tell when the active call changed.
	 */
	public static String talkTelNum = "";

	public final static int Click_PROC_PERIOD = 400;
	public static boolean mMute;
	boolean mute;
	public boolean mAudioModel;
	/**
	 * Debounces clicks by elapsed realtime. With lastClickTime 1000, a click at 1300 is refused
	 * (gap 300 < 400) and does not move lastClickTime, while a click at 1400 is accepted and
	 * stores 1400.
	 */
	public static boolean IsAllowClick() {
		boolean allowClickFlag = false;
		long curClickTime = SystemClock.elapsedRealtime();
		if ((curClickTime - lastClickTime) >= Click_PROC_PERIOD) {
			lastClickTime = curClickTime;
			allowClickFlag = true;
		}
		return allowClickFlag;
	}

	private void showDefaultPortrait() {
		if (Utils.isDayTheme(mContext)) {
			ivInCallPortrait.setImageResource(R.drawable.figure_portrait_day);
		} else {
			ivInCallPortrait.setImageResource(R.drawable.figure_portrait_night);
		}
	}

	private View.OnClickListener hangUpClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(DBG) Log.i(TAG, "hangUpCurrentCall==xxxx");
			// The microphone is unmuted right after hanging up, so the next call does not start
			// muted.
			mBtPhoneManager.hangUpCurrentCall();
			restoreMicFunc();
		}
	};

	private View.OnClickListener micMuteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The toggle reads the system microphone state rather than the stored flag, so a mute
			// set elsewhere is still inverted correctly.
			mMute = mAudioManager.isMicrophoneMute();
			if (mMute) {
			    mute = false;
			} else { 
			    if (!mMute) {
				mute = true;
			    }
			}
			Log.i(TAG,"micMuteClickListener mute = "+mute);
			btnInCallMicMute.setSelected(mute);
			mAudioManager.setMicrophoneMute(mute);
			// The fourth argument carries the new mute flag. Signal quality goes through integer
			// division, so a reading of 87 is sent as 4.
			mCanManager.sendBTstate(5,
					mBtPhoneManager.isAudioInHost()?0:1,
					mBtPhoneManager.getA2dpConnectStatus(),
					mute?1:0,
					(mBtPhoneManager.getSignalQuality()) / 20,
					0,
					mBtPhoneManager.getBatteryCharge());
			mMute = mute;
		}
	};

	private View.OnClickListener audioSwitchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean reValue=false;
			// Taps that come within 400 ms of the last accepted click are ignored entirely,
			// including the redraw.
			if(IsAllowClick()){
				if(DBG) Log.i(TAG, "----> OnClick  mBtPhoneManager.isAudioInHost()="+mBtPhoneManager.isAudioInHost());
				if (mBtPhoneManager.isAudioInHost()) {
					// The button and the CAN report change only when the request returns true and
					// a re-read of isAudioInHost confirms the route really moved. A refused switch
					// leaves both untouched.
					reValue=mBtPhoneManager.setAudioInHost(false);
					if (reValue == true && !mBtPhoneManager.isAudioInHost()) {
						btnInCallAudioSwitch.setSelected(false);
						mCanManager.sendBTstate(5,
								1,
								mBtPhoneManager.getA2dpConnectStatus(),
								0,
								(mBtPhoneManager.getSignalQuality()) / 20,
								0,
								mBtPhoneManager.getBatteryCharge());
					}
				} else {
					reValue=mBtPhoneManager.setAudioInHost(true);
					if (reValue == true && mBtPhoneManager.isAudioInHost()) {
						btnInCallAudioSwitch.setSelected(true);
						mCanManager.sendBTstate(5,
								0,
								mBtPhoneManager.getA2dpConnectStatus(),
								0,
								(mBtPhoneManager.getSignalQuality()) / 20,
								0,
								mBtPhoneManager.getBatteryCharge());
					}
				}
				// Runs even when the switch failed, so the activated state of the button always
				// matches what isAudioInHost reports now.
				updateUI();
			}
		}
	};

	/**
	 * Returns the first held call in list order, or null. A second held call is never shown.
	 */
	private Contact getHeldContact() {
		Contact contact = null;
		for (Contact c : mCallContacts) {
			// 1: held
			if (c.status == 1) {
				contact = c;
				break;
			}
		}
		return contact;
	}

	/**
	 * Returns the first active call (status 0) in list order, or null.
	 */
	private Contact getActivedContact() {
		Contact contact = null;
		for (Contact c : mCallContacts) {
			// 0: active
			if (c.status == 0) {
				contact = c;
				break;
			}
		}
		return contact;
	}

	View.OnClickListener switchHeldCallClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(DBG) Log.i(TAG, "switchHeldCallClickListener");
			// This only asks the phone manager to swap calls; the panels change when a new call
			// list is pushed in.
			mBtPhoneManager.switchHeldCall();
		}
	};

	/**
	 * Redraws, then re-arms itself one second later only while an active call remains. With no
	 * active call the loop stops until setCallContacts posts it again.
	 */
	private Runnable talkTimerRunnable = new Runnable() {
		@Override
		public void run() {
			updateUI();
			if (getActivedContact() != null)
				postDelayedMutex(talkTimerRunnable, 1000);
		}
	};

	/**
	 * The first time a call is timed, its lastTimeContacted is 0. It is stamped with the current
	 * time, so the display starts at 00:00 and later ticks count from that moment.
	 */
	private String getTalkingTime(Contact c) {
		long t = c.lastTimeContacted;
		if (t==0) {
			t = System.currentTimeMillis();
			Log.e(TAG, "reset talk time:"+t);
			c.lastTimeContacted=t;
		}
		// Elapsed milliseconds are shifted by the default zone's raw offset so that formatting in
		// that zone shows the plain duration. For example, 75000 ms formats as 01:15. Only the
		// minute and second fields are printed.
		Date date = new Date(System.currentTimeMillis()-t-TimeZone.getDefault().
				getRawOffset());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss",Locale.CHINA);
		return simpleDateFormat.format(date);
	}

	private String getTalkingTime(long t) {
		Date date = new Date(System.currentTimeMillis()-t-TimeZone.getDefault().
				getRawOffset());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss",Locale.CHINA);
		return simpleDateFormat.format(date);
	}

	private void updateActivedContactUI(Contact c) {
		if (c == null) {
			if(DBG) Log.e(TAG, "getActivedContact() == null");
			return;
		}

		// The photo lookup runs once per contact and is cached on it. A failed lookup leaves null,
		// which shows the day or night default portrait.
		if(c.photoBitmap == null){
			c.photoBitmap = BluetoothAssist.getContactPhoto(mContext,c);
		}
		if (c.photoBitmap == null) {
			showDefaultPortrait();
		} else {
			ivInCallPortrait.setImageBitmap(c.photoBitmap);
		}

		// When the contact has no name, the phone manager is asked for one by the first number. If
		// that is also empty, the empty contact name is shown.
		if (TextUtils.isEmpty(c.name)) {
			String tempName = mBtPhoneManager.getCurrCallName(c.tel.get(0));
			if (TextUtils.isEmpty(tempName)) {
				tvInCallName.setText(c.name);
			} else {
				tvInCallName.setText(tempName);
			}
		} else {
			tvInCallName.setText(c.name);
		}
		tvInCallTel.setText(c.tel.get(0));
		// Only an active call shows a running timer; any other status clears it.
		if (c.status == 0) {
			tvInCallTalkingTimer.setText(getTalkingTime(c));
		} else {
			tvInCallTalkingTimer.setText(null);
		}
		// The first argument of sendBTstate follows the status: 3 for incoming and remote ringing,
		// 4 for dialing, 5 for active, and 2 for terminated. The terminated report goes out only
		// while HFP is connected. A held call sends only the number, with 2 in place of 1.
		switch (c.status) {
		case 4: // incoming
			if (c.tel.get(0) != null) {
				mCanManager.sendCallnub(3, 1, c.tel.get(0), c.name);
				mCanManager.sendBTstate(3,
						mBtPhoneManager.isAudioInHost()?0:1,
						mBtPhoneManager.getA2dpConnectStatus(),
						mAudioManager.isMicrophoneMute()?1:0,
						(mBtPhoneManager.getSignalQuality()) / 20,
						0,
						mBtPhoneManager.getBatteryCharge());
			}
			tvInCallState.setText(R.string.call_state_incoming);
			break;
		case 2: // dialing
			if (c.tel.get(0) != null) {
				mCanManager.sendCallnub(3, 1, c.tel.get(0), c.name);
				mCanManager.sendBTstate(4,
						mBtPhoneManager.isAudioInHost()?0:1,
						mBtPhoneManager.getA2dpConnectStatus(),
						mAudioManager.isMicrophoneMute()?1:0,
						(mBtPhoneManager.getSignalQuality() ) / 20,
						0,
						mBtPhoneManager.getBatteryCharge());
			}
			tvInCallState.setText(R.string.call_state_dialing);
			break;
		case 3: // ringing at the remote side
			if (c.tel.get(0) != null) {
				mCanManager.sendCallnub(3, 1, c.tel.get(0), c.name);
				mCanManager.sendBTstate(3,
						mBtPhoneManager.isAudioInHost()?0:1,
						mBtPhoneManager.getA2dpConnectStatus(),
						mAudioManager.isMicrophoneMute()?1:0,
						(mBtPhoneManager.getSignalQuality()) / 20,
						0,
						mBtPhoneManager.getBatteryCharge());
			}
			tvInCallState.setText(R.string.call_state_ringing);
			break;
		case 0: // active
			if (c.tel.get(0) != null) {
				mCanManager.sendCallnub(3, 1, c.tel.get(0), c.name);
				mCanManager.sendBTstate(5,
						mBtPhoneManager.isAudioInHost()?0:1,
						mBtPhoneManager.getA2dpConnectStatus(),
						mAudioManager.isMicrophoneMute()? 1:0,
						(mBtPhoneManager.getSignalQuality()) / 20,
						0,
						mBtPhoneManager.getBatteryCharge());
			}
			tvInCallState.setText(R.string.call_state_actived);
			break;
		case 1: // held
			if (c.tel.get(0) != null) {
				mCanManager.sendCallnub(3, 2, c.tel.get(0), c.name);
			}
			tvInCallState.setText(R.string.call_state_held_call);
			break;
		// The state text is left as it was here, so the last state label stays on screen.
		case -1: // terminated
			mCanManager.sendCallnub(3, 1, "", "");
			if(mBtPhoneManager.isHfpConnected()){
			    mCanManager.sendBTstate(2,
				    mBtPhoneManager.isAudioInHost()?0:1,
				    mBtPhoneManager.getA2dpConnectStatus(),
				    mAudioManager.isMicrophoneMute()?1:0,
				    (mBtPhoneManager.getSignalQuality()) / 20,
				    0,
				    mBtPhoneManager.getBatteryCharge());
			}
			break;
		case 5: // waiting
			tvInCallState.setText(R.string.call_state_waiting);
			break;
		default:
			break;
		}
	}

	private void updateHeldContactUI(Contact c) {
		if (c == null) {
			inHeldView.setVisibility(GONE);
			return;
		} else {
			tvInHeldName.setText(c.name);
			tvInHeldTel.setText(c.tel.get(0));
			tvInHeldState.setText(R.string.call_state_held_call);
			inHeldView.setVisibility(VISIBLE);
		}
	}

	/**
	 * With several calls, the main panel shows the first active one. If none is active, that call
	 * logs and returns, so the main panel keeps its old content. A single call is shown whatever
	 * its status. With no calls, only the name and number fields are set from callName and
	 * callTel.
	 */
	private void updateUI() { 
		if (mBtPhoneManager.isAudioInHost()) {
			if(DBG) Log.i(TAG, "----> setActivated(true)  isAudioInHost="+mBtPhoneManager.isAudioInHost());
			btnInCallAudioSwitch.setActivated(true);
		}else {
			if(DBG) Log.i(TAG, "----> setActivated(false)  isAudioInHost="+mBtPhoneManager.isAudioInHost());
			btnInCallAudioSwitch.setActivated(false);
		}
		btnInCallMicMute.setSelected(mAudioManager.isMicrophoneMute());
		if (mCallContacts.size() > 1) {
			updateHeldContactUI(getHeldContact());
			updateActivedContactUI(getActivedContact());
		} else if (mCallContacts.size() == 1) {
			updateActivedContactUI(mCallContacts.get(0));
			inHeldView.setVisibility(GONE);
		} else {
			tvInCallName.setText(callName);
			tvInCallTel.setText(callTel);
		}
	}

	public void setCallContacts(ArrayList<Contact> contacts) {
		if(DBG) Log.d(TAG, "setCallContacts(" + contacts.size() + ")");
		// The hang-up callback fires only on the change from at least one call to none, not on
		// repeated empty lists.
		if (mCallContacts.size() > 0 && contacts.size() == 0) {
			if (mOnHangUpListener != null) {
				mOnHangUpListener.onHangUp();
			}
		}
		// The caller's list is kept by reference, not copied. setCallContact later edits and
		// appends to that same list.
		mCallContacts = contacts;
		updateUI();
		if (getActivedContact() != null) {
			// The start time is set only on the first active call since the static was last zero,
			// so later updates keep the original start.
			if (startTalkTime1 == 0) {
				startTalkTime3 = System.currentTimeMillis();
				startTalkTime1 = System.currentTimeMillis();
			}
			postDelayedMutex(talkTimerRunnable, 100);
		}
	}

	/**
	 * Same as the single-argument form, but it uses the old and new list sizes to decide when the
	 * talk start times restart. For example, with sizes 1 to 1, talkTelNum "A" and a new active
	 * number "B", startTalkTime1 and startTalkTime3 become now and talkTelNum becomes "B".
	 */
	public void setCallContacts(ArrayList<Contact> contacts, int oldsize,int newsize) {
		if(DBG) Log.d(TAG, "setCallContacts(" + contacts.size() + ")");
		if (mCallContacts.size() > 0 && contacts.size() == 0) {
			if (mOnHangUpListener != null) {
				mOnHangUpListener.onHangUp();
			}
		}
		mCallContacts = contacts;
		updateUI();
		if(getActivedContact() != null){
			String temptalkTelNum = getActivedContact().tel.get(0);
			if(oldsize == 0 && newsize ==1 ){
				talkTelNum = temptalkTelNum;

			}else if(oldsize == 1 && newsize ==1){
				if(!talkTelNum.equals(temptalkTelNum)){
					startTalkTime1 = System.currentTimeMillis();
					startTalkTime3 = startTalkTime1;
					talkTelNum = temptalkTelNum;
				}else{
					talkTelNum = temptalkTelNum;
				}
			}else if(oldsize == 1 && newsize ==2 ){
				talkTelNum = temptalkTelNum;

			}else if(oldsize == 2 && newsize ==2){
				if(!talkTelNum.equals(temptalkTelNum)){
					startTalkTime2 = System.currentTimeMillis();
					startTalkTime3 = startTalkTime2;
					talkTelNum = temptalkTelNum;
				}else{
					talkTelNum = temptalkTelNum;
				}
			}
			else if(oldsize == 2 && newsize ==1 ){
				talkTelNum = temptalkTelNum;
				// On dropping from two calls to one, the remaining call's start falls back to
				// startTalkTime1, or to now if that was never set.
				startTalkTime3 = (startTalkTime1==0)? System.currentTimeMillis():startTalkTime1;
			}
			postDelayedMutex(talkTimerRunnable, 100);
		}
		
	}

	public void setOnHangUpClickListener(OnHangUpListener l) {
		mOnHangUpListener = l;
	}

	/**
	 * Matches on the first number only. A match has its name and status changed in place;
	 * otherwise a new contact is appended. Either way the panels are redrawn.
	 */
	public void setCallContact(String name, String tel,int state) {
		if(DBG) Log.d(TAG, "setCallContact(" + name + ", " + tel + ", " + state + ")");
		for (int i = 0; i < mCallContacts.size(); i++) {
			if (mCallContacts.get(i).tel.get(0).equals(tel)) {
				mCallContacts.get(i).name = name;
				mCallContacts.get(i).status = state;
				updateUI();
				return;
			}
		}
		mCallContacts.add(new Contact(name, tel, state, "1"));
		updateUI();
	}
	/**
	 * Unmutes the microphone.
	 */
	public void restoreMicFunc(){
		// Also clears the static mMute so the next mute toggle and other instances see the unmuted
		// state.
		mAudioManager.setMicrophoneMute(false);
		mMute = false;
	}
	/**
	 * Removes any pending copy of the runnable before posting, so repeated calls keep only one
	 * timer tick queued instead of stacking several.
	 */
	private void postDelayedMutex(Runnable r, long delay){
		mHandler.removeCallbacks(r);
		mHandler.postDelayed(r, delay);
	}

	// A detached view is not shown again (its page builds a new one), so its talk timer stops.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(talkTimerRunnable);
	}
	public DialInCall(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (DBG) Log.i(TAG, "DialInCall()");
		mContext = context;
		mBtPhoneManager = BtPhoneManager.getInstance();
		mCanManager = CanManager.getInstance();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflating with this as the root attaches the layout directly, so the findViewById
		// lookups below search inside it.
		inflater.inflate(R.layout.dial_in_call, this);

		ivInCallPortrait = (ImageView) findViewById(R.id.inCallPotrait);
		tvInCallName = (TextView) findViewById(R.id.inCallName);
		tvInCallTel = (TextView) findViewById(R.id.inCallTel);
		tvInCallState = (TextView) findViewById(R.id.inCallState);
		tvInCallTalkingTimer = (TextView) findViewById(R.id.inCallTalkingTimer);

		tvInHeldName = (TextView) findViewById(R.id.inHeldName);
		tvInHeldTel = (TextView) findViewById(R.id.inHeldTel);
		tvInHeldState = (TextView) findViewById(R.id.inHeldState);

		DialInCallView = findViewById(R.id.DialInCall);
		inHeldView = findViewById(R.id.inHeldView);

		btnInCallHangUp = (ImageButton) findViewById(R.id.btnInCallReject);
		btnInCallMicMute = (ImageButton) findViewById(R.id.btnInCallMute);
		btnInCallAudioSwitch = (ImageButton) findViewById(R.id.btnInCallAudio);

		mAudioManager = (AudioManager) mContext .getSystemService(Context.AUDIO_SERVICE);
		// The initial mute button state mirrors the system microphone, not a value kept by this
		// class.
		mMute = mAudioManager.isMicrophoneMute();
		btnInCallMicMute.setSelected(mMute);
		
		mAudioModel = mBtPhoneManager.isAudioInHost();
		if(DBG) Log.i(TAG, "----> mAudioModel = "+mAudioModel);
		btnInCallAudioSwitch.setSelected(mAudioModel);

		btnInCallHangUp.setOnClickListener(hangUpClickListener);
		btnInCallMicMute.setOnClickListener(micMuteClickListener);
		btnInCallAudioSwitch.setOnClickListener(audioSwitchClickListener);

		inHeldView.setOnClickListener(switchHeldCallClickListener);

		// The handler is created only after this first redraw. postDelayedMutex must not run
		// before the constructor ends, and the no-argument Handler binds to the looper of the
		// constructing thread.
		updateUI();
		mHandler = new Handler();
	}

	/**
	 ** 根据主题设置颜色和按钮边距
	 ** @param
	 ** theme 主题资源ID，R.style.DaytimeTheme为白天主题，否则为夜间主题
	 **/
	public void setNewTheme(int theme) {
		// Any theme ID other than DaytimeTheme is treated as night.
		boolean isDay = R.style.DaytimeTheme == theme;
		if(DBG) Log.i(TAG, "setNewTheme() isDay == " + isDay);
		DialInCallView.setPadding(0, 0, 0, 0);

		tvInCallName.setTextColor(getResources().getColor(
				isDay ? R.color.white : R.color.selroniaWhite));
		tvInCallTel.setTextColor(getResources().getColor(
				isDay ? R.color.white : R.color.selroniaWhite));
		tvInCallState.setTextColor(getResources().getColor(
				isDay ? R.color.white : R.color.selroniaWhite));
		tvInCallTalkingTimer.setTextColor(getResources().getColor(
				isDay ? R.color.white : R.color.selroniaWhite));

		inHeldView.setBackgroundResource(R.drawable.in_held_bg);
		tvInHeldName.setTextColor(getResources().getColor(
				isDay ? R.color.white : R.color.selroniaWhite));
		tvInHeldTel.setTextColor(getResources().getColor(
				isDay ? R.color.white : R.color.selroniaWhite));
		tvInHeldState.setTextColor(getResources().getColor(
				isDay ? R.color.white : R.color.selroniaWhite));

		// The hang-up button takes its bottom padding from the bottom1 dimensions, while the other
		// two buttons use the plain bottom ones.
		btnInCallHangUp.setPadding(getResources().getDimensionPixelSize(
				isDay ? R.dimen.button_padding_common_left_day : R.dimen.button_padding_common_left_night),
				getResources().getDimensionPixelSize(
						isDay ? R.dimen.button_padding_common_top_day :R.dimen.button_padding_common_top_night),
						getResources().getDimensionPixelSize(
								isDay ? R.dimen.button_padding_common_right_day : R.dimen.button_padding_common_right_night),
								getResources().getDimensionPixelSize(
										isDay ? R.dimen.button_padding_common_bottom1_day : R.dimen.button_padding_common_bottom1_night));
		btnInCallMicMute.setPadding(getResources().getDimensionPixelSize(
				isDay ? R.dimen.button_padding_common_left_day : R.dimen.button_padding_common_left_night),
				getResources().getDimensionPixelSize(
						isDay ? R.dimen.button_padding_common_top_day :R.dimen.button_padding_common_top_night),
						getResources().getDimensionPixelSize(
								isDay ? R.dimen.button_padding_common_right_day : R.dimen.button_padding_common_right_night),
								getResources().getDimensionPixelSize(
										isDay ? R.dimen.button_padding_common_bottom_day : R.dimen.button_padding_common_bottom_night));
		btnInCallAudioSwitch.setPadding(getResources().getDimensionPixelSize(
				isDay ? R.dimen.button_padding_common_left_day : R.dimen.button_padding_common_left_night),
				getResources().getDimensionPixelSize(
						isDay ? R.dimen.button_padding_common_top_day :R.dimen.button_padding_common_top_night),
						getResources().getDimensionPixelSize(
								isDay ? R.dimen.button_padding_common_right_day : R.dimen.button_padding_common_right_night),
								getResources().getDimensionPixelSize(
										isDay ? R.dimen.button_padding_common_bottom_day : R.dimen.button_padding_common_bottom_night));
	}

	/**
	 * Implemented by the hosting page to react when the last call goes away.
	 */
	public interface OnHangUpListener {
		void onHangUp();
	}

}
