/*
 * Backs a contact list filtered by a T9 search, with an avatar on each row and an expandable box
 * of phone numbers on the selected row. Contacts go into a ContactT9Seacher; setContacts and
 * searchContact rerun the current term, replace mSearchedContacts, refresh the list and report the
 * count to an optional listener, searchContact doing so later through a Handler on the
 * constructing thread. getView builds each row from its matching contact and, for the position set
 * by selectContact, fills the number box with a TelsAdapter whose rows dial through
 * telBoxItemClickListener.
 */
package com.selronia.bluetoothphone.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selronia.bluetoothphone.R;
import com.selronia.bluetoothphone.common.BluetoothAssist;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.Contact;
import com.selronia.proxy.bt.ContactT9Seacher;
import com.selronia.proxy.bt.SearchedContact;

import java.util.ArrayList;

public class ContactsListAdapter extends BaseAdapter {
	private static final String TAG = "ContactsListAdapter";
	private static final boolean DBG = true;
	private Handler mHandler;
	private Context mContext;
	private ContactT9Seacher mContactT9Seacher;
	private int selectedContact = -1;
	/**
	 * Last search term, reused by setContacts so new contacts come back already filtered.
	 */
	private String searchTel = null;
	private ArrayList<SearchedContact> mSearchedContacts = new ArrayList<SearchedContact>();
	/**
	 * Dials the number shown in the tapped row only while HFP is connected. It opens the Bluetooth
	 * app on Dial only if the dial was accepted.
	 */
	private AdapterView.OnItemClickListener telBoxItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (BtPhoneManager.getInstance().isHfpConnected()) {
				TextView tel = (TextView) view.findViewById(R.id.tel_item);
				String telNum = (String) tel.getText();
				if (BtPhoneManager.getInstance().dialByTel(telNum)) {
					BluetoothAssist.startBluetoothApp(mContext, BluetoothAssist.FUNC_DIAL, null);
				}
			}
		}
	};

	public ContactsListAdapter(Context context) {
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
		// A fresh row is inflated each time and convertView is not reused, so no row inherits a
		// visible number box from a row that was selected earlier.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.contacts_list_item_view, null);
		Contact contact = mSearchedContacts.get(position);
		TextView tv = (TextView) view.findViewById(R.id.contacts_list_item_name);
		// The label falls back from name to first number to the unknown string; a nameless contact
		// whose first number is "12345" shows "12345".
		if (!TextUtils.isEmpty(contact.name)) {
			tv.setText(contact.name);
		} else {
			if (contact.tel.size() > 0) {
				tv.setText(contact.tel.get(0));
			} else {
				tv.setText(mContext.getString(R.string.unknown));
			}
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.contacts_list_item_figure);
		TextView tv2 = (TextView) view.findViewById(R.id.contacts_list_item_text);
		if (!contact.hasPhoto) {
			// Without a photo the first character of the label sits over one of three icons picked
			// by position % 3; position 4 gives 1, so contact_icon1.
			tv2.setText(tv.getText().subSequence(0, 1));
			switch (position % 3) {
			case 0:
				imageView.setImageResource(R.drawable.contact_icon0);
				break;
			case 1:
				imageView.setImageResource(R.drawable.contact_icon1);
				break;
			default:// 2
				imageView.setImageResource(R.drawable.contact_icon2);
				break;
			}
		} else {
			// The photo is loaded once and cached on the Contact object itself, so later getView
			// calls reuse it.
			if (contact.photoBitmap == null) {
				contact.photoBitmap = BluetoothAssist.getContactPhoto(
						mContext, contact);
			}
			if (contact.photoBitmap != null) {
				imageView.setImageBitmap(contact.photoBitmap);
				// No initial is shown over a loaded photo.
				tv2.setText(null);
			} else {
				// After a failed load the row keeps the layout's default image and text, and the
				// next getView for this contact tries again, since photoBitmap is still null.
				if (DBG)
					Log.e(TAG, "failed to read photo!!!");
			}
		}
		// Only the selected row shows the number box; for a contact with no numbers the box
		// becomes visible but its list gets no adapter.
		if (selectedContact == position) {
			View telListBox = view.findViewById(R.id.contact_tel_box);
			telListBox.setVisibility(View.VISIBLE);
			if (contact.tel.size() > 0) {
				ListView telListView = (ListView) telListBox
						.findViewById(R.id.contact_tel_list);
				telListView.setAdapter(new TelsAdapter(contact));
				telListView.setOnItemClickListener(telBoxItemClickListener);
			}
		}
		return view;
	}

	public void searchContact(String tel) {
		searchTel = tel;
		// The term is read when the runnable runs, so of several quick calls the latest term wins.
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

	/**
	 * Lists one contact's numbers for the expanded box; getItem and getItemId return placeholders,
	 * so the click listener reads the number from the row's view instead.
	 */
	private class TelsAdapter extends BaseAdapter {
		Contact mContact = null;

		public TelsAdapter(Contact contact) {
			mContact = contact;
		}

		public int getCount() {
			return mContact.tel.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View telBoxItem = LayoutInflater.from(mContext).inflate(
					R.layout.tel_list_box, null);
			TextView tel = (TextView) telBoxItem.findViewById(R.id.tel_item);
			tel.setText(mContact.tel.get(position));
			// The tile is too narrow for the row's "+" and Call cells; a tap on the row dials.
			telBoxItem.findViewById(R.id.add_tel_item).setVisibility(View.GONE);
			telBoxItem.findViewById(R.id.callButton).setVisibility(View.GONE);
			return telBoxItem;
		}

	}

	private OnSearchResultListener mOnSearchResultListener;

	public void setOnSearchResultListener(OnSearchResultListener listener) {
		mOnSearchResultListener = listener;
	}

	public interface OnSearchResultListener {
		public void onResult(int resultNum);
	}
}
