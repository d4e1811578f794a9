/*
 * Turns dial-pad key presses into hidden service commands. parseCmd collects characters in
 * debug_cmd and, once the buffer equals the expected code framed by "*#" and "#*", passes it first
 * to backStageCmd and then to debugCmd; a toast confirms when either one accepts it. backStageCmd
 * maps codes held in string resources to BackStageManager switches, to a write of the USB role
 * file, or to launching activities in other packages. debugCmd maps fixed "*#521…#*" codes to
 * Bluetooth phone volume settings and to ContactTest contact and call-log routines. The volume
 * fields cache the last level set or read, so each up or down step builds on the previous one.
 */
package com.selronia.bluetoothphone;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.selronia.proxy.backstage.BackStageManager;
import com.selronia.proxy.bt.BtPhoneManager;

import java.io.File;
import java.io.FileWriter;

public class SupportDebug {
	private static final String TAG = "SupportDebug";
	private static final boolean DBG = true;
	private Context mContext;

	private ContactTest mContactTest;

	/**
	 * Characters typed since the last reset; only a 'd' key or a completed match clears it.
	 */
	private String debug_cmd = "";
	/**
	 * Cached levels that start at 10 before any read; up and down codes step them by one and push
	 * the result, and get codes overwrite them with the manager's value.
	 */
	private int device_spk_vol = 10;
	private int device_mic_vol = 10;
	private int spk_vol = 10;
	private int mic_vol = 10;
	private BtPhoneManager mBtPhoneManager;

	public SupportDebug(Context context) {
		mContext = context;

		mBtPhoneManager = BtPhoneManager.getInstance();
		mContactTest = new ContactTest(mContext);
	}

	/**
	 * Appends input to the buffer and compares the buffer with cmd, the code the caller is waiting
	 * for. For cmd "*#521000#*", typing its ten characters one at a time makes the buffer equal
	 * cmd on the last key. Returns true only when a handler accepted the code; a 'd' key just
	 * empties the buffer and returns false.
	 */
	public boolean parseCmd(String cmd, char input) {
		boolean isCmd = false;
		if ('d' == input) {
			debug_cmd = "";
		} else {
			debug_cmd += input;
			// The length check keeps prefix and suffix apart: without it "*#*" would pass every
			// charAt test, because its last two characters overlap the first two.
			if (debug_cmd.length() > 4 && debug_cmd.equals(cmd)
					&& debug_cmd.charAt(debug_cmd.length() - 1) == '*'
					&& debug_cmd.charAt(debug_cmd.length() - 2) == '#'
					&& debug_cmd.charAt(1) == '#' && debug_cmd.charAt(0) == '*') {
				Log.i(TAG, debug_cmd);

				// Cleared before dispatch so the next code starts from an empty buffer, whether or
				// not a handler accepts this one.
				debug_cmd = "";

				// Back-stage codes win; debugCmd is tried only when backStageCmd returns false.
				if (backStageCmd(cmd)) {
					Toast.makeText(mContext, R.string.set_success,
							Toast.LENGTH_SHORT).show();
					isCmd = true;
				} else if (debugCmd(cmd)) {
					Toast.makeText(mContext, R.string.set_success,
							Toast.LENGTH_SHORT).show();
					isCmd = true;
				}
			}
		}
		return isCmd;
	}

