/*
 * Binds paired Bluetooth devices to recycled rows. Each row has a name, a RotateAnimatorView
 * status and one button that routes clicks to the disconnect listener on the connected device's
 * row and to the delete listener elsewhere. A connected device from BtPhoneManager decides the
 * state first. With no device connected, the HFP status and currentSelectAddress decide which row
 * spins. Because rows are reused through ViewHolder, any state one branch sets stays on a reused
 * row until another branch overwrites it. External listeners are reached through private
 * OnClickListeners that check for null at click time, so they can be set after rows are bound.
 */
package com.selronia.bluetoothphone.adapter;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selronia.bluetoothphone.R;
import com.selronia.bluetoothphone.custom.RotateAnimatorView;
import com.selronia.proxy.bt.BtDevice;
import com.selronia.proxy.bt.BtPhoneManager;

import java.util.ArrayList;

/**
 * 蓝牙设置 已配对的列表 适配器
 */
public class SettingsPairedDevicesAdapter extends BaseAdapter {

	private final static String TAG = "SettingsPairedDevicesAdapter";
	private final static boolean DBG = true;

	private Context mContext;
	private ArrayList<BtDevice> mBtDevices = new ArrayList<BtDevice>();
	private AddNewDeviceClickListener mAddNewDeviceClickListener;
	private DeleteDeviceClickListener mDeleteDeviceClickListener;
	private DisconnectDeviceClickListener mDisconnectDeviceClickListener;
	/**
	 * Set by setCurrentDeviceAddress and setBtDevices, which both ignore null, so once set it can
	 * only be changed to another address, never cleared.
	 */
	String currentSelectAddress = null;

	public SettingsPairedDevicesAdapter(Context context) {
		mContext = context;
		// Fetched once here and reused by every getView call.
		myBtPhoneManager = BtPhoneManager.getInstance();
	}
	public void setCurrentDeviceAddress(String address) {
		if (address != null) {
			currentSelectAddress = address;
		}
	}
	public void setBtDevices(ArrayList<BtDevice> btDevices , String mAddress) {
		// A null list becomes an empty one so getCount and getView need no null check.
		if (btDevices == null) {
			mBtDevices = new ArrayList<BtDevice>();
		} else {
			mBtDevices = btDevices;
		}
		if (mAddress != null) {
			currentSelectAddress = mAddress;
		}
		
		notifyDataSetChanged();
	}

