/*
 * Main screen that hosts four tab fragments in a pager and, on start, calls UmManager.initAlias,
 * loads version info and, after a delay, fetches the full city list into CitysDb. The scan button
 * asks for storage permission, starts OCR token setup and opens a camera screen that photographs
 * an ID card front into a fixed file. onActivityResult then sends that file to ID card
 * recognition, and a successful result opens the phone input screen with the name and ID number.
 * The back key needs two presses within 1400 ms to send the task to the background. OCR resources
 * are released in onDestroy.
 */
package com.norlario.cherongyi.active

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.KeyEvent
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.baidu.ocr.ui.camera.CameraNativeHelper
import com.norlario.cherongyi.App
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.item1_home.HomeFragment
import com.norlario.cherongyi.active.item2_customer.CustomerFragment
import com.norlario.cherongyi.active.item3_order.OrderFragment
import com.norlario.cherongyi.active.item4_mine.MineFragment
import com.norlario.cherongyi.active.scan.InputPhoneActivity
import com.norlario.cherongyi.entity.Async
import com.norlario.cherongyi.entity.CallBack
import com.norlario.cherongyi.entity.SharedManager
import com.norlario.cherongyi.entity.UmManager
import com.norlario.cherongyi.logic.VersionLogic
import com.norlario.cherongyi.model.CitysDb
import com.norlario.cherongyi.util.ColorUtil
import com.norlario.cherongyi.util.LogUtil
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.util.UpdateUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.AlphaImageView
import com.norlario.cherongyi.view.RecyclerListFragment
import com.norlario.cherongyi.view.viewpager.FragItem
import com.norlario.cherongyi.view.viewpager.MyFragViewPager
import com.norlario.cherongyi.view.viewpager.ViewPagerItem
import com.umeng.message.UTrack
import java.io.File

