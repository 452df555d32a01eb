package com.selravel.protecteyes.utils

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator

import com.selravel.protecteyes.base.BaseActivity

class VibratorActivity : BaseActivity() {
    private lateinit var vibrator: Vibrator
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Duration in milliseconds. It is 0 when "len" is absent.
        val length = intent.getLongExtra("len", 0)
        vibrator = applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect needs API 26. Older devices fall back to vibrate(long). A one-shot effect
        // needs a positive duration, so with none there is nothing to vibrate.
        if (length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val vibrationEffect = VibrationEffect.createOneShot(length, VibrationEffect.DEFAULT_AMPLITUDE)
            vibrator.vibrate(vibrationEffect)
        } else if (length > 0) {
            vibrator.vibrate(length)
        }
        // The activity closes at once, and nothing here cancels the vibration.
        finish()
    }
}
