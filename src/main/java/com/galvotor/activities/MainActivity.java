/*
 * Launcher that, on each creation, requests the current conference's first sync when an account
 * exists and that sync is still pending, then shows the pending-action list.
 */
package com.galvotor.activities;

import android.content.ContentResolver;
import android.os.Bundle;

import com.galvotor.config.Config;
import com.galvotor.contentproviders.ConferenceProvider;
import com.galvotor.fragments.ActionListFragment;
import com.galvotor.syncadapters.BaseSyncAdapter;

/**
 * The launcher. Starts the current conference's first sync while it is still required.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config config = getConfig();
        if (config.getAccount() != null && config.isFirstSyncRequired(config.getConferenceId())) {
            Bundle extras = new Bundle();
            extras.putLong(BaseSyncAdapter.CONFERENCE_ID_KEY, config.getConferenceId());
            // The manual flag makes the sync run at once, ignoring the automatic-sync setting and
            // any backoff.
            extras.putBoolean(BaseSyncAdapter.MANUAL_SYNC_KEY, true);
            ContentResolver.requestSync(config.getAccount(), ConferenceProvider.AUTHORITY, extras);
        }
        // After recreation the fragment manager restores the list fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ActionListFragment()).commit();
        }
    }
}