class MainActivity : BaseActivity() {
    companion object {
        /**
         * Shared across the process and set to true every time this activity is created.
         */
        var refreshFlag = false
        /**
         * Held statically so other classes can switch tabs through select. select force-unwraps
         * it, so it must not be called before initViewPager has run.
         */
        private var viewPager: MyFragViewPager? = null

        fun select(i: Int) {
            viewPager!!.select(i)
        }

        /**
         * Both the camera intent and onActivityResult use this one path, so they must stay in
         * step, and each scan overwrites the previous picture.
         */
        fun getSaveFile(context: Context): File {
            return File(context.filesDir, "pic.jpg")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super runs first so BaseActivity has set activity, toast and progress before anything
        // here uses them.
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(this)
        setContentView(R.layout.main_activity)

        refreshFlag = true
        App.isToLogin = true
        UmManager.initAlias(object : UTrack.ICallBack {
            override fun onMessage(flag: Boolean, message: String?) {

            }
        })

        initViewPager()
        initClick()
        initData()

        // Opens the tab given by the "index" extra, defaulting to 0, the home tab.
        findViewById<MyFragViewPager>(R.id.viewPager).select(intent.getIntExtra("index", intent.getIntExtra("index", 0)))
    }

    override fun onResume() {
        super.onResume()

        UpdateUtil.test(activity, false)
    }


    private fun initData() {
        VersionLogic.loadVersion(activity)
        // Waits 1000 ms before requesting the city list. The list is stored only when the response
        // flag is set, and failed responses are dropped without notice.
        Async.delay(1000, object : CallBack {
            override fun logic() {
                Urls.get("info/allCitys", { backData ->
                    if (backData.flag) {
                        CitysDb.push(backData.array)
                        LogUtil.d("城市录入完成！")
                    }
                })
            }
        })
    }

    private fun initViewPager() {
        viewPager = findViewById<MyFragViewPager>(R.id.viewPager)

        // The order of the items fixes the page indices: 0 home, 1 customer, 2 order, 3 mine.
        // onPageSelected and the "index" extra rely on these positions.
        val list = ArrayList<ViewPagerItem>()
        val gray = ColorUtil.getColor(this, R.color.grayColor)
        val blue = ColorUtil.getColor(this, R.color.colorPrimary)

        list.add(FragItem(HomeFragment::class.java, findViewById(R.id.menuHome), R.mipmap.main_home, gray, blue))
        list.add(FragItem(CustomerFragment::class.java, findViewById(R.id.menuCustomer), R.mipmap.main_customer, gray, blue))
        list.add(FragItem(OrderFragment::class.java, findViewById(R.id.menuOrder), R.mipmap.main_order, gray, blue))
        list.add(FragItem(MineFragment::class.java, findViewById(R.id.menuMine), R.mipmap.main_mine, gray, blue))

        findViewById<MyFragViewPager>(R.id.viewPager).init(list, supportFragmentManager)
        findViewById<MyFragViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            override fun onPageSelected(i: Int) {
                // On the order tab, refreshes whichever fragment the order pager is showing. Any
                // exception is swallowed, such as the cast failing when the pager is null or the
                // shown fragment is not a RecyclerListFragment.
                if (i == 2) {
                    try {
                        (OrderFragment.viewPager?.nowFragment as RecyclerListFragment).onRefresh()
                    } catch (e: Exception) {

                    }
                }
                // Tab 3 gets light status bar text and every other tab gets black.
                if (i == 3) WindowUtil.topBarTextLight(activity) else WindowUtil.topBarTextBlack(activity)
            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // The time of every back press is saved in SharedManager and compared with the
            // previous one. For example, presses at 0 and 900 ms send the task to the background
            // without finishing it, while presses at 0 and 2000 ms only show the hint again.
            if (System.currentTimeMillis() - SharedManager.getLong("lastBackTime") < 1400) moveTaskToBack(false) else {
                ToastUtil.show(this, "再按一次退出")
            }
            SharedManager.putLong("lastBackTime", System.currentTimeMillis())
            // Returning here without calling super.onKeyDown keeps the default back handling from
            // running.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Recognition runs only for a successful result whose data has contentType "IDCardFront".
        // The image is read from getSaveFile, not from the returned intent, and the request code
        // is not consulted.
        if (RESULT_OK == resultCode && data != null) {
            val contentType = data.getStringExtra("contentType")
            val filePath = getSaveFile(applicationContext).absolutePath
            if (!TextUtils.isEmpty(contentType)) {
                if ("IDCardFront" == contentType) {
                    recIDCard("front", filePath)
                }
            }
        }
    }

    /**
     * Asynchronous: the scan button starts the camera right after calling this, without waiting
     * for onResult. On success it sets up the native camera helper with the OCR license. Setup
     * errors 10 to 12 are shown as messages and any other code is shown as its number.
     */
    fun initAccessToken() {
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                val token = accessToken.accessToken
                CameraNativeHelper.init(activity, OCR.getInstance(activity)
                        .license, object : CameraNativeHelper.CameraNativeInitCallback {
                    override fun onError(errorCode: Int, e: Throwable?) {
                        val msg: String = when (errorCode) {
                            10 -> "加载so失败，请确保apk中存在ui部分的so"
                            11 -> "授权本地质量控制token获取失败"
                            12 -> "本地质量控制"
                            else -> errorCode.toString()
                        }
                        toast.show("本地质量控制初始化错误，错误原因： $msg")
                    }
                })

            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
                toast.show("licence方式获取token失败")
            }
        }, applicationContext)
    }

    /**
     * Recognises the saved image for the given card side, with direction detection on and image
     * quality 20. A non-null result opens InputPhoneActivity with the name and ID number as
     * strings. A null result or an error cancels the progress helper and shows a message.
     */
    private fun recIDCard(idCardSide: String, filePath: String) {
        val param = IDCardParams()
        param.imageFile = File(filePath)
        param.idCardSide = idCardSide
        param.detectDirection = true
        param.imageQuality = 20
        OCR.getInstance(this).recognizeIDCard(param, object : OnResultListener<IDCardResult> {
            override fun onResult(result: IDCardResult?) {
                if (result != null) {
                    startActivity(Intent(activity, InputPhoneActivity::class.java)
                            .putExtra("name", result.name.toString())
                            .putExtra("idCard", result.idNumber.toString()))
                } else {
                    toast.show("识别出错！")
                    progress.cancel()
                }
            }

            override fun onError(error: OCRError) {
                progress.cancel()
                toast.show(error.message)
            }

        })

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so PermissionUtil can complete the callback registered by the
        // request in initClick.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    private fun initClick() {
        findViewById<AlphaImageView>(R.id.buttonScan).setOnClickListener {
            // Scanning starts only once storage permission is granted, and a denial finishes this
            // activity.
            PermissionUtil.request(activity, PermissionUtil.STORAGE, object : PermissionUtil.PermissionCallback {
                override fun ok() {
                    initAccessToken()

                    val intent = Intent(activity, CameraActivity::class.java)
                    // The camera writes its photo to the same file that onActivityResult later
                    // reads.
                    intent.putExtra("outputFilePath", getSaveFile(application).absolutePath)
                    intent.putExtra("nativeEnable", true)
                    intent.putExtra("nativeEnableManual", true)
                    // The camera screen is given "IDCardFront" as its content type, and
                    // onActivityResult checks the returned data for this same value before running
                    // recognition.
                    intent.putExtra("contentType", "IDCardFront")
                    startActivityForResult(intent, 0)
                }

                override fun error() {
                    finish()
                }
            })
        }
    }

    override fun onDestroy() {
        // Releasing the camera helper and the OCR instance is wrapped so that an exception there
        // cannot stop super.onDestroy from running.
        try {
            CameraNativeHelper.release()
            OCR.getInstance(this).release()
        } catch (e: Exception) {

        }
        super.onDestroy()
    }
}
