/*
 * Holds one conference id and answers the app's account and settings questions from it. The id
 * comes from default shared preferences unless one is passed in. User data lives on the first app
 * account, whose type is the package name: the user id, the anonymity flag and the per-conference
 * sync timestamps. Database helpers and provider URIs are both keyed by the conference id, so a
 * URI built here reaches the database that getDbHelper names.
 */
package com.galvotor.config;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.galvotor.contentproviders.ConferenceProvider;
import com.galvotor.dbext.AndroidDbHelper;
import com.galvotor.util.UriUtils;

/**
 * One conference's settings, with the signed-in user: the app's own Android account.
 */
public class Config {
    private static final String CONFERENCE_ID = "conference_id";

    private Context mContext;
    private long mConferenceId;

    /**
     * The current conference, 0 when none has been set.
     */
    public Config(Context context) {
        this(context, PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(CONFERENCE_ID, 0));
    }

    public Config(Context context, long conferenceId) {
        // Only the application context is kept, so a Config may outlive the activity or fragment
        // that built it.
        mContext = context.getApplicationContext();
        mConferenceId = conferenceId;
    }

    public Context getContext() {
        return mContext;
    }

    public ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

    public long getConferenceId() {
        return mConferenceId;
    }

    /**
     * Makes the conference current for every later Config(Context).
     */
    public void setConferenceId(long conferenceId) {
        mConferenceId = conferenceId;
        // apply writes to disk later, but the in-memory preferences change at once, so a new
        // Config(Context) in this process already sees the new id.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putLong(CONFERENCE_ID, conferenceId).apply();
    }

    public Account getAccount() {
        // Only the first account of this app's type counts; the result is null when no account is
        // signed in.
        Account[] accounts = AccountManager.get(mContext)
                .getAccountsByType(mContext.getPackageName());
        return accounts.length > 0 ? accounts[0] : null;
    }

    private String getUserData(String key) {
        Account account = getAccount();
        // Null both when the key is unset and when there is no account.
        return account == null ? null : AccountManager.get(mContext).getUserData(account, key);
    }

    public void setUserData(String key, String value) {
        AccountManager.get(mContext).setUserData(getAccount(), key, value);
    }

    public Long getUserId() {
        String userId = getUserData("user_id");
        // A stored value that is not a decimal long makes Long.valueOf throw
        // NumberFormatException.
        return userId == null ? null : Long.valueOf(userId);
    }

    public boolean isAnonymousUser() {
        return "true".equals(getUserData("anonymous"));
    }

    public boolean isAuthorized() {
        Account account = getAccount();
        // peekAuthToken reads only the cached token whose type equals the account type; it never
        // prompts for or fetches a token.
        return account != null &&
               AccountManager.get(mContext).peekAuthToken(account, account.type) != null;
    }

    public boolean isFirstSyncRequired(long conferenceId) {
        // Conference 7 checks the key sync_timestamp_7, and any stored value counts as done.
        return getUserData("sync_timestamp_" + conferenceId) == null;
    }

    public void setupSync() {
        // Marks the account syncable for the provider before turning on automatic sync for it.
        ContentResolver.setIsSyncable(getAccount(), ConferenceProvider.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(getAccount(), ConferenceProvider.AUTHORITY, true);
    }

    public void disableSync() {
        ContentResolver.setSyncAutomatically(getAccount(), ConferenceProvider.AUTHORITY, false);
    }

    public AndroidDbHelper getDbHelper(String dbId) {
        // The id names both the helper and its file, so dbId "7" gives 7.db.
        return new AndroidDbHelper(this, dbId, dbId + ".db");
    }

    public AndroidDbHelper getDbHelper() {
        // When no conference is set the id is 0, which yields database "0".
        return getDbHelper(Long.toString(mConferenceId));
    }

    /**
     * Points the URI at this conference's database unless it names one already.
     */
    public Uri buildUri(Uri uri) {
        // An explicit db parameter wins; otherwise the actions table URI with conference 7 gains
        // ?db=7.
        if (uri.getQueryParameter("db") != null) {
            return uri;
        }
        return UriUtils.appendParameter(uri, "db", mConferenceId);
    }

    public String t(int resId) {
        return mContext.getString(resId);
    }
}
