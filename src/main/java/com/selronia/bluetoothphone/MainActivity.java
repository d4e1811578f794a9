/*
 * Activity that hosts a dial, a contacts and a settings page in one container, switched from a
 * bottom button bar, and follows the hands-free (HFP) link reported by BtPhoneManager. Taps,
 * launch intents and HFP events all go through selectMainFunction or showMainFragment. These mark
 * the buttons and replace the fragment only when currentFragmentPage changes. onCreate and
 * onResume choose the page from the intent's FUNC_INDEX extra, and onNewIntent stores a newer
 * intent for onResume to use once. HFP changes are also sent to CanManager, and a broadcast
 * receiver registered in onResume and removed in onPause updates the dial page's audio button.
 */
package com.selronia.bluetoothphone;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selronia.app.BaseActivity;
import com.selronia.bluetoothphone.common.BluetoothAssist;
import com.selronia.bluetoothphone.common.BluetoothAssist.AppState;
import com.selronia.bluetoothphone.custom.SelroniaImageView;
import com.selronia.bluetoothphone.custom.MultiImageButton;
import com.selronia.bluetoothphone.utils.Utils;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.can.CanManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * Debounce window in milliseconds, compared against SystemClock.elapsedRealtime.
     */
    public static final int Click_PROC_PERIOD = 100;
    /**
     * Static, so the debounce window is shared by every instance of this activity.
     */
    private static long lastClickTime = 0;
    private AudioChannalReceiver audioChannalReceiver;
    /**
     * Assigned in onCreate; until then updateCallLockStatus writes nothing, and the click listener
     * reads it without a null check.
     */
    public static SharedPreferences sp;
    /**
     * Debounce for the bottom bar's taps: a tap within 100 ms of the last accepted one returns
     * false. Only an accepted tap moves lastClickTime, so a burst of rejected taps does not stretch
     * the wait. Page switches that the code itself makes do not pass through it.
     */
    public static boolean IsAllowClick() {
        boolean IsAllowClick;

        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime >= Click_PROC_PERIOD) {
            lastClickTime = currentTime;
            IsAllowClick = true;
        } else
            IsAllowClick = false;

        return IsAllowClick;
    }
    private MultiImageButton dividerAboveBottomBar;
    private LinearLayout mainContainer;
    private View mainButtonBar;
    private Button btnMainDial;
    private Button btnMainContacts;
    private Button btnMainSettings;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Starts at 0, which matches no page, so the first showMainFragment call always commits a
     * transaction.
     */
    private int currentFragmentPage; // 1=mainDial 2=mainContacts 3=mainSettings

    private FragmentDial mainDial;
    private FragmentContact mainContacts;
    private FragmentSettings mainSettings;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private SelroniaImageView mainBackGround;

    private Context mContext;

    private BtPhoneManager mBtPhoneManager;
    private CanManager mCanManager;
    /**
     * Holds the intent from onNewIntent until onResume reads its FUNC_INDEX and clears it.
     */
    private Intent mIntent;
    private int signalValue = 0;
    private int batteryValue = 0;
    /**
     * Recomputed from isHfpConnected at the start of each selectMainFunction call.
     */
    private boolean isOpen = false;
    private AudioManager mAudioManager;
    private boolean mMute;
    private boolean mMode;

    /**
     * Stores the "isCallLock" flag that the bottom-bar listener reads during a call; commit writes
     * synchronously, and any exception is swallowed.
     */
    public static void updateCallLockStatus(boolean sStatus){
        try{
            if(sp != null){
                SharedPreferences.Editor editor=sp.edit();
                editor.putBoolean("isCallLock",sStatus);
                editor.commit();
            }
        }catch(Exception e){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.i(TAG, "onCreate");
    	
        super.onCreate(savedInstanceState);
        // Set before the button listeners are attached below, so no tap can reach sp while it is
        // still null.
        sp=getSharedPreferences("SelroniaCallLockStatus", Context.MODE_PRIVATE);
        // Only created here; it is registered in onResume and unregistered in onPause.
        audioChannalReceiver = new AudioChannalReceiver();
        setContentView(R.layout.activity_main);

        mContext = getApplicationContext();
        mBtPhoneManager = BtPhoneManager.getInstance();
        mCanManager = CanManager.getInstance();

        dividerAboveBottomBar = (MultiImageButton) findViewById(R.id.divider_above_bottom_bar);
        mainContainer = (LinearLayout) findViewById(R.id.main_container);
        mainButtonBar = findViewById(R.id.MainButtonBar);
        btnMainDial = (Button) findViewById(R.id.btnMainDial);
        btnMainContacts = (Button) findViewById(R.id.btnMainContacts);
        btnMainSettings = (Button) findViewById(R.id.btnMainSettings);

        btnMainDial.setTag("mainDial");
        btnMainContacts.setTag("mainContacts");
        btnMainSettings.setTag("mainSettings");

        btnMainDial.setOnClickListener(mainFunctionButtonClickListener);
        btnMainContacts.setOnClickListener(mainFunctionButtonClickListener);
        btnMainSettings.setOnClickListener(mainFunctionButtonClickListener);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        Log.i(TAG, "sdk version=" + mBtPhoneManager.getSDKVersion());

        currentFragmentPage = 0;
        fragmentManager = getFragmentManager();
        mainDial = new FragmentDial();
        mainContacts = new FragmentContact();

        mainSettings = new FragmentSettings();
        
        fragmentList.add(mainDial);
        fragmentList.add(mainContacts);
        fragmentList.add(mainSettings);       
        
        Intent intent = getIntent();        
        // Without an HFP link, the settings page opens whatever the extra says, because dial and
        // contacts would only show a toast.
        if (mBtPhoneManager.isHfpConnected()) {
            switch (getIntentFunction(intent)) {
                case BluetoothAssist.FUNC_DIAL:
                    selectMainFunction(R.id.btnMainDial);
                    break;
                case BluetoothAssist.FUNC_CONTACT:
                    selectMainFunction(R.id.btnMainContacts);
                    break;
                case BluetoothAssist.FUNC_SETUP:
                    selectMainFunction(R.id.btnMainSettings);
                    break;
                // A missing or unknown FUNC_INDEX, which getIntentFunction reports as 0, opens the
                // dial page.
                default:
                    selectMainFunction(R.id.btnMainDial);
                    break;
            }
        } else
            selectMainFunction(R.id.btnMainSettings);

    }

    protected int getDayThemeId() {
        return R.style.DaytimeTheme;
    }

    protected int getNightThemeId() {
        return R.style.NightTheme;
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();
        setMainFunctionTheme();
    }

    /**
     * Returns null when the intent, its extras or the FUNC_OBJ entry is absent.
     */
    private Parcelable getIntentParcelable(Intent intent) {
        Parcelable p = null;
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                p = b.getParcelable(BluetoothAssist.FUNC_OBJ);
            }
        }
        return p;
    }

    /**
     * Returns 0 when the intent is null, has no extras, or lacks the key, since Bundle.getInt
     * defaults to 0.
     */
    private int getIntentFunction(Intent intent) {
        int function = 0;
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b == null) {
                Log.i(TAG, "FUNC_INDEX = " + 0);
            } else {
                Log.i(TAG, "FUNC_INDEX = " + intent.getExtras().getInt(BluetoothAssist.FUNC_INDEX));
                function = b.getInt(BluetoothAssist.FUNC_INDEX);
            }
        }
        return function;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
        // Saved for the onResume that follows, which may switch away from the dial page chosen
        // below.
        mIntent = intent;
        if (mBtPhoneManager.isHfpConnected()) {
            selectMainFunction(R.id.btnMainDial);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        registerAudioChannalReceiver();

        BluetoothAssist.setAppState(AppState.APP_ON_RESUME);

        // Each resume without an HFP link forces the settings page.
        if (!mBtPhoneManager.isHfpConnected()) {
            selectMainFunction(R.id.btnMainSettings);
        } else {
            Log.i(TAG, "mBtPhoneManager.getCallCount()=" + mBtPhoneManager.getCallCount());
            // show dial while a call is active
            if (mBtPhoneManager.getCallCount() > 0) {
                selectMainFunction(R.id.btnMainDial);
            } else {
                // Unlike onCreate, an unknown or missing function leaves the current page
                // unchanged.
                switch (getIntentFunction(mIntent)) {
                    case BluetoothAssist.FUNC_DIAL:
                        selectMainFunction(R.id.btnMainDial);
                        break;
                    case BluetoothAssist.FUNC_CONTACT:
                        selectMainFunction(R.id.btnMainContacts);
                        break;
                    case BluetoothAssist.FUNC_SETUP:
                        selectMainFunction(R.id.btnMainSettings);
                        break;
                    default:
                        break;
                }
            }
            // Cleared so that a later resume does not apply the same extra again.
            mIntent = null;
        }

        // Registered on each resume; removed only in onDestroy.
        mBtPhoneManager.registerOnHfpConnectedListener(mOnHfpConnectedListener);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        // Pairs with the registration in onResume.
        unregisterReceiver(audioChannalReceiver);
        BluetoothAssist.setAppState(AppState.APP_ON_PAUSE);
        super.onPause();

    }

    @Override
    protected void onStop() {
        BluetoothAssist.setAppState(AppState.APP_ON_STOP);
        Log.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        BluetoothAssist.setAppState(AppState.APP_ON_DESTROY);
        Log.i(TAG, "onDestroy");
        super.onDestroy();

        mBtPhoneManager.unregisterOnHfpConnectedListener(mOnHfpConnectedListener);
    }

    /**
     * Reapplies theme-dependent sizes and backgrounds to the container, bottom bar and divider. It
     * also passes the new style to the dial and settings pages if they are visible. The contacts
     * page is not given a theme here.
     */
    private void setMainFunctionTheme() {
        boolean isDay = isDayTheme();

        Log.d(TAG, "setMainFunctionTheme() isDayTheme() == " + isDay);

        setTheme(isDay ? R.style.DaytimeTheme : R.style.NightTheme);

        ViewGroup.LayoutParams lp = this.mainContainer.getLayoutParams();
        lp.height = this.getResources().getDimensionPixelSize(
                isDay ? R.dimen.main_view_area_height_day : R.dimen.main_view_area_height_night);
        this.mainButtonBar.setBackgroundResource(isDay ? R.drawable.bottom_bar_day : R.drawable.bottom_bar_night);

        lp = dividerAboveBottomBar.getLayoutParams();
        lp.height = this.getResources().getDimensionPixelSize(
                isDay ? R.dimen.divider_above_bottom_bar_height_day : R.dimen.divider_above_bottom_bar_height_night);
        dividerAboveBottomBar.setLayoutParams(lp);
        dividerAboveBottomBar.setTopImageResource(isDay ? R.drawable.divider_above_bottom_bar_day
                : android.R.color.transparent);
        // The divider is selected only in the night theme.
        dividerAboveBottomBar.setSelected(!isDay);

        if (mainDial.isVisible()) {
            mainDial.setNewTheme(isDay ? R.style.DaytimeTheme : R.style.NightTheme);
        }
        if (mainSettings.isVisible()) {
            mainSettings.setNewTheme(isDay ? R.style.DaytimeTheme : R.style.NightTheme);
        }
    }

    /**
     * Maps the tag flag to a button id, for example "mainContacts" to the contacts button id. It
     * marks the buttons only while HFP is connected, then replaces the container's fragment only
     * if the page differs from currentFragmentPage. If the page is already 2 and "mainContacts"
     * arrives, nothing is committed. An unknown flag matches no button, so all three are
     * deselected when connected, and no transaction runs.
     */
    private void showMainFragment(Fragment fragment, String flag) {
        final int DialId = btnMainDial.getId();
        final int ContactsId = btnMainContacts.getId();
        final int SettingsId = btnMainSettings.getId();
        int selectedFunction = 0;

        if (flag.equals("mainDial")) {
            selectedFunction = DialId;
        } else if (flag.equals("mainContacts")) {
            selectedFunction = ContactsId;
        } else if (flag.equals("mainSettings")) {
            selectedFunction = SettingsId;
        }
        if (mBtPhoneManager.isHfpConnected()) {
            btnMainDial.setSelected(selectedFunction == DialId);
            btnMainContacts.setSelected(selectedFunction == ContactsId);
            btnMainSettings.setSelected(selectedFunction == SettingsId);
        }
        if (flag.equals("mainDial") && this.currentFragmentPage != 1) {
            this.currentFragmentPage = 1;
            this.fragmentTransaction = this.fragmentManager.beginTransaction();

            this.fragmentTransaction.replace(R.id.main_container, fragment, flag);

            // commitAllowingStateLoss lets the switch happen from callbacks that run after the
            // activity state is saved, without throwing.
            this.fragmentTransaction.commitAllowingStateLoss();
        } else if (flag.equals("mainContacts") && this.currentFragmentPage != 2) {
            this.currentFragmentPage = 2;
            this.fragmentTransaction = this.fragmentManager.beginTransaction();
            this.fragmentTransaction.replace(R.id.main_container, fragment, flag);
            this.fragmentTransaction.commitAllowingStateLoss();
        } else if (flag.equals("mainSettings") && this.currentFragmentPage != 3) {
            this.currentFragmentPage = 3;
            this.fragmentTransaction = this.fragmentManager.beginTransaction();
            this.fragmentTransaction.replace(R.id.main_container, fragment, flag);
            this.fragmentTransaction.commitAllowingStateLoss();
        }

    }

    /**
     * Settings is always reachable; dial and contacts need an HFP link and otherwise show a toast.
     * Moving to dial or settings clears the contacts page's search text.
     */
    public void selectMainFunction(int id) {

        Log.i(TAG, "selectMainFunction(" + "@id/" + getResources().getResourceEntryName(id) + ")");
        if (mBtPhoneManager.isHfpConnected()) {
            isOpen = true;
        } else {
            isOpen = false;
        }
        switch (id) {

        // Dial
        case R.id.btnMainDial:
            if (isOpen) {
                showMainFragment(mainDial, "mainDial");
                mainContacts.ClearEditText();
            }
            else {
                Toast.makeText(mContext, R.string.devices_no_connected, Toast.LENGTH_SHORT).show();
            }
            break;
            // Contacts
        case R.id.btnMainContacts:
            if (isOpen) {
                showMainFragment(mainContacts, "mainContacts");
            }

            else {
                Toast.makeText(mContext, R.string.devices_no_connected, Toast.LENGTH_SHORT).show();
            }

            break;
            // Settings
        case R.id.btnMainSettings:
            showMainFragment(mainSettings, "mainSettings");
            mainContacts.ClearEditText();
            break;

        default:
            break;
        }

    }

    /**
     * The debounce runs first, so a tap rejected within 100 ms never reaches the call-lock check.
     */
    private View.OnClickListener mainFunctionButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!MainActivity.IsAllowClick()) {
                return;
            }
            // During a call a tap does nothing unless "isCallLock" is true. When it is true,
            // selectMainFunction runs twice. The second run finds the page already current.
            if(mBtPhoneManager.getCallCount() > 0){
                boolean isCallLock = sp.getBoolean("isCallLock" , false);
                Log.i(TAG,"isCallLock="+isCallLock);
                if(!isCallLock) return ;
                selectMainFunction(v.getId());
            }

            selectMainFunction(v.getId());

        }
    };

    /**
     * Reacts to HFP state by reporting to CanManager and switching pages. Connected sends state 2
     * plus signal, battery, mute, device and carrier data, then opens the dial page. Connecting
     * sends state 1. Disconnected sends state 0, empties the contact lists and, if this app is on
     * top, opens settings.
     */
    private BtPhoneManager.OnHfpConnectedListener mOnHfpConnectedListener = new BtPhoneManager.OnHfpConnectedListener() {

        public void onHfpConnectionChanged(int state) {
            switch (state) {
                case BluetoothProfile.STATE_CONNECTED:
                    try {
                    	signalValue = mBtPhoneManager.getSignalQuality();
                    	batteryValue = mBtPhoneManager.getBatteryCharge();
                        mMute = mAudioManager.isMicrophoneMute();
                        mMode = mBtPhoneManager.isAudioInHost();
                        // Signal quality is divided by 20 with integer division, so a quality of
                        // 87 is sent as 4.
                        mCanManager.sendBTstate(2, mMode ? 0 : 1, mBtPhoneManager.getA2dpConnectStatus(), mMute ? 1 : 0,
                        		signalValue / 20, 0, batteryValue);
                        // Any exception in this block, such as a null connected device, skips
                        // every later step, including the page switch.
                        mCanManager.sendDeviceName(3, mBtPhoneManager.getConnectedDevice().name);
                        mCanManager.sendCarrierName(3, mBtPhoneManager.getOperatorInfo());
                        showMainFragment(mainDial, "mainDial");
                        // The buttons are set here as well because showMainFragment marks them
                        // only when isHfpConnected already reports true.
                        btnMainDial.setSelected(true);
                        btnMainContacts.setSelected(false);
                        btnMainSettings.setSelected(false);
                        
                        final InputMethodManager imm = (InputMethodManager) mContext
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mainContainer.getWindowToken(), 0);
                        // Hides the soft keyboard a second time after 500 ms, if an input method
                        // is still active. The Handler is bound to the looper of the thread
                        // running this callback.
                        new Handler().postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                if(imm.isActive()){
                                    imm.hideSoftInputFromWindow(mainContainer.getWindowToken(), 0); 
                                }
                            }
                        }, 500);
                        
                    } catch (Exception e) {
                    }

                    break;
                case BluetoothProfile.STATE_DISCONNECTING:

                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    try {
                        // These static lists are shared with the contacts page, so clearing them
                        // here empties its data after the link drops; a failure is ignored.
                        FragmentContact.SourceDateList.clear();
                        FragmentContact.CurrentSearchDataList.clear();
                    } catch (Exception e) {
                    }
                    mCanManager.sendBTstate(0, 0, mBtPhoneManager.getA2dpConnectStatus(), 0, 0, 0, 0);
                    // The page changes only when Utils reports this app's package as the top one;
                    // otherwise only the CAN state is sent.
                    if (Utils.getTopPackageName(mContext).equals("com.selronia.bluetoothphone")) {
                        btnMainDial.setSelected(false);
                        btnMainContacts.setSelected(false);
                        btnMainSettings.setSelected(true);
                        showMainFragment(mainSettings, "mainSettings");
                    }

                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    mCanManager.sendBTstate(1, 0, mBtPhoneManager.getA2dpConnectStatus(), 0, 0, 0, 0);
                    Log.d("wws", "==STATE_CONNECTING==");
                    break;

                default:
                    break;
            }

        }
    };
    private void registerAudioChannalReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("selronia.action.action.SCO_INDICATOR");
        registerReceiver(audioChannalReceiver, intentFilter);
    }
    /**
     * For the SCO indicator action, reads "AudioChannalStatus", which is false if absent. When the
     * dial page is current, it sets the page's in-call audio button to that value. The fragment in
     * the container is cast to FragmentDial, and any exception, such as a missing view, is
     * swallowed.
     */
    class AudioChannalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.d(TAG, "AKL=== MainActivity AudioChannalReceiver");
                String strAction = intent.getAction();
                Bundle bundle = intent.getExtras();
                if (strAction.equals("selronia.action.action.SCO_INDICATOR")) {
                    if (bundle != null) {
                        boolean mAudioChannal = bundle.getBoolean("AudioChannalStatus");
                        Log.d(TAG, "AKL=== AKmAudioChannnal= " + mAudioChannal);
                        // Checked first so the cast below only runs while the dial page was the
                        // last one committed.
                        if (currentFragmentPage == 1) {
                            FragmentDial Dial = (FragmentDial) getFragmentManager().findFragmentById(R.id.main_container);
                            Dial.getView().findViewById(R.id.btnInCallAudio).setSelected(mAudioChannal);
                            Log.d(TAG, "AKL=== SetAudioPic ");
                        }
                    }
                }
            } catch (Exception e) {
            }

        }

    }
}
