package unnamed

import android.view.View

/** The soft keyboard of a window's decor view. */
class KeyboardController(view: View) {
    @JvmField
    val impl = ContextHelper(view)
}
