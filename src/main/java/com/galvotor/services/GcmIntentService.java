/*
 * Handles push messages: onHandleIntent passes only regular messages with non-empty extras to
 * processMessage and releases the receiver's wake lock in every case. processMessage drops
 * messages meant for another user id and parses the "r" extra as a URI whose host picks the
 * conference and whose path picks the work. Once that conference's first sync is done, one
 * if/else-if chain either cancels a meeting, requests a sync of a type chosen by path prefix, or
 * changes sync settings. If an "alert" extra is present, a second chain picks the screen to open
 * and one notification is posted. The is*Uri helpers are plain path-prefix tests shared by both
 * chains, so the order of the tests decides which branch a path takes.
 */
package com.galvotor.services;

import android.accounts.Account;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galvotor.R;
import com.galvotor.activities.MainActivity;
import com.galvotor.config.Config;
import com.galvotor.contentproviders.ConferenceProvider;
import com.galvotor.db.models.Conference;
import com.galvotor.db.models.Meeting;
import com.galvotor.receivers.GcmBroadcastReceiver;
import com.galvotor.syncadapters.BaseSyncAdapter;
import com.galvotor.util.Log;
import com.galvotor.util.Router;

public class GcmIntentService extends IntentService {
    /**
     * Every notification is posted under this one id, so a new alert replaces any earlier one
     * still shown.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Extras key for the notification text; with no alert, the message causes background work
     * only.
     */
    public static final String ALERT = "alert";
    /**
     * When present, the message is handled only if it equals the signed-in user's id as a string.
     */
    public static final String USER_ID = "user_id";
    /**
     * Extras key for the resource URI string; its host selects the conference and its path selects
     * the action.
     */
    public static final String RESOURCE = "r";

    private static final String TAG = "GcmIntentService";

    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    public boolean isCoreSyncUri(Uri uri) {
        return uri.getPath().startsWith("/core");
    }

    public boolean isBannersUri(Uri uri) {
        return uri.getPath().startsWith("/admin/banner");
    }

    public boolean isMapsUri(Uri uri) {
        return uri.getPath().startsWith("/map");
    }

    public boolean isLocationsUri(Uri uri) {
        return uri.getPath().startsWith("/admin/feature");
    }

    public boolean isMyExhibitorsUri(Uri uri) {
        return uri.getPath().startsWith("/role/exhibitors");
    }

    public boolean isMyScheduleUri(Uri uri) {
        return uri.getPath().startsWith("/meeting/rsvp");
    }

    public boolean isNotificationsUri(Uri uri) {
        return uri.getPath().startsWith("/notification/myfeed");
    }

    public boolean isTranslationsUri(Uri uri) {
        return uri.getPath().startsWith("/admin/translation");
    }

    /**
     * Also true for /actions/disabled paths, which the sync chain sends to
     * isDisabledActionTypesUri first, so they get type 1100 rather than 1700.
     */
    public boolean isActionsUri(Uri uri) {
        return uri.getPath().startsWith("/actions");
    }

    public boolean isDisabledActionTypesUri(Uri uri) {
        return uri.getPath().startsWith("/actions/disabled");
    }

    public boolean isMessagesUri(Uri uri) {
        return uri.getPath().startsWith("/message");
    }

    /**
     * Needs both a /meeting/member path and a method=delete query parameter, e.g.
     * /meeting/member/-42?method=delete; the same path without the parameter is not a delete.
     */
    public boolean isMeetingDeleteUri(Uri uri) {
        String method = uri.getQueryParameter("method");
        return uri.getPath().startsWith("/meeting/member") &&
               !TextUtils.isEmpty(method) && method.equals("delete");
    }

    /**
     * This is a prefix match, so it is also true for /meeting/member and /meeting/rsvp paths. In
     * the chains below, whichever test comes first wins; the sync chain leaves /meeting/rsvp to
     * isMyScheduleUri.
     */
    public boolean isMeetingsUri(Uri uri) {
        return uri.getPath().startsWith("/meeting");
    }

    public boolean isMyContactsUri(Uri uri) {
        return uri.getPath().startsWith("/role/contacts");
    }

    public boolean isLeadsUri(Uri uri) {
        return uri.getPath().startsWith("/role/leads");
    }

    /**
     * The three notification prefixes below and /notification/myfeed do not overlap, so their
     * order in the sync chain does not change which one matches.
     */
    public boolean isUpdateNotificationsUri(Uri uri) {
        return uri.getPath().startsWith("/notification/updates");
    }

