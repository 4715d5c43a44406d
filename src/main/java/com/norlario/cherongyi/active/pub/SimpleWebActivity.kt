/*
 * Shows a web page in a WebView with JavaScript enabled, using the "name" extra as the title and
 * loading the "url" extra. When the "share" extra is a non-empty string, the title bar gets a
 * right-hand 分享 action that shares the same name and url through UmManager.
 */
package com.norlario.cherongyi.active.pub

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norlario.cherongyi.R
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.entity.UmManager
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.TitleView

/**
 * 网页界面：标题为 "name"，加载 "url"；带 "share" 时标题右侧可分享该网页
 */
class SimpleWebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(activity)
        setContentView(R.layout.simple_web_activity)
        val name = intent.getStringExtra("name")
        val url = intent.getStringExtra("url")
        val titleView = findViewById<TitleView>(R.id.titleView)
        titleView.setTitle(name)

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // Links open inside this page instead of an outside browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)

        // A missing "share" extra counts as empty, so the share action appears only for a
        // non-null, non-empty value.
        if (!intent.getStringExtra("share").isNullOrEmpty()) {
            titleView.setRight("分享")
            titleView.setRightListener { UmManager.share(activity, name, "", url, R.mipmap.logo) }
        }
    }
}
