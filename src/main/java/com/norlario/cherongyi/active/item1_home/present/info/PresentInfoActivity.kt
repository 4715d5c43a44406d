/*
 * Shows one product's detail page: it reads productId from the launching Intent, posts it to the
 * product endpoint after a delay, and fills the header, tags and scheme rows from the reply. Each
 * down payment, monthly payment and period triple becomes a SchemeBean in list, which both the
 * inline rows and SchemeDialog show. The scheme button opens ImproveVerifyActivity directly when
 * there is one scheme, and otherwise through the dialog with the chosen bean. loadData also stores
 * loanPhone, imageUrl and type, which the click handlers set up in initClick read later. A static
 * instance lets close() finish the page from elsewhere.
 */
package com.norlario.cherongyi.active.item1_home.present.info

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.item3_order.verify.ImproveVerifyActivity
import com.norlario.cherongyi.active.pub.SimpleWebActivity
import com.norlario.cherongyi.active.pub.photoview.PhotoActivity
import com.norlario.cherongyi.entity.Async
import com.norlario.cherongyi.entity.CallBack
import com.norlario.cherongyi.entity.MapBuilder
import com.norlario.cherongyi.ext.glide.MyGlide
import com.norlario.cherongyi.logic.PubLogic
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.AlphaImageView
import com.norlario.cherongyi.view.AlphaTextView
import com.norlario.cherongyi.view.BoldTextView
import com.norlario.cherongyi.view.UnderAlphaTextView