	/**
	 * Matches cmd against the configured command strings. Returns false when none match, so the
	 * caller can try debugCmd, and also when the USB mode could not be written.
	 */
	public boolean backStageCmd(String cmd) {
		// The codes are read from string resources on every call, so changing a code means
		// changing the resource, not this method.
		if (cmd.equals(mContext.getString(R.string.debug_cmd_start_adb))) {
			if (DBG)
				Log.i(TAG, "debug_cmd_start_adb");
			BackStageManager.getInstance().enableAdb(true);
		} else if (cmd.equals(mContext.getString(R.string.debug_cmd_stop_adb))) {
			if (DBG)
				Log.i(TAG, "debug_cmd_stop_adb");
			BackStageManager.getInstance().enableAdb(false);
		} else if (cmd
				.equals(mContext.getString(R.string.debug_cmd_start_adb_wifi))) {
			if (DBG)
				Log.i(TAG, "debug_cmd_start_adb_wifi");
			BackStageManager.getInstance().enableWifiAdb(true);
		} else if (cmd
				.equals(mContext.getString(R.string.debug_cmd_stop_adb_wifi))) {
			if (DBG)
				Log.i(TAG, "debug_cmd_stop_adb_wifi");
			BackStageManager.getInstance().enableWifiAdb(false);
		} else if (cmd
				.equals(mContext.getString(R.string.debug_cmd_start_logcat))) {
			if (DBG)
				Log.i(TAG, "debug_cmd_start_logcat");
			BackStageManager.getInstance().enableLog(true);
		} else if (cmd
				.equals(mContext.getString(R.string.debug_cmd_stop_logcat))) {
			if (DBG)
				Log.i(TAG, "debug_cmd_stop_logcat");
			BackStageManager.getInstance().enableLog(false);
		} else if (cmd
				.equals(mContext.getString(R.string.debug_cmd_save_logcat))) {
			if (DBG)
				Log.i(TAG, "debug_cmd_save_logcat");
			BackStageManager.getInstance().saveLogToExt();
		} else if (cmd
				.equals(mContext.getString(R.string.debug_cmd_otg_host_mode))) {
			if (DBG)
				Log.i(TAG, "debug_cmd_otg_host_mode");
			// Returns the write result instead of falling through to true, so both USB branches
			// report their own outcome.
			return SetOTGHostMode(true);
		} else if (cmd
				.equals(mContext.getString(R.string.debug_cmd_otg_device_mode))) {
			if (DBG)
				Log.i(TAG, "debug_cmd_otg_device_mode");
			return SetOTGHostMode(false);
		} else if (cmd
				.equals(mContext
						.getString(R.string.debug_cmd_start_origin_settings))) {
			if (DBG)
				Log.i(TAG, "debug_cmd_start_origin_settings");
			BackStageManager.getInstance().startUpOriginSettings();
		} else if (cmd.equals(mContext.getString(R.string.debug_cmd_start_tuid))) {
			if (DBG)
				Log.i(TAG, "debug_cmd_start_tuid");
			// These four branches start activities in other packages by explicit component name
			// through the stored context.
			startUpTuid(mContext);
		} else if (cmd
				.equals(mContext.getString(R.string.debug_cmd_start_change_machine))) {
			if (DBG)
				Log.i(TAG, "debug_cmd_start_change_machine");
			startUpChangeMachine(mContext);
		} else if (cmd
				.equals(mContext.getString(R.string.debug_cmd_start_engineer_mode))) {
			if (DBG)
				Log.i(TAG, "debug_cmd_start_engineer_mode");
			startUpEngineerMode(mContext);
		} else if (cmd
				.equals(mContext.getString(R.string.debug_cmd_start_firmware_update))) {
			if (DBG)
				Log.i(TAG, "debug_cmd_start_firmware_update");
			startUpFirmwareUpdate(mContext);
		} else {
			return false;
		}
		// Reached by every matched branch except the two USB-mode ones, which return early.
		return true;
	}

