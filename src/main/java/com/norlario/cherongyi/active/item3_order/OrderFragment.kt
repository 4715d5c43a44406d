/*
 * Hosts the order tab: a sliding view pager of four order-status list fragments, plus static
 * helpers that route an order to its next screen, handle buttons on an order item and delete
 * orders. The companion object holds the pager, toast and progress as shared static state. init()
 * fills toast and progress when this fragment's view is created, and the button and delete helpers
 * use them, so an OrderFragment must have been created before those helpers run. Selecting a page
 * asks that page's fragment to refresh.
 */
package com.norlario.cherongyi.active.item3_order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.item1_home.product.complete.ProductCompleteActivity
import com.norlario.cherongyi.active.item3_order.confirm.OrderConfirmActivity
import com.norlario.cherongyi.active.item3_order.info.OrderInfoActivity
import com.norlario.cherongyi.active.item3_order.open.OpenAccountActivity
import com.norlario.cherongyi.active.item3_order.state0.OrderState0Fragment
import com.norlario.cherongyi.active.item3_order.state1.OrderState1Fragment
import com.norlario.cherongyi.active.item3_order.state2.OrderState2Fragment
import com.norlario.cherongyi.active.item3_order.state2.OrderState3Fragment
import com.norlario.cherongyi.active.item3_order.verify.ImproveErrorVerifyActivity
import com.norlario.cherongyi.active.item3_order.verify.ImproveVerifyActivity
import com.norlario.cherongyi.active.item3_order.verifying.VerifyingActivity
import com.norlario.cherongyi.logic.PubLogic
import com.norlario.cherongyi.util.ColorUtil
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.view.AppProgress
import com.norlario.cherongyi.view.AppToast
import com.norlario.cherongyi.view.RecyclerListFragment
import com.norlario.cherongyi.view.dialog.UIDialog
import com.norlario.cherongyi.view.viewpager.FragTextItem
import com.norlario.cherongyi.view.viewpager.MySlideViewPager

import java.util.ArrayList

class OrderFragment : Fragment() {
    companion object {
        /**
         * initViewPager sets this static reference, and it stays null until that has run.
         */
        var viewPager: MySlideViewPager? = null

        /**
         * Opens the screen that matches the order's status.
         */
        fun jump(activity: Activity, bean: OrderStateBean) {
            // Each status picks a screen and extras. 10 and 40 both open VerifyingActivity, with
            // type 1 and type 2. 110 opens ImproveVerifyActivity with type 3, and 150 opens it
            // with type 4. Any status not listed, such as 30, opens OrderInfoActivity with only
            // orderId.
            when (bean.orderStatus) {
                10 -> activity.startActivity(Intent(activity, VerifyingActivity::class.java)
                        .putExtra("type", 1)
                        .putExtra("orderId", bean.orderId)
                        .putExtra("productId", bean.productId))
                20 -> activity.startActivity(Intent(activity, ProductCompleteActivity::class.java)
                        .putExtra("productId", bean.productId)
                        .putExtra("orderId", bean.orderId)
                        .putExtra("carType", bean.businessType))
                40 -> activity.startActivity(Intent(activity, VerifyingActivity::class.java)
                        .putExtra("type", 2)
                        .putExtra("orderId", bean.orderId)
                        .putExtra("productId", bean.productId))
                50, 110, 130 -> activity.startActivity(Intent(activity, ImproveVerifyActivity::class.java)
                        .putExtra("productId", bean.productId)
                        .putExtra("orderId", bean.orderId)
                        .putExtra("type", 3))
                150 -> activity.startActivity(Intent(activity, ImproveVerifyActivity::class.java)
                        .putExtra("productId", bean.productId)
                        .putExtra("orderId", bean.orderId)
                        .putExtra("type", 4))
                else -> activity.startActivity(Intent(activity, OrderInfoActivity::class.java)
                        .putExtra("orderId", bean.orderId))
            }
        }

        /**
         * Branches on the id of the clicked child view and takes the order from list[position], so
         * position must be a valid index into list.
         */
        fun onItemButton(activity: Activity, list: ArrayList<OrderStateBean>, position: Int, view: View,
                         adapter: BaseQuickAdapter<*, *>, layoutDefault: View) {
            val orderStateBean = list[position]
            when (view.id) {
                // unpassType 1 and 4 open the error-verify screen and pass unpassType along. 2
                // opens the confirm screen with type 3, and any other value does nothing.
                R.id.buttonError -> when (orderStateBean.unpassType) {
                    1, 4 -> activity.startActivity(Intent(activity, ImproveErrorVerifyActivity::class.java)
                            .putExtra("orderId", orderStateBean.orderId)
                            .putExtra("unpassType", orderStateBean.unpassType))
                    2 -> activity.startActivity(Intent(activity, OrderConfirmActivity::class.java)
                            .putExtra("orderId", orderStateBean.orderId)
                            .putExtra("type", 3))
                }

                R.id.buttonAssessConfirm -> {

                    // unpassType 5 opens the confirm screen with type 1 and the productId. 6 opens
                    // it with type 2 and no productId, and other values do nothing.
                    when (orderStateBean.unpassType) {
                        5 -> activity.startActivity(Intent(activity, OrderConfirmActivity::class.java)
                                .putExtra("productId", orderStateBean.productId)
                                .putExtra("orderId", orderStateBean.orderId)
                                .putExtra("type", 1))
                        6 -> activity.startActivity(Intent(activity, OrderConfirmActivity::class.java)
                                .putExtra("orderId", orderStateBean.orderId)
                                .putExtra("type", 2))
                    }
                }
                R.id.buttonOpenAccount -> activity.startActivity(Intent(activity, OpenAccountActivity::class.java)
                        .putExtra("orderId", orderStateBean.orderId))

                R.id.buttonDataDown ->{
                    // Both the file name and the URL end with productId. For productId 7 the name
                    // ends in "7.zip" and the URL is BASE + "product/download/all/7".
                    val fileName = "填写资料" + orderStateBean.productId + ".zip"
                    val url = Urls.BASE + "product/download/all/" + orderStateBean.productId
                    // The !! operators throw NullPointerException if init() has not yet set toast
                    // and progress.
                    PubLogic.downLoadFile(activity, toast!!, progress!!, url, fileName, true)
                }
                R.id.textContact -> PubLogic.call(activity, orderStateBean.managerPhone)
                // The order is deleted only after the user confirms in the two-button dialog, and
                // cancelling does nothing.
                R.id.buttonDelete -> UIDialog.showDouble(activity, "是否删除该订单？", object : UIDialog.CallBack {
                    override fun ok() {
                        delete(orderStateBean, list, position, adapter, layoutDefault)
                    }

                    override fun cancel() {

                    }
                })
            }
        }

        /**
         * Asks the server to delete the order. On success it removes the item from list at
         * position, notifies the adapter of that same position, and shows layoutDefault once the
         * list is empty. For example, deleting the only order leaves list empty, so layoutDefault
         * becomes visible.
         */
        private fun delete(orderStateBean: OrderStateBean, list: ArrayList<OrderStateBean>, position: Int,
                   adapter: BaseQuickAdapter<*, *>, layoutDefault: View) {
            Urls.get("order/del/" + orderStateBean.orderId, toast, progress) {
                if (it.flag) {
                    // The item must leave the backing list before notifyItemRemoved, so the
                    // adapter sees the shortened list when it updates.
                    list.removeAt(position)
                    adapter.notifyItemRemoved(position)
                    StringUtil.setVisible(layoutDefault, list.isEmpty())
                } else {
                    toast?.show(it.msg)
                }
            }


        }


        /**
         * Shared static instances that init() replaces each time it runs. The delete and download
         * branches use them.
         */
        private var progress: AppProgress? = null
        private var toast: AppToast? = null
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.order_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        initViewPager()
    }

