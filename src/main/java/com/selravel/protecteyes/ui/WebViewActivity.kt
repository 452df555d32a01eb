package com.selravel.protecteyes.ui

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import com.selravel.protecteyes.R
import com.selravel.protecteyes.base.BaseActivity

/** Shows the page of its "url" extra (privacy policy, user agreement). */
class WebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        findViewById<ImageView>(R.id.iv_return_setting).setOnClickListener { finish() }
        intent.getStringExtra("url")?.let { findViewById<WebView>(R.id.web_view).loadUrl(it) }
    }
}
