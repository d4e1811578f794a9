/*
 * Shows a dial screen's list of call logs or contacts, or a warning or synchronizing panel in
 * place of that list. The constructor inflates the layout, wires the delete and dial buttons and
 * the list's paging buttons, then calls updateUI. Each public data setter hands its data to
 * DialContactsAdapter and then calls updateUI, which reads BtPhoneManager state and the adapter's
 * search mode to pick the one view to show. Button presses go to listeners the host registers.
 * Tapping a row dials that number through BtPhoneManager itself.
 */
package com.selronia.bluetoothphone;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selronia.bluetoothphone.adapter.DialContactsAdapter;
import com.selronia.bluetoothphone.common.BluetoothAssist;
import com.selronia.bluetoothphone.custom.ContactItem;
import com.selronia.bluetoothphone.custom.RotateAnimatorView;
import com.selronia.bluetoothphone.custom.TurnListView;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.CallLog;
import com.selronia.proxy.bt.Contact;

import java.util.ArrayList;

/**
 * Its only constructor takes a Context and an AttributeSet, the signature Android uses when it
 * builds a view from a layout file.
 */
public class DialContacts extends FrameLayout {
	private static final String TAG = "DialContacts";
	/**
	 * Because this is true, every log call guarded by it runs.
	 */
	private static final boolean DBG = true;
	
	private Context mContext;
	
	private View ButtonsDeleteDialing;
	
	private View viewWarning,viewSynchronizing;
	private RotateAnimatorView waitingSyncCalllogs;
	private TextView warningTextViewTittle;
	private TextView warningTextView0;
	private TextView warningTextView1;
	private TextView synchronizingText;
	
	private TurnListView listDialContacts;
	private DialContactsAdapter listDialContactsAdapter;
	
	private ImageButton btnKeyDelete;
	private ImageButton btnKeyDialing;
	private ImageButton btnKeySearch;
	
