/*
 * Base for list screens backed by a Cursor loader. onActivityCreated first calls the subclass's
 * setupAdapter, which must hand its adapter to setAdapter. It then starts loader 0 with this
 * fragment as callbacks, and each loaded cursor is swapped into that adapter. URIs are resolved
 * against the current conference through the hosting BaseActivity's Config.
 */
package com.galvotor.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.Menu;
import android.view.MenuInflater;

import com.galvotor.activities.BaseActivity;
import com.galvotor.config.Config;

/**
 * A list of the rows that the subclass's loader loads, shown through the adapter it sets up.
 */
public abstract class BaseListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    private CursorAdapter mAdapter;
    private String mPrevUri;

    public abstract void setupMenuItems(Menu menu);

    public abstract void setupAdapter();

    public abstract Uri getBaseUri();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The framework calls this only after setHasOptionsMenu(true).
        setupMenuItems(menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupAdapter();
        // Order matters: the loader may deliver results at once, and onLoadFinished needs mAdapter
        // already set.
        getLoaderManager().initLoader(0, null, this);
    }

    public void setAdapter(CursorAdapter adapter) {
        mAdapter = adapter;
        setListAdapter(adapter);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the old cursor open, because the loader owns and closes it.
        mAdapter.swapCursor(cursor);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor.
        mAdapter.swapCursor(null);
    }

    public BaseActivity getBaseActivity() {
        // The host activity must extend BaseActivity, or this cast throws.
        return (BaseActivity) getActivity();
    }

    public Config getConfig() {
        return getBaseActivity().getConfig();
    }

    /**
     * The base URI in the current conference's database.
     */
    public Uri buildUri() {
        return getConfig().buildUri(getBaseUri());
    }

    public void setPrevUri(String prevUri) {
        mPrevUri = prevUri;
    }
}
