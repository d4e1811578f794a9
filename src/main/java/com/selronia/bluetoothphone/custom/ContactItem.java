/*
 * Displays one contact or call-log row with an icon, a name, a number and a time, inflated from
 * contact_item_view into this frame. Setters store values and refresh the matching views.
 * contactDialIconType decides whether the icon shows the picture from setFigureId (type 0) or a
 * received, last or missed call drawable (types 1 to 3). getShowTime turns the stored timestamp
 * into a clock time, a yesterday label or a month-day date. The span setters recolor a character
 * range of the stored name or number.
 */
package com.selronia.bluetoothphone.custom;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selronia.bluetoothphone.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ContactItem extends FrameLayout {
	private static final String TAG = "ContactItem";
	private static final boolean DBG = false;
	private Context mContext;

	private TextView tvContactFigure;
	private TextView tvContactName;
	private TextView tvContactTel;

	private TextView tvContactTime;

	private int contactFigureId = 0;
	private int contactDialIconType = 0;
	/**
	 * Stays null until setName gets a non-empty name, and setNameCharsColor reads its length, so
	 * it must be set first.
	 */
	private String contactName = null;
	private String contactTel = null;
	/**
	 * Defaults to 0, so a dial type set before setTime shows the epoch's month and day.
	 */
	private long contactTime = 0;

	public ContactItem(Context context) {
		super(context);
		this.mContext = context;

		LayoutInflater.from(this.mContext)
				.inflate(R.layout.contact_item_view, this);

		tvContactFigure = (TextView) findViewById(R.id.tvContactFigure);
		tvContactName = (TextView) findViewById(R.id.tvContactName);
		tvContactTel = (TextView) findViewById(R.id.tvContactTel);

		tvContactTime = (TextView) findViewById(R.id.tvContactTime);
	}

	public ContactItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		LayoutInflater.from(this.mContext)
				.inflate(R.layout.contact_item_view, this);

		tvContactFigure = (TextView) findViewById(R.id.tvContactFigure);
		tvContactName = (TextView) findViewById(R.id.tvContactName);
		tvContactTel = (TextView) findViewById(R.id.tvContactTel);

		tvContactTime = (TextView) findViewById(R.id.tvContactTime);
	}

	public void setNewTheme(int resId) {
		// Any theme other than DaytimeTheme is treated as the night theme.
		final boolean isDay = (R.style.DaytimeTheme == resId);

		tvContactFigure.setTextColor(getResources().getColor(
				isDay ? R.color.white : R.color.selroniaWhite));
		tvContactName.setTextColor(getResources().getColor(
				isDay ? R.color.white : R.color.selroniaWhite));
		tvContactTel.setTextColor(getResources().getColor(
				isDay ? R.color.white : R.color.selroniaWhite));
		tvContactTime.setTextColor(getResources().getColor(
				isDay ? R.color.white : R.color.selroniaWhite));

	}

	public void setFigureId(int resid) {
		this.contactFigureId = resid;
		// With a call-type icon active (type 1 to 3), the id is only stored and the call icon
		// stays in place.
		if (0 == contactDialIconType) {
			tvContactFigure.setBackgroundResource(contactFigureId);
		}

	}

	public int getFigureId() {
		return this.contactFigureId;
	}

	/**
	 * Picks the form by comparing the timestamp with midnight of yesterday and midnight of today
	 * in the default time zone. E.g. at 10:00, 14:00 the day before gives the yesterday string,
	 * 04:00 the day before that gives MM-dd, and 08:00 today gives 08:00.
	 */
	private String getShowTime(long time) {
		String dateStr = "";
		String dateAndTime = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		// start of yesterday
		Calendar tmpcalendar = Calendar.getInstance();
		// Stepping back 24 hours and then zeroing hour, minute and second gives yesterday's
		// midnight.
		tmpcalendar.setTimeInMillis(tmpcalendar.getTimeInMillis()
				- 1000 * 60 * 60 * 24);
		tmpcalendar.set(tmpcalendar.get(Calendar.YEAR),
				tmpcalendar.get(Calendar.MONTH),
				tmpcalendar.get(Calendar.DATE), 0, 0, 0);

		if (calendar.compareTo(tmpcalendar) < 0) {
			Date date = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
			dateAndTime = sdf.format(date);

		} else {
			// start of today
			tmpcalendar = Calendar.getInstance();
			tmpcalendar.set(tmpcalendar.get(Calendar.YEAR),
					tmpcalendar.get(Calendar.MONTH),
					tmpcalendar.get(Calendar.DATE), 0, 0, 0);

			if (calendar.compareTo(tmpcalendar) < 0) {
				dateStr = mContext.getString(R.string.dial_time_yesterday);
				dateAndTime = dateStr;
			} else {
				Date date = new Date(time);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
						Locale.CHINA);
				dateAndTime = sdf.format(date);
			}
		}
		return dateAndTime;
	}

	/**
	 * Types 1, 2 and 3 pick the received, last and missed call drawables and also refresh the time
	 * text. Any other value resets the type to 0 but does not restore the figure background.
	 */
	public void setDialType(int dialType) {
		this.contactDialIconType = dialType;
		switch (contactDialIconType) {
		case 1:
			tvContactFigure.setText("");
			tvContactTime.setText(getShowTime(contactTime));
			tvContactFigure.setBackgroundResource(R.drawable.dial_received_call);
			break;
		case 2:
			tvContactFigure.setText("");
			tvContactTime.setText(getShowTime(contactTime));
			tvContactFigure.setBackgroundResource(R.drawable.dial_last_call);
			break;
		case 3:
			tvContactFigure.setText("");
			tvContactTime.setText(getShowTime(contactTime));
			tvContactFigure.setBackgroundResource(R.drawable.dial_missed_call);
			break;
		default:
			this.contactDialIconType = 0;
			break;
		}
	}

	public int getDialIconId() {
		return this.contactDialIconType;
	}

	public void setName(String name) {
		// A null or empty name is ignored, and the previous name stays shown.
		if (name != null && name.length() > 0) {
			this.contactName = name;
			if (0 == contactDialIconType) {
				tvContactFigure.setText("");
			}
			tvContactName.setText(contactName);
		}
	}

	public String getName() {
		return this.contactName;
	}

	public void setTel(String tel) {
		if (tel != null && tel.length() > 0) {
			this.contactTel = tel;
			tvContactTel.setText(contactTel);
		}
	}

	public String getTel() {
		return this.contactTel;
	}

	public void setTime(long time) {
		this.contactTime = time;
		tvContactTime.setText(getShowTime(contactTime));
	}

	public long getTime() {
		return this.contactTime;
	}

	/**
	 * Requires a number from setTel. end is clamped to the number's length, e.g. number 12345 with
	 * start 1 and end 9 colors indices 1 to 4. A start at or past the length changes nothing, and
	 * end must not be less than start.
	 */
	public void setTelCharsColor(int start, int end, int color) {
		if (contactTel.length() > start) {
			end = contactTel.length() < end ? contactTel.length() : end;

			SpannableStringBuilder sb = new SpannableStringBuilder(contactTel);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					color);
			sb.setSpan(foregroundColorSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tvContactTel.setText(sb);
		}
	}

	/**
	 * Uses the same clamping as setTelCharsColor, applied to the name, which must have been set by
	 * setName.
	 */
	public void setNameCharsColor(int start, int end, int color) {
		if (contactName.length() > start) {
			end = contactName.length() < end ? contactName.length() : end;

			SpannableStringBuilder sb = new SpannableStringBuilder(contactName);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					color);
			sb.setSpan(foregroundColorSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tvContactName.setText(sb);
		}
	}

}
