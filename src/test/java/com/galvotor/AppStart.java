/*
 * Manual run rather than an assertion test. It can first deliver a push through Fixtures.push,
 * then print each resulting notification with the intent its tap opens, and any sync the push
 * requested. It then launches the manifest's launcher activity and prints its title, menu titles
 * and list rows to standard output. Nothing fails unless a step throws.
 */
package com.galvotor;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvotor.config.Config;
import com.galvotor.contentproviders.ConferenceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Starts the app on Robolectric, Android's stand-in here, and prints its screen:
 * mvn -q test -Dtest=AppStart [-Dpush.r=URL [-Dpush.alert=TEXT] [-Dpush.user_id=ID]]
 * With push.r it first delivers that push as Google's push service would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String resource = System.getProperty("push.r");
        if (resource != null) {
            // The alert and user id come from their own properties and may be null; the message
            // type is passed as null.
            Fixtures.push(app, resource, System.getProperty("push.alert"),
                    System.getProperty("push.user_id"), null);
            NotificationManager manager =
                    (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Prints each notification's text, then the intent its tap starts, rendered by toUri.
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                System.out.println("Notification: "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + "\n  opens "
                        + shadowOf(notification.contentIntent).getSavedIntent().toUri(0));
            }
            Account account = new Config(app).getAccount();
            // With no signed-in account there is no sync status to read.
            ShadowContentResolver.Status sync = account == null ? null
                    : ShadowContentResolver.getStatus(account, ConferenceProvider.AUTHORITY);
            // Prints none when there is no account, no recorded sync, or a sync without extras.
            System.out.println("Sync requested: "
                    + (sync == null || sync.syncExtras == null ? "none" : sync.syncExtras));
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is found by name from the launch intent, so the run follows whatever
        // the manifest declares; setup takes it through create, start and resume until it is
        // visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup().get();
        // Runs main-thread work that is still queued, such as the list fragment's commit.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        // The list loads on a background thread; this polls up to 100 times, 10 ms apart, idling
        // the main looper each time, and returns even if no row arrives.
        Fixtures.waitForRows(list, 1);
        System.out.println("== " + activity.getTitle() + " ==");
        Menu menu = shadowOf(activity).getOptionsMenu();
        // An activity without an options menu prints no bracketed items.
        for (int i = 0; menu != null && i < menu.size(); i++) {
            System.out.println("[" + menu.getItem(i).getTitle() + "]");
        }
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh two-line row, whose text1 and
            // text2 are read here.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(android.R.id.text1)).getText()
                    + "\n    " + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        System.out.println(list.getCount() + " pending actions");
    }
}
