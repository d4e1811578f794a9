/*
 * Stand-in for the maker's platform library (com.selronia.app.BaseActivity), which can't be had.
 * It applies the day or night theme that the subclass names, with its window background, and
 * reports a day/night switch.
 */
package com.selronia.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;

public class BaseActivity extends Activity {
    private boolean mDayTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDayTheme = isDayTheme();
        setTheme(mDayTheme ? getDayThemeId() : getNightThemeId());
        super.onCreate(savedInstanceState);
    }

    protected int getDayThemeId() {
        return android.R.style.Theme_DeviceDefault_Light;
    }

    protected int getNightThemeId() {
        return android.R.style.Theme_DeviceDefault;
    }

    /** Day unless the configuration carries the night bit. */
    public boolean isDayTheme() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                != Configuration.UI_MODE_NIGHT_YES;
    }

    /** Called after day and night have switched. */
    protected void onThemeChanged() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean day = isDayTheme();
        if (day != mDayTheme) {
            mDayTheme = day;
            setTheme(day ? getDayThemeId() : getNightThemeId());
            TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
            getWindow().setBackgroundDrawable(a.getDrawable(0));
            a.recycle();
            onThemeChanged();
        }
    }
}
