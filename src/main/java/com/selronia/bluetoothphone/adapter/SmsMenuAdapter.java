package com.selronia.bluetoothphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selronia.bluetoothphone.R;

/**
 * The SMS screen's menu: one row per box, the selected one marked.
 */
public class SmsMenuAdapter extends BaseAdapter {
	private static final int[] MENU = { R.string.sms_menu_recv };

	private Context mContext;
	private int selected = 0;

	public SmsMenuAdapter(Context context) {
		this.mContext = context;
	}

	public void select(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return MENU.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.sms_menu_view, null);
		TextView tvSmsMenu = (TextView) v.findViewById(R.id.tvSmsMenu);
		tvSmsMenu.setText(MENU[position]);
		// Activated, not selected: the ListView resets the selected state of its rows.
		tvSmsMenu.setActivated(position == selected);
		return v;
	}
}
