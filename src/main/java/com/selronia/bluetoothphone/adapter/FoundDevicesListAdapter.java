/*
 * Shows discovered Bluetooth devices, one freshly inflated row per BtDevice. Each row shows the
 * device name, or the unknown string when the name is blank. A RotateAnimatorView shows the row's
 * connection state, read from BtPhoneManager when the row is bound, so a status change shows only
 * after the next notifyDataSetChanged. The static isCancelPair flag is read on each bind and can
 * suppress the connecting animation for every instance.
 */
package com.selronia.bluetoothphone.adapter;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selronia.bluetoothphone.R;
import com.selronia.bluetoothphone.custom.RotateAnimatorView;
import com.selronia.proxy.bt.BtDevice;
import com.selronia.proxy.bt.BtPhoneManager;

import java.util.ArrayList;

/**  蓝牙配对
 */
public class FoundDevicesListAdapter extends BaseAdapter {

	private final static String TAG = "FoundDevicesListAdapter";
	private final static boolean DBG = true;

	private Context mContext;
	/**
	 * Static, so one value is shared by all instances and by any class that writes it; it takes
	 * effect on the next getView.
	 */
	public static  Boolean isCancelPair = false;
	public ArrayList<BtDevice> myBtDeviceList = new ArrayList<BtDevice>();
	public FoundDevicesListAdapter(Context context) {
		mContext = context;
	}

	public void setBtDeviceList(ArrayList<BtDevice> mBtDevicesList) {
		// Stored by reference, not copied, so later changes to the caller's list appear on the
		// next redraw.
		myBtDeviceList = mBtDevicesList;
		notifyDataSetChanged();
		if (DBG)
			Log.d(TAG, "setBtDevices(" + myBtDeviceList.size() + ")");
	}

	@Override
	public int getCount() {
		return myBtDeviceList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflates a new row on every call; convertView is ignored.
		View deviceItem = inflater.inflate(R.layout.found_devices_list_item, null);
		RotateAnimatorView rotateAnimatorView = (RotateAnimatorView) deviceItem.findViewById(R.id.bt_connectting_status);
		TextView textView = (TextView) deviceItem.findViewById(R.id.found_device_name);
		String mString = myBtDeviceList.get(position).name;
		Log.i(TAG,"AKAA=== getView mString= "+mString);
		// Names made only of whitespace count as blank.
		if ((mString.trim()).equals("")) {
			textView.setText(R.string.unknown);
		} else {
			textView.setText(mString);
		}
		// The row carries its BtDevice as its tag, so code handling a row view can recover the
		// device.
		deviceItem.setTag(myBtDeviceList.get(position));
		
		BtPhoneManager mBtPhoneManager = BtPhoneManager.getInstance();
		// This is the device in any transition or connected state, which is wider than the
		// connected device read next.
		String theDeviceAddress = mBtPhoneManager.getConnectingConnectedDisconnectingDeviceAddress();
		BtDevice connectedDevice = mBtPhoneManager.getConnectedDevice();
		// Null when nothing is connected; TextUtils.equals then matches only a row whose address
		// is also null.
		String connDeviceAddress = (connectedDevice == null) ? null : connectedDevice.address;
		Log.i(TAG,"AKK=== getView  theDeviceAddress= "+theDeviceAddress);
		Log.i(TAG,"AKK=== getView  myBtDeviceList.get(position).address= "+myBtDeviceList.get(position).address);
		Log.i(TAG,"AKK=== getView  HfpConnectStatus() = "+mBtPhoneManager.getHfpConnectStatus() );
		// Spins only when this row is the connecting, connected or disconnecting device, HFP
		// is connecting or disconnecting, and pairing has not been cancelled.
		if (TextUtils.equals(theDeviceAddress,myBtDeviceList.get(position).address) && (BluetoothProfile.STATE_CONNECTING == mBtPhoneManager.getHfpConnectStatus()||BluetoothProfile.STATE_DISCONNECTING == mBtPhoneManager.getHfpConnectStatus())) {
			// 已取消配对时不显示连接动画
			if(isCancelPair){
			// A cancelled pairing clears all three flags, even for the row being connected.
			rotateAnimatorView.setActivated(false);
			rotateAnimatorView.setSelected(false);
			rotateAnimatorView.setRotated(false);
			}else{
				// 正在连接
				rotateAnimatorView.setActivated(true);
				rotateAnimatorView.setSelected(true);
				rotateAnimatorView.setRotated(true);
				Log.i(TAG,"AKK=== start STATE_CONNECTting rotate ");
			}
			
		}else if (TextUtils.equals(connDeviceAddress, myBtDeviceList.get(position).address) && BluetoothProfile.STATE_CONNECTED == mBtPhoneManager.getHfpConnectStatus() ) {
			// 已连接,停止转动只显示图片
			rotateAnimatorView.setActivated(true);
			rotateAnimatorView.setSelected(false);
			rotateAnimatorView.setRotated(false);
			Log.i(TAG,"AKK=== start STATE_CONNECTED show rotatepic ");
		} else {
			// 断开
			rotateAnimatorView.setActivated(false);
			rotateAnimatorView.setSelected(false);
			Log.i(TAG,"AKK=== start deletePairedDeviceClickListener! ");
		}
		return deviceItem;
	}
	
	/*
	 * listener for BluetoothPhone HFP connection change
	 */
	private BtPhoneManager.OnHfpConnectedListener hfpConnectedListener = new BtPhoneManager.OnHfpConnectedListener() {
		@Override
		public void onHfpConnectionChanged(int status) {
			switch (status) {
			default:
				break;
			}
		}
	};
	
}
