/*
 * Builds every server request the app makes, by appending an endpoint path to BASE and sending it
 * through Http3. Each reply is parsed into a NetBean and handed to the caller's ok lambda, then
 * checked by testLogin for session-level codes. The overloads differ only in failure feedback: an
 * optional progress dialog that is shown for the whole request, an optional toast with a fixed
 * network-error message, or a caller-supplied error lambda. init must run before any request, or
 * BASE is empty and only the bare path is sent.
 */
package com.norlario.cherongyi

import com.norlario.cherongyi.entity.NetBean
import com.norlario.cherongyi.ext.net.Http3
import com.norlario.cherongyi.ext.net.ResultCallback
import com.norlario.cherongyi.util.LogUtil
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.view.AppProgress
import com.norlario.cherongyi.view.AppToast
import com.fennetra.json.Json

object Urls {

    /**
     * Set once by init and prefixed to every path below. The paths have no leading slash, so BASE
     * is expected to end with one.
     */
    var BASE = ""

    /**
     * Both branches read the same system property with the same fallback, so a launch can override
     * the base address without a rebuild.
     */
    fun init() {
        if (App.isRelease)
            BASE = System.getProperty("cherongyi.base", "https://203.0.113.10:8080/app/")
        else
            BASE = System.getProperty("cherongyi.base", "https://203.0.113.10:8080/app/")
    }

    /**
     * Paths ending in "/" are prefixes. Callers add a segment such as an id before passing them.
     * For example, DELETE_ORDER plus "42" sends BASE + "order/del/42".
     */
    const val REGISTER = "user/register"  //注册
    const val POST_VALIDATE = "common/sendIdentifyCode"  //验证码
    const val MODIFY_PASS = "user/modifyPwd"  //找回密码\修改密码
    const val POST_USER_IMAGE = "user/upload"  //上传照片
    const val LOGIN = "login"  //登录
    const val USER_INFO = "user/currentUser"  //获取用户信息
    const val OPEN_ACCOUNT_LIST = "order/openAccountInfo/"  //获取钱包子账号信息
    const val OPEN_CHILD = "user/openAccount"  //开子账号
    const val SUBMIT_OPEN_ACCOUNT = "order/openAccount/confirm/"  //确认开户
    const val GET_CUSTOMER_INFO = "order/orderData/orderId/"  //订单资料
    const val CAR_BRAND_LIST = "car/carBrands"  //品牌
    const val CAR_MODEL_LIST = "car/carModels"  //车型
    const val CAR_PERIODS = "info/periods/"  //期数
    const val CAR_SERIES_LIST = "car/carSeries"  //系列
    const val CAR_SEARCH = "car/search"  //搜索
    const val GET_LOOP_IMGS = "img/broadcastImg"  //循环图片地址
    const val DOWN_WEITE_DATAS = "product/download/all/"  //获取等待下载资料列表
    const val GET_PRODUCT_MATERIAL = "product/dataExample/productId/"  //获取产品资料模板
    const val CUSTOMER_LIST = "customer/getCustomerList"  //意向客户列表
    const val RECOMMEND_LIST = "product/v1.1/recommend/cityId/"  //推荐列表（地区码）
    const val SERVICE_CHARGE = "product/serviceCharge"  //计算手续费
    const val PRODUCT_INFO = "product"  //获取产品信息
    const val PRODUCT_lIST = "product/products"  //产品列表
    const val PRODUCT_DATAS = "product/productDatas"  //资料征集列表（产品ids）
    const val ORDER_LIST = "order/v1.1/status/"  //订单列表
    const val ORDER_BEFORE = "order/appointmentAudit"  //订单（预审或退件）
    const val POST_ERROR_DATAS = "order/rejectData/submit"  //退件上传订单资料列表
    const val ORDER_ERROR_DATAS = "order/rejectDatas/"  //获取退件订单资料列表
    const val POST_ORDER_IMAGE = "order/upload"  //上传订单资料
    const val ORDER_ASSESS = "order/assessment/submit"  //评估申请
    const val ASSESS_RE_POST = "order/assessment/keepon/"  //评估申请继续
    const val ORDER_FINAL = "order"  //订单终审/放款
    const val DROP_RE_POST = "order/lowerLoan/submit/"  //掉单二次重审
    const val ADD_CUSTOMER = "customer/saveCustomer"  //新增意向客户
    const val ORDER_OUT = "order/afterLoanSubmit"  //订单出账
    const val DELETE_ORDER = "order/del/"  //订单删除
    const val ORDER_INFO = "order/orderId/"  //订单信息
    const val ORDER_DETAIL = "order/detail/orderId/"  //订单信息
    const val SUBMIT_USER_VERIFY = "user/submit"  //实名信息提交
    const val QUERY_CREDIT = "customer/requestBorrowerAntiFraud"  //查询客户征信
    const val GET_VERSION = "common/android/versionInfo"  //版本更新

