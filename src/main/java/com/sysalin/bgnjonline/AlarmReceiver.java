package com.sysalin.bgnjonline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the 30-second alarm set when the activity stops during an online match.
 */
public final class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BgMain main = ((BgApp)context.getApplicationContext()).mainActivity;

        if (main != null) {
            main.onAlarmFired();
        }
    }
}