	/**
	 * These stay null until the host sets them, so each click handler checks for null first and
	 * does nothing without a listener.
	 */
	private OnDeleteClickListener mOnDeleteClickListener;
	private OnDialClickListener mOnDialClickListener;
	private OnSelectContactTelListener mOnSelectContactTelListener;

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(mOnDeleteClickListener!=null)
				mOnDeleteClickListener.onDeleteClick();
		}
	};
	
	/**
	 * Returning true consumes the long press, so the ordinary click does not also fire when the
	 * delete key is held.
	 */
	View.OnLongClickListener deleteLongClickListener = new OnLongClickListener() {
		public boolean onLongClick(View v) {
			if(mOnDeleteClickListener!=null)
				mOnDeleteClickListener.onDeleteLongClick();
			return true;
		}
	};
	
	private View.OnClickListener dialingClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(mOnDialClickListener!=null)
				mOnDialClickListener.onDialClick();
		}
	};
	
	/**
	 * Moves the list back by one item when the list's own up button is pressed. The down handler
	 * below moves it forward by one.
	 */
	private View.OnClickListener turnUpClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.i(TAG, "turnUpClickListener");
			listDialContacts.scrollByItems(-1);
		}
	};
	
	private View.OnClickListener turnDownClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.i(TAG, "turnDownClickListener");
			listDialContacts.scrollByItems(1);
		}
	};
	
	/**
	 * Only rows that are ContactItem views are dialed, and any other view is ignored. Because of
	 * the short-circuit, dialByTel is not called unless HFP is connected. The Bluetooth app opens
	 * in dial mode only when dialByTel returns true.
	 */
	private AdapterView.OnItemClickListener listDialContactsItemClickListener=new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(DBG) Log.i(TAG, "touch position "+position);
			if(view instanceof ContactItem){
				ContactItem contactItem = (ContactItem)view;
				
				if(BtPhoneManager.getInstance().isHfpConnected() 
						&& BtPhoneManager.getInstance().dialByTel(contactItem.getTel())){
					BluetoothAssist.startBluetoothApp(mContext, BluetoothAssist.FUNC_DIAL, null);
				}
			}
		}
	};
	
	/**
	 * Every view and the adapter must be assigned before the final updateUI, because it reads the
	 * adapter and changes the visibility of all three panels.
	 */
	public DialContacts(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(DBG) Log.i(TAG, "DialContacts()");
		
		mContext = context;
		
		LayoutInflater.from(mContext).inflate(R.layout.dial_contacts, this);
		
		ButtonsDeleteDialing = findViewById(R.id.ButtonsDeleteDialing);
		
		viewWarning = findViewById(R.id.calllogs_warning);
		viewSynchronizing = findViewById(R.id.calllogs_synchronizing);
		
		waitingSyncCalllogs = (RotateAnimatorView)findViewById(R.id.calllogs_sync_waiting);
		warningTextViewTittle = (TextView)findViewById(R.id.calllogs_warning_title);
		warningTextView0 = (TextView)findViewById(R.id.calllogs_warning_text0);
		warningTextView1 = (TextView)findViewById(R.id.calllogs_warning_text1);
		synchronizingText = (TextView)findViewById(R.id.calllogs_synchronizing_text);
		
		btnKeyDelete = (ImageButton)findViewById(R.id.btnDialDelete);
		btnKeyDialing = (ImageButton)findViewById(R.id.btnDialDialing);
		btnKeySearch = (ImageButton)findViewById(R.id.btnDialSearch);
		
		btnKeyDelete.setOnClickListener(deleteClickListener);
		btnKeyDelete.setOnLongClickListener(deleteLongClickListener);
		btnKeyDialing.setOnClickListener(dialingClickListener);
		
		listDialContacts = (TurnListView)findViewById(R.id.listDialContacts);
		listDialContactsAdapter = new DialContactsAdapter(mContext);
		
		listDialContacts.setAdapter(listDialContactsAdapter);
		listDialContacts.setOnItemClickListener(listDialContactsItemClickListener);
		listDialContacts.setOnTurnUpClickListener(turnUpClickListener);
		listDialContacts.setOnTurnDownClickListener(turnDownClickListener);
		updateUI();
	}
	
	/**
	 * Only R.style.DaytimeTheme counts as day, and any other theme id gets the night drawables and
	 * colors. notifyDataSetChanged makes the existing rows redraw under the new theme.
	 */
	public void setNewTheme(int theme){
		
		boolean isDay = R.style.DaytimeTheme==theme;
		
		if(DBG) Log.i(TAG, "setNewTheme() isDay == "+isDay);
		listDialContacts.setPadding(getResources().getDimensionPixelSize(R.dimen.list_dial_contacts_padding_left),
				getResources().getDimensionPixelSize(R.dimen.list_dial_contacts_padding_top),
				getResources().getDimensionPixelSize(R.dimen.list_dial_contacts_padding_right),
				getResources().getDimensionPixelSize(R.dimen.list_dial_contacts_padding_bottom));
		listDialContacts.setNewTheme(theme);
		listDialContactsAdapter.notifyDataSetChanged();
		
		viewWarning.setBackgroundResource(isDay?R.drawable.right_background_day:R.drawable.right_background_night);
		warningTextViewTittle.setTextColor(getResources().getColor(isDay?R.color.white:R.color.selroniaWhite));
		warningTextView0.setTextColor(getResources().getColor(isDay?R.color.white:R.color.selroniaWhite));
		warningTextView1.setTextColor(getResources().getColor(isDay?R.color.white:R.color.selroniaWhite));
		
		viewSynchronizing.setBackgroundResource(isDay?R.drawable.right_background_day:R.drawable.right_background_night);
		synchronizingText.setTextColor(getResources().getColor(isDay?R.color.white:R.color.selroniaWhite));
	}
	
	/**
	 * A text1 of 0 clears the second line, because setText with resource id 0 would throw
	 * Resources.NotFoundException.
	 */
	private void showCalllogsWarning(int textTittle0, int text0, int text1){
		warningTextViewTittle.setText(textTittle0);
		warningTextView0.setText(text0);
		if(text1==0)
			warningTextView1.setText(null);
		else
			warningTextView1.setText(text1);
		showCalllogsView(viewWarning);
	}
	
	private void showSynchronizing(int text0){
		synchronizingText.setText(text0);
		showCalllogsView(viewSynchronizing);
	}
	
	// Shows only the given view among the warning, synchronizing and list views.
	private void showCalllogsView(View view){
		viewWarning.setVisibility(view==viewWarning?View.VISIBLE:View.GONE);
		viewSynchronizing.setVisibility(view==viewSynchronizing?View.VISIBLE:View.GONE);
		listDialContacts.setVisibility(view==listDialContacts?View.VISIBLE:View.GONE);
		// The spinner turns only while the synchronizing panel is the one shown.
		waitingSyncCalllogs.setRotated(view==viewSynchronizing);
	}
	
	/**
	 * Goes through the checks in order, and the first one that fails picks the panel: power, HFP
	 * connection, the sync setting, then for the current mode whether permission was answered,
	 * granted, sync finished, and sync succeeded. For example, with power on, a phone connected,
	 * sync enabled, search mode active and the permission not yet answered,
	 * isContactsSyncAllowComplete is false, so the spinner shows with the permit prompt.
	 */
	private void updateUI() {
		BtPhoneManager mBtPhoneManager = BtPhoneManager.getInstance();
		if(!mBtPhoneManager.getBtPowerSetting()){
			// The adapter's isSearchContact chooses between contact wording and call-log wording
			// here and in the branches below, so callers must update the adapter before calling
			// this.
			if(listDialContactsAdapter.isSearchContact()){
				showCalllogsWarning(R.string.contacts_not_available, R.string.please_turn_on_power_to_use_bt, R.string.please_turn_on_power_bt);
			}else{
				showCalllogsWarning(R.string.calllogs_not_available, R.string.please_turn_on_power_to_use_bt, R.string.please_turn_on_power_bt);
			}
		}else if(!mBtPhoneManager.isHfpConnected()){
			if(listDialContactsAdapter.isSearchContact()){
				showCalllogsWarning(R.string.contacts_not_available, R.string.please_connect_phone, 0);
			}else{
				showCalllogsWarning(R.string.calllogs_not_available, R.string.please_connect_phone, 0);
			}
		}else if(!mBtPhoneManager.getSyncContacts()){
			if(listDialContactsAdapter.isSearchContact()){
				showCalllogsWarning(R.string.contacts_not_available, R.string.please_turn_on_sync_calllogs0, R.string.please_turn_on_sync_calllogs1);
			}else{
				showCalllogsWarning(R.string.calllogs_not_available, R.string.please_turn_on_sync_calllogs0, R.string.please_turn_on_sync_calllogs1);
			}
		}else if(listDialContactsAdapter.isSearchContact()){
			if(mBtPhoneManager.isContactsSyncAllowComplete()){
				if(mBtPhoneManager.isContactsSyncAllow()){
					if(mBtPhoneManager.isContactsSyncComplete()){
						if(mBtPhoneManager.isContactsSyncSuccess()){
							if(DBG) Log.i(TAG, "ContactNum == " + listDialContactsAdapter.getCount());
							showCalllogsView(listDialContacts);
						}else{
							showCalllogsWarning(R.string.contacts_not_available, R.string.sync_common_failed, 0);
						}
					}else{
						showSynchronizing(R.string.contacts_synchronizing);
					}
				}else{
					showCalllogsWarning(R.string.contacts_not_available, R.string.please_permit_sync_contacts0, R.string.please_permit_sync_contacts1);
				}
			}else{
				// While the phone has not yet answered the permission request, the spinner runs
				// beside the permit prompt rather than a warning.
				showSynchronizing(R.string.please_permit_sync_contacts0);
			}
			
			
		}else{
			if(mBtPhoneManager.isCallLogsSyncAllowComplete()){
				if(mBtPhoneManager.isCallLogsSyncAllow()){
					if(mBtPhoneManager.isCallLogsSyncComplete()){
						if(mBtPhoneManager.isCallLogsSyncSuccess()){
							if(DBG) Log.i(TAG, "CallLogNum == " + listDialContactsAdapter.getCount());
							// An empty call log shows a "no call logs" warning instead of an empty
							// list. getCount pads the list with blank rows, so the logs are counted.
							if(listDialContactsAdapter.getCallLogNum(5)>0){
								showCalllogsView(listDialContacts);
							}else{
								showCalllogsWarning(R.string.calllogs_not_available, R.string.have_no_calllogs, 0);
							}
						}else{
							showCalllogsWarning(R.string.calllogs_not_available, R.string.sync_common_failed, 0);
						}
					}else{
						showSynchronizing(R.string.calllogs_synchronizing);
					}
				}else{
					// A refused call-log permission shows the same permit-contacts text as the
					// contacts branch.
					showCalllogsWarning(R.string.calllogs_not_available, R.string.please_permit_sync_contacts0, R.string.please_permit_sync_contacts1);
				}
			}else{
				showSynchronizing(R.string.please_permit_sync_contacts0);
			}
		}
	}
	
	/**
	 * Like the other setters, it updates the adapter first so that updateUI sees the new data and
	 * mode.
	 */
	public void setContacts(ArrayList<Contact> mSearchContactList) {
		listDialContactsAdapter.setContacts(mSearchContactList);
		updateUI();
	}
	
	public void setCallLogs(ArrayList<CallLog> mRecentCallLogList){
		listDialContactsAdapter.setCallLogs(mRecentCallLogList);
		updateUI();
	}
	
	/**
	 * Replaces both lists in a single adapter call and then runs updateUI once.
	 */
	public void setContactsAndCallLogs(ArrayList<Contact> mSearchContactList,
			ArrayList<CallLog> mRecentCallLogList){
		listDialContactsAdapter.setContactsAndCallLogs(mSearchContactList, mRecentCallLogList);
		updateUI();
	}
	
	/**
	 * After the adapter handles the typed number, updateUI checks the adapter's search mode again
	 * to pick the matching messages.
	 */
	public void searchContact(String tel) {
		listDialContactsAdapter.searchContact(tel);
		updateUI();
	}
	
	public void setOnDeleteClickListener(OnDeleteClickListener l){
		mOnDeleteClickListener = l;
	}
	
	public void setOnDialingClickListener(OnDialClickListener l){
		mOnDialClickListener = l;
	}
	
	/**
	 * This listener is only stored here, and no code in this class calls it.
	 */
	public void setOnSelectContactTelListener(OnSelectContactTelListener l){
		mOnSelectContactTelListener = l;
	}
	
	/**
	 * The host implements this interface to handle a short press and a long press on the delete
	 * key.
	 */
	public interface OnDeleteClickListener{
		abstract void onDeleteClick();
		abstract void onDeleteLongClick();
	}
	
	public interface OnDialClickListener{
		abstract void onDialClick();
	}
	
	public interface OnSelectContactTelListener{
		abstract void onSelectTel(String tel);
	}
}
