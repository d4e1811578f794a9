/*
 * Shows the contacts synced from a phone over the Bluetooth hands-free link, with a search box, a
 * letter index bar, a number dialog for each contact and twelve quick-dial buttons whose
 * assignments persist in the "QuickDialInfo" SharedPreferences file. Contacts flow from
 * BtPhoneManager.getContacts through filledData, which groups them by first character and converts
 * them to SortModel rows, into the static SourceDateList behind a SortAdapter. filterData narrows
 * that list into CurrentSearchDataList, and the item click and the number dialog look rows up
 * there by position. The quick-dial index held in selectedNum links a button tap to a later "+"
 * tap in the number dialog, where addNumber stores the chosen number. onCreateView must run before
 * onResume, which registers the contact-change listener that onPause removes and calls updateUI to
 * choose between the warning, synchronizing and list screens.
 */
package com.selronia.bluetoothphone;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selronia.bluetoothphone.common.BluetoothAssist;
import com.selronia.bluetoothphone.custom.MultiImageButton;
import com.selronia.bluetoothphone.custom.RotateAnimatorView;
import com.selronia.bluetoothphone.utils.Utils;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnTouchListener so that a touch-down on the root, the contact list, the search box or
 * any quick-dial button reaches onTouch, which hides the soft keyboard unless the touch is on the
 * search box itself.
 */
