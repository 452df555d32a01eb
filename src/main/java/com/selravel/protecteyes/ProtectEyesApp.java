/*
 * Application subclass that builds one AppContainer when the process starts and then launches the
 * AppStartupBlock coroutine in that container's appScope. Other components get shared dependencies
 * through getContainer(), which works only after onCreate has assigned the container.
 */
package com.selravel.protecteyes;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.AppContainer;
import unnamed.AppStartupBlock;
import unnamed.ContextHelper;

/**
 * 应用入口 Application。
 *
 * <p>持有各组件共享的依赖容器 {@link AppContainer}，并在进程创建时启动初始化协程。
 */
public final class ProtectEyesApp extends MyApp {

    // 依赖容器：在 onCreate() 中创建，之后进程内所有组件都可访问。
    public AppContainer container;

    /**
     * Instead of returning null, a read before onCreate throws Kotlin's uninitialized-property
     * exception; the throw null that follows is never reached.
     */
    public final AppContainer getContainer() {
        AppContainer container = this.container;
        if (container != null) return container;
        Intrinsics.throwUninitializedPropertyAccessException("container");
        throw null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // 1) 初始化统一依赖容器。
        this.container = new AppContainer(this);

        // 2) 在应用作用域中启动初始化协程。
        ContextHelper lifetime = new ContextHelper(this);
        // The startup block runs in the container's appScope, not in a scope tied to any screen,
        // and gets both this application and a fresh ContextHelper.
        BuildersKt.launch(getContainer().appScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AppStartupBlock(this, lifetime, null, (byte) 6));
    }
}
