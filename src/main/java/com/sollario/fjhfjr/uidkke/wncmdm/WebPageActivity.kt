package com.sollario.fjhfjr.uidkke.wncmdm

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.app.main.ui.base.BaseProgressActivity
import com.xd.camera.sweetbud.R

/**
 * Web page screen opened by WebPageLauncher: shows the extra "title" and loads the extra "url" in a WebView.
 */
class WebPageActivity : BaseProgressActivity() {

    override fun setLayoutId(): Int = R.layout.activity_web_core

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_web_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_web_title).text = intent.getStringExtra("title") ?: ""
        val webView = findViewById<WebView>(R.id.web_view_core)
        webView.webViewClient = WebViewClient()
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    override fun initD() {
    }

}
