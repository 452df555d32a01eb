package com.selravel.protecteyes.ui.setting

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.selravel.protecteyes.R
import com.selravel.protecteyes.base.BaseActivity
import com.selravel.protecteyes.common.PreferenceHelper
import com.selravel.protecteyes.common.ToastHelper

/** Work minutes and rest seconds; saving finishes with result code 200, which MainActivity waits for. */
class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        val sp = PreferenceHelper.provider.getPrefs(applicationContext)
        val etWork = findViewById<EditText>(R.id.et_work)
        val etRest = findViewById<EditText>(R.id.et_rest)
        // The same defaults MainActivity shows.
        etWork.setText(sp.getInt("work_time", 20).toString())
        etRest.setText(sp.getInt("rest_time", 20).toString())
        findViewById<ImageView>(R.id.iv_return_setting).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            val work = etWork.text.toString().toIntOrNull() ?: 0
            val rest = etRest.text.toString().toIntOrNull() ?: 0
            if (work <= 0 || rest <= 0) {
                ToastHelper.toaster.showWarning(applicationContext, getString(R.string.str_input_positive))
                return@setOnClickListener
            }
            sp.edit().putInt("work_time", work).putInt("rest_time", rest).apply()
            setResult(200)
            finish()
        }
    }
}
