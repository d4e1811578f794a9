/*
 * Cold start from the launcher with no phone linked: settings fills main_container with its
 * paired-devices panel shown. After the 200 ms wait, tapping dial only shows the
 * devices_no_connected string as a toast and stays on settings.
 */
package com.selronia.bluetoothphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void launcherWithoutPhoneOpensSettings() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof FragmentSettings);
        assertTrue(activity.findViewById(R.id.view_settings_paired_devices).isShown());

        Host.idleFor(200);
        Host.click(activity.findViewById(R.id.btnMainDial));
        // The expected text is read from the string resource, so the check holds in any locale.
        assertEquals(activity.getString(R.string.devices_no_connected), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof FragmentSettings);
    }
}
