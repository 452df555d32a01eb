/*
 * Full-screen rest screen shown over the lock screen. onCreate lets the window show while locked,
 * turn the screen on and keep it on, hides the system bars, and registers a back callback. It then
 * reads the launch extras into Compose state before setting content driven by the repository's
 * rest progress. onNewIntent refreshes the same four state fields, so a new launch updates the
 * screen already shown. The static foreground flow is true from onResume until onPause.
 */
package com.selravel.protecteyes.ui.rest;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.selravel.protecteyes.ProtectEyesApp;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedDispatcherKt;
import androidx.activity.compose.ComponentActivityKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import java.util.Iterator;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import unnamed.AppContainer;
import unnamed.BackPressAction;
import unnamed.CollectStateBlock;
import unnamed.InsetsControllerImpl;
import unnamed.InsetsControllerImpl26;
import unnamed.InsetsControllerImpl35;
import unnamed.KeyboardController;
import unnamed.LockRestContent;
import unnamed.RestAppearance;
import unnamed.RestProgress;
import unnamed.RestSkin;

/**
 * 休息锁屏 Activity：在锁屏之上全屏显示休息界面。
 */
public final class LockRestActivity extends ComponentActivity {

  /**
   * Defaults hold until readIntentExtras runs; with structural equality, setting a value equal to
   * the current one is not treated as a change.
   */
  public final MutableState<RestSkin> skinState = SnapshotStateKt.mutableStateOf(RestSkin.DEFAULT, SnapshotStateKt.structuralEqualityPolicy());
  public final MutableState<Boolean> trialState = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
  public final MutableState<RestAppearance> appearanceState = SnapshotStateKt.mutableStateOf(RestAppearance.DAY, SnapshotStateKt.structuralEqualityPolicy());
  /**
   * The default of 1 matches the fallback used when the rest_index extra is missing.
   */
  public final MutableState<Integer> restIndexState = SnapshotStateKt.mutableStateOf(1, SnapshotStateKt.structuralEqualityPolicy());

  /**
   * Static, so all instances of this activity share it; only onResume and onPause write it.
   */
  public static final MutableStateFlow<Boolean> foregroundState = StateFlowKt.MutableStateFlow(Boolean.FALSE);
  /**
   * Read-only view of foregroundState for code outside this class.
   */
  public static final StateFlow<Boolean> foreground = FlowKt.asStateFlow(foregroundState);

  /** 从启动 Intent 读取皮肤、试用标记、外观和休息序号；未知名称回退到默认值。 */
  public final void readIntentExtras(Intent intent) {
    // When the extra is missing the name is null, the search is skipped and DEFAULT is used.
    String skinName = intent.getStringExtra("skin");
    RestSkin skin = null;
    if (skinName != null) {
      Iterator<RestSkin> iterator = RestSkin.getEntries().iterator();
      while (iterator.hasNext()) {
        RestSkin candidate = iterator.next();
        // Matching compares enum names exactly and is case-sensitive; for example, "default" does
        // not match DEFAULT and falls back to DEFAULT only through the null check.
        if (candidate.name().equals(skinName)) {
          skin = candidate;
          break;
        }
      }
    }
    if (skin == null) {
      skin = RestSkin.DEFAULT;
    }
    skinState.setValue(skin);

    // A missing trial extra yields false.
    boolean trial = intent.getBooleanExtra("trial", false);
    trialState.setValue(trial);

    String appearanceName = intent.getStringExtra("appearance");
    RestAppearance appearance = null;
    if (appearanceName != null) {
      Iterator<RestAppearance> iterator = RestAppearance.getEntries().iterator();
      while (iterator.hasNext()) {
        RestAppearance candidate = iterator.next();
        if (candidate.name().equals(appearanceName)) {
          appearance = candidate;
          break;
        }
      }
    }
    if (appearance == null) {
      appearance = RestAppearance.DAY;
    }
    appearanceState.setValue(appearance);

    // A missing rest_index yields 1; any int passed in is stored without a range check.
    int restIndex = intent.getIntExtra("rest_index", 1);
    restIndexState.setValue(restIndex);
  }

