/*
 * Handles the rest wake-up alarm. It takes a partial wake lock that times out after 10 seconds so
 * the CPU can keep running, then forwards the event to DaemonService with the WAKE_UP_ALARM
 * action.
 */
package com.selravel.protecteyes.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

/**
 * 接收"休息唤醒"闹钟广播，由系统 AlarmManager 回调触发。
 *
 * <p>本 receiver 仅持一次性 wake lock 后把广播转交 {@link DaemonService}。
 */
public final class RestWakeUpAlarmReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
    PowerManager pm = context.getSystemService(PowerManager.class);
    if (pm != null) {
      PowerManager.WakeLock wl = pm.newWakeLock(
        PowerManager.PARTIAL_WAKE_LOCK,
        "protecteyes:rest-wake-up-alarm"
      );
      // The timed acquire releases itself after 10000 ms; nothing in this receiver releases it
      // earlier.
      if (wl != null) wl.acquire(10000L);
    }

    Intent fwd = new Intent(context, DaemonService.class)
        .setAction("com.selravel.protecteyes.action.WAKE_UP_ALARM");
    // From API 26 the service is started with startForegroundService; older versions use a plain
    // startService.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ContextCompat.startForegroundService(context, fwd);
    } else {
      context.startService(fwd);
    }
  }
}
