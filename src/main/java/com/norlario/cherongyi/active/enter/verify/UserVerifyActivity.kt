/*
 * Lets a user fill in a company name and a personal name, attach up to two images (a visiting card
 * and a place photo), and submit them to the server. Tapping an image frame asks for permission,
 * opens the image picker, compresses the chosen file and uploads it. The returned string is then
 * stored in the map under that frame, and the frame's delete button removes it again. Submitting
 * first waits for UmManager.initAlias to report success, then checks the text fields, turns the
 * map into JSON and posts it to user/submit. On success it updates UserModel and, after 800 ms,
 * opens MainActivity as a fresh task.
 */
package com.norlario.cherongyi.active.enter.verify

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.entity.Async
import com.norlario.cherongyi.entity.CallBack
import com.norlario.cherongyi.entity.MapBuilder
import com.norlario.cherongyi.entity.NetBean
import com.norlario.cherongyi.entity.UmManager
import com.norlario.cherongyi.ext.glide.MyGlide
import com.norlario.cherongyi.ext.net.NetCallback
import com.norlario.cherongyi.logic.PubLogic
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.util.ImgUtil
import com.norlario.cherongyi.util.LogUtil
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.util.selecter.ImgSelect
import com.norlario.cherongyi.view.AlphaButton
import com.norlario.cherongyi.view.AlphaFrameLayout
import com.umeng.message.UTrack
import com.fennetra.json.Json
import com.fennetra.json.JsonArray
import java.util.HashMap

class UserVerifyActivity : BaseActivity() {


    /**
     * Created in init during onCreate; the click handlers rely on it being set and use !! to read
     * it.
     */
    private var imgSelect: ImgSelect? = null
    /**
     * Keys are the two image frames and values are the strings the upload endpoint returned. A
     * frame with no entry has no uploaded image, and a second upload to the same frame replaces
     * its value.
     */
    private var map: HashMap<AlphaFrameLayout, String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(this)
        setContentView(R.layout.user_verify_activity)
        init()
        initClick()
    }

    private fun init() {
        imgSelect = ImgSelect(this)
        map = HashMap()
        initImageEvent(findViewById(R.id.buttonVisitingCard))
        initImageEvent(findViewById(R.id.buttonPlace))
    }

    private fun initImageEvent(layout: AlphaFrameLayout) {
        // children: 0 preview image, 1 camera icon, 2 hint text, 3 delete button
        val view = layout.getChildAt(0) as ImageView
        val viewCamera = layout.getChildAt(1)
        val viewText = layout.getChildAt(2)
        val viewDelete = layout.getChildAt(3)
        // The whole pick-and-upload flow runs on every tap, even when the frame already shows an
        // image.
        layout.setOnClickListener {
            PermissionUtil.request(activity, PermissionUtil.SELECT_IMG, object : PermissionUtil.PermissionCallback {
                override fun ok() {
                    imgSelect!!.showDialog(ImgSelect.OnSelectResponse { s ->
                        LogUtil.d(s)
                        // The compressed copy is both uploaded and used for the preview below.
                        val file = ImgUtil.compressSize(s)
                        val path = file.absolutePath
                        PubLogic.postImage("user/upload",
                                path,
                                progress,
                                object : NetCallback {
                                    override fun response(bean: NetBean) {
                                        if (bean.flag) {
                                            toast.show("图片上传成功！")
                                            // This is set only when bean.flag is true. A failed
                                            // upload keeps any earlier value for this frame.
                                            map!![layout] = bean.string
                                            // The preview comes from the local file path, not from
                                            // the string the server returned.
                                            MyGlide.display(view,
                                                    "file://" + path,
                                                    R.drawable.gray_corner_bg)
                                            viewDelete.visibility = View.VISIBLE
                                            viewCamera.visibility = View.GONE
                                            viewText.visibility = View.GONE
                                        } else {
                                            toast.show(bean.msg)
                                        }
                                    }

                                    override fun error() {
                                        toast.show("图片上传失败，请检查网络！")
                                    }
                                })
                    })
                }

                override fun error() {
                }
            })
        }
        // Resets the frame to its empty look and drops its map entry, so opt then returns null for
        // this frame.
        viewDelete.setOnClickListener {
            viewDelete.visibility = View.GONE
            viewCamera.visibility = View.VISIBLE
            viewText.visibility = View.VISIBLE
            view.setImageResource(R.drawable.gray_corner_bg)
            map!!.remove(layout)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on to PermissionUtil, whose request call in initImageEvent supplied
        // the ok/error callback.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to the selector that showDialog started.
        imgSelect?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns null when the frame has no uploaded image.
     */
    private fun opt(layout: AlphaFrameLayout): String? {
        return map!![layout]
    }

    /**
     * Produces {"businessCard":[{"data":…}],"company":[{"data":…}]}, with a one-element array per
     * frame. Any exception while building is swallowed, so the string may hold only the keys added
     * before the failure.
     */
    private fun formatImgs(): String {
        val json = Json()
        try {
            json.put("businessCard",
                    JsonArray().put(Json().put("data", opt(findViewById(R.id.buttonVisitingCard)))))
            json.put("company",
                    JsonArray().put(Json().put("data", opt(findViewById(R.id.buttonPlace)))))
        } catch (ignore: Exception) {
        }

        return json.toString()
    }

    private fun initClick() {
        findViewById<AlphaButton>(R.id.buttonSubmit).setOnClickListener {
            // Submission continues only when the callback reports success. The callback switches
            // to the UI thread because onButtonSubmit reads views and shows toasts.
            UmManager.initAlias(object : UTrack.ICallBack {
                override fun onMessage(isSuccess: Boolean, s: String?) {
                    runOnUiThread {
                        if (isSuccess) {
                            onButtonSubmit()
                        } else {
                            toast.show("Alias设置出错，请检查网络！")
                        }
                    }
                }
            })
        }
    }

    /**
     * The company name is checked before the personal name, so if both are empty only the company
     * message appears. Images are not checked here.
     */
    fun onButtonSubmit() {
        val editCompany = findViewById<EditText>(R.id.editCompany)
        val sCompany = editCompany.text.toString()
        if (sCompany.isEmpty()) {
            toast.show("公司名称不能为空！")
            return
        }
        val editName = findViewById<EditText>(R.id.editName)
        val sName = editName.text.toString()
        if (sName.isEmpty()) {
            toast.show("姓名不能为空！")
            return
        }

        // The progress dialog is cancelled in both the response lambda and the error lambda.
        progress.show("提交中...")
        LogUtil.d(formatImgs())
        val builder = MapBuilder().add("company", sCompany)
                .add("name", sName)
                .add("imgs", formatImgs())
        Urls.postMap("user/submit",
                builder,
                { bean: NetBean ->
                    progress.cancel()
                    if (bean.flag) {
                        UserModel.status = 2
                        UserModel.name = sName
                        UserModel.company = sCompany
                        // Waits 800 ms, then starts MainActivity with CLEAR_TASK | NEW_TASK so
                        // that the existing task, this screen included, is cleared.
                        Async.delay(800L, object : CallBack {
                            override fun logic() {
                                startActivity(Intent(activity,
                                        MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                                finish()
                            }
                        })
                    } else {
                        toast.show(bean.msg)
                    }
                },
                { progress.cancel() })
    }

    override fun onDestroy() {
        // Clears ImgUtil's temporary files before the superclass teardown runs.
        ImgUtil.clearTemp()
        super.onDestroy()
    }
}
