/*
 * Base activity that sets the status bar style at creation, based on API level. It also keeps a
 * lazily created map from view id to findViewById result, which clearViewCache empties.
 */
package com.selravel.protecteyes.base

import android.os.Build
import android.os.Bundle
import android.view.View
import com.selravel.protecteyes.common.StatusBarUtils

open class StatusBarActivity : BaseActivity() {
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // OR-ing keeps any system UI flags already set. The light-status-bar flag exists only
            // from API 23 (M), hence the version branch.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            StatusBarUtils.makeStatusBarTransparent(this)
            StatusBarUtils.setStatusBarDarkMode(this)
        }
    }

    /** 清空当前页面的所有View缓存 */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun findCachedViewById(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![viewId]
        // An id that findViewById cannot resolve is stored as null, so it is looked up again on
        // every call.
        if (cachedView == null) {
            cachedView = findViewById(viewId)
            viewCache!![viewId] = cachedView
        }
        return cachedView
    }
}
