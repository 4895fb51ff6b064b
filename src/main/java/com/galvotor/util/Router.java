/*
 * Intent factory: each screen method passes a target path to getIntent, which wraps it in a
 * galvotor URI aimed at MainActivity. getLinkIntent instead views an outside URL.
 */
package com.galvotor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galvotor.activities.MainActivity;

/**
 * Intents that open the app's screens. Each opens MainActivity in a new task with its target as
 * data, such as galvotor://meetings/17.
 */
public class Router {
    private Context mContext;

    public Router(Context context) {
        mContext = context;
    }

    private Intent getIntent(String target) {
        // FLAG_ACTIVITY_NEW_TASK lets these intents start from a context that is not an activity,
        // such as a service or a notification.
        return new Intent(mContext, MainActivity.class).setData(Uri.parse("galvotor://" + target))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public Intent getHomeIntent() {
        return getIntent("home");
    }

    public Intent getMeetingsIntent() {
        return getIntent("meetings");
    }

    public Intent getMeetingIntent(long meetingId) {
        return getIntent("meetings/" + meetingId);
    }

    public Intent getInboxIntent() {
        return getIntent("inbox");
    }

    public Intent getAttendeesIntent() {
        return getIntent("attendees");
    }

    public Intent getLinkIntent(String url, String title) {
        // This intent does not go through MainActivity; any app that handles ACTION_VIEW for the
        // URL may open it, with the title passed as EXTRA_TITLE.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(Intent.EXTRA_TITLE, title);
    }
}
