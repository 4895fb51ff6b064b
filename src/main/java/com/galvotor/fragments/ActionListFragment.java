/*
 * Shows the pending actions stored in the provider's "actions" table and lets the user retry them
 * by hand from the toolbar. The loader queries the base URI, which always asks for the full query,
 * through buildUri and records that URI with setPrevUri before creating the CursorLoader. The
 * adapter starts with no cursor. The retry menu item and refreshData share one path: selecting
 * retry requests a manual sync of sync type 1700 for the current conference and account, the same
 * type the push service requests for /actions paths.
 */
package com.galvotor.fragments;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.galvotor.R;
import com.galvotor.adapters.ActionListAdapter;
import com.galvotor.contentproviders.ConferenceProvider;
import com.galvotor.db.querybuilders.ActionQueryBuilder;
import com.galvotor.options.ActionOptions;
import com.galvotor.options.Options;
import com.galvotor.syncadapters.BaseSyncAdapter;
import com.galvotor.util.ToolbarUtils;
import com.galvotor.util.UriUtils;

public class ActionListFragment extends BaseListFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment takes no part in the options menu, so the retry item would
        // never be shown or handled.
        setHasOptionsMenu(true);
    }

    @Override
    public void setupMenuItems(Menu menu) {
        // The item id must match the case in onOptionsItemSelected, which is what turns a tap into
        // refreshData.
        MenuItem menuItem = menu.add(0, R.id.menu_action_retry, 0,
                                     getConfig().t(R.string.actions_retry));
        menuItem.setIcon(R.drawable.ic_action_refresh);
        MenuItemCompat.setShowAsAction(menuItem,
                                       MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Tinting makes the refresh icon match the toolbar's text color.
        ToolbarUtils.tintMenuIcon(menuItem,
                                  getResources().getColor(R.color.toolbar_text_color));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Retry is consumed here and reports true; every other item is left to the base class,
        // whose answer is returned.
        switch (item.getItemId()) {
            case R.id.menu_action_retry:
                refreshData();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void setupAdapter() {
        // Starts with a null cursor and no flags.
        setAdapter(new ActionListAdapter(getBaseActivity(), null, 0));
    }

    public Uri getBaseUri() {
        Uri uri = ConferenceProvider.tableUri("actions");
        // Every query for this screen carries full_query=true on the table URI.
        return UriUtils.appendParameter(uri, "full_query", true);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = buildUri();
        // The URI is recorded as a string before loading, via setPrevUri.
        setPrevUri(uri.toString());
        // Selection, arguments and sort order are null, so only the URI and the projection shape
        // the result.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), uri,
                ActionQueryBuilder.ACTIONS_PROJECTION,
                null, null, null);
        return cursorLoader;
    }

    public String getScreenName() {
        return "/pending_actions";
    }

    public boolean canShowSectionHeaders() {
        return false;
    }

    public Options initOptions() {
        return new ActionOptions(getConfig());
    }

    public void refreshData() {
        Bundle extras = new Bundle();
        extras.putLong(BaseSyncAdapter.CONFERENCE_ID_KEY, getConfig().getConferenceId());
        extras.putBoolean(BaseSyncAdapter.MANUAL_SYNC_KEY, true);
        extras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY, 1700);
        // MANUAL_SYNC_KEY marks the request as user-triggered, and the conference id in the extras
        // picks which conference syncs.
        ContentResolver.requestSync(getConfig().getAccount(),
                ConferenceProvider.AUTHORITY, extras);
    }
}
