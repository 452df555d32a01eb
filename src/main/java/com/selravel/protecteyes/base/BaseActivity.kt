package com.selravel.protecteyes.base

import android.view.View
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    private val viewCache = HashMap<Int, View?>()

    /** 清空当前页面的所有View缓存 */
    open fun clearViewCache() {
        viewCache.clear()
    }

    open fun findCachedViewById(viewId: Int): View? =
        viewCache[viewId] ?: findViewById<View>(viewId).also { viewCache[viewId] = it }
}
