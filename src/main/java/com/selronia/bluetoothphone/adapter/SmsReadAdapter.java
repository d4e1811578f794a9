/*
 * Shows a single SMS as three fixed rows: sender and date, the message body, and an editable reply
 * field. setSms swaps the message and refreshes the rows, and every row is inflated again each
 * time it is requested. Callers read and preset the reply text through getSmsReply and
 * setSmsReply.
 */
package com.selronia.bluetoothphone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.selronia.bluetoothphone.R;
import com.selronia.bluetoothphone.utils.Utils;
import com.selronia.proxy.bt.Sms;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SmsReadAdapter extends BaseAdapter {
	private static final String TAG = "SmsReadReply";
	private static final boolean DBG = true;

	private Context mContext;
	private Sms mSms;

	public SmsReadAdapter(Context context) {
		this.mContext = context;
	}

	public void setSms(Sms sms) {
		this.mSms = sms;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Matches the three positions handled in getView; any other position yields null.
		return 3;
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
		switch (position) {
		case 0:
			return getSmsInfoView(convertView, parent);
		case 1:
			return getSmsTextView(convertView, parent);
		case 2:
			return getSmsReplyView(convertView, parent);
		}
		return null;
	}

	private View getSmsInfoView(View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.sms_read_info,
				null);
		TextView tvSmsName = (TextView) v.findViewById(R.id.tvSmsName);
		TextView tvSmsTime = (TextView) v.findViewById(R.id.tvSmsTime);
		// With no message set, fixed placeholder text is shown instead of a sender and date.
		if (this.mSms == null) {
			tvSmsName.setText("未知");
			tvSmsTime.setText("XX月XX日");
		} else {
			// The phone number stands in only when the name is null; an empty name is still shown
			// as it is.
			if (mSms.name == null) {
				tvSmsName.setText(mSms.tel);
			} else {
				tvSmsName.setText(mSms.name);
			}

			Date date = new Date(mSms.time);
			// Time is read as epoch milliseconds and shown as month and day only, with the year
			// dropped; for example, 5 March becomes "03月05日".
			DateFormat formater = new SimpleDateFormat("MM月dd日", Locale.CHINA);
			tvSmsTime.setText(formater.format(date));
		}
		return v;
	}

	private View getSmsTextView(View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.sms_read_text,
				null);
		TextView tvSmsText = (TextView) v.findViewById(R.id.tvSmsText);
		tvSmsText.setText(this.mSms != null ? this.mSms.txt : null);
		return v;
	}

	private EditText etSmsReply;

	private View getSmsReplyView(View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.sms_read_write,
				null);
		// The reply field is replaced each time row 2 is built. setSmsReply and getSmsReply act on
		// the newest one; before row 2 is built nothing can have been typed, so getSmsReply
		// returns null then.
		etSmsReply = (EditText) v.findViewById(R.id.etSmsReply);
		etSmsReply.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "hasFocus = " + hasFocus);
				// Losing focus hides the soft keyboard for the reply field.
				if (!hasFocus) {
					Utils.hideSoftInputFromWindow(v);
				}
			}
		});
		return v;
	}

	public void setSmsReply(String reply) {
		this.etSmsReply.setText(reply);
	}

	public String getSmsReply() {
		// Empty text is returned as null, so callers get either null or a non-empty reply.
		return etSmsReply == null || TextUtils.isEmpty(etSmsReply.getText()) ? null : etSmsReply.getText().toString();
	}

}
