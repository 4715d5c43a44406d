package com.norlario.cherongyi.active.item4_mine.about

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.norlario.cherongyi.App
import com.norlario.cherongyi.R
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.pub.photoview.PhotoActivity
import com.norlario.cherongyi.ext.glide.MyGlide
import com.norlario.cherongyi.util.SysUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.AlphaTextView
import com.norlario.cherongyi.view.BoldTextView

class AboutActivity : BaseActivity() {

    private var qrUrl: String = "file:///android_asset/about_qr.png"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowUtil.topBarAlpha(this)
        setContentView(R.layout.about_activity)
        initData()
        initClick()
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        // Release builds get the plain label. Other builds add a test-build marker before the
        // version.
        if (App.isRelease) {
            findViewById<BoldTextView>(R.id.textVersion).text = "车容易 V${App.version}"
        } else {
            findViewById<BoldTextView>(R.id.textVersion).text = "车容易（测试版） V${App.version}"
        }

        MyGlide.display(findViewById<ImageView>(R.id.imageQr), qrUrl)
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.imageQr).setOnClickListener {
            startActivity(Intent(activity, PhotoActivity::class.java).putExtra("url", qrUrl))
            // This runs right after startActivity so the scale transition applies to the launch
            // just made.
            WindowUtil.transScaleIn(activity)
        }

        findViewById<AlphaTextView>(R.id.buttonNet).setOnClickListener {
            // The external site is opened through SysUtil.openUrl, which gets this activity as its
            // context.
            SysUtil.openUrl(activity, "http://www.vendor-site.example")
        }
    }
}