public class FragmentContact extends Fragment implements
		View.OnTouchListener {
	
	private static final String TAG = "FragmentContacts";
	/**
	 * With DBG true, every guarded Log call runs, including the string work inside
	 * showContactsView and the log line in afterTextChanged.
	 */
	private static final boolean DBG = true;
	private View fragmentView;
	Context context;
	private TextView synchronizingTextView;
	private TextView warningTextView;

	private View viewContact;
	private ListView sortContactListView;
	/**
	 * viewWarning and viewSynchronizing are overlay layers above the list; showContactsView keeps
	 * at most one of them visible, and waitingSync spins only while the synchronizing layer shows.
	 */
	private View viewWarning;
	private View viewSynchronizing;
	private RotateAnimatorView waitingSync;
	
	/**
	 * Kept so onPause can dismiss an open delete dialog; each popDeleteAddDialog call replaces it
	 * with a new dialog.
	 */
	private AlertDialog deleteAddDialog;
	private AlertDialog phoneNumberDialog;
	/**
	 * Numbers of the contact whose number dialog is open, replaced by popPhoneNumberDialog; the
	 * dial callback and addNumber index it with the row position the PhoneListAdapter reports.
	 */
	private ArrayList<String> CurrentPhoneList;
	/**
	 * Parallel to CurrentPhoneList: the entry at each position is the type code of the number at
	 * that position.
	 */
	private ArrayList<String> currentTelTypeList;
	/**
	 * Row index into CurrentSearchDataList, not SourceDateList, set by the list item click before
	 * the number dialog opens; addNumber reads the contact name through it.
	 */
	private int CurrentContactPos;
	private TextView phoneName;
	private Button btnReturn;
	private ListView phoneNumberList;
	private Button refreshButton;
	
	private static final String indicatorLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private SlideBar slideBar;
	private TextView dialog;
	private ScrollView SlideBarScrollview;
	/**
	 * Takes focus when the view is built, so the search box does not start out focused.
	 */
	private TextView filter_text;
	private SortAdapter sortadapter;
	private ClearEditText mClearEditText;

	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;
	private List<QuickDialModel> quickDialData;

	/**
	 * Static list of the rows the contact list currently shows: filledData sets it to the full
	 * rebuilt list and filterData to the filtered one, so item positions can be looked up in it.
	 */
	public static List<SortModel> CurrentSearchDataList;
	/**
	 * This list is static, so it outlives this fragment's views and is shared by every instance.
	 * updateUI rebuilds it from the phone each time it runs.
	 */
	public static List<SortModel> SourceDateList = new ArrayList<SortModel>();
	/**
	 * Concatenation of the first 22 letter buckets in bucket order, rebuilt on each filledData
	 * call; only its Contact fields are copied into SortModel rows.
	 */
	public List<Contact> sortDateList = new ArrayList<Contact>();
	private List<SortModel> initDateList = new ArrayList<SortModel>();
	private int sequence = 0;
	/**
	 * Singleton handle to the Bluetooth phone service; it must be set before the text watcher,
	 * updateUI or RestoreList call it, which onCreateView does first.
	 */
	private BtPhoneManager mBtPhoneManager;
	private TextView quickdialName1;
	private TextView quickdialName2;
	private TextView quickdialName3;
	private TextView quickdialName4;
	private TextView quickdialName5;
	private TextView quickdialName6;
	private TextView quickdialName7;
	private TextView quickdialName8;
	private TextView quickdialName9;
	private TextView quickdialName10;
	private TextView quickdialName11;
	private TextView quickdialName12;

	private Button Quickbtn1;
	private Button Quickbtn2;
	private Button Quickbtn3;
	private Button Quickbtn4;
	private Button Quickbtn5;
	private Button Quickbtn6;
	private Button Quickbtn7;
	private Button Quickbtn8;
	private Button Quickbtn9;
	private Button Quickbtn10;
	private Button Quickbtn11;
	private Button Quickbtn12;

	/**
	 * The only message the handler acts on; sending it later and removing pending copies gives the
	 * search its debounce.
	 */
	private static final int MSG_SEARCH = 1;
	/**
	 * key_Name, key_Number and key_count are parallel: storage slot i keeps a name under
	 * key_Name[i], a number under key_Number[i] and, under key_count[i], the 0-based button index
	 * it belongs to. The slot index and the button index differ, so slot 0 holding count1 = 5 is
	 * shown on Quickbtn6.
	 */
	private String[] key_Name = { "name1", "name2", "name3", "name4", "name5",
			"name6", "name7", "name8", "name9", "name10", "name11", "name12" };
	private String[] key_Number = { "number1", "number2", "number3", "number4",
			"number5", "number6", "number7", "number8", "number9", "number10",
			"number11", "number12" };
	private String[] key_count = { "count1", "count2", "count3", "count4",
			"count5", "count6", "count7", "count8", "count9", "count10",
			"count11", "count12" };
	/**
	 * Loaded from "key_sequence" in UpdateQuickDialBtnText; nothing in this class reads it after
	 * that.
	 */
	private int addCount;
	/**
	 * Copy of "key_sequence" read when the delete dialog opens; the confirm handler decrements
	 * this copy and writes it back.
	 */
	private int tempCount;
	/**
	 * 0-based index of the quick-dial button chosen by a tap, or -1 for none. The click listener
	 * toggles it, addNumber requires it to be 0 or more, and a dial, a stored number or onPause
	 * resets it to -1.
	 */
	private int selectedNum = -1;
	/**
	 * keyword appears only in a log line; currkeyword holds the search text captured on a contact
	 * change so RestoreList can apply it again to the rebuilt list.
	 */
	private String keyword = "";
	private String currkeyword = "";

	/**
	 * Buckets filled by filledData: sortList1 to sortList22 each take the contacts whose name
	 * starts with one of the 22 letters tested there, in that order, and sortList23 takes all
	 * other names. The letter bar adds up their sizes to find row offsets, so they must stay in
	 * step with the list the adapter shows.
	 */
	private List<Contact> sortList1 = new ArrayList<Contact>();
	private List<Contact> sortList2 = new ArrayList<Contact>();
	private List<Contact> sortList3 = new ArrayList<Contact>();
	private List<Contact> sortList4 = new ArrayList<Contact>();
	private List<Contact> sortList5 = new ArrayList<Contact>();
	private List<Contact> sortList6 = new ArrayList<Contact>();
	private List<Contact> sortList7 = new ArrayList<Contact>();
	private List<Contact> sortList8 = new ArrayList<Contact>();
	private List<Contact> sortList9 = new ArrayList<Contact>();
	private List<Contact> sortList10 = new ArrayList<Contact>();
	private List<Contact> sortList11 = new ArrayList<Contact>();
	private List<Contact> sortList12 = new ArrayList<Contact>();
	private List<Contact> sortList13 = new ArrayList<Contact>();
	private List<Contact> sortList14 = new ArrayList<Contact>();
	private List<Contact> sortList15 = new ArrayList<Contact>();
	private List<Contact> sortList16 = new ArrayList<Contact>();
	private List<Contact> sortList17 = new ArrayList<Contact>();
	private List<Contact> sortList18 = new ArrayList<Contact>();
	private List<Contact> sortList19 = new ArrayList<Contact>();
	private List<Contact> sortList20 = new ArrayList<Contact>();
	private List<Contact> sortList21 = new ArrayList<Contact>();
	private List<Contact> sortList22 = new ArrayList<Contact>();
	private List<Contact> sortList23 = new ArrayList<Contact>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    /**
     * Applies the saved search text again after a contact change has rebuilt SourceDateList, so a
     * list the user had filtered stays filtered; it does nothing while the hands-free link is
     * down.
     */
    public void RestoreList(){ 
    	
    	if(mBtPhoneManager.isHfpConnected()){
    		
    		 filterData(currkeyword);
    	}

    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with attachToRoot false because the fragment manager adds the returned view
		// itself; the root touch listener lets taps on empty space hide the keyboard.
		fragmentView = inflater.inflate(R.layout.fragment_contact, container,
				false);
		fragmentView.setOnTouchListener(this);

		mBtPhoneManager = BtPhoneManager.getInstance();

		viewContact = fragmentView.findViewById(R.id.contact_list_container);
		sortContactListView = (ListView) fragmentView
				.findViewById(R.id.contact_list);
		
		// The contact list also reports touches to onTouch, so scrolling the list hides the
		// keyboard.
		sortContactListView.setOnTouchListener(this);
		sortContactListView.setVisibility(View.VISIBLE);
		
		viewWarning = fragmentView.findViewById(R.id.common_warning);
		viewSynchronizing = fragmentView.findViewById(R.id.common_synchronizing);
		waitingSync = (RotateAnimatorView) fragmentView.findViewById(R.id.common_sync_waiting);
		synchronizingTextView = (TextView) fragmentView.findViewById(R.id.common_synchronizing_text);
		warningTextView = (TextView) fragmentView.findViewById(R.id.common_warning_text);

		Quickbtn1 = (Button) fragmentView.findViewById(R.id.contact_quickdial_btn1);
		Quickbtn2 = (Button) fragmentView.findViewById(R.id.contact_quickdial_btn2);
		Quickbtn3 = (Button) fragmentView.findViewById(R.id.contact_quickdial_btn3);
		Quickbtn4 = (Button) fragmentView.findViewById(R.id.contact_quickdial_btn4);
		Quickbtn5 = (Button) fragmentView.findViewById(R.id.contact_quickdial_btn5);
		Quickbtn6 = (Button) fragmentView.findViewById(R.id.contact_quickdial_btn6);
		Quickbtn7 = (Button) fragmentView.findViewById(R.id.contact_quickdial_btn7);
		Quickbtn8 = (Button) fragmentView.findViewById(R.id.contact_quickdial_btn8);
		Quickbtn9 = (Button) fragmentView.findViewById(R.id.contact_quickdial_btn9);
		Quickbtn10 = (Button) fragmentView.findViewById(R.id.contact_quickdial_btn10);
		Quickbtn11 = (Button) fragmentView.findViewById(R.id.contact_quickdial_btn11);
		Quickbtn12 = (Button) fragmentView.findViewById(R.id.contact_quickdial_btn12);

		quickdialName1 = (TextView) fragmentView.findViewById(R.id.quickdialName1);
		quickdialName2 = (TextView) fragmentView.findViewById(R.id.quickdialName2);
		quickdialName3 = (TextView) fragmentView.findViewById(R.id.quickdialName3);
		quickdialName4 = (TextView) fragmentView.findViewById(R.id.quickdialName4);
		quickdialName5 = (TextView) fragmentView.findViewById(R.id.quickdialName5);
		quickdialName6 = (TextView) fragmentView.findViewById(R.id.quickdialName6);
		quickdialName7 = (TextView) fragmentView.findViewById(R.id.quickdialName7);
		quickdialName8 = (TextView) fragmentView.findViewById(R.id.quickdialName8);
		quickdialName9 = (TextView) fragmentView.findViewById(R.id.quickdialName9);
		quickdialName10 = (TextView) fragmentView.findViewById(R.id.quickdialName10);
		quickdialName11 = (TextView) fragmentView.findViewById(R.id.quickdialName11);
		quickdialName12 = (TextView) fragmentView.findViewById(R.id.quickdialName12);
		// Each quick-dial button gets three listeners: touch hides the keyboard, click toggles
		// selection and dials, and long-click offers to delete the stored entry.
		Quickbtn1.setOnTouchListener(this);
		Quickbtn2.setOnTouchListener(this);
		Quickbtn3.setOnTouchListener(this);
		Quickbtn4.setOnTouchListener(this);
		Quickbtn5.setOnTouchListener(this);
		Quickbtn6.setOnTouchListener(this);
		Quickbtn7.setOnTouchListener(this);
		Quickbtn8.setOnTouchListener(this);
		Quickbtn9.setOnTouchListener(this);
		Quickbtn10.setOnTouchListener(this);
		Quickbtn11.setOnTouchListener(this);
		Quickbtn12.setOnTouchListener(this);
        Quickbtn1.setOnClickListener(mBtnOnClickListener);
        Quickbtn2.setOnClickListener(mBtnOnClickListener);
        Quickbtn3.setOnClickListener(mBtnOnClickListener);
        Quickbtn4.setOnClickListener(mBtnOnClickListener);
        Quickbtn5.setOnClickListener(mBtnOnClickListener);
        Quickbtn6.setOnClickListener(mBtnOnClickListener);
        Quickbtn7.setOnClickListener(mBtnOnClickListener);
        Quickbtn8.setOnClickListener(mBtnOnClickListener);
        Quickbtn9.setOnClickListener(mBtnOnClickListener);
        Quickbtn10.setOnClickListener(mBtnOnClickListener);
        Quickbtn11.setOnClickListener(mBtnOnClickListener);
        Quickbtn12.setOnClickListener(mBtnOnClickListener);
        
        Quickbtn1.setOnLongClickListener(mOnLongClickListener);
		Quickbtn2.setOnLongClickListener(mOnLongClickListener);
		Quickbtn3.setOnLongClickListener(mOnLongClickListener);
		Quickbtn4.setOnLongClickListener(mOnLongClickListener);
		Quickbtn5.setOnLongClickListener(mOnLongClickListener);
		Quickbtn6.setOnLongClickListener(mOnLongClickListener);
		Quickbtn7.setOnLongClickListener(mOnLongClickListener);
		Quickbtn8.setOnLongClickListener(mOnLongClickListener);
		Quickbtn9.setOnLongClickListener(mOnLongClickListener);
		Quickbtn10.setOnLongClickListener(mOnLongClickListener);
		Quickbtn11.setOnLongClickListener(mOnLongClickListener);
		Quickbtn12.setOnLongClickListener(mOnLongClickListener);

		// Fresh lists for each created view; popPhoneNumberDialog replaces the first two whenever
		// a number dialog opens.
		CurrentPhoneList = new ArrayList<String>();
		currentTelTypeList = new ArrayList<String>();
		quickDialData = new ArrayList<QuickDialModel>();
		// Stored because UpdateQuickDialBtnText, the dialogs and PhoneListAdapter all need a
		// Context, so this assignment has to precede the UpdateQuickDialBtnText call at the end of
		// this method.
		context = getActivity();

		// Reset to empty each time the view is created; filledData or filterData fill it again
		// once contacts are loaded.
		CurrentSearchDataList = new ArrayList<SortModel>();

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
        
		slideBar = (SlideBar) fragmentView.findViewById(R.id.sliderbar);
		dialog = (TextView) fragmentView.findViewById(R.id.dialog);
		SlideBarScrollview = (ScrollView) fragmentView
				.findViewById(R.id.SlideBarScrollview);
		// The slide bar writes the letter being touched into this TextView; the scroll view
		// listener below hides it when the finger lifts.
		slideBar.setTextView(dialog);
		slideBar.setOnTouchingLetterChangedListener(mOnTouchingLetterChangedListener);
		sortContactListView.setOnItemClickListener(mOnItemClickListener);
		filter_text = (TextView) fragmentView.findViewById(R.id.filter_text);

        filter_text.requestFocus();
		mClearEditText = (ClearEditText) fragmentView
				.findViewById(R.id.filter_edit);
		mClearEditText.setText("");


		mClearEditText.setOnTouchListener(this);
		
		// onCreateActionMode returns false, so the text-selection action mode never starts; with
		// long-click disabled just below, no copy or paste menu can open on the search box.
		mClearEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback(){

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

				
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				
				return false;
			}});
		
		mClearEditText.setLongClickable(false);
		// Debounces search: each edit cancels any pending MSG_SEARCH and schedules a new one 300
		// ms later, so typing "abc" in quick succession runs filterData once, with the text read
		// when the message arrives. While the hands-free link is down, edits schedule no search at
		// all.
		mClearEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			if(mBtPhoneManager.isHfpConnected()){
					
					if (mHandler.hasMessages(MSG_SEARCH)){
						if(DBG) Log.e(TAG, "removeMessages=" + keyword);						
						mHandler.removeMessages(MSG_SEARCH);
					}
					mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 300);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}});
		
		// Losing focus, as when onStop calls clearFocus, hides the soft keyboard for the whole
		// fragment window.
		mClearEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(fragmentView.getWindowToken(),0);
								
				}
			}
			
		});
		// Returning false leaves the scroll view's own scrolling intact; only the letter popup is
		// hidden on finger-up.
		SlideBarScrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					dialog.setVisibility(View.INVISIBLE);
				return false;
			}
		});
		UpdateQuickDialBtnText();//更新拨号UI信息

		// updateUI runs in onResume, which follows every creation of this view.

		return fragmentView;
	}

	/**
	 * Rebuilds the button captions from the preferences file: every slot with a stored button
	 * index from 0 to 11 puts its name on that button and its number on the matching label. Slots
	 * without a count read -1 and are skipped, so those buttons keep their layout text; for
	 * example, slot key "count3" holding 0 shows name3 on Quickbtn1 and number3 under it.
	 */
	private void UpdateQuickDialBtnText() {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("QuickDialInfo", Context.MODE_PRIVATE);
		 addCount = sharedPreferences.getInt("key_sequence", 0);
		// Scans all 12 slots rather than the first "key_sequence" ones, because a deleted slot can
		// leave a gap anywhere.
		for (int i = 0; i < 12; i++) {
			int tempNum = sharedPreferences.getInt(key_count[i], -1);
			if (tempNum >= 0) {

				switch (tempNum) {
				case 0:
					Quickbtn1.setText(sharedPreferences.getString(key_Name[i],
							"defaultname"));
					quickdialName1.setText(sharedPreferences.getString(
							key_Number[i], "0"));
					break;
				case 1:
					Quickbtn2.setText(sharedPreferences.getString(key_Name[i],
							"defaultname"));
					quickdialName2.setText(sharedPreferences.getString(
							key_Number[i], "0"));
					break;
				case 2:
					Quickbtn3.setText(sharedPreferences.getString(key_Name[i],
							"defaultname"));
					quickdialName3.setText(sharedPreferences.getString(
							key_Number[i], "0"));
					break;
				case 3:
					Quickbtn4.setText(sharedPreferences.getString(key_Name[i],
							"defaultname"));
					quickdialName4.setText(sharedPreferences.getString(
							key_Number[i], "0"));
					break;
				case 4:
					Quickbtn5.setText(sharedPreferences.getString(key_Name[i],
							"defaultname"));
					quickdialName5.setText(sharedPreferences.getString(
							key_Number[i], "0"));
					break;
				case 5:
					Quickbtn6.setText(sharedPreferences.getString(key_Name[i],
							"defaultname"));
					quickdialName6.setText(sharedPreferences.getString(
							key_Number[i], "0"));
					break;
				case 6:
					Quickbtn7.setText(sharedPreferences.getString(key_Name[i],
							"defaultname"));
					quickdialName7.setText(sharedPreferences.getString(
							key_Number[i], "0"));
					break;
				case 7:
					Quickbtn8.setText(sharedPreferences.getString(key_Name[i],
							"defaultname"));
					quickdialName8.setText(sharedPreferences.getString(
							key_Number[i], "0"));
					break;
				case 8:
					Quickbtn9.setText(sharedPreferences.getString(key_Name[i],
							"defaultname"));
					quickdialName9.setText(sharedPreferences.getString(
							key_Number[i], "0"));
					break;
				case 9:
					Quickbtn10.setText(sharedPreferences.getString(key_Name[i],
							"defaultname"));
					quickdialName10.setText(sharedPreferences.getString(
							key_Number[i], "0"));
					break;
				case 10:
					Quickbtn11.setText(sharedPreferences.getString(key_Name[i],
							"defaultname"));
					quickdialName11.setText(sharedPreferences.getString(
							key_Number[i], "0"));
					break;
				case 11:
					Quickbtn12.setText(sharedPreferences.getString(key_Name[i],
							"defaultname"));
					quickdialName12.setText(sharedPreferences.getString(
							key_Number[i], "0"));
					break;
				// A stored index outside 0 to 11 matches no button and is ignored.
				default:
					break;
				}
			}
		}
	}


	/**
	 * Runs the same chain of checks as updateUI but neither reads contacts nor sets an adapter,
	 * and in the sync-off case it leaves the list view's visibility alone; the contact-change
	 * listener calls it after rebuilding the data itself.
	 */
	private void updateUI2() {
		if (DBG) Log.i(TAG, "updateUI()");
		if (!mBtPhoneManager.getBtPowerSetting()) {
			
			showContactsWarning(R.string.please_turn_on_power_sync);
		} else if (!mBtPhoneManager.isHfpConnected()) {
			
			showContactsWarning(R.string.please_connect_phone);
		} else if (!mBtPhoneManager.getSyncContacts()) {
			
			showContactsWarning(R.string.please_turn_on_sync_contacts);
		} else if (!mBtPhoneManager.isContactsSyncAllowComplete()) {
			synchronizingTextView.setText(R.string.please_permit_sync_contacts);
			showContactsView(viewSynchronizing);
		} else if (!mBtPhoneManager.isContactsSyncAllow()) {
			showContactsWarning(R.string.please_permit_sync_contacts);
		} else if (BtPhoneManager.getInstance().isContactsSyncComplete()) {
			if (BtPhoneManager.getInstance().isContactsSyncSuccess()) {
				if (DBG) Log.i(TAG, "showContactsView(viewContact)");
				
				if (SourceDateList.size() > 0) {
					showContactsView(viewContact);
				} else {
					showContactsView(synchronizingTextView);
				}
				

				showContactsView(viewContact);

			} else {
				showContactsWarning(R.string.sync_common_failed);
				
			}
		} else {
			synchronizingTextView.setText(R.string.contacts_synchronizing);
			showContactsView(viewSynchronizing);
		}
	}

	/**
	 * The checks run in a fixed order, and the first one that fails decides the screen: power,
	 * hands-free connection, the sync setting, whether the sync prompt was answered, whether sync
	 * was permitted, then sync state. On a successful sync, SourceDateList and the per-letter lists
	 * are rebuilt from the contacts, and a new adapter is attached when it has entries.
	 */
	private void updateUI() {
		if (DBG) Log.i(TAG, "updateUI()");
		if (!mBtPhoneManager.getBtPowerSetting()) {
			
			showContactsWarning(R.string.please_turn_on_power_sync);
		} else if (!mBtPhoneManager.isHfpConnected()) {
			
			showContactsWarning(R.string.please_connect_phone);
		} else if (!mBtPhoneManager.getSyncContacts()) {
			
			// Only this branch hides the list view itself; the other warnings rely on the overlay
			// layer. A successful sync shows it again.
			sortContactListView.setVisibility(View.GONE);
			showContactsWarning(R.string.please_turn_on_sync_contacts);

		} else if (!mBtPhoneManager.isContactsSyncAllowComplete()) {
			synchronizingTextView.setText(R.string.please_permit_sync_contacts);
			showContactsView(viewSynchronizing);
		} else if (!mBtPhoneManager.isContactsSyncAllow()) {
			showContactsWarning(R.string.please_permit_sync_contacts);
		} else if (BtPhoneManager.getInstance().isContactsSyncComplete()) {
			if (BtPhoneManager.getInstance().isContactsSyncSuccess()) {
				if (DBG) Log.i(TAG, "showContactsView(viewContact)");
				// On a null result the old SourceDateList stays; since that list is static it can
				// still hold rows from an earlier fragment instance.
				ArrayList<Contact> tempContact = mBtPhoneManager.getContacts();
				if(tempContact != null) {
					SourceDateList = filledData(tempContact);
				}
				// A new adapter is created on every successful pass, so a filter applied before
				// this point is dropped until the next search runs.
				if (SourceDateList.size() > 0) {
					sortadapter = new SortAdapter(getActivity(), SourceDateList);
					sortContactListView.setAdapter(sortadapter);
					showContactsView(viewContact);
				} else {
					// synchronizingTextView is neither overlay layer, so this call hides both
					// layers.
					showContactsView(synchronizingTextView);
				}
				

				showContactsView(viewContact);

			} else {
				showContactsWarning(R.string.sync_common_failed);
				
			}
		} else {
			// Sync allowed but not yet complete: the synchronizing layer shows with its spinner
			// until a later updateUI or updateUI2 call finds the sync complete.
			synchronizingTextView.setText(R.string.contacts_synchronizing);
			showContactsView(viewSynchronizing);
		}
	}

	/**
	 * Sets the text first so the warning layer never appears with a stale message, then shows that
	 * layer alone.
	 */
	private void showContactsWarning(int resid) {
		warningTextView.setText(resid);
		showContactsView(viewWarning);
	}


	/**
	 * Returns true when at least one character lies in the range U+4E00 to U+9FA5, the main block
	 * of CJK unified ideographs; find() needs only one match, so "abc中" gives true. The pattern is
	 * compiled again on each call.
	 */
	public static boolean isContainChinese(String str){
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		return m.find();
    }
	
	/**
	 * Keeps a row when its name contains the filter ignoring case, or when
	 * characterParser.getSelling of the name starts with it. Names with CJK characters also match
	 * a filter of 2 or 3 characters when each of those characters occurs anywhere in the
	 * uppercased getSelling result. The result becomes CurrentSearchDataList and is pushed to the
	 * adapter; any exception is caught and ignored, leaving the shown list as it was.
	 */
	private void filterData(String filterStr) {
		try{

			List<SortModel> filterDateList = new ArrayList<SortModel>();

			// With no source rows there is nothing to filter, and the adapter and
			// CurrentSearchDataList are left untouched.
			if(SourceDateList==null) return;
			if(SourceDateList.size() == 0) return;

			// TextUtils.isEmpty is true only for null or "", so an empty box shows every row,
			// while a filter of spaces still goes through the substring test.
			if (TextUtils.isEmpty(filterStr)) {
				filterDateList = SourceDateList;
			} else {
				filterDateList.clear();
				for (SortModel sortModel : SourceDateList) {
					String name = sortModel.getName();
					if(name.equals("")||name==null){
					}else{
						if (name.toUpperCase().indexOf(
								filterStr.toString().toUpperCase()) != -1
								|| characterParser.getSelling(name)
										.toUpperCase()
										.startsWith(
												filterStr.toString()
														.toUpperCase())) {
							filterDateList.add(sortModel);
						}else{
							if(isContainChinese(name)){
								
								// The characters may appear in any order and at any position: if a
								// name's uppercased getSelling result were "ZHANGSAN", both "zs"
								// and "sz" would keep it, and so would "ahn" as a 3-character
								// filter.
								if(filterStr.trim().length()==2){
										
									String word1 = (filterStr.toString().toUpperCase()).substring(0,1);
									String word2 = (filterStr.toString().toUpperCase()).substring(1,2);
									if((characterParser.getSelling(name) .toUpperCase() .indexOf( word1 ) != -1 )&&(characterParser.getSelling(name) .toUpperCase() .indexOf( word2 ) != -1)){
										filterDateList.add(sortModel);											
										}
									}
								
								
								
								if(filterStr.trim().length()==3){
									
									String word1 = (filterStr.toString().toUpperCase()).substring(0,1);
									String word2 = (filterStr.toString().toUpperCase()).substring(1,2);
									String word3 = (filterStr.toString().toUpperCase()).substring(2,3);
									if((characterParser.getSelling(name) .toUpperCase() .indexOf( word1 ) != -1 )&&(characterParser.getSelling(name) .toUpperCase() .indexOf( word2 ) != -1)&&(characterParser.getSelling(name) .toUpperCase() .indexOf( word3 ) != -1)){
										filterDateList.add(sortModel);											
										}
									}
								
								
							}
							
						}
					}
				}
			}
			// On an empty filter this is the same list object as SourceDateList, not a copy.
			CurrentSearchDataList = filterDateList;
			sortadapter.updateListView(CurrentSearchDataList);
		}catch(Exception e){
			
		}
		
	}

	/**
	 * Builds the rows in two parts. Contacts whose first character is one of the 22 tested letters
	 * are grouped by that letter in the order tested, keeping the phone's order within each group,
	 * and become SortModel rows whose sort letters are the full name. All other contacts get a
	 * sort letter from getSelling and are sorted with pinyinComparator, then appended after them.
	 * Contacts with empty names are dropped; an empty input list returns an empty list and leaves
	 * CurrentSearchDataList as it was.
	 */
	private List<SortModel> filledData(ArrayList<Contact> phonebooklist) {
		List<SortModel> mSortList = null;
		List<SortModel> mSortList1 = new ArrayList<SortModel>();
		 List<SortModel> allSortList = new ArrayList<SortModel>();
		
		  // The buckets are fields shared with the letter bar, so they are emptied before each
		  // rebuild; otherwise a second sync would count every contact twice.
		  if(sortList1.size()>0){sortList1.clear();}
		  if(sortList2.size()>0){sortList2.clear();}
		  if(sortList3.size()>0){sortList3.clear();}
		  if(sortList4.size()>0){sortList4.clear();}
		  if(sortList5.size()>0){sortList5.clear();}
		  if(sortList6.size()>0){sortList6.clear();}
		  if(sortList7.size()>0){sortList7.clear();}
		  if(sortList8.size()>0){sortList8.clear();}
		  if(sortList9.size()>0){sortList9.clear();}
		  if(sortList10.size()>0){sortList10.clear();}
		  if(sortList11.size()>0){sortList11.clear();}
		  if(sortList12.size()>0){sortList12.clear();}
		  if(sortList13.size()>0){sortList13.clear();}
		  if(sortList14.size()>0){sortList14.clear();}
		  if(sortList15.size()>0){sortList15.clear();}
		  if(sortList16.size()>0){sortList16.clear();}
		  if(sortList17.size()>0){sortList17.clear();}
		  if(sortList18.size()>0){sortList18.clear();}
		  if(sortList19.size()>0){sortList19.clear();}
		  if(sortList20.size()>0){sortList20.clear();}
		  if(sortList21.size()>0){sortList21.clear();}
		  if(sortList22.size()>0){sortList22.clear();}
		  if(sortList23.size()>0){sortList23.clear();}

		// Example: contacts received as [one starting with ב, one starting with א, "Bob"] end up
		// as [the א contact, the ב contact, "Bob"], since buckets keep the order of the tests, not
		// the phone's order.
		if(phonebooklist.size()>0){	
		for (int i = 0; i < phonebooklist.size(); i++) {
			if(phonebooklist.get(i).name.length()>0){
				char firstChar = (phonebooklist.get(i).name).charAt(0);
				if(firstChar =='א'){
					 sortList1.add(phonebooklist.get(i));
				}else if(firstChar =='ב'){
				     sortList2.add(phonebooklist.get(i));
				}else if(firstChar =='ג'){
					 sortList3.add(phonebooklist.get(i));
				}else if(firstChar =='ד'){
					 sortList4.add(phonebooklist.get(i));
				}else if(firstChar =='ה'){
					 sortList5.add(phonebooklist.get(i));
				}else if(firstChar =='ו'){
					 sortList6.add(phonebooklist.get(i));
				}else if(firstChar =='ז'){
					 sortList7.add(phonebooklist.get(i));
				}else if(firstChar =='ח'){
					 sortList8.add(phonebooklist.get(i));
				}else if(firstChar =='ט'){
					 sortList9.add(phonebooklist.get(i));
				}else if(firstChar =='י'){
					 sortList10.add(phonebooklist.get(i));
				}else if(firstChar =='כ'){
					 sortList11.add(phonebooklist.get(i));
				}else if(firstChar =='ל'){
					 sortList12.add(phonebooklist.get(i));
				}else if(firstChar =='מ'){
					 sortList13.add(phonebooklist.get(i));
				}else if(firstChar =='נ'){
					 sortList14.add(phonebooklist.get(i));
				}else if(firstChar =='ס'){
					 sortList15.add(phonebooklist.get(i));
				}else if(firstChar =='ע'){
					 sortList16.add(phonebooklist.get(i));
				}else if(firstChar =='פ'){
					 sortList17.add(phonebooklist.get(i));
				}else if(firstChar =='צ'){
					 sortList18.add(phonebooklist.get(i));
				}else if(firstChar =='ק'){
					 sortList19.add(phonebooklist.get(i));
				}else if(firstChar =='ר'){
					 sortList20.add(phonebooklist.get(i));
				}else if(firstChar =='ש'){
					 sortList21.add(phonebooklist.get(i));
				}else if(firstChar =='ת'){
					 sortList22.add(phonebooklist.get(i));
				}else{
					 sortList23.add(phonebooklist.get(i));
				}
			}
		}
		  
		// Cleared and refilled in place, so each call starts from the 22 letter buckets alone.
		if(sortDateList.size()>0){sortDateList.clear();}
				sortDateList.addAll(sortList1);
				sortDateList.addAll(sortList2);
				sortDateList.addAll(sortList3);
				sortDateList.addAll(sortList4);
				sortDateList.addAll(sortList5);
				sortDateList.addAll(sortList6);
				sortDateList.addAll(sortList7);
				sortDateList.addAll(sortList8);
				sortDateList.addAll(sortList9);
				sortDateList.addAll(sortList10);
				sortDateList.addAll(sortList11);
				sortDateList.addAll(sortList12);
				sortDateList.addAll(sortList13);
				sortDateList.addAll(sortList14);
				sortDateList.addAll(sortList15);
				sortDateList.addAll(sortList16);
				sortDateList.addAll(sortList17);
				sortDateList.addAll(sortList18);
				sortDateList.addAll(sortList19);
				sortDateList.addAll(sortList20);
				sortDateList.addAll(sortList21);
				sortDateList.addAll(sortList22);
				for(int i=0;i<sortDateList.size();i++){
					
					SortModel sortModel = new SortModel();
					sortModel.setName(sortDateList.get(i).name);
					sortModel.setNumber(sortDateList.get(i).tel);
					sortModel.setTelType(sortDateList.get(i).telType);
					sortModel.setSortLetters(sortDateList.get(i).name);
					mSortList1.add(sortModel);
				}
			
				mSortList = new ArrayList<SortModel>();
				for(int i=0;i<sortList23.size();i++){
					SortModel sortModel = new SortModel();
					sortModel.setName(sortList23.get(i).name);
					sortModel.setNumber(sortList23.get(i).tel);
					sortModel.setTelType(sortList23.get(i).telType);
					// The first character of the getSelling result, uppercased, becomes the index
					// letter; a null or empty result, or a first character outside A to Z such as
					// a digit, gives "#".
					String pinyin = characterParser.getSelling(sortList23.get(i).name);
					String sortString = "";
					if(pinyin!=null){
					if (pinyin != null && pinyin.length() > 0) {
						sortString = pinyin.substring(0, 1).toUpperCase();
					}
					if (sortString.matches("[A-Z]")) {
						sortModel.setSortLetters(sortString.toUpperCase());
					} else {
						sortModel.setSortLetters("#");	
					}
					}else{
						sortModel.setSortLetters("#");	
					}
					mSortList.add(sortModel);
				}	
			// Only the remaining names are sorted; the letter groups stay first and unsorted,
			// which is the layout the letter bar's offsets count on.
			Collections.sort(mSortList, pinyinComparator);
			
			if(allSortList.size()>0)
			{
				allSortList.clear();
			}
            allSortList.addAll(mSortList1);
            allSortList.addAll(mSortList);
            // Keeps the item click's lookup list equal to the rows the caller is about to give the
            // adapter.
            CurrentSearchDataList =allSortList;
		}
		return allSortList;
	}

	/**
	 * Registering before updateUI means a sync that finishes after this point still reaches
	 * mOnContactChangedListener.
	 */
	@Override
	public void onResume() {
		if (DBG) Log.i(TAG, "onResume");
		super.onResume();
		// Paired with the unregister in onPause.
		mBtPhoneManager.registerOnContactChangedListener(mOnContactChangedListener);
		updateUI();
		
		// Clearing the box fires the text watcher, so while connected a search with "" runs 300 ms
		// later and shows the whole list.
		mClearEditText.setText("");
		
		InputMethodManager im=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(mClearEditText.getWindowToken(),0);
		// Records the contacts screen as the last Bluetooth function shown.
		BluetoothAssist.setLastAppFunction(BluetoothAssist.FUNC_CONTACT);
	}
    /**
     * Public hook for clearing the search text from outside; any exception, such as a call before
     * onCreateView has set the field, is ignored.
     */
    public void ClearEditText(){
    	try{
    		mClearEditText.setText("");
    	}catch(Exception e){
    		
    	}
    }

	/**
	 * Undoes what the visible screen set up: clears the search, closes both dialogs, hides the
	 * keyboard and drops the listener that onResume added. Resetting selectedNum forgets a pending
	 * quick-dial choice, so a "+" tap after resuming asks the user to select a button again.
	 */
	@Override
	public void onPause() {
		if (DBG) Log.i(TAG, "onPause");
		mClearEditText.setText("");
		if(deleteAddDialog != null)
			deleteAddDialog.dismiss();
		Utils.hideSoftInputFromWindow(fragmentView);
		mBtPhoneManager.unregisterOnContactChangedListener(mOnContactChangedListener);
		dismissPhoneNumberDialog();
		super.onPause();
		sequence = 0;
		selectedNum = -1;
	}

	@Override
	public void onStop() {
		if (DBG) Log.i(TAG, "onStop");
		super.onStop();
		// Dropping focus fires the search box's focus listener, which hides the keyboard.
		mClearEditText.clearFocus();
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
	 * Created with the no-argument constructor during field initialisation, so it runs on the
	 * looper of the thread that builds the fragment. MSG_SEARCH reads the search box when the
	 * message is delivered, not when it was sent.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			case MSG_SEARCH:
				filterData(String.valueOf(mClearEditText.getText()));
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};
	
	/**
	 * Runs when the phone's contacts change. While connected it saves the search text, rebuilds
	 * SourceDateList, then either filters the new list with the saved text or sets a new adapter
	 * with the full list. updateUI2 then picks the overlay in both cases, so a lost connection
	 * still shows a warning.
	 */
	private BtPhoneManager.OnContactChangedListener mOnContactChangedListener = new BtPhoneManager.OnContactChangedListener() {
		public void onContactChanged() {
			 if (DBG) Log.i(TAG, "MyonContactChanged()");
			if(mBtPhoneManager.isHfpConnected()){
				if (DBG) Log.i(TAG, "regetContact");
				// Captured before filledData, because filledData resets CurrentSearchDataList to
				// the full list and RestoreList needs the text to narrow it again.
				currkeyword = mClearEditText.getText().toString();

				 ArrayList<Contact> tempContact = mBtPhoneManager.getContacts(); 
				 if(tempContact != null) { 
					 SourceDateList = filledData(tempContact);
				 }
				
			if (null != currkeyword && !currkeyword.trim().equals("")) {
				 if (DBG) Log.i(TAG, "RestoreList==");
	             RestoreList(); 
			}else{
				sortadapter = new SortAdapter(getActivity(), SourceDateList);				
			         sortContactListView.setAdapter(sortadapter);
			}
			
			}
			updateUI2();
			
		
		}
	};
	
	/**
	 * A tap selects the tapped button and deselects the other eleven, or deselects it when it was
	 * already selected, setting selectedNum to match. Then, whatever the selection did, the number
	 * under the button is dialled unless it is null or the empty-slot tip text, the hands-free
	 * link is down or dialByTel fails. So a tap on an empty button only selects it, ready for a
	 * "+" in the number dialog.
	 */
	private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	        String mString = null;
			switch (v.getId()) {
			case R.id.contact_quickdial_btn1:
                 mString = GetDialingNumber(0);
				if(selectedNum != 0){
				Quickbtn1.setSelected(true);
                Quickbtn2.setSelected(false);
                Quickbtn3.setSelected(false);
                Quickbtn4.setSelected(false);
                Quickbtn5.setSelected(false);
                Quickbtn6.setSelected(false);
                Quickbtn7.setSelected(false);
                Quickbtn8.setSelected(false);
                Quickbtn9.setSelected(false);
                Quickbtn10.setSelected(false);
                Quickbtn11.setSelected(false);
                Quickbtn12.setSelected(false);
				selectedNum = 0;
				}else{
                 Quickbtn1.setSelected(false);
                 selectedNum = -1;
				}
				break;
			case R.id.contact_quickdial_btn2:
				mString = GetDialingNumber(1);
				if(selectedNum != 1){
				Quickbtn1.setSelected(false);
                Quickbtn2.setSelected(true);
                Quickbtn3.setSelected(false);
                Quickbtn4.setSelected(false);
                Quickbtn5.setSelected(false);
                Quickbtn6.setSelected(false);
                Quickbtn7.setSelected(false);
                Quickbtn8.setSelected(false);
                Quickbtn9.setSelected(false);
                Quickbtn10.setSelected(false);
                Quickbtn11.setSelected(false);
                Quickbtn12.setSelected(false);
				selectedNum = 1;
				}else{
				Quickbtn2.setSelected(false);
				selectedNum = -1;
				}
				break;
			case R.id.contact_quickdial_btn3:
				mString = GetDialingNumber(2);
				if(selectedNum != 2){
				Quickbtn1.setSelected(false);
                Quickbtn2.setSelected(false);
                Quickbtn3.setSelected(true);
                Quickbtn4.setSelected(false);
                Quickbtn5.setSelected(false);
                Quickbtn6.setSelected(false);
                Quickbtn7.setSelected(false);
                Quickbtn8.setSelected(false);
                Quickbtn9.setSelected(false);
                Quickbtn10.setSelected(false);
                Quickbtn11.setSelected(false);
                Quickbtn12.setSelected(false);
				selectedNum = 2;
				}else{
				Quickbtn3.setSelected(false);
				selectedNum = -1;
				}
				break;
			case R.id.contact_quickdial_btn4:
				mString = GetDialingNumber(3);
				if(selectedNum != 3){
				Quickbtn1.setSelected(false);
                Quickbtn2.setSelected(false);
                Quickbtn3.setSelected(false);
                Quickbtn4.setSelected(true);
                Quickbtn5.setSelected(false);
                Quickbtn6.setSelected(false);
                Quickbtn7.setSelected(false);
                Quickbtn8.setSelected(false);
                Quickbtn9.setSelected(false);
                Quickbtn10.setSelected(false);
                Quickbtn11.setSelected(false);
                Quickbtn12.setSelected(false);
				selectedNum = 3;
				}else{
				Quickbtn4.setSelected(false);
				selectedNum = -1;
				}
				break;
			case R.id.contact_quickdial_btn5:
				 mString = GetDialingNumber(4);
				if(selectedNum != 4){
				Quickbtn1.setSelected(false);
                Quickbtn2.setSelected(false);
                Quickbtn3.setSelected(false);
                Quickbtn4.setSelected(false);
                Quickbtn5.setSelected(true);
                Quickbtn6.setSelected(false);
                Quickbtn7.setSelected(false);
                Quickbtn8.setSelected(false);
                Quickbtn9.setSelected(false);
                Quickbtn10.setSelected(false);
                Quickbtn11.setSelected(false);
                Quickbtn12.setSelected(false);
				selectedNum = 4;
				}else{
				Quickbtn5.setSelected(false);
				selectedNum = -1;
				}
				break;
			case R.id.contact_quickdial_btn6:
				mString = GetDialingNumber(5);
				if(selectedNum != 5){
				Quickbtn1.setSelected(false);
                Quickbtn2.setSelected(false);
                Quickbtn3.setSelected(false);
                Quickbtn4.setSelected(false);
                Quickbtn5.setSelected(false);
                Quickbtn6.setSelected(true);
                Quickbtn7.setSelected(false);
                Quickbtn8.setSelected(false);
                Quickbtn9.setSelected(false);
                Quickbtn10.setSelected(false);
                Quickbtn11.setSelected(false);
                Quickbtn12.setSelected(false);
				selectedNum = 5;
				}else{
				Quickbtn6.setSelected(false);
				selectedNum = -1;
				}
				break;
			case R.id.contact_quickdial_btn7:
				mString = GetDialingNumber(6);
				if(selectedNum != 6){
				Quickbtn1.setSelected(false);
                Quickbtn2.setSelected(false);
                Quickbtn3.setSelected(false);
                Quickbtn4.setSelected(false);
                Quickbtn5.setSelected(false);
                Quickbtn6.setSelected(false);
                Quickbtn7.setSelected(true);
                Quickbtn8.setSelected(false);
                Quickbtn9.setSelected(false);
                Quickbtn10.setSelected(false);
                Quickbtn11.setSelected(false);
                Quickbtn12.setSelected(false);
				selectedNum = 6;
				}else{
				Quickbtn7.setSelected(false);
				selectedNum = -1;
				}
				break;
			case R.id.contact_quickdial_btn8:
				mString = GetDialingNumber(7);
				if(selectedNum != 7){
				Quickbtn1.setSelected(false);
                Quickbtn2.setSelected(false);
                Quickbtn3.setSelected(false);
                Quickbtn4.setSelected(false);
                Quickbtn5.setSelected(false);
                Quickbtn6.setSelected(false);
                Quickbtn7.setSelected(false);
                Quickbtn8.setSelected(true);
                Quickbtn9.setSelected(false);
                Quickbtn10.setSelected(false);
                Quickbtn11.setSelected(false);
                Quickbtn12.setSelected(false);
				selectedNum = 7;
				}else{
				Quickbtn8.setSelected(false);
				selectedNum = -1;
				}
				break;
			case R.id.contact_quickdial_btn9:
				 mString = GetDialingNumber(8);
				if(selectedNum != 8){
				Quickbtn1.setSelected(false);
                Quickbtn2.setSelected(false);
                Quickbtn3.setSelected(false);
                Quickbtn4.setSelected(false);
                Quickbtn5.setSelected(false);
                Quickbtn6.setSelected(false);
                Quickbtn7.setSelected(false);
                Quickbtn8.setSelected(false);
                Quickbtn9.setSelected(true);
                Quickbtn10.setSelected(false);
                Quickbtn11.setSelected(false);
                Quickbtn12.setSelected(false);
				selectedNum = 8;
				}else{
				Quickbtn9.setSelected(false);
				selectedNum = -1;
				}
				break;
			case R.id.contact_quickdial_btn10:
				 mString = GetDialingNumber(9);
				if(selectedNum != 9){
				Quickbtn1.setSelected(false);
                Quickbtn2.setSelected(false);
                Quickbtn3.setSelected(false);
                Quickbtn4.setSelected(false);
                Quickbtn5.setSelected(false);
                Quickbtn6.setSelected(false);
                Quickbtn7.setSelected(false);
                Quickbtn8.setSelected(false);
                Quickbtn9.setSelected(false);
                Quickbtn10.setSelected(true);
                Quickbtn11.setSelected(false);
                Quickbtn12.setSelected(false);
				selectedNum = 9;
				}else{
				Quickbtn10.setSelected(false);
				selectedNum = -1;
				}
				break;
			case R.id.contact_quickdial_btn11:
				 mString = GetDialingNumber(10);
				if(selectedNum != 10){
				Quickbtn1.setSelected(false);
                Quickbtn2.setSelected(false);
                Quickbtn3.setSelected(false);
                Quickbtn4.setSelected(false);
                Quickbtn5.setSelected(false);
                Quickbtn6.setSelected(false);
                Quickbtn7.setSelected(false);
                Quickbtn8.setSelected(false);
                Quickbtn9.setSelected(false);
                Quickbtn10.setSelected(false);
                Quickbtn11.setSelected(true);
                Quickbtn12.setSelected(false);
				selectedNum = 10;
				}else{
				Quickbtn11.setSelected(false);
				selectedNum = -1;
				}
				break;
			case R.id.contact_quickdial_btn12:
				 mString = GetDialingNumber(11);
				if(selectedNum != 11){
				Quickbtn1.setSelected(false);
                Quickbtn2.setSelected(false);
                Quickbtn3.setSelected(false);
                Quickbtn4.setSelected(false);
                Quickbtn5.setSelected(false);
                Quickbtn6.setSelected(false);
                Quickbtn7.setSelected(false);
                Quickbtn8.setSelected(false);
                Quickbtn9.setSelected(false);
                Quickbtn10.setSelected(false);
                Quickbtn11.setSelected(false);
                Quickbtn12.setSelected(true);
				selectedNum = 11;
				}else{
				Quickbtn12.setSelected(false);
				selectedNum = -1;
				}
				break;

			}

			// The && chain stops early, so dialByTel is only attempted when the number is real and
			// the link is up; only a successful dial opens the dial screen and clears the
			// selection.
			if (null != mString 
					&& !mString.equals(getResources().getString(R.string.quick_dial_btn_tips))
					&& BtPhoneManager.getInstance().isHfpConnected()
					&& BtPhoneManager.getInstance().dialByTel(mString)) {
         	        BluetoothAssist.startBluetoothApp(context, BluetoothAssist.FUNC_DIAL, null);
        	        selectedNum = -1;
        	        }
		}
	};

	/**
	 * orderNum is 1-based (button n gives n) as popDeleteAddDialog expects. Both fields belong to
	 * this one listener object and keep their values between presses.
	 */
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		int orderNum;
		String addNumber;

		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.contact_quickdial_btn1:
				orderNum = 1;
				addNumber = Quickbtn1.getText().toString();
				// Button text is the stored contact name, so a non-empty caption means the button
				// holds an entry that can be deleted.
				if (!addNumber.equals("")) {
					popDeleteAddDialog(addNumber, orderNum);
				} else {
					// Only the button's look changes here; selectedNum is set by the click that
					// follows, since this press is not consumed.
					Quickbtn1.setSelected(true);
				}
				break;
			case R.id.contact_quickdial_btn2:
				orderNum = 2;
				addNumber = Quickbtn2.getText().toString();
				if (!addNumber.equals("")) {
					popDeleteAddDialog(addNumber, orderNum);
				} else {
					Quickbtn2.setSelected(true);
				}
				break;
			case R.id.contact_quickdial_btn3:
				orderNum = 3;
				addNumber = Quickbtn3.getText().toString();
				if (!addNumber.equals("")) {
					popDeleteAddDialog(addNumber, orderNum);
				} else {
					Quickbtn3.setSelected(true);
				}
				break;
			case R.id.contact_quickdial_btn4:
				orderNum = 4;
				addNumber = Quickbtn4.getText().toString();
				if (!addNumber.equals("")) {
					popDeleteAddDialog(addNumber, orderNum);
				} else {
					Quickbtn4.setSelected(true);
				}
				break;
			case R.id.contact_quickdial_btn5:
				orderNum = 5;
				addNumber = Quickbtn5.getText().toString();
				if (!addNumber.equals("")) {
					popDeleteAddDialog(addNumber, orderNum);
				} else {
					Quickbtn5.setSelected(true);
				}
				break;
			case R.id.contact_quickdial_btn6:
				orderNum = 6;
				addNumber = Quickbtn6.getText().toString();
				if (!addNumber.equals("")) {
					popDeleteAddDialog(addNumber, orderNum);
				} else {
					Quickbtn6.setSelected(true);
				}
				break;
			case R.id.contact_quickdial_btn7:
				orderNum = 7;
				addNumber = Quickbtn7.getText().toString();
				if (!addNumber.equals("")) {
					popDeleteAddDialog(addNumber, orderNum);
				} else {
					Quickbtn7.setSelected(true);
				}
				break;
			case R.id.contact_quickdial_btn8:
				orderNum = 8;
				addNumber = Quickbtn8.getText().toString();
				if (!addNumber.equals("")) {
					popDeleteAddDialog(addNumber, orderNum);
				} else {
					Quickbtn8.setSelected(true);
				}
				break;
			case R.id.contact_quickdial_btn9:
				orderNum = 9;
				addNumber = Quickbtn9.getText().toString();
				if (!addNumber.equals("")) {
					popDeleteAddDialog(addNumber, orderNum);
				} else {
					Quickbtn9.setSelected(true);
				}
				break;
			case R.id.contact_quickdial_btn10:
				orderNum = 10;
				addNumber = Quickbtn10.getText().toString();
				if (!addNumber.equals("")) {
					popDeleteAddDialog(addNumber, orderNum);
				} else {
					Quickbtn10.setSelected(true);
				}
				break;
			case R.id.contact_quickdial_btn11:
				orderNum = 11;
				addNumber = Quickbtn11.getText().toString();
				if (!addNumber.equals("")) {
					popDeleteAddDialog(addNumber, orderNum);
				} else {
					Quickbtn11.setSelected(true);
				}
				break;
			case R.id.contact_quickdial_btn12:
				orderNum = 12;
				addNumber = Quickbtn12.getText().toString();
				if (!addNumber.equals("")) {
					popDeleteAddDialog(addNumber, orderNum);
				} else {
					Quickbtn12.setSelected(true);
				}
				break;
			}
			// A long press that opened the delete dialog is consumed, so the click listener does
			// not also dial the button's number when the finger lifts. On an empty button it is
			// left unconsumed, and the click then selects that button.
			return !addNumber.equals("");
		}
	};

	/**
	 * Each of the 22 letters jumps to the sum of the sizes of the buckets before it, which is that
	 * letter's first row in the list built by filledData; with 3 contacts in sortList1 and 2 in
	 * sortList2, the third letter jumps to row 5. Any other letter asks the adapter for its
	 * section start, and -1 (no such section) leaves the list where it is. The offsets count rows
	 * of the unfiltered list.
	 */
	private SlideBar.OnTouchingLetterChangedListener mOnTouchingLetterChangedListener = new 
			SlideBar.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String s) {

			if(s=="א"){
				sortContactListView.setSelection(0);
			}else if(s=="ב"){
				sortContactListView.setSelection((sortList1.size())); 
			}else if(s=="ג"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size())); 
			}else if(s=="ד"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size())); 
			}else if(s=="ה"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size())); 
			}else if(s=="ו"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size())); 
			}else if(s=="ז"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size())); 
			}else if(s=="ח"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size())); 
			}else if(s=="ט"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size()+sortList8.size())); 
			}else if(s=="י"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size()+sortList8.size()+sortList9.size())); 
			}else if(s=="כ"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size()+sortList8.size()+sortList9.size()+sortList10.size())); 
			}else if(s=="ל"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size()+sortList8.size()+sortList9.size()+sortList10.size()+sortList11.size())); 
			}else if(s=="מ"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size()+sortList8.size()+sortList9.size()+sortList10.size()+sortList11.size()+sortList12.size())); 
			}else if(s=="נ"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size()+sortList8.size()+sortList9.size()+sortList10.size()+sortList11.size()+sortList12.size()+sortList13.size())); 
			}else if(s=="ס"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size()+sortList8.size()+sortList9.size()+sortList10.size()+sortList11.size()+sortList12.size()+sortList13.size()+sortList14.size())); 
			}else if(s=="ע"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size()+sortList8.size()+sortList9.size()+sortList10.size()+sortList11.size()+sortList12.size()+sortList13.size()+sortList14.size()+sortList15.size())); 

			}else if(s=="פ"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size()+sortList8.size()+sortList9.size()+sortList10.size()+sortList11.size()+sortList12.size()+sortList13.size()+sortList14.size()+sortList15.size()+sortList16.size())); 

			}else if(s=="צ"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size()+sortList8.size()+sortList9.size()+sortList10.size()+sortList11.size()+sortList12.size()+sortList13.size()+sortList14.size()+sortList15.size()+sortList16.size()+sortList17.size())); 

			}else if(s=="ק"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size()+sortList8.size()+sortList9.size()+sortList10.size()+sortList11.size()+sortList12.size()+sortList13.size()+sortList14.size()+sortList15.size()+sortList16.size()+sortList17.size()+sortList18.size())); 

			}else if(s=="ר"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size()+sortList8.size()+sortList9.size()+sortList10.size()+sortList11.size()+sortList12.size()+sortList13.size()+sortList14.size()+sortList15.size()+sortList16.size()+sortList17.size()+sortList18.size()+sortList19.size())); 

			}else if(s=="ש"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size()+sortList8.size()+sortList9.size()+sortList10.size()+sortList11.size()+sortList12.size()+sortList13.size()+sortList14.size()+sortList15.size()+sortList16.size()+sortList17.size()+sortList18.size()+sortList19.size()+sortList20.size())); 

			}else if(s=="ת"){
				sortContactListView.setSelection((sortList1.size()+sortList2.size()+sortList3.size()+sortList4.size()+sortList5.size()+sortList6.size()+sortList7.size()+sortList8.size()+sortList9.size()+sortList10.size()+sortList11.size()+sortList12.size()+sortList13.size()+sortList14.size()+sortList15.size()+sortList16.size()+sortList17.size()+sortList18.size()+sortList19.size()+sortList20.size()+sortList21.size())); 

			}else if (sortadapter != null) {
				int position = sortadapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortContactListView.setSelection(position);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Every row opens the number dialog.
			if (position < sortContactListView.getCount()) {
				// Stored before the dialog opens because popPhoneNumberDialog and later addNumber
				// read the contact through this index into CurrentSearchDataList.
				CurrentContactPos = position;
				popPhoneNumberDialog();
			}
		}

	};

	/**
	 * Lists the numbers of one contact. mList and mTelTypeList are read at the same position, so
	 * the type list needs an entry for each number. getItem and getItemId carry no data; each
	 * row's number, "+" and call views report the clicked view and row position to the callback,
	 * which tells them apart by view id.
	 */
	private class PhoneListAdapter extends BaseAdapter {

		ArrayList<String> mList = new ArrayList<String>();
		ArrayList<String> mTelTypeList = new ArrayList<String>();
		private OnItemCallback mCallBack;

		public PhoneListAdapter(ArrayList<String> numList, ArrayList<String> telTypeList,OnItemCallback callBack) {
			this.mList = numList;
			this.mTelTypeList = telTypeList;
			this.mCallBack = callBack;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View telBox = LayoutInflater.from(context).inflate(
					R.layout.tel_list_box, null);
			TextView textView = (TextView) telBox.findViewById(R.id.tel_item);
			
			TextView tel_item_type = (TextView) telBox.findViewById(R.id.tel_item_type);
			TextView add_tel_item = (TextView) telBox.findViewById(R.id.add_tel_item);

			Button callButton = (Button) telBox.findViewById(R.id.callButton);
			// Maps the type code to a label: "1" home, "2" mobile, "3" work, "4" fax, "5" my
			// phone, "6" other, "7" work fax and "8" home fax. Any other code leaves the layout's
			// own text.
			String typeId = mTelTypeList.get(position);
			if(typeId.equals("5"))
			{
				tel_item_type.setText(context.getResources().getString(R.string.tel_type_myphone));
			}
			else if(typeId.equals("2")) //TEL_TYPE_MOBILE
			{
				tel_item_type.setText(context.getResources().getString(R.string.tel_type_mobile));
			}
			else if(typeId.equals("3"))//TEL_TYPE_WORK
			{
				tel_item_type.setText(context.getResources().getString(R.string.tel_type_work));
			}
			else if(typeId.equals("4"))
			{
				tel_item_type.setText(context.getResources().getString(R.string.tel_type_fax));
			}
			else if(typeId.equals("1"))
			{
				tel_item_type.setText(context.getResources().getString(R.string.tel_tyep_home));
			}
			else if(typeId.equals("6"))
			{
				tel_item_type.setText(context.getResources().getString(R.string.tel_type_other));
			}
			else if(typeId.equals("7"))//TEL_TYPE_WORK_FAX
			{
				tel_item_type.setText(context.getResources().getString(R.string.tel_type_workfax));
			}
			else if(typeId.equals("8"))//TEL_TYPE_HOME_FAX
			{
				tel_item_type.setText(context.getResources().getString(R.string.tel_type_homefax));
			}
			
			textView.setText(mList.get(position));
			add_tel_item.setText("+");
			textView.requestFocus();
			add_tel_item.requestFocus();
			
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallBack.onItemClick(v, position);
				}
			});
			add_tel_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallBack.onItemClick(v, position);
				}
			});
			callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallBack.onItemClick(v, position);
				}
			});

			return telBox;
		}

	}
	
	private void showContactsView(View view) {
		if (DBG) {
			String strView = view.toString();
			Log.i(TAG, "showContactsView(@id" + strView.substring(strView.lastIndexOf('/')) + ")");
		}

		// Only the warning and synchronizing layers are toggled. Passing any other view hides
		// both, leaving the contact list visible beneath; viewContact also shows the list again
		// after the sync-off warning hid it. The spinner rotates only while the synchronizing
		// layer is shown.
		if (view == viewContact) sortContactListView.setVisibility(View.VISIBLE);
		viewWarning.setVisibility((view == viewWarning) ? View.VISIBLE : View.GONE);
		viewSynchronizing.setVisibility((view == viewSynchronizing) ? View.VISIBLE	: View.GONE);
		waitingSync.setRotated(view == viewSynchronizing);		
	}

	/**
	 * Returns the trimmed text of the number label under the button at 0-based index mItem: a
	 * stored number, or the tip text once an entry is deleted. Any index outside 0 to 11 returns
	 * null, which the click listener treats as nothing to dial.
	 */
	private String GetDialingNumber(int mItem) {
		String mString = null;
		switch (mItem) {
		case 0:
			if (Quickbtn1.getText().toString().trim() != null) {
				mString = quickdialName1.getText().toString().trim();
			}
			break;
		case 1:
			if (Quickbtn2.getText().toString().trim() != null) {
				mString = quickdialName2.getText().toString().trim();
			}
			break;
		case 2:
			if (Quickbtn3.getText().toString().trim() != null) {
				mString = quickdialName3.getText().toString().trim();
			}
			break;
		case 3:
			if (Quickbtn4.getText().toString().trim() != null) {
				mString = quickdialName4.getText().toString().trim();
			}
			break;
		case 4:
			if (Quickbtn5.getText().toString().trim() != null) {
				mString = quickdialName5.getText().toString().trim();
			}
			break;
		case 5:
			if (Quickbtn6.getText().toString().trim() != null) {
				mString = quickdialName6.getText().toString().trim();
			}
			break;
		case 6:
			if (Quickbtn7.getText().toString().trim() != null) {
				mString = quickdialName7.getText().toString().trim();
			}
			break;
		case 7:
			if (Quickbtn8.getText().toString().trim() != null) {
				mString = quickdialName8.getText().toString().trim();
			}
			break;
		case 8:
			if (Quickbtn9.getText().toString().trim() != null) {
				mString = quickdialName9.getText().toString().trim();
			}
			break;
		case 9:
			if (Quickbtn10.getText().toString().trim() != null) {
				mString = quickdialName10.getText().toString().trim();
			}
			break;
		case 10:
			if (Quickbtn11.getText().toString().trim() != null) {
				mString = quickdialName11.getText().toString().trim();
			}
			break;
		case 11:
			if (Quickbtn12.getText().toString().trim() != null) {
				mString = quickdialName12.getText().toString().trim();
			}
			break;
		default:
			break;
		}
		return mString;
	}

	/**
	 * Asks to delete the entry on button order, which is 1-based. The dialog is a
	 * TYPE_SYSTEM_ALERT window, which Android allows only with the system-alert-window permission,
	 * moved 30 px up from its default spot. setContentView follows show because AlertDialog
	 * installs its own content when first shown and would replace a view set earlier.
	 */
	protected void popDeleteAddDialog(String addString , final int order) {
		View addNumberBox = LayoutInflater.from(context).inflate(
				R.layout.dialog_delete_addnumber, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		deleteAddDialog = alert.create();
		deleteAddDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		WindowManager.LayoutParams al = deleteAddDialog.getWindow().getAttributes();
		al.y = -30;
		deleteAddDialog.getWindow().setAttributes(al);

		deleteAddDialog.show();
		deleteAddDialog.setContentView(addNumberBox);

		TextView addNumberConfirmInfo =(TextView) addNumberBox.findViewById(R.id.addnumber_delete_confirm_info);
		String strAddDeleteConfirmInfo = String.format(context.getResources().getString(R.string.dialog_addnumber_delete_confirm),addString);
		SpannableStringBuilder style = new SpannableStringBuilder(strAddDeleteConfirmInfo);
		// The blue span runs from the first occurrence of the button text to one character before
		// the end, so the final character of the formatted message keeps the default colour.
		int start = strAddDeleteConfirmInfo.indexOf(addString);
		int end = strAddDeleteConfirmInfo.length() - 1;
		style.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		addNumberConfirmInfo.setText(style);
		final SharedPreferences sharedPreferences = context
				.getSharedPreferences("QuickDialInfo", Context.MODE_PRIVATE);//打开存放快捷拨号数据信息的文件
		// Read when the dialog opens, not at confirm, so it holds the count as of that moment.
		tempCount = sharedPreferences.getInt("key_sequence", 0);//确认存入的快捷拨号数据条目数

		MultiImageButton confirm = (MultiImageButton) addNumberBox
				.findViewById(R.id.addnumber_delete_confirm);
		// Confirming empties the caption and puts the tip on the number label, which the click
		// listener refuses to dial. It then finds the storage slot whose button index equals order
		// - 1 (button 3 looks for 2), removes its three keys and lowers "key_sequence" by one.
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (order) {
				case 1:
					Quickbtn1.setText("");
					quickdialName1.setText(getResources().getString(
							R.string.quick_dial_btn_tips));
					break;
				case 2:
					Quickbtn2.setText("");
					quickdialName2.setText(getResources().getString(
							R.string.quick_dial_btn_tips));
					break;
				case 3:
					Quickbtn3.setText("");
					quickdialName3.setText(getResources().getString(
							R.string.quick_dial_btn_tips));
					break;
				case 4:
					Quickbtn4.setText("");
					quickdialName4.setText(getResources().getString(
							R.string.quick_dial_btn_tips));
					break;
				case 5:
					Quickbtn5.setText("");
					quickdialName5.setText(getResources().getString(
							R.string.quick_dial_btn_tips));
					break;
				case 6:
					Quickbtn6.setText("");
					quickdialName6.setText(getResources().getString(
							R.string.quick_dial_btn_tips));
					break;
				case 7:
					Quickbtn7.setText("");
					quickdialName7.setText(getResources().getString(
							R.string.quick_dial_btn_tips));
					break;
				case 8:
					Quickbtn8.setText("");
					quickdialName8.setText(getResources().getString(
							R.string.quick_dial_btn_tips));
					break;
				case 9:
					Quickbtn9.setText("");
					quickdialName9.setText(getResources().getString(
							R.string.quick_dial_btn_tips));
					break;
				case 10:
					Quickbtn10.setText("");
					quickdialName10.setText(getResources().getString(
							R.string.quick_dial_btn_tips));
					break;
				case 11:
					Quickbtn11.setText("");
					quickdialName11.setText(getResources().getString(
							R.string.quick_dial_btn_tips));
					break;
				case 12:
					Quickbtn12.setText("");
					quickdialName12.setText(getResources().getString(
							R.string.quick_dial_btn_tips));
					break;
				default:
					break;
				}
				for (int i = 0; i < 12; i++) {
					int tempNum = sharedPreferences.getInt(key_count[i], -1);
					// The break stops after the first matching slot, so one delete removes one
					// stored entry.
					if (order-1 == tempNum) {//确认是要删除的快捷拨号，删除其SharedPreferences数据
						SharedPreferences.Editor editor = context.getSharedPreferences("QuickDialInfo", Context.MODE_PRIVATE).edit();

						editor.remove(key_Name[i]);
						editor.remove(key_Number[i]);
						editor.remove(key_count[i]);		
						tempCount = tempCount - 1;//更新条目数
						editor.putInt("key_sequence", tempCount);
						editor.commit();
														
						break;
					}
				}
				deleteAddDialog.dismiss();
			}
		});

		MultiImageButton cancel = (MultiImageButton) addNumberBox
				.findViewById(R.id.addnumber_delete_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteAddDialog.dismiss();
			}
		});
	}

	/**
	 * Opens a dialog for the row at CurrentContactPos, listing that contact's numbers with their
	 * types. Tapping a number or its call button dismisses the dialog and dials it; tapping "+"
	 * hands the row to addNumber. A contact with no numbers gets a dialog with an empty list, and
	 * any exception while building it is caught so no dialog appears.
	 */
	private void popPhoneNumberDialog() {
		
		try{
			
		View v = LayoutInflater.from(context).inflate(
				R.layout.dialog_phonebook_list, null);
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setView(v);

		phoneNumberDialog = build.create();

		phoneName = (TextView) v.findViewById(R.id.dialog_phone_name);
		phoneName.setText(CurrentSearchDataList.get(CurrentContactPos).getName());
		btnReturn = (Button) v.findViewById(R.id.dialog_phone_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPhoneNumberDialog();
			}
		});
		phoneNumberList = (ListView) v.findViewById(R.id.dialog_phone_list);
		// These become the fields the row callback and addNumber read, so they describe the
		// contact of the dialog that is open.
		CurrentPhoneList = CurrentSearchDataList.get(CurrentContactPos).getNumber();
		currentTelTypeList = CurrentSearchDataList.get(CurrentContactPos).getTelType();
		 Log.d("FragmentContact", "CurrentPhoneList.size ="
		 +CurrentPhoneList.size());
		if (CurrentPhoneList.size() > 0) {
			phoneNumberList.setAdapter(new PhoneListAdapter(CurrentPhoneList,currentTelTypeList,new OnItemCallback() {
				@Override
				public void onItemClick(View v, int position) {
					switch (v.getId()) {
					case R.id.tel_item:
					case R.id.callButton:

						dismissPhoneNumberDialog();
						String tel = CurrentPhoneList.get(position);
						if (BtPhoneManager.getInstance().isHfpConnected() && BtPhoneManager.getInstance().dialByTel(tel)) {
				        	BluetoothAssist.startBluetoothApp(context, BluetoothAssist.FUNC_DIAL, null);
							selectedNum = -1;
				        }
						break;
					case R.id.add_tel_item:
						addNumber(position);
						break;
					default:
						break;
					}
				}
			}));
		}

		phoneNumberDialog.show();
		Window window = phoneNumberDialog.getWindow();
		// The window is set to 620 px wide and as tall as its content once it is showing.
		window.setLayout(620, WindowManager.LayoutParams.WRAP_CONTENT);
		}catch(Exception e){
			
		}

	}
	/**
	 * Nulling the field makes later calls do nothing, so onPause, the return button, a dial and
	 * addNumber can all call this without checking.
	 */
	public void dismissPhoneNumberDialog()
	{
		if(phoneNumberDialog != null)
		{
			phoneNumberDialog.dismiss();
			 phoneNumberDialog = null;
		}
	}
	
	/**
	 * Stores the tapped number on the quick-dial button chosen earlier. It needs selectedNum of 0
	 * or more, otherwise it shows a toast and returns. A name-and-number pair already stored in
	 * any slot is refused. Otherwise the slot already holding this button is cleared, and the
	 * entry goes into the first slot whose name and number read as defaults while "key_sequence"
	 * is below 12. If no slot qualifies, nothing is stored and the dialog stays open.
	 */
	private void addNumber(int position) {
		SharedPreferences.Editor editor = context.getSharedPreferences("QuickDialInfo",Context.MODE_PRIVATE).edit(); // 存放快捷拨号数据信息的文件
		SharedPreferences sharedPreferences = context.getSharedPreferences("QuickDialInfo", Context.MODE_PRIVATE); // 打开存放快捷拨号数据信息的文件

		String tel = CurrentPhoneList.get(position);
		String name = CurrentSearchDataList.get(CurrentContactPos).getName();
		Log.d("FragmentContact", "poptel =" + tel + ",name=" + name);
		String currName;
		String currNumber;
		int currCount;
		String tempcurrName;
		String tempcurrNumber;

		// Reading a missing slot returns the defaults "defaultname" and "0", so empty slots never
		// equal a real name and number.
		if (selectedNum >= 0) {
			for (int i = 0; i < 12; i++) {
				tempcurrName = sharedPreferences.getString(key_Name[i],
						"defaultname");
				tempcurrNumber = sharedPreferences
						.getString(key_Number[i], "0");
				if (tempcurrName.equals(name) && tempcurrNumber.equals(tel)) {
					Toast.makeText(getActivity(), R.string.same_info_exist, Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
		} else {
			Toast.makeText(getActivity(), R.string.select_item, Toast.LENGTH_SHORT).show();
			return;
		}

		// A button keeps a single slot: an entry stored earlier for it is removed first.
		for (int i = 0; i < 12; i++) {
			// Committed at once so that the storage loop below reads this slot as free. Example:
			// button 5 (index 4) stored in slot 1 is removed and "key_sequence" drops from 3 to 2,
			// and the new entry can then land in slot 1 or an earlier gap.
			if (sharedPreferences.getInt(key_count[i], -1) == selectedNum) {
				editor.remove(key_Name[i]).remove(key_Number[i]).remove(key_count[i]).putInt("key_sequence",
						sharedPreferences.getInt("key_sequence", 0) - 1).commit();
			}
		}

		if (selectedNum >= 0) {
			for (int i = 0; i < 12; i++) {
				currName = sharedPreferences.getString(key_Name[i],
						"defaultname");
				currNumber = sharedPreferences.getString(key_Number[i], "0");
				// Read again on each pass, so it reflects the removal just committed.
				currCount = sharedPreferences.getInt("key_sequence", 0);

				// store the entry in the first free slot
				if (currName.equals("defaultname") && currNumber.equals("0")
						&& currCount < 12) {
					editor.putString(key_Name[i], name);
					editor.putString(key_Number[i], tel);
					editor.putInt(key_count[i], selectedNum);
					// Pre-increment stores the new count: with 2 entries stored, the first free
					// slot receives the entry and "key_sequence" becomes 3.
					editor.putInt("key_sequence", ++currCount);
					editor.commit();

					dismissPhoneNumberDialog();

					switch (selectedNum) {
					case 0:
						Quickbtn1.setText(name);
						quickdialName1.setText(tel);
						Quickbtn1.setSelected(false);
						break;
					case 1:
						Quickbtn2.setText(name);
						quickdialName2.setText(tel);
						Quickbtn2.setSelected(false);
						break;
					case 2:
						Quickbtn3.setText(name);
						quickdialName3.setText(tel);
						Quickbtn3.setSelected(false);
						break;
					case 3:
						Quickbtn4.setText(name);
						quickdialName4.setText(tel);
						Quickbtn4.setSelected(false);
						break;
					case 4:
						Quickbtn5.setText(name);
						quickdialName5.setText(tel);
						Quickbtn5.setSelected(false);
						break;
					case 5:
						Quickbtn6.setText(name);
						quickdialName6.setText(tel);
						Quickbtn6.setSelected(false);
						break;
					case 6:
						Quickbtn7.setText(name);
						quickdialName7.setText(tel);
						Quickbtn7.setSelected(false);
						break;
					case 7:
						Quickbtn8.setText(name);
						quickdialName8.setText(tel);
						Quickbtn8.setSelected(false);
						break;
					case 8:
						Quickbtn9.setText(name);
						quickdialName9.setText(tel);
						Quickbtn9.setSelected(false);
						break;
					case 9:
						Quickbtn10.setText(name);
						quickdialName10.setText(tel);
						Quickbtn10.setSelected(false);
						break;
					case 10:
						Quickbtn11.setText(name);
						quickdialName11.setText(tel);
						Quickbtn11.setSelected(false);
						break;
					case 11:
						Quickbtn12.setText(name);
						quickdialName12.setText(tel);
						Quickbtn12.setSelected(false);
						break;
					default:
						break;
					}
					// The selected look was cleared on the button above, so clearing the index too
					// means a later "+" tap requires a fresh selection.
					selectedNum = -1;
					break;
				}
			}
		}
	}

	/**
	 * Hides the keyboard on touch-down for every registered view except the search box, so tapping
	 * the box keeps it open. Returning false lets the touched view still handle its clicks, long
	 * presses and scrolling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(v == mClearEditText) {
			}else {
				Utils.hideSoftInputFromWindow(mClearEditText);
			}

		}
		return false;
	}

	/**
	 * Connects PhoneListAdapter rows to popPhoneNumberDialog: the callback gets the clicked child
	 * view, whose id picks the action, and the row position, which indexes CurrentPhoneList.
	 */
	public interface OnItemCallback {
		void onItemClick(View v, int position);
	}
}
