/*
 * Shows the verification status of one order. onCreate reads the order id, product id and type
 * from the launching Intent before it calls init, initClick and loadData, because all three use
 * those fields. The final-stage layout is hidden when type is 2. loadData fetches the order detail
 * and fills two text views. One button opens a web page of sample materials for the product, and
 * another opens the order info screen for the same order.
 */
package com.norlario.cherongyi.active.item3_order.verifying

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.item3_order.info.OrderInfoActivity
import com.norlario.cherongyi.active.pub.SimpleWebActivity
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.UnderAlphaTextView

class VerifyingActivity : BaseActivity() {
    private var orderId: String? = null
    private var productId: String? = null
    /**
     * The 0 set here is always replaced in onCreate. A missing extra gives 1.
     */
    private var type: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Status bar styling is applied before setContentView inflates the layout.
        WindowUtil.topBarAlpha(activity)
        WindowUtil.topBarAlphaLight(activity)
        setContentView(R.layout.verifying_activity)

        orderId = intent.getStringExtra("orderId")
        productId = intent.getStringExtra("productId")
        type = intent.getIntExtra("type", 1)

        init()
        initClick()

        loadData()
    }

    private fun init() {
        // Only type 2 hides the layout. Any other value, including the default 1, leaves it shown.
        if (type == 2) {
            val layout = findViewById<LinearLayout>(R.id.layoutFinal)
            layout.visibility = View.GONE
        }
    }

    private fun loadData() {
        // orderId!! throws before any request is sent if the Intent had no "orderId" extra.
        Urls.get("order/detail/orderId/${orderId!!}", toast) {
            if (it.flag) {
                // Commas become "、", so "A,B" is shown as "A、B".
                findViewById<TextView>(R.id.textImprove).text = it.getString("finalData").replace(",", "、")
                // businessName fills the first %s and supplierName the second, on separate lines.
                StringUtil.setText(
                    findViewById<TextView>(R.id.textOrderInfo),
                    "车辆类型：%s\n产品方：%s",
                    it.getString("businessName"), it.getString("supplierName")
                )
            } else {
                // On failure only the message is shown, and the views keep their layout defaults.
                toast.show(it.msg)
            }
        }
    }


    private fun initClick() {
        findViewById<UnderAlphaTextView>(R.id.buttonMoreMaterial).setOnClickListener {
            startActivity(
                Intent(activity, SimpleWebActivity::class.java)
                    .putExtra("name", "终审材料")
                    .putExtra("url", "${Urls.BASE}product/dataExample/productId/$productId/2")
            )
        }
        findViewById<UnderAlphaTextView>(R.id.buttonOrderInfo).setOnClickListener {
            startActivity(Intent(activity, OrderInfoActivity::class.java).putExtra("orderId", orderId))
        }
    }

}
