package unnamed

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** The context a piece of work runs in; made from a view, it can also hide that view's soft keyboard. */
class ContextHelper private constructor(@JvmField val context: Context, private val view: View?) {
    constructor(context: Context) : this(context, null)

    constructor(view: View) : this(view.context, view)

    fun hideSoftInput() {
        val manager = context.getSystemService(InputMethodManager::class.java)
        manager?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
