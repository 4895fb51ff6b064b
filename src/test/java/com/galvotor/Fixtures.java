package com.galvotor;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.galvotor.db.ColumnValues;
import com.galvotor.db.DbHelper;
import com.galvotor.db.DbOperation;

/**
 * What the tests share: the signed-in user, rows written through a DbHelper, and waiting for a
 * list that loads on a background thread.
 */
public class Fixtures {
    /**
     * Signs user 42 in, with the first sync of conference 7 done.
     */
    public static Account signIn(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account account = new Account("user@example.com", context.getPackageName());
        manager.addAccountExplicitly(account, null, null);
        manager.setUserData(account, "user_id", "42");
        manager.setUserData(account, "sync_timestamp_7", "1000");
        manager.setAuthToken(account, account.type, "token");
        return account;
    }

    public static long insert(DbHelper dbHelper, String table, String... columnsAndValues)
            throws Exception {
        ColumnValues values = dbHelper.newColumnValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return dbHelper.processInsertOperation(
                new DbOperation(DbOperation.Type.INSERT, table, values, null));
    }

    public static void waitForRows(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 100 && list.getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
