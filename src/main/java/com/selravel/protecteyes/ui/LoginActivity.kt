package com.selravel.protecteyes.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.selravel.protecteyes.R
import com.selravel.protecteyes.base.BaseActivity
import com.selravel.protecteyes.common.PreferenceHelper
import com.selravel.protecteyes.common.ToastHelper
import com.selravel.protecteyes.net.ApiService
import com.selravel.protecteyes.net.HttpMethods
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<ImageView>(R.id.iv_return_setting).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_login).setOnClickListener {
            val username = findViewById<EditText>(R.id.et_username).text.toString().trim()
            val password = findViewById<EditText>(R.id.et_password).text.toString()
            if (username.isEmpty() || password.isEmpty()) {
                ToastHelper.toaster.showWarning(applicationContext, getString(R.string.str_input_account))
            } else {
                login(username, password)
            }
        }
    }

    /** Stores the session under the keys MainActivity clears on logout; a first login opens the invite dialog. */
    @SuppressLint("CheckResult")
    private fun login(username: String, password: String) {
        HttpMethods.getInstance().retrofit.create(ApiService::class.java).login(username, password, Build.BRAND)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 200) {
                        ToastHelper.toaster.showError(applicationContext, result.message)
                        return@subscribe
                    }
                    val data = result.data
                    PreferenceHelper.provider.getPrefs(applicationContext).edit()
                            .putInt("userId", data.userId)
                            .putString("token", data.token)
                            .putString("username", data.username)
                            .putString("code", data.code)
                            .putString("avatar", data.avatar)
                            .putString("gender", data.gender)
                            .apply()
                    ToastHelper.toaster.showSuccess(applicationContext, result.message)
                    if (data.first == 1) {
                        startActivity(Intent(this, MainActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .putExtra("first", 1))
                    }
                    finish()
                }, { error ->
                    ToastHelper.toaster.showError(applicationContext, error.toString())
                })
    }
}
