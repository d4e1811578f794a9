/*
 * Builds a fixed three-row settings list: a Bluetooth power switch, a contact-sync switch and a
 * device-name button. Each row is inflated fresh and reads its current state from the
 * BtPhoneManager singleton. User changes are written straight back to the manager. Turning power
 * off during a phonebook or SMS download first asks for confirmation in a dialog. Power-off and
 * rename both call notifyDataSetChanged so the rows are rebuilt, and they tell any registered
 * listener about the change.
 */
package com.selronia.bluetoothphone.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.selronia.bluetoothphone.R;
import com.selronia.bluetoothphone.common.BluetoothAssist;
import com.selronia.bluetoothphone.custom.MultiImageButton;
import com.selronia.bluetoothphone.custom.MultiImageSwitch;
import com.selronia.bluetoothphone.utils.Utils;
import com.selronia.proxy.bt.BtPhoneManager;

public class SettingsSwitchAdapter extends BaseAdapter{
	private final static String TAG = "SettingsSwitchAdapter";
	private static final boolean DBG = true;
	
	
	
	private BtPhoneManager mBtPhoneManager;
	private Context mContext;
	
	public SettingsSwitchAdapter(Context context) {
		this.mContext = context;
		mBtPhoneManager = BtPhoneManager.getInstance();
		
	}
	
	/**
	 * Rows are not selectable as list items; the user acts only through the switch or button
	 * inside each row.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	/**
	 * Must match the three cases handled in getView; a higher position would only get an empty
	 * TextView.
	 */
	@Override
	public int getCount() {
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
		// Row order is power switch, then contact sync, then device name.
		switch (position) {
		case 0:
			return getBtPowerSwitchView(convertView);
		case 1:
			return getContactsSyncView(convertView);
		case 2:
			return getDeviceRenameView(convertView);
		}
		return new TextView(mContext);
	}
	