    fun post(url: String, params: Json, ok: (NetBean) -> Unit) {
        post(url, params, null, null, ok)
    }

    fun post(url: String, params: Json, progress: AppProgress, ok: (NetBean) -> Unit) {
        post(url, params, null, progress, ok)
    }

    fun post(url: String, params: Json, toast: AppToast, ok: (NetBean) -> Unit) {
        post(url, params, toast, null, ok)
    }

    /**
     * All the JSON POST overloads with optional feedback end up here. A null toast or progress
     * simply skips that feedback.
     */
    fun post(
        url: String,
        params: Json,
        toast: AppToast?,
        progress: AppProgress?,
        ok: (NetBean) -> Unit
    ) {
        progress?.show()
        LogUtil.d("@post@$params")
        // The body is the Json's string form, sent as a JSON request body. The same text is logged
        // first.
        Http3.post(BASE + url, Http3.createJsonBody(params.toString()), object : ResultCallback() {
            override fun response(result: String) {
                // The dialog is cancelled on both success and error, so it never outlives the
                // request.
                progress?.cancel()
                LogUtil.dJson(result)
                val bean = NetBean(result)
                // ok runs before testLogin, so the caller still gets a code-10001 reply before the
                // login screen is started.
                ok(bean)
                testLogin(bean)
            }

            override fun error() {
                progress?.cancel()
                // Network failures show only this fixed message, and ok is never called.
                toast?.show("网络请求异常！")
            }
        })
    }

    /**
     * Sends a map through Http3's map-based post instead of a JSON body. It has no progress or
     * toast, and failures go only to the error lambda.
     */
    fun postMap(url: String, map: HashMap<String, Any>, ok: (NetBean) -> Unit, error: () -> Unit) {
        Http3.post(BASE + url, map, object : ResultCallback() {
            override fun response(result: String) {
                LogUtil.dJson(result)
                val bean = NetBean(result)
                ok(bean)
                testLogin(bean)
            }

            override fun error() {
                error.invoke()
            }
        })
    }

    fun get(url: String, ok: (NetBean) -> Unit) {
        get(url, null, null, ok)
    }

    fun get(url: String, progress: AppProgress, ok: (NetBean) -> Unit) {
        get(url, null, progress, ok)
    }

    fun get(url: String, toast: AppToast, ok: (NetBean) -> Unit) {
        get(url, toast, null, ok)
    }

    /**
     * Mirrors the full post overload without a body. Any query must already be in url.
     */
    fun get(url: String, toast: AppToast?, progress: AppProgress?, ok: (NetBean) -> Unit) {
        progress?.show()
        Http3.get(BASE + url, object : ResultCallback() {
            override fun response(result: String) {
                progress?.cancel()
                LogUtil.dJson(result)
                val bean = NetBean(result)
                ok(bean)
                testLogin(bean)
            }

            override fun error() {
                progress?.cancel()
                toast?.show("网络请求异常！")
            }
        })
    }

    /**
     * Has the same signature shape as the toast-free post but no progress. Failure goes to error
     * instead of a toast.
     */
    fun post(url: String, params: Json, ok: (NetBean) -> Unit, error: () -> Unit) {
        LogUtil.d("@post@$params")
        Http3.post(BASE + url, Http3.createJsonBody(params.toString()), object : ResultCallback() {
            override fun response(result: String) {
                LogUtil.dJson(result)
                val bean = NetBean(result)
                ok(bean)
                testLogin(bean)
            }

            override fun error() {
                error.invoke()
            }
        })
    }

    fun get(url: String, ok: (NetBean) -> Unit, error: () -> Unit) {
        Http3.get(BASE + url, object : ResultCallback() {
            override fun response(result: String) {
                LogUtil.dJson(result)
                val bean = NetBean(result)
                ok(bean)
                testLogin(bean)
            }

            override fun error() {
                error.invoke()
            }
        })
    }

    /**
     * Runs after every successful reply from every method here. Code 10001 goes to App.toLogin,
     * which acts only if isToLogin is set. Code 1 shows the server's msg as a toast. Any other
     * code does nothing here.
     */
    private fun testLogin(bean: NetBean) {
        if (bean.code == 10001) {
            App.toLogin()
        } else if (bean.code == 1) {
            ToastUtil.show(App.instance, bean.msg)
        }
    }

}
