/*
 * Checks that AppInfo reads the app name, the about-dialog hostname and two disabled feature flags
 * from the app's resources, using the Robolectric application context.
 */
package com.galvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galvotor.config.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    @Test
    public void answersFromTheAppsResources() {
        AppInfo appInfo = new AppInfo(RuntimeEnvironment.getApplication());
        assertEquals("Galvotor Conference", appInfo.getApplicationName());
        assertEquals("conference.example.com", appInfo.getAboutDialogHostname());
        assertFalse(appInfo.isPostToChatterEnabled());
        assertFalse(appInfo.isGimbalEnabled());
    }
}