	// 蓝牙开关
	private View getBtPowerSwitchView(View convertView) {
		// The stored power setting is the requested state, which the checks below compare with the
		// radio's actual state.
		boolean powerstatus = mBtPhoneManager.getBtPowerSetting();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.settings_switch_list_item, null);
		TextView nameTextView = (TextView) view.findViewById(R.id.switch_name);
		nameTextView.setText(R.string.bt_power_switch);
		nameTextView.setActivated(true);
		MultiImageSwitch mis = (MultiImageSwitch) view.findViewById(R.id.switch_image);
		mis.setChecked(powerstatus);
		// While a power change is in progress the switch is locked. Once the switch timeout has
		// passed it is unlocked so the user can retry. Otherwise it is unlocked only when the
		// setting matches the radio. For example, a setting of on with the radio still off and no
		// timeout yet leaves it disabled.
		if (mBtPhoneManager.isBtPowerOffing() || mBtPhoneManager.isBtPowerOning()) {
			mis.setEnabled(false);
		} else if (BluetoothAssist.isPowerSwitchTimeOut()) {
			mis.setEnabled(true);
		} else if (powerstatus && mBtPhoneManager.isBtPowerOn()) {
			mis.setEnabled(true);
		} else if (!powerstatus && mBtPhoneManager.isBtPowerOff()) {
			mis.setEnabled(true);
		} else {
			mis.setEnabled(false);
		}
		// The listener is attached after setChecked, so restoring the saved state above happens
		// before any listener is present.
		mis.setOnCheckedChangeListener(btPowerCheckedChangeListener);
		return view;
	}

	/**
	 * One listener instance is shared by every power row that gets built.
	 */
	private MultiImageSwitch.OnCheckedChangeListener btPowerCheckedChangeListener = new MultiImageSwitch.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(View view, boolean checked) {
			if (DBG) {
				Log.i(TAG, "btPowerCheckedChangeListener = " + checked);
			}
			if (checked) {
				powerChanged(true);
			} else {
				// Power-off waits for the user's answer when a download is running; until then the
				// switch only looks unchecked and the stored setting is unchanged.
				if (mBtPhoneManager.isPhonebookOrSmsDownloading()) {
					popPowerWarningDialog();
				} else {
					powerChanged(false);
				}
			}
		}
		
	};
	
	/**
	 * Outside listeners hear only about power-off, and they hear it before the rows refresh and
	 * before the manager is told. The switch time is recorded through BluetoothAssist, which the
	 * timeout check in getBtPowerSwitchView consults.
	 */
	private void powerChanged(boolean on) { 
		if((mOnPowerSwitchChangedListener != null) && !on) {
			mOnPowerSwitchChangedListener.onPowerSwitchChanged(false);
		}
		notifyDataSetChanged();
		BluetoothAssist.setBtPowerSwitchTime(on);
		mBtPhoneManager.setBtPower(on);
	}
	
	/**
	 * Stays null until a caller registers one; while null, power-off is not reported to anyone.
	 */
	private PowerSwitchChangedListener mOnPowerSwitchChangedListener;
	
	public interface PowerSwitchChangedListener {
		void onPowerSwitchChanged(boolean status);
	}
	
	public void setOnPowerSwitchChangedListener(PowerSwitchChangedListener onPowerSwitchChangedListener) {
		this.mOnPowerSwitchChangedListener = onPowerSwitchChangedListener;
	}
	
	private void popPowerWarningDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_common_yes_no, null);
		final AlertDialog powerOffWarningDialog = new AlertDialog.Builder(mContext).create();
		// A system-alert window type lets the dialog show outside an activity's own window stack;
		// the y offset of -30 moves it up from its default position.
		powerOffWarningDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		WindowManager.LayoutParams layoutParams = powerOffWarningDialog.getWindow().getAttributes();
		layoutParams.y = -30;
		powerOffWarningDialog.getWindow().setAttributes(layoutParams);
		powerOffWarningDialog.show();
		// The custom layout is set after show() so that it replaces the AlertDialog's own content
		// instead of being overwritten by it.
		powerOffWarningDialog.setContentView(view);
		TextView infoTextView = (TextView) view.findViewById(R.id.prompt_info);
		infoTextView.setText(R.string.power_off_warning_phonebook_synchronizing);
		MultiImageButton mibConfirm = (MultiImageButton) view.findViewById(R.id.prompt_confirm);
		mibConfirm.setText(mContext.getResources().getString(R.string.dialog_button_confirm));
		mibConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming dismisses the dialog first and then runs the normal power-off path.
				powerOffWarningDialog.dismiss();
				powerChanged(false);
			}
		});
		MultiImageButton mibCancel = (MultiImageButton) view.findViewById(R.id.prompt_cancel);
		mibCancel.setText(mContext.getResources().getString(R.string.dialog_button_cancel));
		mibCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling rebuilds the rows, so the power switch is redrawn from the unchanged
				// stored setting and appears checked again.
				notifyDataSetChanged();
				powerOffWarningDialog.dismiss();
			}
		});
	}
	
	// 通讯录同步
	private View getContactsSyncView(View convertView) {
		// The sync switch and its label are usable only while the power setting is on.
		boolean powerstatus = mBtPhoneManager.getBtPowerSetting();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.settings_switch_list_item, null);
		TextView nameTextView = (TextView) view.findViewById(R.id.switch_name);
		nameTextView.setText(R.string.contacts_sync);
		MultiImageSwitch mis = (MultiImageSwitch) view.findViewById(R.id.switch_image);
		mis.setChecked(mBtPhoneManager.getSyncContacts());
		mis.setOnCheckedChangeListener(contactsSyncCheckedChangeListener);
		mis.setEnabled(powerstatus);
		nameTextView.setActivated(powerstatus);
		return view;
	}
	
	private MultiImageSwitch.OnCheckedChangeListener contactsSyncCheckedChangeListener = new MultiImageSwitch.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(View view, boolean checked) {
			if (DBG) {
				Log.i(TAG, "contactsSyncCheckedChangeListener = " + checked);
			}
			mBtPhoneManager.setSyncContacts(checked);
		}
	};
	
	// 语音播报
	private View getVoiceNotifyView(View convertView) {
		boolean powerstatus = mBtPhoneManager.getBtPowerSetting();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.settings_switch_list_item, null);
		TextView nameTextView = (TextView) view.findViewById(R.id.switch_name);
		nameTextView.setText(R.string.voice_notify_income_call);
		MultiImageSwitch mis = (MultiImageSwitch) view.findViewById(R.id.switch_image);
		mis.setChecked(BluetoothAssist.getVoiceNotify(mContext));
		mis.setOnCheckedChangeListener(voiceNotifyCheckedChangeListener);
		mis.setEnabled(powerstatus);
		nameTextView.setActivated(powerstatus);
		return view;
	}
	
	private MultiImageSwitch.OnCheckedChangeListener voiceNotifyCheckedChangeListener = new MultiImageSwitch.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(View view, boolean checked) {
			if (DBG) {
				Log.i(TAG, "voiceNotifyCheckedChangeListener = " + checked);
			}
			BluetoothAssist.setVoiceNotify(mContext, checked);
		}
	};
	
	// 短信同步
	private View getSmsSyncView(View convertView) {
		boolean powerstatus = mBtPhoneManager.getBtPowerSetting();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.settings_switch_list_item, null);
		TextView nameTextView = (TextView) view.findViewById(R.id.switch_name);
		nameTextView.setText(R.string.sms_sync);
		MultiImageSwitch mis = (MultiImageSwitch) view.findViewById(R.id.switch_image);
		mis.setChecked(mBtPhoneManager.getSyncSms());
		mis.setOnCheckedChangeListener(smsSyncCheckedChangeListener);
		mis.setEnabled(powerstatus);
		nameTextView.setActivated(powerstatus);
		return view;
	}
	
	private MultiImageSwitch.OnCheckedChangeListener smsSyncCheckedChangeListener = new MultiImageSwitch.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(View view, boolean checked) {
			if (DBG) {
				Log.i(TAG, "smsSyncCheckedChangeListener = " + checked);
			}
			mBtPhoneManager.setSyncSms(checked);
		}
	};
	
	// 本机名称
	private View getDeviceRenameView(View convertView) {
		// The button shows the current friendly name and is disabled while the power setting is
		// off.
		boolean powerstatus = mBtPhoneManager.getBtPowerSetting();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.settings_button_list_item, null);
		TextView nameTextView = (TextView) view.findViewById(R.id.button_name);
		nameTextView.setText(R.string.device_name);
		MultiImageButton mib = (MultiImageButton) view.findViewById(R.id.button_image);
		mib.setText(mBtPhoneManager.getFriendlyName());
		mib.setOnClickListener(deviceRenameClickListener);
		nameTextView.setActivated(powerstatus);
		mib.setEnabled(powerstatus);
		return view;
	}
	
	private View.OnClickListener deviceRenameClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (DBG) {
				Log.i(TAG, "deviceRenameClickListener");
			}
			popRenameDialog();
		}
	};
	
	/**
	 * Told the new name only after a non-empty name has been saved.
	 */
	private OnFriendlyNameChangedListener mOnFriendlyNameChangedListener;
	
	public interface OnFriendlyNameChangedListener {
		void onChanged(String name);
	}
	
	public void setOnFriendlyNameChangedListener(OnFriendlyNameChangedListener onFriendNameChangedListener) {
		this.mOnFriendlyNameChangedListener = onFriendNameChangedListener;
	}
	
	/**
	 * Built on the first popRenameDialog call and reused after that, together with its text field;
	 * dismissRenameDialog clears it so the next call builds a new one.
	 */
	private AlertDialog renameAlertDialog;
	private EditText etRename;
	
	private void popRenameDialog() {
		// The field is filled with the manager's name only when the dialog is built, so reopening
		// a reused dialog shows whatever text was left in it.
		if (renameAlertDialog == null) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.settings_rename_dialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(view);
			builder.setPositiveButton(mContext.getString(R.string.confirm_yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String newName = etRename.getText().toString();
							// Blank input is ignored: nothing is saved, the rows are not refreshed
							// and no listener is called.
							if (!TextUtils.isEmpty(newName)) {
								mBtPhoneManager.setFriendlyName(newName);
								// Rebuilding the rows makes the rename button read the name from
								// the manager again.
								notifyDataSetChanged();
								if(mOnFriendlyNameChangedListener != null) {
									mOnFriendlyNameChangedListener.onChanged(newName);
								}
							}
						}
					});
			builder.setNegativeButton(mContext.getString(R.string.confirm_no),
					null);
			renameAlertDialog = builder.create();
			renameAlertDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Log.d(TAG, "RenameDialog.onDismiss()");
							// Runs on every dismissal, whether from either button or from outside,
							// so the soft keyboard does not stay open.
							Utils.hideSoftInputFromWindow(etRename);
						}
					});

			etRename = (EditText) view.findViewById(R.id.et_rename_friendly);
			etRename.setText(mBtPhoneManager.getFriendlyName());
			
			etRename.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					 Log.d(TAG, "hasFocus = " + hasFocus);
				}
			});
		}
		renameAlertDialog.show();
	}
	
	/**
	 * Does nothing if no dialog has been built; otherwise it closes the dialog and drops it, so
	 * the next rename starts with the current friendly name.
	 */
	public void dismissRenameDialog() {
		if(renameAlertDialog != null) {
			renameAlertDialog.dismiss();
			renameAlertDialog = null;
		}
	}
}
