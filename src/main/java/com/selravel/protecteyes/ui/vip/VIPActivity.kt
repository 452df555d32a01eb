package com.selravel.protecteyes.ui.vip

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.selravel.protecteyes.R
import com.selravel.protecteyes.base.BaseActivity
import com.selravel.protecteyes.common.ToastHelper
import com.selravel.protecteyes.net.ApiService
import com.selravel.protecteyes.net.HttpMethods
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The VIP page: the user's VIP time left and each plan. Nothing here pays. */
class VIPActivity : BaseActivity() {
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)
        findViewById<ImageView>(R.id.iv_return_setting).setOnClickListener { finish() }
        HttpMethods.getInstance().retrofit.create(ApiService::class.java).refreshVipState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 200) {
                        ToastHelper.toaster.showError(applicationContext, result.message)
                        return@subscribe
                    }
                    val page = result.date
                    text(R.id.tv_vip_time_left, getString(R.string.str_vip_time_left) + page.vipTimeLeft)
                    text(R.id.tv_title_month, page.titleMonth)
                    text(R.id.tv_price_month, price(page.newMonth, page.originalMonth))
                    text(R.id.tv_notice_month, page.noticeMonth)
                    text(R.id.tv_title_forever, page.titleForever)
                    text(R.id.tv_price_forever, price(page.newForever, page.originalForever))
                    text(R.id.tv_notice_forever, page.noticeForever)
                }, { error ->
                    ToastHelper.toaster.showError(applicationContext, error.toString())
                })
    }

    private fun text(id: Int, value: String) {
        findViewById<TextView>(id).text = value
    }

    private fun price(now: Int, original: Int) = "¥$now  " + getString(R.string.str_original_price) + "¥$original"
}
