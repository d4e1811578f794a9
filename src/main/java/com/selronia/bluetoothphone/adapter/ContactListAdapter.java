/*
 * Backs a list of contact names filtered by a T9 search. Contacts go into a ContactT9Seacher, and
 * both setContacts and searchContact rerun the current search term against it, replace the shown
 * results, refresh the list and report the result count to an optional listener. searchContact
 * defers that work to a Handler bound to the thread that built the adapter, whereas setContacts
 * does it at once on the calling thread.
 */
package com.selronia.bluetoothphone.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selronia.bluetoothphone.R;
import com.selronia.proxy.bt.Contact;
import com.selronia.proxy.bt.ContactT9Seacher;
import com.selronia.proxy.bt.SearchedContact;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter {
	private static final String TAG = "ContactListAdapter";
	private static final boolean DBG = true;

	private Handler mHandler;
	private Context mContext;
	private ContactT9Seacher mContactT9Seacher;
	/**
	 * Position stored by selectContact and returned by getSelect; getView here does not use it.
	 */
	private int selectedContact = -1;

	/**
	 * Last search term; setContacts reuses it so newly supplied contacts are shown already
	 * filtered.
	 */
	private String searchTel = null;

	private ArrayList<SearchedContact> mSearchedContacts = new ArrayList<SearchedContact>();

	public ContactListAdapter(Context context) {
		mContext = context;
		mHandler = new Handler();
		mContactT9Seacher = new ContactT9Seacher();
	}

	public void setContacts(ArrayList<Contact> contacts) {
		mContactT9Seacher.setContacts(contacts);
		mSearchedContacts = mContactT9Seacher.searchContact(searchTel);
		notifyDataSetChanged();
		if (null != mOnSearchResultListener) {
			mOnSearchResultListener.onResult(mSearchedContacts.size());
		}
		if (DBG)
			Log.d(TAG,
					"setContacts("
							+ (contacts == null ? 0 : contacts.size()) + ")");
	}

	public void selectContact(int position) {
		selectedContact = position;
	}

	public int getSelect() {
		return selectedContact;
	}

	public int getCount() {
		return mSearchedContacts.size();
	}

	public Contact getItem(int position) {
		return mSearchedContacts.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.contact_list_item_view, null);
		Contact contact = mSearchedContacts.get(position);
		((TextView) view.findViewById(R.id.contact_list_item_name)).setText(contact.name);
		return view;
	}

	public void searchContact(String tel) {
		// The runnable reads searchTel when it runs, not when posted, so two quick calls both
		// search with the newer term.
		searchTel = tel;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSearchedContacts = mContactT9Seacher.searchContact(searchTel);
				notifyDataSetChanged();
				if (null != mOnSearchResultListener) {
					mOnSearchResultListener.onResult(mSearchedContacts.size());
				}
			}
		});
	}

	private OnSearchResultListener mOnSearchResultListener;

	public void setOnSearchResultListener(OnSearchResultListener listener) {
		mOnSearchResultListener = listener;
	}

	public interface OnSearchResultListener {
		public void onResult(int resultNum);
	}
}
