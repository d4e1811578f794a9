/*
 * Feeds the dial screen's list with one of two data sets. When the search text is empty it shows
 * call logs; otherwise it shows T9 search results from ContactT9Seacher. Both sets are read
 * through searchTel and mSearchedContacts. The setters and searchContact update these fields, then
 * call notifyDataSetChanged. Every row is built new on each getView call. Short lists are padded
 * with blank rows so the list keeps a minimum height.
 */
package com.selronia.bluetoothphone.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selronia.bluetoothphone.R;
import com.selronia.bluetoothphone.custom.ContactItem;
import com.selronia.bluetoothphone.utils.Utils;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.CallLog;
import com.selronia.proxy.bt.Contact;
import com.selronia.proxy.bt.ContactT9Seacher;
import com.selronia.proxy.bt.SearchedContact;

import java.util.ArrayList;

/**
 * 拨号界面联系人/拨号记录 适配器
 */
public class DialContactsAdapter extends BaseAdapter {

	private final static String TAG = "DialContactsAdapter";
	private final static boolean DBG = true;

	/**
	 * getCount compares the real row count against this value; below it, the list still gets
	 * MAX_SHOW_COUNT - 1 rows.
	 */
	private final static int MAX_SHOW_COUNT = 5;

	private Context mContext;
	private Handler mHandler;
	private ContactT9Seacher mContactT9Seacher;
	/**
	 * Never null, because both setters replace a null argument with an empty list, so counting and
	 * indexing need no null check.
	 */
	private ArrayList<CallLog> mCallLogs = new ArrayList<CallLog>();
	/**
	 * Null or empty means call-log mode; any other text switches every count and row to the T9
	 * results.
	 */
	private String searchTel = null;
	private ArrayList<SearchedContact> mSearchedContacts = new ArrayList<SearchedContact>();

	public DialContactsAdapter(Context context) {
		mContext = context;
		mHandler = new Handler();
		mContactT9Seacher = new ContactT9Seacher();
	}

	public void setContacts(ArrayList<Contact> contacts) {
		mContactT9Seacher.setContacts(contacts);
		// Reruns the current search so the results match the new contacts before the list redraws.
		mSearchedContacts = mContactT9Seacher.searchContact(searchTel);
		notifyDataSetChanged();
		if (DBG)
			Log.d(TAG, "setContacts(" + (contacts == null ? 0 : contacts.size()) + ")");
	}

	public void setCallLogs(ArrayList<CallLog> callLogs) {
		mCallLogs = (callLogs == null ? new ArrayList<CallLog>() : callLogs);
		notifyDataSetChanged();
		if (DBG)
			Log.d(TAG, "setmCallLogs(" + mCallLogs.size() + ")");
	}

	public void setContactsAndCallLogs(ArrayList<Contact> contacts, ArrayList<CallLog> callLogs) {
		mCallLogs = (callLogs == null ? new ArrayList<CallLog>() : callLogs);
		mContactT9Seacher.setContacts(contacts);
		mSearchedContacts = mContactT9Seacher.searchContact(searchTel);
		notifyDataSetChanged();
		if (DBG)
			Log.d(TAG, "setContactsAndCallLogs(" + (contacts == null ? 0 : contacts.size()) + ", " + mCallLogs.size()
					+ ")");
	}

	/**
	 * Types 1 to 3 count only logs of that type, 5 counts all logs, and any other type gives 0.
	 */
	public int getCallLogNum(int type) {
		int num = 0;
		switch (type) {
		case 1:
		case 2:
		case 3:
			for (CallLog callLog : mCallLogs) {
				if (callLog.type == type) {
					num++;
				}
			}
			break;
		case 5:
			num = mCallLogs.size();
			break;
		}
		return num;
	}

	public CallLog getCallLog(int type, int position) {
		int tmp = 0;
		switch (type) {
		case 1:
		case 2:
		case 3:
			for (CallLog callLog : mCallLogs) {
				if (callLog.type == type) {
					// Pre-increment makes position 1-based here: position 1 returns the first log
					// of the type, and position 0 never matches and gives null. Type 5 below uses
					// a 0-based list index instead.
					if (position == ++tmp) {
						return callLog;
					}
				}
			}
			return null;
		case 5:
			return mCallLogs.get(position);
		default:
			return null;
		}
	}

