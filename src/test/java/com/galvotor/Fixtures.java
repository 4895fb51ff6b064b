package com.galvotor;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.galvotor.contentproviders.ConferenceProvider;
import com.galvotor.db.ColumnValues;
import com.galvotor.db.DbHelper;
import com.galvotor.db.DbOperation;
import com.galvotor.services.GcmIntentService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * What the tests and AppStart share: the signed-in user, push delivery, the sync it requested,
 * rows written through a DbHelper, and waiting for a list that loads on a background thread.
 */
public class Fixtures {
    /**
     * Signs user 42 in, with the first sync of conference 7 done.
     */
    public static Account signIn(Context context) {
        AccountManager manager = AccountManager.get(context);
        // The type must be the package name, because Config.getAccount looks accounts up by that
        // type.
        Account account = new Account("user@example.com", context.getPackageName());
        manager.addAccountExplicitly(account, null, null);
        manager.setUserData(account, "user_id", "42");
        // Config checks only that this key exists, so conference 7 needs no first sync. Other
        // conferences still do.
        manager.setUserData(account, "sync_timestamp_7", "1000");
        // The token type equals the account type, which is what Config.isAuthorized peeks.
        manager.setAuthToken(account, account.type, "token");
        return account;
    }

    /**
     * Delivers a push as Google's push service does: a broadcast to the manifest's receiver, then
     * the service that it started.
     */
    public static void push(Context context, String resource, String alert, String userId,
            String messageType) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(context.getPackageName()).putExtra(GcmIntentService.RESOURCE, resource)
                .putExtra(GcmIntentService.ALERT, alert).putExtra(GcmIntentService.USER_ID, userId)
                .putExtra("message_type", messageType);
        // Ordered, the way the push service sends it.
        context.sendOrderedBroadcast(intent, null);
        // Runs the receiver, which asks for the service to start.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the start, so this builds the service from the recorded intent
        // and handles it here.
        Robolectric.buildIntentService(GcmIntentService.class,
                shadowOf((Application) context).getNextStartedService()).create().handleIntent();
    }

    /**
     * The extras of the last sync requested for the account.
     */
    public static Bundle requestedSync(Account account) {
        return ShadowContentResolver.getStatus(account, ConferenceProvider.AUTHORITY).syncExtras;
    }

    public static long insert(DbHelper dbHelper, String table, String... columnsAndValues)
            throws Exception {
        ColumnValues values = dbHelper.newColumnValues();
        // Arguments come as column, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException, and every value is stored as a String.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return dbHelper.processInsertOperation(
                new DbOperation(DbOperation.Type.INSERT, table, values, null));
    }

    public static void waitForRows(ListView list, int count) throws InterruptedException {
        // At most 100 rounds of 10 ms, about one second. It returns quietly if the rows never
        // arrive, so callers must check the count.
        for (int i = 0; i < 100 && list.getCount() < count; i++) {
            Thread.sleep(10);
            // Delivers the loader's result, which is posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
