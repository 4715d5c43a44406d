/*
 * Shows a numbered list of steps fetched for one order and lets the user confirm that they are
 * done. onCreate reads orderId from the intent first, then loadData requests the steps and
 * inflates one row per entry into layoutContent, and each row opens SimpleWebActivity with that
 * entry's title and url. The submit button asks for confirmation in a dialog and only then sends
 * the confirm request. On success it sets MainActivity.refreshFlag so list screens reload, and
 * closes the screen after a short delay.
 */
package com.norlario.cherongyi.active.item3_order.open

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.active.pub.SimpleWebActivity
import com.norlario.cherongyi.entity.Async
import com.norlario.cherongyi.entity.CallBack
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.AlphaTextView
import com.norlario.cherongyi.view.dialog.UIDialog

class OpenAccountActivity : BaseActivity() {

    private var orderId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(this)
        setContentView(R.layout.open_account_activity)
        // orderId must be read before loadData and initClick run, because both build their request
        // paths from it.
        orderId = intent.getStringExtra("orderId")
        loadData()
        initClick()
    }

    private fun loadData() {
        Urls.get("order/openAccountInfo/$orderId", { net ->
            for (i in 0 until net.size()) {
                val json = net.getJson(i)
                // Row children are addressed by index (0 the step number, 1 title, 2 info), so
                // reordering the row layout breaks these casts or shows text in the wrong place.
                val view = layoutInflater.inflate(R.layout.open_account_item, null) as ViewGroup
                (view.getChildAt(0) as TextView).text = (i + 1).toString()
                (view.getChildAt(1) as TextView).text = json.optString("title")
                (view.getChildAt(2) as TextView).text = json.optString("info")
                // Each listener captures the json of its own iteration, so tapping row i opens
                // entry i's url.
                view.setOnClickListener {
                    startActivity(Intent(activity, SimpleWebActivity::class.java)
                            .putExtra("name", json.optString("title"))
                            .putExtra("url", json.optString("url"))
                    )
                }
                findViewById<LinearLayout>(R.id.layoutContent).addView(view)
            }
        })
    }

    private fun initClick() {
        findViewById<AlphaTextView>(R.id.buttonSubmit).setOnClickListener {
            UIDialog.show(this, "请确认完成了以上步骤，是否确认？", object : UIDialog.CallBack {
                override fun ok() {
                    Urls.get("order/openAccount/confirm/$orderId", { net ->
                        if (net.flag) {
                            toast.show("提交成功！")
                            MainActivity.refreshFlag = true
                            // The 800 ms delay leaves the success toast visible before finish
                            // closes the screen.
                            Async.delay(800, object : CallBack {
                                override fun logic() {
                                    finish()
                                }
                            })
                        } else {
                            toast.show(net.msg)
                        }
                    })
                }

                override fun cancel() {}
            })
        }
    }

}
