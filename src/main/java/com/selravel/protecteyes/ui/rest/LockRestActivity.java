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

import unnamed.AppContainer;
import unnamed.BackCallbacks;
import unnamed.BackPressAction;
import unnamed.BaseComponentActivity;
import unnamed.CollectStateBlock;
import unnamed.ComposableBlock;
import unnamed.ComposeHost;
import unnamed.ContextHelper;
import unnamed.CoroutineHelpers;
import unnamed.EdgeToEdgeHelper;
import unnamed.EntryIterator;
import unnamed.InsetsControllerImpl;
import unnamed.InsetsControllerImpl26;
import unnamed.InsetsControllerImpl35;
import unnamed.KeyboardController;
import unnamed.KeyguardHelper;
import unnamed.KtHelpers;
import unnamed.LifecycleHelpers;
import unnamed.LockRestContent;
import unnamed.LockScreenHelper;
import unnamed.MutableFlowValue;
import unnamed.MutableValueState;
import unnamed.ReadOnlyFlowValue;
import unnamed.RestAppearance;
import unnamed.RestSkin;
import unnamed.SharedHelpers;

/**
 * 休息锁屏 Activity：在锁屏之上全屏显示休息界面。
 */
public final class LockRestActivity extends BaseComponentActivity {

  /**
   * These states feed the Compose content. Their defaults match the fallbacks in
   * readIntentExtras().
   */
  public final MutableValueState skinState = SharedHelpers.mutableStateOf(RestSkin.DEFAULT);
  public final MutableValueState trialState = SharedHelpers.mutableStateOf(Boolean.FALSE);
  public final MutableValueState appearanceState = SharedHelpers.mutableStateOf(RestAppearance.DAY);
  public final MutableValueState restIndexState = SharedHelpers.mutableStateOf(1);

  /**
   * This is static, so it is shared by the whole process. It is true only between onResume() and
   * onPause() of an instance.
   */
  public static final MutableFlowValue foregroundState = KtHelpers.mutableStateFlow(Boolean.FALSE);
  public static final ReadOnlyFlowValue foregroundViewModel = new ReadOnlyFlowValue(foregroundState);

  /** 从启动 Intent 读取皮肤、试用标记、外观和休息序号；未知名称回退到默认值。 */
  public final void readIntentExtras(Intent intent) {
    // Matching is against the exact enum name(), so case matters. A missing or unknown name falls
    // back to DEFAULT.
    String skinName = intent.getStringExtra("skin");
    RestSkin skin = null;
    if (skinName != null) {
      EntryIterator iterator = new EntryIterator(RestSkin.entries, (byte) 0);
      while (iterator.hasNext()) {
        RestSkin candidate = (RestSkin) iterator.next();
        if (KtHelpers.areEqual(candidate.name(), skinName)) {
          skin = candidate;
          break;
        }
      }
    }
    if (skin == null) {
      skin = RestSkin.DEFAULT;
    }
    skinState.setValue(skin);

    boolean trial = intent.getBooleanExtra("trial", false);
    trialState.setValue(trial);

    String appearanceName = intent.getStringExtra("appearance");
    RestAppearance appearance = null;
    if (appearanceName != null) {
      EntryIterator iterator = new EntryIterator(RestAppearance.entries, (byte) 0);
      while (iterator.hasNext()) {
        RestAppearance candidate = (RestAppearance) iterator.next();
        if (KtHelpers.areEqual(candidate.name(), appearanceName)) {
          appearance = candidate;
          break;
        }
      }
    }
    if (appearance == null) {
      appearance = RestAppearance.DAY;
    }
    appearanceState.setValue(appearance);

    // A missing extra gives 1. The value is stored without any range check.
    int restIndex = intent.getIntExtra("rest_index", 1);
    restIndexState.setValue(restIndex);
  }

  /** 请求解除锁屏；旧系统使用 FLAG_DISMISS_KEYGUARD。 */
  public final void showOverLockScreen() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      KeyguardManager km = getSystemService(KeyguardManager.class);
      if (km != null) {
        KeyguardHelper.requestDismiss(km, this);
      }
    } else {
      int LEGACY_FLAG_DISMISS_KEYGUARD = 4194304;
      getWindow().addFlags(LEGACY_FLAG_DISMISS_KEYGUARD);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // API 27 added the activity methods. Older releases need the equivalent window flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      LockScreenHelper.setShowWhenLocked(this);
      LockScreenHelper.setTurnScreenOn(this);
    } else {
      // FLAG_SHOW_WHEN_LOCKED | FLAG_TURN_SCREEN_ON
      int LEGACY_FLAGS_SHOW_WHEN_LOCKED_TURN_SCREEN_ON = 2621440;
      getWindow().addFlags(LEGACY_FLAGS_SHOW_WHEN_LOCKED_TURN_SCREEN_ON);
    }
    // The screen stays on while this window is visible.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // 透明 + 沉浸式：隐藏状态栏、导航栏和标题栏。
    EdgeToEdgeHelper.enable(this);
    Window window = getWindow();
    View decorView = getWindow().getDecorView();
    KeyboardController keyboardController = new KeyboardController(decorView);
    int sdk = Build.VERSION.SDK_INT;
    InsetsControllerImpl insetsController;
    // Variant 1 (API 30 and up) uses WindowInsetsController. Variant 0 uses systemUiVisibility
    // flags, and the switch below depends on this.
    if (sdk >= 35) {
      insetsController = new InsetsControllerImpl35(window, keyboardController, (byte) 1);
    } else if (sdk >= 30) {
      insetsController = new InsetsControllerImpl(window, keyboardController, (byte) 1);
    } else if (sdk >= 26) {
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
          // 0x207 equals the 519 passed to hide() below, so both branches cover the same mask.
          if ((0x207 & type) != 0) {
            if (type != 1) {
              if (type != 2) {
                if (type == 8) {
                  ((ContextHelper) ((KeyboardController) target).impl).hideSoftInput();
                }
              } else {
                insetsController.setSystemUiFlag(2);
              }
            } else {
              insetsController.setSystemUiFlag(4);
            }
          }
        }
        break;
      default:
        ((WindowInsetsController) target).hide(519);
        break;
    }

    // 注册返回键回调。
    BackCallbacks.addCallback(backDispatcher(), this, new BackPressAction((byte) 22));

    // 在 setContent 之前读取 Intent 参数。
    Intent intent = getIntent();
    // Reading the extras first means the first composition already uses the requested values
    // rather than the defaults.
    readIntentExtras(intent);

    AppContainer container =
        ((ProtectEyesApp) getApplication()).getContainer();
    ReadOnlyFlowValue stageProgress = (ReadOnlyFlowValue) container.restRepository.state;
    // The collector is bound to the lifecycle scope and stops when the activity is destroyed.
    CoroutineHelpers.launch(LifecycleHelpers.lifecycleScope(this), null, new CollectStateBlock(stageProgress, this, null, (byte) 24), 3);
    LockRestContent content = new LockRestContent(stageProgress, this, container, (byte) 0);
    ComposeHost.setContent(this, new ComposableBlock(1316946424, true, content));
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // getIntent() still returns the launch Intent here, so the new extras must be read from the
    // parameter.
    readIntentExtras(intent);
  }

  @Override
  public final void onResume() {
    super.onResume();
    foregroundState.updateState(null, Boolean.TRUE);
  }

  @Override
  public final void onPause() {
    // Cleared before super.onPause() so observers see false as soon as the activity leaves the
    // foreground.
    foregroundState.updateState(null, Boolean.FALSE);
    super.onPause();
  }
}
