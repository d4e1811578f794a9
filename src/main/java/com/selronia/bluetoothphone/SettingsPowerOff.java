/*
 * A panel for the Bluetooth power-off state that inflates its layout, and on a theme change
 * switches its background and the color of its three text views between day and night versions.
 */
package com.selronia.bluetoothphone;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SettingsPowerOff extends FrameLayout {
    private static final boolean DBG = true;
    private static final String TAG = "SettingsPowerOff";

    private Context mContext;
    private View powerOffView;
    private ImageView rightWarningIcon;
    private TextView tvPowerOffTittle;
    private TextView tvPleaseTurnOnPower1;
    private TextView tvPleaseTurnOnPower2;

    public SettingsPowerOff(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(TAG, "SettingsPowerOff()");
        
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.settings_power_off, this);
        powerOffView = findViewById(R.id.device_power_off);
        tvPowerOffTittle = (TextView) findViewById(R.id.power_is_off);
        tvPleaseTurnOnPower1 = (TextView) findViewById(R.id.please_turn_on_power_to_use_bt);
        tvPleaseTurnOnPower2 = (TextView) findViewById(R.id.please_turn_on_power_bt);
    }
        
    public void setNewTheme(int theme) {
        boolean isDay = R.style.DaytimeTheme == theme;
        if (DBG) Log.i(TAG, "setNewTheme() isDay == " + isDay);
        // setBackgroundResource can take padding from the drawable, so the padding is reset to
        // zero right after it.
        powerOffView.setBackgroundResource(isDay ? R.drawable.right_background_day
                : R.drawable.right_background_night);
        powerOffView.setPadding(0, 0, 0, 0);
        // All three text views get the same day or night color.
        tvPowerOffTittle.setTextColor(getResources().getColor(isDay ? 
                R.color.white : R.color.selroniaWhite));
        tvPleaseTurnOnPower1.setTextColor(getResources().getColor(isDay ? 
                R.color.white : R.color.selroniaWhite));
        tvPleaseTurnOnPower2.setTextColor(getResources().getColor(isDay ? 
                R.color.white : R.color.selroniaWhite));
    }
}
