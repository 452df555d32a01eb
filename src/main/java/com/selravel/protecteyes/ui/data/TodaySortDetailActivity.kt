package com.selravel.protecteyes.ui.data

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selravel.protecteyes.R
import com.selravel.protecteyes.base.BaseActivity
import com.selravel.protecteyes.common.ToastHelper
import com.selravel.protecteyes.net.ApiService
import com.selravel.protecteyes.net.HttpMethods
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Today's ranking, longer than the data screen's five rows. */
class TodaySortDetailActivity : BaseActivity() {
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_list)
        findViewById<ImageView>(R.id.iv_return_setting).setOnClickListener { finish() }
        val recycler = findViewById<RecyclerView>(R.id.rv_detail)
        recycler.layoutManager = LinearLayoutManager(this)
        HttpMethods.getInstance().retrofit.create(ApiService::class.java)
                .getSort(50)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code == 200) {
                        recycler.adapter = TodaySortAdapter(R.layout.item_today_sort, result.data.usageSort)
                    } else {
                        ToastHelper.toaster.showError(applicationContext, result.message)
                    }
                }, { error -> error.printStackTrace() })
    }
}