  /** 请求解除锁屏；旧系统使用 FLAG_DISMISS_KEYGUARD。 */
  public final void showOverLockScreen() {
    // From API 26 the keyguard is dismissed through KeyguardManager with no callback; below that
    // the window flag is set instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      KeyguardManager km = getSystemService(KeyguardManager.class);
      if (km != null) {
        km.requestDismissKeyguard(this, null);
      }
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // API 27 and up use the activity methods; older versions need the matching window flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(true);
      setTurnScreenOn(true);
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
    // Set on every version so the screen does not time out while this activity is shown.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // 透明 + 沉浸式：隐藏状态栏、导航栏和标题栏。
    EdgeToEdge.enable(this);
    Window window = getWindow();
    KeyboardController keyboardController = new KeyboardController(window.getDecorView());
    InsetsControllerImpl insetsController;
    // Picks an insets controller by API level. The last argument becomes the variant read below: 1
    // for API 30 and up, 0 below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      insetsController = new InsetsControllerImpl35(window, keyboardController, (byte) 1);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      insetsController = new InsetsControllerImpl(window, keyboardController, (byte) 1);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      insetsController = new InsetsControllerImpl26(window, keyboardController, (byte) 0);
    } else {
      insetsController = new InsetsControllerImpl(window, keyboardController, (byte) 0);
    }
    insetsController.applyBehavior();
    byte variant = insetsController.variant;
    Object target = insetsController.target;
    switch (variant) {
      case 0:
        // 旧系统：逐个类型设置 systemUiVisibility 标志
        for (int type = 1; type <= 512; type <<= 1) {
          if ((WindowInsetsCompat.Type.systemBars() & type) != 0) {
            if (type != WindowInsetsCompat.Type.statusBars()) {
              if (type != WindowInsetsCompat.Type.navigationBars()) {
                if (type == WindowInsetsCompat.Type.ime()) {
                  ((KeyboardController) target).impl.hideSoftInput();
                }
              } else {
                insetsController.setSystemUiFlag(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
              }
            } else {
              insetsController.setSystemUiFlag(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
          }
        }
        break;
      // Any non-zero variant treats the target as a platform WindowInsetsController and hides all
      // system bars in one call.
      default:
        ((WindowInsetsController) target).hide(WindowInsetsCompat.Type.systemBars());
        break;
    }

    // 注册返回键回调。
    OnBackPressedDispatcherKt.addCallback(getOnBackPressedDispatcher(), this, true, new BackPressAction((byte) 22));

    // 在 setContent 之前读取 Intent 参数。
    // Reading the extras first means the first composition already uses the requested values
    // rather than the defaults.
    readIntentExtras(getIntent());

    AppContainer container =
        ((ProtectEyesApp) getApplication()).getContainer();
    // The same state flow feeds both the collector launched next and the Compose content, so both
    // see one rest progress.
    StateFlow<RestProgress> stageProgress = container.restRepository.state;
    // Launched in lifecycleScope, so collection is cancelled when the activity is destroyed.
    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CollectStateBlock(stageProgress, this, null, (byte) 24));
    LockRestContent content = new LockRestContent(stageProgress, this, container, (byte) 0);
    ComponentActivityKt.setContent(this, null, (Function2) ComposableLambdaKt.composableLambdaInstance(1316946424, true, content));
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // getIntent() is not replaced here, so if the activity is later recreated, onCreate reads the
    // original launch extras again.
    readIntentExtras(intent);
  }

  @Override
  public final void onResume() {
    super.onResume();
    foregroundState.setValue(Boolean.TRUE);
  }

  @Override
  public final void onPause() {
    // Cleared before super.onPause, so the flag turns false as soon as pausing starts.
    foregroundState.setValue(Boolean.FALSE);
    super.onPause();
  }
}
