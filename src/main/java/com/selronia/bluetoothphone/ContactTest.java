/*
 * Reads and writes the Android contacts and call-log providers and logs what it finds, on behalf
 * of the connected Bluetooth device. Apart from testDeleteContact, each method returns at once
 * when BtPhoneManager reports no connected device. saveContacts stores every contact as a raw
 * contact under account type "bt_mac", with the device address as the account name.
 * showRawContacts and deleteContacts select rows by that address. Call logs carry no device tag,
 * so deleteCallLogs clears the whole call log. All read results go only to logcat.
 */
package com.selronia.bluetoothphone;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.selronia.proxy.bt.BtDevice;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.CallLog;
import com.selronia.proxy.bt.Contact;

import java.util.ArrayList;

public class ContactTest {
	private static final boolean DBG = true;
	private static final String TAG = "ContactTest";
	private Context mContext;
	
	public ContactTest(Context context) {
		mContext = context;
	}
	
	/**
	 * Walks every raw contact and deletes each by its _ID in a separate call, whatever the account
	 * and whether or not a device is connected.
	 */
	public void testDeleteContact()
	{
		final Uri uri = RawContacts.CONTENT_URI;
		final ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		
		while (cursor.moveToNext()) {
			int idColumn = cursor.getColumnIndex(Data._ID);
			String contactId = cursor.getString(idColumn);
			Log.d(TAG, "delete idColumn = " + idColumn + ", contactId = " + contactId);
			int deleted = resolver.delete(RawContacts.CONTENT_URI	 ,
					Data._ID + " =?", new String[]{contactId});
			Log.e(TAG, "delete RawContacts#" + deleted);
		}
		cursor.close();
	}
	
	public void testGetAllContact() {
		BtDevice device = BtPhoneManager.getInstance().getConnectedDevice();
		if (device == null)
			return;
		
		if (DBG) Log.i(TAG, "+++ testGetAllContact()");
		
		final Uri contactsUri = Contacts.CONTENT_URI;
		final ContentResolver resolver = mContext.getContentResolver();
		// Lists aggregated contacts, then runs one phone query per contact, selected by contact ID
		// concatenated into the selection string, to collect all of that contact's numbers.
		Cursor cursor = resolver.query(contactsUri, null, null, null, null);
		while (cursor.moveToNext()) {
			StringBuilder builder = new StringBuilder();
			String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
			String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
			builder.append("contactId=").append(contactId).append(",Name=").append(name);
			// 读取该联系人phone表获得该联系人的电话号码，此处可能有多个电话号码
			Cursor phones = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);
			while (phones.moveToNext()) {
				String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
				builder.append(",Phone=").append(phoneNumber);
			}
			phones.close();
			Log.i(TAG, builder.toString());
		}
		cursor.close();
		