	private int getCountShow() {
		return TextUtils.isEmpty(searchTel) ? getCallLogNum(5) : mSearchedContacts
				.size();
	}

	// 条目不足时用空白行补足
	@Override
	public int getCount() {
		// Example: 2 call logs give 4 rows, with positions 2 and 3 blank; 7 logs give 7 rows. A
		// real count of exactly 4 also gives 4.
		return getCountShow() < MAX_SHOW_COUNT ? MAX_SHOW_COUNT - 1 : getCountShow();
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

		// Padding rows are new blank TextViews of a fixed 250 by 68 pixel size; convertView is not
		// reused here or for real rows.
		if (position >= getCountShow()) {
			TextView textView = new TextView(mContext);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(250, 68);
			textView.setLayoutParams(lp);
			return textView;
		}

		ContactItem contactItem = new ContactItem(mContext);
		contactItem.setNewTheme(Utils.isDayTheme(mContext) ? R.style.DaytimeTheme : R.style.NightTheme);

		if (TextUtils.isEmpty(searchTel)) {
			CallLog callLog = getCallLog(5, position);
			contactItem.setDialType(callLog.type);
			String tempName = "";
			// An unnamed log asks BtPhoneManager for a name by number; if that is empty too, the
			// row keeps the log's empty name.
			if (TextUtils.isEmpty(callLog.name)) {
				tempName = BtPhoneManager.getInstance().getCurrCallName(callLog.tel);
				if (TextUtils.isEmpty(tempName)) {
					contactItem.setName(callLog.name);
				} else {
					contactItem.setName(tempName);
				}
			} else {
				contactItem.setName(callLog.name);
			}
			contactItem.setTel(callLog.tel);
			contactItem.setTime(callLog.time);
		} else {
			SearchedContact searchedContact = mSearchedContacts.get(position);
			// XOR with 0xffffff flips only the RGB bits and keeps alpha, so background 0xFF202020
			// gives 0xFFDFDFDF.
			int color = 0xffffff ^ Utils.getBgColor(mContext);

			if (searchedContact.name == null) {
				if (searchedContact.tel.size() > 0) {
					contactItem.setName(searchedContact.tel.get(0));
				} else {
					contactItem.setName(mContext.getString(R.string.unknown));
				}
			} else {
				contactItem.setName(searchedContact.name);
			}

			// Type 2 matched on abbrSortKey, so the span found there is applied as character
			// indices into the shown name.
			if (searchedContact.searchType == 2) {
				int n = searchedContact.abbrSortKey.indexOf(searchTel);
				if (n > -1) {
					contactItem.setNameCharsColor(n, n + searchTel.length(), color);
				}
			} else if (searchedContact.searchType == 1) {
			}
			try {
				if (searchedContact.tel.size() > 0) {
					if (searchedContact.searchType == 3) {
						// Type 3 matched a number: show the tel at searchTelIndex and highlight
						// the first occurrence of the typed digits in it.
						String tel = searchedContact.tel.get(searchedContact.searchTelIndex);
						contactItem.setTel(tel);
						int start = tel.indexOf(searchTel);
						if (start != -1) {
							contactItem.setTelCharsColor(start, start + searchTel.length(), color);
						}
					} else {
						contactItem.setTel(searchedContact.tel.get(0));
					}
				}
			} catch (Exception e) {
			}
		}
		return contactItem;
	}

	/**
	 * searchTel changes at once, but results are refreshed later on the handler's thread. Until
	 * then getCount pairs the new text with the old mSearchedContacts, and the list is told of
	 * that count at once.
	 */
	public void searchContact(final String str) {
		searchTel = str;
		notifyDataSetChanged();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Reads searchTel when the runnable runs, not str, so every queued search uses the
				// latest text.
				mSearchedContacts = mContactT9Seacher.searchContact(searchTel);
				notifyDataSetChanged();
			}
		});
	}

	public boolean isSearchContact() {
		return TextUtils.isEmpty(searchTel) == false;
	}
}