	public void notifyData() {
		notifyDataSetChanged();
		if (DBG)
			Log.d(TAG, "--->test222:");
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes to it alter what the adapter shows.
	 */
	public ArrayList<BtDevice> getBtDevices() {
		return mBtDevices;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public int getCount() {
		return mBtDevices.size();
	}

	@Override
	public BtDevice getItem(int position) {
		return mBtDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the ID, so IDs are not stable when the list changes.
		return position;
	}
	BtPhoneManager myBtPhoneManager;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null; 
		// Inflates and caches child views only for new rows; reused rows take their ViewHolder
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.settings_paired_device_item, null);
			viewHolder = new ViewHolder();
			viewHolder.rotateAnimatorView = (RotateAnimatorView) convertView.findViewById(R.id.bt_connect_status);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.button_name);
			viewHolder.multiImageButton = (Button) convertView.findViewById(R.id.button_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String tempName = mBtDevices.get(position).name;  
		Log.i(TAG,"AKAA=== mBtDevices.get(position).name= "+mBtDevices.get(position).name);
		// Names made only of whitespace show the unknown string.
		if ((tempName.trim()).equals("")) {
			viewHolder.textView.setText(R.string.unknown);
		} else {
			viewHolder.textView.setText(tempName);
		}
		// The device goes on the button's tag, so the delete and disconnect listeners can read it
		// from the clicked view.
		viewHolder.multiImageButton.setTag(mBtDevices.get(position));
		BtDevice connectedDevice = myBtPhoneManager.getConnectedDevice();
		if (connectedDevice != null) {
		
			// The connected device's row shows a still, activated icon and its button disconnects.
			// setEnabled is not called here, so a reused row keeps its earlier enabled state.
			if (connectedDevice.address.equals(mBtDevices.get(position).address)) {
				Log.i(TAG,"AKAA=== STATE_CONNECTED SHOW 11 ");
				viewHolder.rotateAnimatorView.setActivated(true);
				viewHolder.rotateAnimatorView.setSelected(false);
				viewHolder.rotateAnimatorView.setRotated(false);

				viewHolder.multiImageButton.setActivated(true);
				viewHolder.multiImageButton.setOnClickListener(disconnectDeviceClickListener);
				
			} else {
				// Every other paired row shows an idle icon, and its enabled button deletes the
				// pairing.
				viewHolder.rotateAnimatorView.setActivated(false);
				viewHolder.rotateAnimatorView.setSelected(false);
				viewHolder.rotateAnimatorView.setRotated(false);
				viewHolder.multiImageButton.setActivated(false);
				viewHolder.multiImageButton.setEnabled(true);
				viewHolder.multiImageButton.setOnClickListener(deletePairedDeviceClickListener);
			}
		}else{
			// With nothing connected and HFP connecting or disconnecting, only the row matching currentSelectAddress
			// spins. When currentSelectAddress is null, no row is touched.
			if (BluetoothProfile.STATE_CONNECTING == myBtPhoneManager.getHfpConnectStatus() ||BluetoothProfile.STATE_DISCONNECTING == myBtPhoneManager.getHfpConnectStatus())
			{
				if (currentSelectAddress != null && currentSelectAddress.equals(mBtDevices.get(position).address)) {
					Log.i(TAG,"AKAA=== CONNECTING is this device 21");
				// 正在连接
				viewHolder.rotateAnimatorView.setActivated(true);
				viewHolder.rotateAnimatorView.setSelected(true);
				viewHolder.rotateAnimatorView.setRotated(true);
				// Its button acts on nothing while it connects, as on a newly built row.
				viewHolder.multiImageButton.setActivated(false);
				viewHolder.multiImageButton.setOnClickListener(null);
				} else if (currentSelectAddress != null && !currentSelectAddress.equals(mBtDevices.get(position).address)) {
					Log.i(TAG,"AKAA=== CONNECTING  Not this device 22");
					viewHolder.rotateAnimatorView.setActivated(false);
					viewHolder.rotateAnimatorView.setSelected(false);
					viewHolder.rotateAnimatorView.setRotated(false);
					viewHolder.multiImageButton.setActivated(false);
					viewHolder.multiImageButton.setEnabled(true);
					viewHolder.multiImageButton.setOnClickListener(deletePairedDeviceClickListener);
				}
				
				
			}else if (myBtPhoneManager.getHfpConnectStatus() == BluetoothProfile.STATE_DISCONNECTED){
				
				Log.i(TAG,"AKAA=== STATE_DISCONNECTED 3");
				viewHolder.rotateAnimatorView.setActivated(false);
				viewHolder.rotateAnimatorView.setSelected(false);
				viewHolder.rotateAnimatorView.setRotated(false);
				viewHolder.multiImageButton.setActivated(false);
				viewHolder.multiImageButton.setEnabled(true);
				viewHolder.multiImageButton.setOnClickListener(deletePairedDeviceClickListener);
				
			}
		}
		return convertView;
	}

	private Boolean IsChar(String s) {
		String testString = s.substring(0, 1);
		return (testString.charAt(0) <= 'Z' && testString.charAt(0) >= 'A')
				|| (testString.charAt(0) <= 'z' && testString.charAt(0) >= 'a') || Character.isDigit(testString.charAt(0));
	}

	/**
	 * 添加新设备按钮 点击事件监听器
	 */
	public interface AddNewDeviceClickListener {
		public void onClick(View view);
	}

	/**
	 * 删除设备按钮 点击事件监听器
	 */
	public interface DeleteDeviceClickListener {
		public void onClick(View view);
	}
	public interface DisconnectDeviceClickListener {
		public void onClick(View view);
	}
	public void setAddNewDeviceClickListener(AddNewDeviceClickListener listener) {
		mAddNewDeviceClickListener = listener;
	}

	public void setDeleteDeviceClickListener(DeleteDeviceClickListener listener) {
		mDeleteDeviceClickListener = listener;
	}
	public void setDisconnectDeviceClickListener(DisconnectDeviceClickListener listener) {
		mDisconnectDeviceClickListener = listener;
	}

	/**
	 * Forwards to whatever delete listener is set at click time; with none set, the click does
	 * nothing.
	 */
	private View.OnClickListener deletePairedDeviceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mDeleteDeviceClickListener != null) {
				mDeleteDeviceClickListener.onClick(view);
			}
		}
	};
	/**
	 * Forwards to whatever disconnect listener is set at click time; with none set, the click does
	 * nothing.
	 */
	private View.OnClickListener disconnectDeviceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mDisconnectDeviceClickListener != null) {
				mDisconnectDeviceClickListener.onClick(view);
			}
		}
	};
	/**
	 * Caches the row's child views so a reused row skips findViewById.
	 */
	class ViewHolder {
		RotateAnimatorView rotateAnimatorView;
		TextView textView;
		Button multiImageButton;
	}
}
