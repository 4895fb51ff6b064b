/*
 * Answers questions about the running app: its identity, version, user agent and feature switches.
 * Fixed values come from constants; the name, hostname and flags are read from resources through
 * the context held since construction.
 */
package com.galvotor.config;

import android.content.Context;
import android.os.Build;

import com.galvotor.R;

public class AppInfo {

    public static final String DEFAULT_PACKAGE = "com.galvotor";

    public static final String EXHIBITOR_PACKAGE = "com.galvotor.exhibitor";

    /**
     * Built once when the class loads, with the device's Android release inserted.
     */
    public static final String DEFAULT_USER_AGENT = "Galvotor (Android " + Build.VERSION.RELEASE + ") com.galvotor.dellsolconf/1101 (11.01)";

    private Context mContext;

    public AppInfo(Context context) {
        // Keeps the application context rather than the caller's, so a passed Activity is not held
        // alive here.
        mContext = context.getApplicationContext();
    }

    public boolean isBrandedApp() {
        // Branded means neither identity check matched.
        return !isGalvotorApp() && !isExhibitorApp();
    }

    public String getApplicationName() {
        return mContext.getResources().getString(R.string.app_name);
    }

    public boolean isGalvotorApp() {
        // Compares two fixed strings, so the answer is the same on every call.
        return DEFAULT_PACKAGE.equals("com.galvotor.dellsolconf");
    }

    public boolean isExhibitorApp() {
        return EXHIBITOR_PACKAGE.equals("com.galvotor.dellsolconf");
    }

    public String getUserAgent() {
        return DEFAULT_USER_AGENT;
    }

    public Integer getVersionCode() {
        return 1101;
    }

    public String getVersionName() {
        return "11.01";
    }

    public boolean isPostToChatterEnabled() {
        return mContext.getResources().getBoolean(R.bool.config_post_to_chatter_enabled);
    }

    public String getAboutDialogHostname() {
        return mContext.getResources().getString(R.string.config_about_dialog_host_name);
    }

    public boolean isGimbalEnabled() {
        return mContext.getResources().getBoolean(R.bool.config_gimbal_enabled);
    }
}
