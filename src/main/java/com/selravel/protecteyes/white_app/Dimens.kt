/*
 * Converts dp values to pixels using the system display density.
 */
package com.selravel.protecteyes.white_app

import android.content.res.Resources

private const val ARG_PARAM1 = "tomatoId"

fun dpToPx(dp: Float) =
    dp * Resources.getSystem().displayMetrics.density
