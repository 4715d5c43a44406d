/*
 * Shows one product's details. onCreate reads the "type" and "productId" extras, sets up the title
 * bar fade and the button handlers, and then calls loadData through Async.delay. loadData posts
 * the product id to the "product" endpoint. On success, initData fills the text fields, the tag
 * flow and the material sections, then hands the grid to showContent and the process string to
 * showFlow. The examineType value that initData stores decides which screen the confirm button
 * opens. The companion keeps the most recently created instance so close() can finish it from
 * elsewhere.
 */
package com.norlario.cherongyi.active.item1_home.product.info

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.Urls.BASE
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.item1_home.product.complete.ProductCompleteActivity
import com.norlario.cherongyi.active.item3_order.verify.ImproveVerifyActivity
import com.norlario.cherongyi.active.pub.SimpleWebActivity
import com.norlario.cherongyi.entity.Async
import com.norlario.cherongyi.entity.CallBack
import com.norlario.cherongyi.entity.MapBuilder
import com.norlario.cherongyi.logic.PubLogic
import com.norlario.cherongyi.util.ColorUtil
import com.norlario.cherongyi.util.DensityUtil
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.DistanceScrollView
import com.yang.flowlayoutlibrary.FlowLayout
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.product_info_activity.*

class ProductInfoActivity : BaseActivity(){
    companion object {
        /**
         * Set in onCreate, so close() finishes only the last created screen.
         */
        private var instance: ProductInfoActivity? = null
        fun close(){
            instance?.finish()
        }
        /**
         * Uses only the first and last comma-separated values, so "2,3,5" gives "2%-5%", "3" gives
         * "3%", and an empty string gives "0%".
         */
        fun formatInternalRatio(str : String) : String{
            if(str.isEmpty())
                return "0%";
            val arr = str.split(",")
            return if(arr.size==1) "${arr[0]}%" else "${arr[0]}%-${arr[arr.size-1]}%"
        }
    }
    private var productId : String? = null
    // Read from the "type" extra with a default of 1, and passed on as "carType" by the confirm
    // button.
    private var carType : Int = 0
    // Stays 0 until the response arrives, so a tap on the confirm button before loading opens
    // ImproveVerifyActivity.
    private var examineType : Int = 0
    // The header height of 230dp in pixels, which is the scroll offset at which the title bar
    // becomes fully opaque.
    private var topLen : Float = 0.0f
    private var mainColor : Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.setStatusBarColor(activity, ColorUtil.getColor(R.color.colorPrimary));
        setContentView(R.layout.product_info_activity)
        instance = this
        carType = intent.getIntExtra("type",1)
        productId = intent.getStringExtra("productId")
        init()
        initClick()
        // Loading starts only after init and initClick have wired the views.
        Async.delay(object : CallBack {
            override fun logic() {
                loadData()
            }
        })
    }
    private fun init(){
        topLen =  DensityUtil.dp_px(activity, 230f)
        mainColor =  ColorUtil.getColor(R.color.colorPrimary)
        titleView.setRightImageListener(View.OnClickListener {
            PubLogic.callKefu(activity)
        })
        scrollView.setOnScrollListener(object : DistanceScrollView.OnScrollListener {
            // The fade runs only over the last quarter of topLen. With topLen=600, start=450: an
            // offset of 100 becomes 451, giving alpha≈0.007. An offset of 525 gives
            // 75/600/0.25=0.5. An offset of 800 is clamped to 600, giving 1.0.
            override fun onScroll(offset: Int){
                var offset_ = offset
                val  start = topLen*0.75f
                if(offset < start)
                    offset_  = (start + 1f).toInt()
                if(offset_ > topLen)
                    offset_ = topLen.toInt()
                val alpha = (offset_ - start) / topLen / 0.25f
                titleView.setBackgroundColor(ColorUtil.getAlphaColor(mainColor, alpha))
            }
        })
    }
    private fun initData(json : Json){
        examineType = json.optInt("examineType")
        titleView.setTitle(json.optString("productName"))
        // Adds platformRate, the first value of the comma-separated interestRate and preDeduction.
        // For example, 1.2 + "3.5,4" + 0.3 shows as 5% after StringUtil.formatDouble.
        textInterestRate.text = "${StringUtil.formatDouble(json.optDouble("platformRate") + StringUtil.toDouble(json.optString("interestRate").split(",")[0]) + json.optDouble("preDeduction"))}%"
        textLoan.text = "${StringUtil.formatDoubleW(json.optDouble("loanLower"))}~${StringUtil.formatDoubleW(json.optDouble("loanUpper"))}W"
        textDownpay.text = json.optString("downpayRatio") + "%"
        textCredit.text = json.optString("grade")
        textQualifications.text = json.optString("qualifications")
        // An empty advantage splits into a single empty tag, which is why the flow is hidden in
        // that case.
        flowSuper.visibility = if(json.optString("advantage").isEmpty()) GONE else VISIBLE
        flowSuper.setViews(ArrayList<String>().apply { addAll(json.optString("advantage").split(",")) }, FlowLayout.OnItemClickListener { })

        // Each material section is shown only when its field is non-empty, and commas are replaced
        // with "、" for display.
        StringUtil.setVisible(layoutPre, !json.optString("pretrial").isEmpty())
        textPre.text = json.optString("pretrial").replace(",","、")
        StringUtil.setVisible(layoutFinal, !json.optString("finalTrial").isEmpty())
        textFinal.text = json.optString("finalTrial").replace(",","、")
        StringUtil.setVisible(layoutLoanData, !json.optString("loanData").isEmpty())
        textLoanData.text = json.optString("loanData").replace(",","、")
        StringUtil.setVisible(layoutMortgageData, !json.optString("mortgageData").isEmpty())
        textMortgageData.text = json.optString("mortgageData").replace(",","、")
        StringUtil.setVisible(layoutWriteDown, !json.optString("downloadData").isEmpty())
        textWriteDown.text = json.optString("downloadData").replace(",","、")
        StringUtil.setVisible(layoutPolicy, !json.optString("beneficiary").isEmpty())
        textPolicy.text = json.optString("beneficiary").replace(",","、")
        showContent(gridContent, json)
        showFlow(json.optString("process"))
    }
    private fun loadData(){
        progress.show()
        // Progress is cancelled in both callbacks. A false flag shows the server's message, and
        // the second callback shows a generic network error.
        Urls.postMap("product", MapBuilder("productId", productId), {
            progress.cancel()
            if(it.flag){
                // The data key is set before it.data is read, so initData receives the data under
                // "product".
                it.setDataKey("product")
                initData(it.data)
            }else
                toast.show(it.msg)
        }, {
            progress.cancel()
            toast.show("网络请求异常！")
        })
    }
    // Relies on the fixed child order of the grid (indices 0 to 11). For each *Type flag, only a
    // value of 1 shows "可融"; any other value shows "不可融".
    private fun showContent(vg : ViewGroup, json : Json){
        StringUtil.setText(vg.getChildAt(0), "保险: %s", *arrayOf(if(json.optInt("insuranceType") == 1) "可融" else "不可融")) // insuranceType
        StringUtil.setText(vg.getChildAt(1), "牌照: %s", *arrayOf(json.optString("licenseTag"))) // licenseTag
        StringUtil.setText(vg.getChildAt(2), "购置税: %s", *arrayOf(if(json.optInt("purchaseTaxType") == 1) "可融" else "不可融")) // purchaseTaxType
        StringUtil.setText(vg.getChildAt(3), "资质要求: %s", *arrayOf(json.optString("qualify"))) // qualify
        StringUtil.setText(vg.getChildAt(4), "分期: %s", *arrayOf(json.optString("period"))) // period
        StringUtil.setText(vg.getChildAt(5), "提前还款: %s", *arrayOf(json.optString("earlyRepayment"))) // earlyRepayment
        StringUtil.setText(vg.getChildAt(6), "服务费: %s", *arrayOf(if(json.optInt("serviceChargeType") == 1) "可融" else "不可融")) // serviceChargeType
        StringUtil.setText(vg.getChildAt(7), "内返: %s", *arrayOf(formatInternalRatio(json.optString("internalRatio")))) // internalRatio
        StringUtil.setText(vg.getChildAt(8), "GPS: %s", *arrayOf(formatGPS(json))) // gpsReturn + gpsQuota
        StringUtil.setTextVisible(vg.getChildAt(9), "质押率: %s%%", *arrayOf(json.optString("pledgeRate"))) // pledgeRate
        // The single and double signing rows appear only when their key exists. Both rows use the
        // same signQuota, as "≤" for single and "≥" for double.
        StringUtil.setVisible(vg.getChildAt(10), json.has("singleSign"))
        StringUtil.setVisible(vg.getChildAt(11), json.has("doubleSign"))
        StringUtil.setText(vg.getChildAt(10), "单签: ≤%sW %s",*arrayOf(StringUtil.formatDoubleW(json.optDouble("signQuota")),json.optString("singleSign")))
        StringUtil.setText(vg.getChildAt(11), "双签: ≥%sW %s",*arrayOf(StringUtil.formatDoubleW(json.optDouble("signQuota")),json.optString("doubleSign")))
    }
    // Pairs quotas and returns by index, so "1000,2000" and "100,300" give
    // "1000元返100元，2000元返300元". The loop follows gpsQuota, so gpsReturn needs at least as many
    // entries. Without gpsReturn, the result is the raw gpsQuota followed by "不可融".
    private fun formatGPS(json : Json):String{
        val sb = StringBuilder()
        if(json.has("gpsReturn")){
            var split = ""
            val gpsQuota  = json.optString("gpsQuota").split(",")
            val gpsReturn = json.optString("gpsReturn").split(",")
            for(i in gpsQuota.indices){
                sb.append("${split}${gpsQuota[i]}元返${gpsReturn[i]}元")
                split = "，"
            }
        }else{
            sb.append("${json.optString("gpsQuota")}不可融")
        }
        return sb.toString()
    }
    // Steps are separated by "&", each as "title;description". For example, "提交;上传资料&审核" adds two
    // rows numbered 1 and 2, and the second row keeps the layout's default description text.
    private fun showFlow(str : String){
        if(str.isEmpty()){
            layoutFlowParent.visibility = GONE
            return
        }
        val arr = str.split("&")
        val inflater = layoutInflater
        arr.forEachIndexed { index, it ->
            val itArr = it.split(";")
            // Rows are appended to layoutFlow, and numbering comes from the step's position in the
            // string.
            val vg = inflater.inflate(R.layout.product_info_item, null) as ViewGroup
            (vg.getChildAt(0) as TextView).text = itArr[0]
            (vg.getChildAt(1) as TextView).text = (index+1).toString()
            if(itArr.size>1)
                (vg.getChildAt(2) as TextView).text = itArr[1]
            layoutFlow.addView(vg)
        }
    }
    // Permission results are forwarded so that PermissionUtil sees the outcome of requests.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
    private fun initClick(){
        // An examineType of 1 opens ProductCompleteActivity. Any other value opens
        // ImproveVerifyActivity with type 1; both receive the product id and carType.
        buttonOk.setOnClickListener {
            if(examineType == 1)
                startActivity(Intent(activity, ProductCompleteActivity::class.java)
                        .putExtra("productId", productId)
                        .putExtra("carType", carType)
                )
            else
                startActivity(Intent(activity, ImproveVerifyActivity::class.java)
                        .putExtra("productId", productId)
                        .putExtra("type", 1)
                        .putExtra("carType", carType))
        }
        // The four material buttons open the same example page. The last URL segment (1 to 4)
        // selects pre-trial, final trial, loan or mortgage materials, matching the page name.
        buttonPre.setOnClickListener {
            startActivity(Intent(activity, SimpleWebActivity::class.java)
                    .putExtra("name", "预审材料")
                    .putExtra("url", "${BASE}product/dataExample/productId/${productId}/1")
            );
        }
        buttonFinal.setOnClickListener {
            startActivity(Intent(activity, SimpleWebActivity::class.java)
                    .putExtra("name", "终审材料")
                    .putExtra("url", "${BASE}product/dataExample/productId/${productId}/2")
            );
        }
        buttonLoanData.setOnClickListener {
            startActivity(Intent(activity, SimpleWebActivity::class.java)
                    .putExtra("name", "放款材料")
                    .putExtra("url", "${BASE}product/dataExample/productId/${productId}/3")
            );
        }
        buttonMortgageData.setOnClickListener {
            startActivity(Intent(activity, SimpleWebActivity::class.java)
                    .putExtra("name", "抵押材料")
                    .putExtra("url", "${BASE}product/dataExample/productId/${productId}/4")
            );
        }
        // Downloads the product's fill-in materials as a zip file named with the product id.
        buttonWriteDown.setOnClickListener {
            PubLogic.downLoadFile(activity, toast, progress, "${BASE}product/download/all/${productId}", "填写资料$productId.zip",true);
        }
    }
}
