package com.galvotor.syncadapters;

import android.content.ContentResolver;

/**
 * The keys of a sync request's extras.
 */
public class BaseSyncAdapter {
    /**
     * The platform's manual-sync extra, so requests carrying it are treated as manual.
     */
    public static final String MANUAL_SYNC_KEY = ContentResolver.SYNC_EXTRAS_MANUAL;
    public static final String CONFERENCE_ID_KEY = "conference_id";
    public static final String SYNC_TYPE_KEY = "sync_type";
}