		if (DBG) Log.i(TAG, "--- testGetAllContact()");
	}
	
	public void showRawContacts() {	
		BtDevice device = BtPhoneManager.getInstance().getConnectedDevice();
		if (device == null)
			return;
		
		if (DBG) Log.i(TAG, "+++ showRawContacts()");
		
		final ContentResolver resolver = mContext.getContentResolver();
		
		// Matches account_name against the device address, which is the value saveContacts writes.
		// Raw contacts from other accounts are not listed.
		Cursor cursor = resolver.query(RawContacts.CONTENT_URI,
				null,"account_name =?", new String[]{device.address},null);
		
		if (DBG) Log.i(TAG, "cursor.getCount() = " + cursor.getCount());
		
		while (cursor.moveToNext()) {
			String contactName = cursor.getString(cursor.getColumnIndex(Data.DISPLAY_NAME));
			 if (DBG) Log.i(TAG, contactName); 			
		}	
		cursor.close();
		if (DBG) Log.i(TAG, "--- showRawContacts()");
	}
	
	public void showContacts() {
		BtDevice device = BtPhoneManager.getInstance().getConnectedDevice();
		if (device == null)
			return;
		
		if (DBG) Log.i(TAG, "+++ showContacts()");
		
		final ContentResolver resolver = mContext.getContentResolver();
		
		Cursor cursor = resolver.query(Contacts.CONTENT_URI, null, null, null, null);
		
		if (DBG) Log.i(TAG, "cursor.getCount() = " + cursor.getCount());
		
		while (cursor.moveToNext()) {
			String contactName = cursor.getString(cursor.getColumnIndex(Data.DISPLAY_NAME));
			 if (DBG) Log.i(TAG, contactName); 			
		}	
		cursor.close();
		if (DBG) Log.i(TAG, "--- showContacts()");
	}
	
	public void showPhone() {
BtDevice device = BtPhoneManager.getInstance().getConnectedDevice();
		if (device == null)
			return;
		
		if (DBG) Log.i(TAG, "+++ showPhone()");
		
		final ContentResolver resolver = mContext.getContentResolver();
		
		// Reads the phone data view directly, so a contact with three numbers is logged three
		// times with the same name.
		Cursor cursor = resolver.query(Phone.CONTENT_URI, null, null, null, null);
		
		if (DBG) Log.i(TAG, "cursor.getCount() = " + cursor.getCount());
		
		while (cursor.moveToNext()) {
			String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
			String contactName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
			
			if (DBG) Log.i(TAG, contactName + ", " + phoneNumber);
		}
	    // 关闭游标
		cursor.close();
		if (DBG) Log.i(TAG, "--- showPhone()");
	}
	
	public void showData() {
		BtDevice device = BtPhoneManager.getInstance().getConnectedDevice();
		if (device == null)
			return;
		
		if (DBG) Log.i(TAG, "+++ showData()");
		
		final ContentResolver resolver = mContext.getContentResolver();
		
		Cursor cursor = resolver.query(Data.CONTENT_URI, null, null, null, null);
		
		if (DBG) Log.i(TAG, "cursor.getCount() = " + cursor.getCount());
		
		while (cursor.moveToNext()) {
			StringBuilder builder = new StringBuilder();
			
			String mimeType = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
			builder.append(mimeType);
			// Only structured-name and phone rows get their DATA1 value appended. Rows of any
			// other MIME type are logged as the type alone.
			if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
				String contactName = cursor.getString(cursor.getColumnIndex(Data.DATA1));
				builder.append(", ").append(contactName);
			}
			else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
				String phoneNumber = cursor.getString(cursor.getColumnIndex(Data.DATA1));
				builder.append(", ").append(phoneNumber);
			}
			if (DBG) Log.i(TAG, builder.toString());
		}
		
		cursor.close();
		if (DBG) Log.i(TAG, "--- showData()");
	}

	public void saveContacts(ArrayList<Contact> contacts) {
		BtDevice device = BtPhoneManager.getInstance().getConnectedDevice();
		if (device == null)
			return;
		
		if (DBG) Log.i(TAG, "+++ saveContacts(" + contacts.size() + ")");
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i=0; i<contacts.size(); i++) {
			Contact contact = contacts.get(i);
			
			// insert raw contact blank content
			int rawContactInsertIndex = operations.size();
			operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, "bt_mac")
					.withValue(RawContacts.ACCOUNT_NAME, device.address)
					.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
					.withYieldAllowed(true)
					.build());
			
			// insert display name
			if (!TextUtils.isEmpty(contact.name)) {
				operations.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
						.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
						.withValue(StructuredName.DISPLAY_NAME, contact.name)
						.withYieldAllowed(true)
						.build());
			}
			
			// insert telphone number
			for (String tel : contact.tel) {
				operations.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactInsertIndex)
						.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, tel)
						.withValue(Data.DATA2, Phone.TYPE_MOBILE) // data2, 号码类型为手机
						.withYieldAllowed(true)
						.build());
			}
		}
		
		try {
			// All contacts go in one applyBatch call. Any exception is only printed, and the
			// method still logs its end line.
			mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (DBG) Log.i(TAG, "--- saveContacts(" + contacts.size() + ")");
	}

	public void deleteContacts() {
		BtDevice device = BtPhoneManager.getInstance().getConnectedDevice();
		if (device == null)
			return;
		
		if (DBG) Log.i(TAG, "+++ deleteContacts()");
		
		// With the sync-adapter parameter set, the deletion removes the device's raw contacts
		// outright, selected by account name equal to the device address.
		mContext.getContentResolver().delete(
				RawContacts.CONTENT_URI.buildUpon()
						.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
						.build(), 
				RawContacts.ACCOUNT_NAME + " =?",
				new String[] {device.address});
		
		if (DBG) Log.i(TAG, "--- deleteContacts()");
	}

	public void saveCallLogs(ArrayList<CallLog> callLogs) {
		BtDevice device = BtPhoneManager.getInstance().getConnectedDevice();
		if (device == null)
			return;
		
		if (DBG) Log.i(TAG, "+++ saveCallLogs(" + callLogs.size() + ")");
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i=0; i<callLogs.size(); i++) {
			CallLog callLog = callLogs.get(i);
			// Each entry is stored with duration 0 and NEW set to 0. The cached name falls back to
			// the number when the name is null, but not when it is empty.
			operations.add(ContentProviderOperation.newInsert(Calls.CONTENT_URI)
					.withValue(Calls.NUMBER, callLog.tel)
	                .withValue(Calls.DATE, callLog.time)
	                .withValue(Calls.TYPE, callLog.type)
	                .withValue(Calls.DURATION, 0)
	                .withValue(Calls.NEW, 0)
	                .withValue(Calls.CACHED_NAME, callLog.name == null ? callLog.tel : callLog.name)
	                .build());
		}
		
		try {
			mContext.getContentResolver().applyBatch(android.provider.CallLog.AUTHORITY, operations);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (DBG) Log.i(TAG, "--- saveCallLogs(" + callLogs.size() + ")");
	}
	
	public void deleteCallLogs() {
		BtDevice device = BtPhoneManager.getInstance().getConnectedDevice();
		if (device == null)
			return;
		
		if (DBG) Log.i(TAG, "+++ deleteCallLogs()");
		
		// The null selection deletes every call-log row, not only those saved for the connected
		// device.
		mContext.getContentResolver().delete(
				Calls.CONTENT_URI.buildUpon()
				        .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
						.build(), 
				null,
				null);
		
		if (DBG) Log.i(TAG, "--- deleteCallLogs()");
	}
	
	public void getCallLogs() {
		BtDevice device = BtPhoneManager.getInstance().getConnectedDevice();
		if (device == null)
			return;
		
		if (DBG) Log.i(TAG, "getCallLogs()");
		
		final ContentResolver resolver = mContext.getContentResolver();
		String name, number, date, type;
		
		Cursor cursor = resolver.query(Calls.CONTENT_URI, null, null, null, null);
		
		if (DBG) Log.i(TAG, "cursor.getCount() = " + cursor.getCount());
		
		while (cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));
			number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
			// Date and type are read as strings and logged raw. Date is whatever value
			// saveCallLogs stored from callLog.time.
			date = cursor.getString(cursor.getColumnIndex(Calls.DATE));
			type = cursor.getString(cursor.getColumnIndex(Calls.TYPE));
			 if (DBG) Log.i(TAG, "CallLog: " + name + ", " + number + ", " + type + ", " + date); 			
		}	
		cursor.close();
	}
}
