/*
 * Lists SMS summaries, one row per message in the order held. setSmses replaces the whole list,
 * turning null into an empty list, and then refreshes. Each row is inflated fresh and shows the
 * read state, the sender, the body and a month-day date.
 */
package com.selronia.bluetoothphone.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronia.bluetoothphone.R;
import com.selronia.proxy.bt.Sms;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SmsTitleAdapter extends BaseAdapter {
	private static final String TAG = "SmsTitleAdapter";
	private static final boolean DBG = true;

	private Context mContext;
	private ArrayList<Sms> mSmses = new ArrayList<Sms>();

	public SmsTitleAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * The given list is kept by reference, so later changes the caller makes to it show up on the
	 * next refresh.
	 */
	public void setSmses(ArrayList<Sms> smses) {
		if (smses == null) {
			mSmses = new ArrayList<Sms>();
		} else {
			mSmses = smses;
		}
		this.notifyDataSetChanged();
		if (DBG) {
			Log.d(TAG, "setSmses(" + mSmses.size() + ")");
		}
	}

	@Override
	public int getCount() {
		return mSmses.size();
	}

	@Override
	public Sms getItem(int position) {
		return mSmses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.sms_title_view,
				null);
		ImageView mSmsState = (ImageView) v.findViewById(R.id.smsStateImage);
		TextView tvSmsName = (TextView) v.findViewById(R.id.tvSmsName);
		TextView tvSmsTitle = (TextView) v.findViewById(R.id.tvSmsTitle);
		TextView tvSmsTime = (TextView) v.findViewById(R.id.tvSmsTime);
		// Positions past the end of the list get the empty row layout with no data filled in.
		if (position < mSmses.size()) {
			Sms sms = mSmses.get(position);
			// The state icon's activated look follows the message's read flag.
			mSmsState.setActivated(sms.read);

			if (sms.name == null) {
				tvSmsName.setText(sms.tel);
			} else {
				tvSmsName.setText(sms.name);
			}
			tvSmsTitle.setText(sms.txt);
			// Formatted as in the read view: epoch milliseconds, month and day only, for example
			// "03月05日".
			Date date = new Date(sms.time);
			DateFormat formater = new SimpleDateFormat("MM月dd日", Locale.CHINA);
			tvSmsTime.setText(formater.format(date));
		}
		return v;
	}
}
