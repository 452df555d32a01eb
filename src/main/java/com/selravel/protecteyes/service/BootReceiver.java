/*
 * Boot-completed receiver that ignores every other action. It fetches the app's AppContainer and
 * runs BootBlock on a new IO coroutine scope. It hands goAsync's PendingResult to that block so
 * the broadcast stays open while the work runs.
 */
package com.selravel.protecteyes.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selravel.protecteyes.ProtectEyesApp;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlin.coroutines.EmptyCoroutineContext;
import unnamed.AppContainer;
import unnamed.BootBlock;

/**
 * 接收开机完成广播，并在后台协程中处理。
 */
public final class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Other actions return before goAsync is called, so no pending result is left open for
        // them.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;

        AppContainer container = ((ProtectEyesApp) context.getApplicationContext()).getContainer();

        // goAsync 让广播在后台协程完成前保持有效。
        BroadcastReceiver.PendingResult pending = goAsync();

        // Each broadcast creates its own SupervisorJob scope on the IO dispatcher rather than
        // using the container's appScope.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO())), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BootBlock(container, pending, null, (byte) 1));
    }
}