    /**
     * Creates toast and progress for this fragment's activity. These overwrite the companion
     * fields, so the most recently created OrderFragment supplies the instances that all helpers
     * use.
     */
    fun init() {
        toast = AppToast(activity)
        progress = AppProgress(activity)
    }


    private fun initViewPager() {
        // The static reference is set before the pager is set up.
        viewPager = view!!.findViewById<MySlideViewPager>(R.id.viewPager)
        val list = ArrayList<FragTextItem>()
        val selectColor = ColorUtil.getColor(R.color.textColor)
        val unSelectColor = ColorUtil.getColor(R.color.grayColor)
        // The order of the items sets the page order. Page 0 is OrderState0Fragment, tied to the
        // layoutMenu0 tab, and so on up to page 3.
        list.add(FragTextItem(OrderState0Fragment::class.java, view!!.findViewById<LinearLayout>(R.id.layoutMenu0), unSelectColor, selectColor))
        list.add(FragTextItem(OrderState1Fragment::class.java, view!!.findViewById<LinearLayout>(R.id.layoutMenu1), unSelectColor, selectColor))
        list.add(FragTextItem(OrderState2Fragment::class.java, view!!.findViewById<LinearLayout>(R.id.layoutMenu2), unSelectColor, selectColor))
        list.add(FragTextItem(OrderState3Fragment::class.java, view!!.findViewById<LinearLayout>(R.id.layoutMenu3), unSelectColor, selectColor))
        // Sets up the pager with the four tabs, the viewLine indicator and childFragmentManager,
        // so the pages are child fragments of this fragment.
        view!!.findViewById<MySlideViewPager>(R.id.viewPager).init(list, view!!.findViewById<View>(R.id.viewLine), 0.55, childFragmentManager)
        view!!.findViewById<MySlideViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Refreshes the newly selected page. If its fragment is not a RecyclerListFragment, or
            // the cast or refresh throws, the exception is ignored and nothing refreshes.
            override fun onPageSelected(position: Int) {
                try {
                    (list[position].fragment as RecyclerListFragment).onRefresh()
                } catch (ignored: Exception) {
                }

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

}
