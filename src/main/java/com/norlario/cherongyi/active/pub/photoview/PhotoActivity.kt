/*
 * Full-screen image viewer: reads a list of URLs (or a single URL) and a start index from the
 * intent, hands them to PhotoViewPager, and offers saving the visible image. The bottom save bar
 * is kept in a companion-object field so page fragments can show or hide it through displayBottom,
 * which slides it with shared animations; viewBottom is assigned in initView. Saving asks for
 * storage permission through PermissionUtil, downloads the current page's URL into an
 * imageDownload folder under FileUtil.basePath and reports the result by toast. Both exit paths
 * play the same closing transition.
 */
package com.norlario.cherongyi.active.pub.photoview

import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout

import com.norlario.cherongyi.R
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.ext.net.FileCallback
import com.norlario.cherongyi.ext.net.Http3
import com.norlario.cherongyi.util.FileUtil
import com.norlario.cherongyi.util.LogUtil
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.util.WindowUtil

import java.io.File
import java.util.ArrayList

/**
 * 看图界面（手势滑动）
 */
class PhotoActivity : BaseActivity() {

    /**
     * Filled from the urls extra, or built as a one-element list from the url extra when that is
     * absent.
     */
    private var urls: MutableList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlphaLight(this)
        setContentView(R.layout.photo_activity)
        initView()
    }

    private fun initView() {
        // 底部按钮
        viewBottom = findViewById<FrameLayout>(R.id.viewBottom)
        // A failure reading the list extra is swallowed so the single-url fallback below still
        // runs.
        try {
            urls = intent.getStringArrayListExtra("urls")
        } catch (e: Exception) {
        }
        // 没有多张时查看单张
        try {
            // Only runs when no list was given, so a list extra wins over url; for example an
            // intent with only url gives urls = [url] and index 0.
            if (urls == null) {
                urls = ArrayList()
                urls!!.add(intent.getStringExtra("url"))
            }
        } catch (e: Exception) {
        }
        // 位置
        val index = intent.getIntExtra("index", 0)
        // The index defaults to 0 when the extra is missing; pager positions map one to one onto
        // urls.
        findViewById<PhotoViewPager>(R.id.viewPager).init(urls!!, index, supportFragmentManager)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The View parameter gives this the signature of an XML onClick handler.
     */
    fun save(view: View) {
        PermissionUtil.request(
            this,
            PermissionUtil.STORAGE,
            object : PermissionUtil.PermissionCallback {
                override fun ok() {
                    progress.show()
                    // The page is read when permission is granted, and the adapter builds one page
                    // per URL in order, so urls[index] is the image on screen then.
                    val index = findViewById<PhotoViewPager>(R.id.viewPager).currentItem
                    // The progress dialog shown above is cancelled in both response and error.
                    Http3.getFile(urls!![index], "${FileUtil.basePath}imageDownload/",
                        object : FileCallback() {
                            override fun response(file: File) {
                                progress.cancel()
                                toast.show("图片保存成功！")
                                LogUtil.d(file.path)
                            }

                            override fun error() {
                                progress.cancel()
                                toast.show("图片保存失败！")
                            }

                            // Download progress is not reported to the user.
                            override fun onChange(len: Long, now: Long) {}
                        })
                }

                // When permission is refused nothing is shown.
                override fun error() {

                }

            })
    }

    /**
     * Uses the same closing transition as onBackPressed.
     */
    fun activityBack(view: View) {
        finish()
        overridePendingTransition(R.anim.on, R.anim.scale_out)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.on, R.anim.scale_out)
    }

    /**
     * Companion state is shared by all instances, so viewBottom points at the bar of the most
     * recently created PhotoActivity.
     */
    companion object {
        // 保存文字按钮
        lateinit var viewBottom: View

        // 按钮进入动画
        private val inAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
        ).apply {
            // Slides in from one own height below its resting place over 150 ms.
            duration = 150
        }

        // 按钮退出动画
        private val outAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
        ).apply {
            // Slides from rest down by its own height, speeding up as it goes.
            duration = 150
            interpolator = AccelerateInterpolator()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    // After the exit slide the bar is set to GONE, which is also what
                    // PhotoFragment's tap checks to decide which way to toggle.
                    viewBottom.visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animation) {

                }

            })
        }

        /**
         * 打开/关闭 底部按钮
         */
        fun displayBottom(isDisplay: Boolean) {
            // The catch also covers the UninitializedPropertyAccessException thrown when
            // viewBottom has not been assigned yet.
            try {
                // The bar is made visible first so the exit slide is seen too; GONE is only set
                // when that slide ends.
                viewBottom.visibility = View.VISIBLE
                // Stops any slide still running before the new one starts.
                viewBottom.clearAnimation()
                viewBottom.startAnimation(if (isDisplay) inAnimation else outAnimation)
            } catch (e: Exception) {
            }
        }
    }
}
