package unnamed

import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowInsetsController

/**
 * Hides the system bars of a window. Variant 1 (API 30 and up) works through the window's
 * WindowInsetsController, which is then the target; variant 0 sets systemUiVisibility flags and
 * keeps the keyboard controller as the target.
 */
open class InsetsControllerImpl(
    protected val window: Window,
    keyboard: KeyboardController,
    @JvmField val variant: Byte,
) {
    @JvmField
    val target: Any = if (variant.toInt() == 1) window.insetsController!! else keyboard

    /** Hidden bars come back with a swipe and hide again by themselves. */
    open fun applyBehavior() {
        if (variant.toInt() == 1) {
            (target as WindowInsetsController).systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            setSystemUiFlag(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    fun setSystemUiFlag(flag: Int) {
        val decorView = window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or flag
    }
}

/** From API 26 a swiped-in navigation bar can be transparent over the rest screen. */
class InsetsControllerImpl26(window: Window, keyboard: KeyboardController, variant: Byte) :
    InsetsControllerImpl(window, keyboard, variant) {
    override fun applyBehavior() {
        super.applyBehavior()
        window.navigationBarColor = Color.TRANSPARENT
    }
}

/** API 35 draws edge to edge; the navigation bar gets no contrast scrim over the rest screen. */
class InsetsControllerImpl35(window: Window, keyboard: KeyboardController, variant: Byte) :
    InsetsControllerImpl(window, keyboard, variant) {
    override fun applyBehavior() {
        super.applyBehavior()
        window.isNavigationBarContrastEnforced = false
    }
}