class PresentInfoActivity : BaseActivity() {
	var productId: String? = null
	var list: ArrayList<SchemeBean>? = null
	/**
	 * Stays 2 until loadData runs, then becomes 2 when examineType is 1 and 1 otherwise; it is
	 * appended to the review material URL.
	 */
	private var type = 2
	private var loanPhone: String? = null
	private var imageUrl: String? = null
	var schemeDialog: SchemeDialog? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		WindowUtil.topBarTextBlack(activity)
		setContentView(R.layout.present_info_activity)
		// Stored in the companion so close() can finish the most recently created instance.
		instance = this
		productId = intent.getStringExtra("productId")
		initClick()
		// initData must run before the delayed loadData, because the reply handler dereferences
		// list with !!.
		initData()
		Async.delay(object : CallBack {
			override fun logic() {
				loadData()
			}
		})
	}

	private fun initData() {
		list = ArrayList()
		findViewById<TextView>(R.id.textCity).text = UserModel.city
	}

	private fun loadData() {
		progress.show()
		Urls.postMap("product", MapBuilder("productId", productId), {
			progress.cancel()
			if (it.flag) {
				it.setDataKey("product")
				list!!.clear()
				// Schemes are sent as parallel comma-separated lists
				val downpayAmount = it.getString("downpayAmount").split(",").toTypedArray()
				val monthlyPay = it.getString("monthlyPay").split(",").toTypedArray()
				val period = it.getString("period").split(",").toTypedArray()
				// Index i pairs entries across the three lists: downpayAmount "1000,2000",
				// monthlyPay "300,250" and period "36,48" give the schemes (1000,300,36) and
				// (2000,250,48). monthlyPay and period need at least as many entries as
				// downpayAmount.
				for (i in downpayAmount.indices) {
					list!!.add(SchemeBean(downpayAmount[i], monthlyPay[i], period[i]))
				}
				initScheme()
				imageUrl = it.getJson("productImg").optString("minImgs")
				MyGlide.display(findViewById(R.id.imageHead), imageUrl)
				StringUtil.setText(findViewById<BoldTextView>(R.id.textModelName), it.getString("carModelName"))
				StringUtil.setTextVisible(findViewById<TextView>(R.id.textSign1), "信用%s", it.getString("grade"))
				StringUtil.setTextVisible(findViewById<TextView>(R.id.textSign2), it.getString("supplierName"))
				StringUtil.setTextVisible(findViewById<TextView>(R.id.textSign3), it.getString("carType"))
				StringUtil.setVisible(findViewById<TextView>(R.id.textSign4), it.getInt("periodMultiple") > 0)
				StringUtil.setTextDouble(findViewById<TextView>(R.id.textGuidePrice), "官方指导价%s万", it.getDouble("carModelPrice"))
				StringUtil.setTextDouble(findViewById<TextView>(R.id.textProfit), "利润%s元", it.getString("profit"))
				StringUtil.setTextVisible(findViewById<TextView>(R.id.textColor), "外观%s", it.getString("carColor"))
				findViewById<TextView>(R.id.textEnableCitys).text = if (it.getString("inUseCity").isEmpty()) "暂无" else it.getString("inUseCity")
				StringUtil.setVisible(findViewById<LinearLayout>(R.id.layoutMaterial), !it.getString("finalTrial").isEmpty())
				// Replaces ASCII commas with full-width commas for display.
				findViewById<TextView>(R.id.textMaterial).text = it.getString("finalTrial").replace(",", "，")
				loanPhone = it.getString("loanPhone")
				type = if ((it.getInt("examineType") == 1)) 2 else 1
			} else toast.show(it.msg)
		}, {
			progress.cancel()
			ToastUtil.show(activity, "网络请求异常！")
			finish()
		})
	}

	/**
	 * Inflates one present_info_item row per scheme into layoutScheme with unit suffixes, relabels
	 * the button when there is only one scheme, and builds the dialog from the same list.
	 */
	private fun initScheme() {
		val inflater = layoutInflater
		for (bean in (list)!!) {
			val view = inflater.inflate(R.layout.present_info_item, null)
			view.isClickable = false
			view.findViewById<TextView>(R.id.textDownPayment).text = bean.downpay + "元"
			view.findViewById<TextView>(R.id.textMonthlyPayment).text = bean.monthly + "元"
			view.findViewById<TextView>(R.id.textMonths).text = bean.period + "期"
			findViewById<LinearLayout>(R.id.layoutScheme).addView(view)
		}
		if (list!!.size == 1) findViewById<AlphaTextView>(R.id.buttonScheme).setText("确认方案")
		schemeDialog = SchemeDialog(activity, list!!)
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	private fun initClick() {
		findViewById<ImageView>(R.id.imageHead).setOnClickListener { startActivity(Intent(activity, PhotoActivity::class.java).putExtra("url", imageUrl)); WindowUtil.transScaleIn(activity) }
		findViewById<UnderAlphaTextView>(R.id.buttonMoreMaterial).setOnClickListener { startActivity(Intent(activity, SimpleWebActivity::class.java).putExtra("name", "审核材料").putExtra("url", Urls.BASE + "product/dataExample/productId/" + productId + "/" + type)) }
		// Does nothing until loadData has set loanPhone.
		findViewById<AlphaImageView>(R.id.buttonPhone).setOnClickListener { if (loanPhone != null) PubLogic.call(activity, loanPhone!!) }
		findViewById<AlphaTextView>(R.id.buttonScheme).setOnClickListener {
			// A single scheme skips the dialog. schemeDialog is null until loadData finishes, so a
			// tap before then does nothing in the multi-scheme branch.
			if (list!!.size == 1) startActivity(Intent(activity, ImproveVerifyActivity::class.java).putExtra("productId", productId).putExtra("bean", list!![0]).putExtra("type", 2))
			else schemeDialog?.show(object : SchemeDialog.OnItemListener {
				override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, i: Int) {
					// i is the clicked position in the dialog and indexes list directly.
					startActivity(Intent(activity, ImproveVerifyActivity::class.java).putExtra("productId", productId).putExtra("bean", list!![i]).putExtra("type", 2))
				}
			})
		}
	}


	companion object {
		private var instance: PresentInfoActivity? = null

		/**
		 * Finishes the last stored instance, if there is one.
		 */
		fun close() {
			if (instance != null) instance!!.finish()
		}
	}
}
