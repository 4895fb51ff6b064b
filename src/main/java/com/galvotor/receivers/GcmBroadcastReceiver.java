package com.galvotor.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.galvotor.services.GcmIntentService;

/**
 * Hands each push to GcmIntentService, holding a wake lock until the service completes it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // setClass makes the push an explicit intent for the service, with its extras kept. The
        // wake lock is held until the service completes it.
        startWakefulService(context, intent.setClass(context, GcmIntentService.class));
    }
}