	/**
	 * Writes "0" for host mode and "1" for device mode. An
	 * I/O failure is printed and returns false, so no success is shown for it.
	 */
	public boolean SetOTGHostMode(boolean hostMode) {
		try {
			final String FILE_USB_ROLE_SWITCH_MODE = "proc/driver/usbroleswitch/0/mode";

			File usbmodeFile = new File(FILE_USB_ROLE_SWITCH_MODE);
			// FileWriter on a File opens it without append, so the single digit replaces whatever
			// the file held.
			FileWriter usbmodeFileWriter = new FileWriter(usbmodeFile);
			usbmodeFileWriter.write(hostMode ? "0" : "1");
			usbmodeFileWriter.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Explicit component intent; startActivity throws ActivityNotFoundException if that package or
	 * activity is not installed.
	 */
	public void startUpTuid(Context context) {
		Intent intent = new Intent();
		intent.setClassName("com.selronia.telenavi",
				"com.selronia.telenavi.TuidTestActivity");
		context.startActivity(intent);
	}

	public void startUpChangeMachine(Context context) {
		Intent intent = new Intent();
		intent.setClassName("com.selronia.telenavi",
				"com.selronia.telenavi.ChangeMachineActivity");
		context.startActivity(intent);
	}

	public void startUpEngineerMode(Context context) {
		Intent intent = new Intent();
		intent.setClassName("com.selronia.tools",
				"com.selronia.tools.MainActivity");
		context.startActivity(intent);
	}

	public void startUpFirmwareUpdate(Context context) {
		Intent intent = new Intent();
		intent.setClassName("com.selronia.update",
				"com.selronia.update.MainActivity");
		context.startActivity(intent);
	}

	/**
	 * Matches cmd against fixed codes and returns false when none match, which leaves parseCmd
	 * showing no toast.
	 */
	public boolean debugCmd(String cmd) {
		if (cmd.equals("*#521000#*")) {
			// From the initial 10 this sends 9 as the device speaker level; a second press sends
			// 8. The value is passed on as computed, with no range check here.
			device_spk_vol -= 1;
			mBtPhoneManager.setDeviceVol(true, device_spk_vol);
			if (DBG)
				Log.i(TAG, "debug_cmd_turn_down_device_spk_vol = "
						+ device_spk_vol);
		} else if (cmd.equals("*#521001#*")) {
			device_spk_vol += 1;
			mBtPhoneManager.setDeviceVol(true, device_spk_vol);
			if (DBG)
				Log.i(TAG, "debug_cmd_turn_up_device_spk_vol = "
						+ device_spk_vol);
		} else if (cmd.equals("*#521002#*")) {
			// Reading resyncs the cache, so later up or down codes step from the manager's value
			// rather than from the last value set here.
			device_spk_vol = mBtPhoneManager.getDeviceVol(true);
			if (DBG)
				Log.i(TAG, "debug_cmd_get_device_spk_vol = " + device_spk_vol);
		} else if (cmd.equals("*#521003#*")) {
			device_mic_vol -= 1;
			mBtPhoneManager.setDeviceVol(false, device_mic_vol);
			if (DBG)
				Log.i(TAG, "debug_cmd_turn_down_device_mic_vol = "
						+ device_mic_vol);
		} else if (cmd.equals("*#521004#*")) {
			device_mic_vol += 1;
			mBtPhoneManager.setDeviceVol(false, device_mic_vol);
			if (DBG)
				Log.i(TAG, "debug_cmd_turn_up_device_mic_vol = "
						+ device_mic_vol);
		} else if (cmd.equals("*#521005#*")) {
			device_mic_vol = mBtPhoneManager.getDeviceVol(false);
			if (DBG)
				Log.i(TAG, "debug_cmd_get_device_mic_vol = " + device_mic_vol);
		} else if (cmd.equals("*#521010#*")) {
			// mic_vol and spk_vol are separate from the device_* pair and go through setMicVol and
			// setSpeakerVol instead of setDeviceVol.
			mic_vol -= 1;
			mBtPhoneManager.setMicVol(mic_vol);
			if (DBG)
				Log.i(TAG, "debug_cmd_turn_down_mic_vol = " + mic_vol);
		} else if (cmd.equals("*#521011#*")) {
			mic_vol += 1;
			mBtPhoneManager.setMicVol(mic_vol);
			if (DBG)
				Log.i(TAG, "debug_cmd_turn_up_mic_vol = " + mic_vol);
		} else if (cmd.equals("*#521012#*")) {
			mic_vol = mBtPhoneManager.getMicVol();
			if (DBG)
				Log.i(TAG, "debug_cmd_get_mic_vol = " + mic_vol);
		} else if (cmd.equals("*#521020#*")) {
			spk_vol -= 1;
			mBtPhoneManager.setSpeakerVol(spk_vol);
			if (DBG)
				Log.i(TAG, "debug_cmd_turn_down_spk_vol = " + spk_vol);
		} else if (cmd.equals("*#521021#*")) {
			spk_vol += 1;
			mBtPhoneManager.setSpeakerVol(spk_vol);
			if (DBG)
				Log.i(TAG, "debug_cmd_turn_up_spk_vol = " + spk_vol);
		} else if (cmd.equals("*#521022#*")) {
			spk_vol = mBtPhoneManager.getSpeakerVol();
			if (DBG)
				Log.i(TAG, "debug_cmd_get_spk_vol = " + spk_vol);
		} else if (cmd.equals("*#521030#*")) {
			// Index 7 is the last digit of the code. For example, "*#521032#*" gives '2' - '0' = 2,
			// so vol = 2 / 4.0 = 0.5. The five codes map to 0, 0.25, 0.5, 0.75 and 1.0.
			float vol = cmd.charAt(7) - '0';
			vol = vol / 4.0f;
			mBtPhoneManager.setA2dpStreamVol(vol);
			if (DBG)
				Log.i(TAG, "debug_cmd_set_stream_vol = " + vol);
		} else if (cmd.equals("*#521031#*")) {
			float vol = cmd.charAt(7) - '0';
			vol = vol / 4.0f;
			mBtPhoneManager.setA2dpStreamVol(vol);
			if (DBG)
				Log.i(TAG, "debug_cmd_set_stream_vol = " + vol);
		} else if (cmd.equals("*#521032#*")) {
			float vol = cmd.charAt(7) - '0';
			vol = vol / 4.0f;
			mBtPhoneManager.setA2dpStreamVol(vol);
			if (DBG)
				Log.i(TAG, "debug_cmd_set_stream_vol = " + vol);
		} else if (cmd.equals("*#521033#*")) {
			float vol = cmd.charAt(7) - '0';
			vol = vol / 4.0f;
			mBtPhoneManager.setA2dpStreamVol(vol);
			if (DBG)
				Log.i(TAG, "debug_cmd_set_stream_vol = " + vol);
		} else if (cmd.equals("*#521034#*")) {
			float vol = cmd.charAt(7) - '0';
			vol = vol / 4.0f;
			mBtPhoneManager.setA2dpStreamVol(vol);
			if (DBG)
				Log.i(TAG, "debug_cmd_set_stream_vol = " + vol);
		} else if (cmd.equals("*#521040#*")) {
			// Codes 521040 to 521052 delegate to ContactTest; the two save codes pass the contacts
			// or call logs that BtPhoneManager currently returns.
			mContactTest.deleteContacts();
		} else if (cmd.equals("*#521041#*")) {
			mContactTest.showRawContacts();
		} else if (cmd.equals("*#521042#*")) {
			mContactTest.showContacts();
		} else if (cmd.equals("*#521043#*")) {
			mContactTest.showPhone();
		} else if (cmd.equals("*#521044#*")) {
			mContactTest.showData();
		} else if (cmd.equals("*#521048#*")) {
			mContactTest.testGetAllContact();
		} else if (cmd.equals("*#521049#*")) {
			mContactTest.saveContacts(mBtPhoneManager.getContacts());
		} else if (cmd.equals("*#521050#*")) {
			mContactTest.deleteCallLogs();
		} else if (cmd.equals("*#521051#*")) {
			mContactTest.getCallLogs();
		} else if (cmd.equals("*#521052#*")) {
			mContactTest.saveCallLogs(mBtPhoneManager.getCallLogs());
		} else {
			return false;
		}
		return true;
	}

}