    public boolean isDeleteNotificationsUri(Uri uri) {
        return uri.getPath().startsWith("/notification/deletes");
    }

    public boolean isMyNotificationsUri(Uri uri) {
        return uri.getPath().startsWith("/notification/mine_summarized");
    }

    /**
     * Together with the two prefixes below, these control paths change stored settings and request
     * no sync themselves.
     */
    public boolean isResetSyncStatusUri(Uri uri) {
        return uri.getPath().startsWith("/reset_sync_status");
    }

    public boolean isDisableSyncUri(Uri uri) {
        return uri.getPath().startsWith("/disable_sync");
    }

    public boolean isEnableSyncUri(Uri uri) {
        return uri.getPath().startsWith("/enable_sync");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm =
                GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Deleted-message notices are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // If it's a regular GCM message, do some work.
                Log.v(TAG, "Received: " + extras.toString());
                Log.v(TAG, "Alert = " + extras.getString(ALERT));
                Log.v(TAG, "Resource = " + extras.getString(RESOURCE));

                // Send errors, deleted-message notices and unknown types never reach
                // processMessage.
                processMessage(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, Intent intent) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, matching the single notification id.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_action_info)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                R.drawable.icon))
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                          .bigText(msg)).setContentText(msg);

        Uri alarmSound = RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarmSound);
        // Tapping the notification both opens the intent and dismisses the notification.
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void processMessage(Bundle extras) {
        String alert = extras.getString(ALERT);
        String resource = extras.getString(RESOURCE);
        String userId = extras.getString(USER_ID);
        Context appContext = getApplicationContext();
        // An empty resource ends processing, so an alert that comes without a resource posts no
        // notification.
        if (!TextUtils.isEmpty(resource)) {
            // An empty user id means the message applies to whoever is signed in.
            if (!TextUtils.isEmpty(userId)) {
                // If no user is signed in, the id is null and a message with a user id is dropped.
                Long currentUserId = new Config(appContext).getUserId();
                // only queue messages for the current user, just in case the
                // device supports multiple user accounts
                if (currentUserId != null &&
                    currentUserId.toString().equals(userId)) {
                    //do nothing
                } else {
                    return;
                }
            }

            Router router = new Router(appContext);

            Log.v(TAG, "Resource = " + resource);
            if (!TextUtils.isEmpty(resource)) {
                Uri uri = Uri.parse(resource);
                String host = uri.getHost();
                Log.v(TAG, "Host = " + host);
                // Subdomain is the host up to its first dot, e.g. host "abc.example.com" gives
                // "abc"; both are offered to the lookup.
                String subdomain = host.substring(0, host.indexOf("."));
                Log.v(TAG, "Subdomain = " + subdomain);
                // The conference is looked up in the shared "galvotor" database, not in a
                // per-conference one.
                Conference conference = Conference.findByHostOrSubdomain(
                        new Config(appContext).getDbHelper(
                                "galvotor"), host, subdomain);
                // An unknown conference skips the sync work, but the alert is still handled
                // further down.
                if (conference != null) {
                    Log.v(TAG, "Conference ID = " + conference.getId());
                    Config config = new Config(appContext, conference.getId());
                    // Until the first sync has run, background requests are skipped; the alert
                    // branch below routes that case to MainActivity instead.
                    if (!config.isFirstSyncRequired(conference.getId())) {
                        Account account = config.getAccount();
                        // The same extras, conference id plus the manual flag, go with every sync
                        // request below; only SYNC_TYPE_KEY differs per branch.
                        Bundle syncExtras = new Bundle();
                        syncExtras.putLong(BaseSyncAdapter.CONFERENCE_ID_KEY,
                                        conference.getId());
                        syncExtras.putBoolean(BaseSyncAdapter.MANUAL_SYNC_KEY, true);
                        // Tested first because /meeting/member also satisfies isMeetingsUri; a
                        // path ending in -42 cancels meeting 42.
                        if (isMeetingDeleteUri(uri)) {
                            // switch the meeting ID in the delete URI back to
                            // positive and cancel the meeting
                            long meetingId =
                                    -1 * Long.parseLong(uri.getLastPathSegment());
                            try {
                                Meeting.cancel(config.getDbHelper(), meetingId);
                            } catch (Exception e) {
                                // A failed cancel is logged and swallowed, so the alert
                                // notification is still posted.
                                Log.e(TAG, e.toString(), e);
                            }
                        } else if (isMessagesUri(uri)) {
                            // From here on the first matching prefix alone sets the sync type
                            // value; a path that matches none of these tests does nothing.
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                           700);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isMyContactsUri(uri)) {
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                           500);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isMeetingsUri(uri) && !isMyScheduleUri(uri)) {
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                           800);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isCoreSyncUri(uri)) {
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                           1);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isNotificationsUri(uri)) {
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                           900);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isMapsUri(uri)) {
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                           600);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isBannersUri(uri)) {
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                           1200);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isTranslationsUri(uri)) {
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                           1000);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isDisabledActionTypesUri(uri)) {
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                           1100);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isLocationsUri(uri)) {
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                           601);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isMyExhibitorsUri(uri)) {
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                           301);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isMyScheduleUri(uri)) {
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                    400);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isUpdateNotificationsUri(uri)) {
                            Log.v(TAG, "Sending request for notifications");
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                    1400);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isDeleteNotificationsUri(uri)) {
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                    1500);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isMyNotificationsUri(uri)) {
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                    1300);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isActionsUri(uri)) {
                            // The same sync type the action list's retry button requests.
                            syncExtras.putInt(BaseSyncAdapter.SYNC_TYPE_KEY,
                                    1700);
                            ContentResolver.requestSync(account,
                                    ConferenceProvider.AUTHORITY, syncExtras);
                        } else if (isDisableSyncUri(uri)) {
                            // Changes sync setup through the config; no sync is requested.
                            config.disableSync();
                        } else if (isEnableSyncUri(uri)) {
                            config.setupSync();
                        } else if (isResetSyncStatusUri(uri)) {
                            // Resets the stored notification sync state: status "2" and timestamp
                            // "0", both kept as strings in the account's user data.
                            config.setUserData("notification_sync_status",
                                    Integer.toString(2));
                            config.setUserData("notification_sync_timestamp",
                                               "0");
                        }
                    }
                }
            }

            Log.v(TAG, "Alert = " + alert);
            Intent intent = null;
            if (!TextUtils.isEmpty(alert)) {
                // The home screen is the default target, kept when the conference is found but the
                // user is not authenticated or no path test matches.
                intent = router.getHomeIntent();
                if (!TextUtils.isEmpty(resource)) {
                    // The resource is parsed and the conference looked up again, independent of
                    // the sync step above.
                    Uri uri = Uri.parse(resource);
                    String host = uri.getHost();
                    Log.v(TAG, "Host = " + host);
                    String subdomain = host.substring(0, host.indexOf("."));
                    Log.v(TAG, "Subdomain = " + subdomain);
                    Conference conference = Conference.findByHostOrSubdomain(
                            new Config(appContext).getDbHelper(
                                    "galvotor"), host, subdomain);
                    if (conference != null) {
                        Config config = new Config(appContext, conference.getId());
                        // Counts as authenticated only with an account present, a non-anonymous
                        // user and authorization all holding at once.
                        boolean authenticated =
                                config.getAccount() != null && !config.isAnonymousUser() &&
                                        config.isAuthorized();
                        // When the first sync is still pending, the conference is made current and
                        // the app's main screen opens in a new task instead of a deep screen.
                        if (authenticated && config.isFirstSyncRequired(conference.getId())) {
                            config.setConferenceId(conference.getId());
                            intent = new Intent(Intent.ACTION_MAIN);
                            intent.setClass(appContext, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else if (authenticated) {
                            // Unlike the sync chain, a meeting delete here only chooses a screen;
                            // the exists check follows whatever the cancel above left behind.
                            if (isMeetingDeleteUri(uri)) {
                                // switch the meeting ID in the delete URI back to
                                // positive and check if the meeting exists. If
                                // not, just go to the Meetings screen. Otherwise,
                                // go directly to the meeting's screen.
                                long meetingId =
                                        -1 * Long.parseLong(uri.getLastPathSegment());
                                if (Meeting.exists(config.getDbHelper(), meetingId)) {
                                    intent = router.getMeetingIntent(meetingId);
                                } else {
                                    intent = router.getMeetingsIntent();
                                }
                            } else if (isMessagesUri(uri)) {
                                intent = router.getInboxIntent();
                            } else if (isMyContactsUri(uri)) {
                                intent = router.getAttendeesIntent();
                            } else if (isMeetingsUri(uri)) {
                                intent = router.getMeetingsIntent();
                            }
                        }
                    } else {
                        // With no matching conference, the resource string serves as both
                        // arguments of the link intent.
                        intent = router.getLinkIntent(resource, resource);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }

                // Posted only when the alert is non-empty, whichever intent the checks above left
                // in place.
                sendNotification(alert, intent);
            }
        }
    }
}
