/*
 * Base activity whose getConfig builds a fresh Config on each call, so each call reads the saved
 * conference id again.
 */
package com.galvotor.activities;

import android.support.v4.app.FragmentActivity;

import com.galvotor.config.Config;

public class BaseActivity extends FragmentActivity {
    /**
     * The current conference.
     */
    public Config getConfig() {
        return new Config(this);
    }
}
