/*
 * Builds a form from server data and submits it as an order request. loadData posts to
 * product/productDatas and keeps the returned sections in array. initList renders each section's
 * dataAttrs by type: two image slots, one image slot, a multi-image grid, a text input, or a
 * customer or car picker. Every picked image is compressed and uploaded at once, and the returned
 * string is written into the item's Json or into the AddImageBean list that map holds for it.
 * Results from the pickers and from the calculation screen come back through onActivityResult.
 * onButtonSubmit then walks array again, validates each item, and posts the assembled values to an
 * endpoint chosen by type.
 */
package com.norlario.cherongyi.active.item3_order.verify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.active.enter.verify.AddImageBean
import com.norlario.cherongyi.active.enter.verify.AddImageLargeAdapter
import com.norlario.cherongyi.active.item1_home.present.info.PresentInfoActivity
import com.norlario.cherongyi.active.item1_home.present.info.SchemeBean
import com.norlario.cherongyi.active.item1_home.product.complete.ProductCompleteActivity
import com.norlario.cherongyi.active.item1_home.product.info.ProductInfoActivity
import com.norlario.cherongyi.active.item2_customer.CustomerBean
import com.norlario.cherongyi.active.item3_order.verifying.VerifyingActivity
import com.norlario.cherongyi.active.pub.selectcar.CarActivity
import com.norlario.cherongyi.active.pub.selectcustomer.SelectCustomerActivity
import com.norlario.cherongyi.entity.Async
import com.norlario.cherongyi.entity.CallBack
import com.norlario.cherongyi.entity.NetBean
import com.norlario.cherongyi.ext.glide.MyGlide
import com.norlario.cherongyi.ext.net.NetCallback
import com.norlario.cherongyi.logic.PubLogic
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.util.ImgUtil
import com.norlario.cherongyi.util.LogUtil
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.util.selecter.ImgSelect
import com.norlario.cherongyi.view.AlphaButton
import com.norlario.cherongyi.view.AlphaFrameLayout
import com.norlario.cherongyi.view.AlphaLinearLayout
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

/**
 * MESSAGE 完善资料
 */
class ImproveVerifyActivity : BaseActivity() {

    /**
     * Sections from product/productDatas, each with a title and a dataAttrs array. It stays null
     * until the first successful load, and onButtonSubmit returns early while it is null.
     */
    private var array: JsonArray? = null
    /**
     * Assigned in initList and used by every initN method to inflate item rows.
     */
    private var inflater: LayoutInflater? = null

    /**
     * 车型相关
     */
    private var carType: Int = 0
    /**
     * Set by the car picker (request 2) or by the calculation result (request 1). While the car
     * row exists, a null value blocks both the calculation result and the submit.
     */
    private var carModelId: String? = null
    /**
     * Shown in textCar and sent as carModelName when the car row exists.
     */
    private var carModelName: String? = null
    /**
     * Sent as carModelPrice and passed to the calculation screen as guidePrice.
     */
    private var guidePrice: String? = null
    /**
     * Refers to the input row whose item id is 60, and is null when the form has no such row. When
     * present, submit requires it to be non-empty and sends it as salesPrice.
     */
    private var editSalePrice: EditText? = null
    /**
     * Non-null only after init5 has built the row with id 59. Its presence turns on the car checks
     * in onButtonSubmit and in the request 1 branch of onActivityResult.
     */
    private var textCar: TextView? = null

    /**
     * 客户相关
     */
    private var customerBean: CustomerBean? = null
    /**
     * Non-null only after init5 has built the row with id 55. Its presence makes a picked customer
     * mandatory on submit.
     */
    private var textCustomer: TextView? = null
    /**
     * Filled with the picked customer's phone next to textCustomer.
     */
    private var textPhone: TextView? = null

    /**
     * 选择图片
     */
    internal var imgSelect: ImgSelect? = null
    /**
     * Shows an item's example image and tip when its question button is tapped.
     */
    private var sampleDialog: ImproveSampleGridDialog? = null

    /**
     * -- 保存多张图片列表
     */
    private var map: HashMap<Json, ArrayList<AddImageBean>>? = null


    /**
     * -- 一些必要参数
     */
    var productId: String? = null
    /**
     * With no customer picked, loadData fetches the form by this id. It is also sent as orderId on
     * submit, and a null value lets a customer pick reload the form.
     */
    private var orderId: String? = null
    /**
     * Prior order values as a JSON string. loadData reads totalLoan from it, and type 2 submits
     * copy most fields from it.
     */
    private var jsonString: String? = null
    /**
     * When present, its downpay, monthly and period values are sent with the submit.
     */
    private var schemeBean: SchemeBean? = null
    /**
     * 1-资质预审，2-资质终审，3-资料补充，4-车辆评估
     */
    var type: Int = 0

    /**
     * -- 点击试算后的结果
     */
    private var jsonComplete: String? = null
    /**
     * Set to true just before the calculation result writes the sale price, so the next
     * afterTextChanged can tell that write apart from a user edit. Every afterTextChanged sets it
     * back to false.
     */
    private var isComplete: Boolean = false


    /**
     * Reads the extras, defaulting type and carType to 1. It then builds the static views and
     * click handlers, and only after that starts the form load through Async.delay.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(activity)
        setContentView(R.layout.improve_verify_activity)
        productId = intent.getStringExtra("productId")
        orderId = intent.getStringExtra("orderId")
        type = intent.getIntExtra("type", 1)
        carType = intent.getIntExtra("carType", 1)
        jsonString = intent.getStringExtra("json")
        // Becomes null when the caller passed no "bean" extra, and onButtonSubmit then skips the
        // scheme fields.
        schemeBean = intent.getSerializableExtra("bean") as SchemeBean?

        init()
        initClick()

        // The network load is queued through Async.delay instead of being run inline in onCreate.
        Async.delay(object : CallBack {
            override fun logic() {
                loadData()
            }
        })
    }

    /**
     * Creates the image map, the image selector and the example dialog before any item row can use
     * them.
     */
    private fun init() {
        map = HashMap<Json, ArrayList<AddImageBean>>()
        imgSelect = ImgSelect(this)
        sampleDialog = ImproveSampleGridDialog(activity)

        val textTitle = findViewById<TextView>(R.id.textTitle)
        // Any type outside 1 to 4 shows the same title as type 3.
        val result = when (type) {
            1 -> "资质预审"
            2 -> "资质终审"
            3 -> "资料补充"
            4 -> "车辆评估"
            else -> "资料补充"
        }
        textTitle.text = result

        //试算
        val buttonCalculate = findViewById<AlphaLinearLayout>(R.id.buttonCalculate)
        // Only the first-stage type has a calculation step, so the button is hidden for every
        // other type.
        StringUtil.setVisible(buttonCalculate, type == 1)
    }

    /**
     * Requests the form definition. A picked customer selects the form by customerId; otherwise it
     * is selected by orderId.
     */
    private fun loadData() {
        var loanAmount: Int? = null
        // When jsonString is null, is not JSON, or lacks totalLoan, the exception is swallowed and
        // loanAmount stays null.
        try {
            loanAmount = Json(this.jsonString).getInt("totalLoan")
        } catch (e: Exception) {

        }

        // progress is passed to Urls.post below, which presumably shows this loading text during
        // the request.
        progress.text = "加载中..."

        // This branch runs after onActivityResult picks a customer for an order that has no
        // orderId, so the form is rebuilt for that customer.
        if (customerBean != null) {
            val postValue = Json()
                    .put("dataType", type)
                    .put("productId", productId)
                    .put("customerId", customerBean?.id)
                    .put("loanAmount", loanAmount)
            // On success the stored sections are replaced and the content area is rebuilt from
            // scratch.
            Urls.post("product/productDatas", postValue, toast, progress) { response: NetBean ->
                if (response.flag) {
                    array = response.array

                    // initList only appends, so without this clear a reload would show two copies
                    // of the form.
                    findViewById<LinearLayout>(R.id.layoutContent).removeAllViews()
                    // The rebuild reinflates the customer row and points textCustomer and
                    // textPhone at new views, which is why they are refilled on the next lines.
                    initList()

                    if (textCustomer != null)
                        textCustomer!!.text = customerBean?.name

                    if (textPhone != null)
                        textPhone!!.text = customerBean?.phone
                } else
                    toast.show(response.msg)
            }
        } else {
            // The first load, before any customer pick, selects the form by orderId.
            val postValue = Json()
                    .put("dataType", type)
                    .put("productId", productId)
                    .put("orderId", orderId)
                    .put("loanAmount", loanAmount)
            // This branch does not clear layoutContent. It relies on being the load that starts
            // from an empty content area.
            Urls.post("product/productDatas", postValue, toast, progress) { response: NetBean ->
                if (response.flag) {
                    array = response.array
                    initList()
                } else
                    toast.show(response.msg)
            }
        }
    }

    /**
     * For each section, inflates a header layout, adds it to layoutContent, and appends one row
     * per dataAttr into that header. Items whose type is not 1 to 5 get no row.
     */
    private fun initList() {
        inflater = layoutInflater
        val length = array!!.length()
        for (i in 0 until length) {
            val json = array!!.optJson(i)

            // Inflated without a parent and then attached with addView below.
            val layoutTitle = inflater!!.inflate(R.layout.improve_verify_parent, null) as ViewGroup
            val textTitle = layoutTitle.findViewById<TextView>(R.id.textTitle)
            textTitle.text = json.optString("title")
            findViewById<LinearLayout>(R.id.layoutContent).addView(layoutTitle)

            val dataAttrs = json.optArray("dataAttrs")
            val size = dataAttrs.length()
            for (j in 0 until size) {
                val itemJson = dataAttrs.optJson(j)
                // Logs every item definition as it is rendered.
                LogUtil.d(itemJson)

                // The same type codes pick the formatter in onButtonSubmit. Type 5 rows send their
                // values through fields instead of the imgs array.
                when (itemJson.optInt("type")) {
                    1 -> init1(layoutTitle, itemJson)
                    2 -> init2(layoutTitle, itemJson)
                    3 -> init3(layoutTitle, itemJson)
                    4 -> init4(layoutTitle, itemJson)
                    5 -> init5(layoutTitle, itemJson)
                }
            }
        }
    }

    /**
     * 两张图片
     */
    private fun init1(layoutTitle: ViewGroup, itemJson: Json) {
        // The row gets two upload slots, which store their uploaded strings under img1 and img2
        // for formatDouble.
        val layoutItem = inflater!!.inflate(R.layout.improve_verify_item_1, null) as ViewGroup
        val textTitle = layoutItem.findViewById<TextView>(R.id.textTitle)
        val textOne = layoutItem.findViewById<TextView>(R.id.textOne)
        val textTwo = layoutItem.findViewById<TextView>(R.id.textTwo)

        textTitle.text = itemJson.optString("title")
        layoutItem.findViewById<View>(R.id.buttonQuestion).setOnClickListener {
            val jsonExample = itemJson.optJson("example")
            // The dialog receives the maxImgs string from example.exampleImg together with
            // example.exampleTip.
            sampleDialog!!.show(jsonExample.optJson("exampleImg").optString("maxImgs"), jsonExample.optString("exampleTip"))
        }
        val tip = itemJson.optString("tip")
        // The tip gives the two slot captions. "A,B" sets textOne to A and textTwo to B, while "A"
        // or "A,B,C" leaves both captions as the layout defines them.
        val parts = tip.split(",")
        if (parts.size == 2) {
            textOne.text = parts[0]
            textTwo.text = parts[1]
        }

        val buttonLayout1 = layoutItem.findViewById<View>(R.id.buttonLayout1) as AlphaFrameLayout
        initImage(buttonLayout1, itemJson, "img1")
        val buttonLayout2 = layoutItem.findViewById<View>(R.id.buttonLayout2) as AlphaFrameLayout
        initImage(buttonLayout2, itemJson, "img2")

        layoutTitle.addView(layoutItem)
    }

    /**
     * 一张图片
     */
    private fun init2(layoutTitle: ViewGroup, itemJson: Json) {
        // A single upload slot whose uploaded string is stored under img for formatSingle.
        val layoutItem = inflater!!.inflate(R.layout.improve_verify_item_2, null) as ViewGroup
        val textTitle = layoutItem.findViewById<TextView>(R.id.textTitle)

        textTitle.text = itemJson.optString("title")
        layoutItem.findViewById<View>(R.id.buttonQuestion).setOnClickListener {
            val jsonExample = itemJson.optJson("example")
            sampleDialog!!.show(jsonExample.optJson("exampleImg").optString("maxImgs"), jsonExample.optString("exampleTip"))
        }

        val buttonLayout = layoutItem.findViewById<View>(R.id.buttonLayout) as AlphaFrameLayout
        initImage(buttonLayout, itemJson, "img")

        layoutTitle.addView(layoutItem)
    }


    /**
     * 多张图片
     */
    private fun init3(layoutTitle: ViewGroup, itemJson: Json) {
        // A grid that accepts up to 100 images. Its bean list is registered in map so that
        // formatList can find it when the form is submitted.
        val layoutItem = inflater!!.inflate(R.layout.improve_verify_item_3, null) as ViewGroup
        val textTitle = layoutItem.findViewById<TextView>(R.id.textTitle)

        textTitle.text = itemJson.optString("title")

        val recyclerView = layoutItem.findViewById<RecyclerView>(R.id.recyclerView)
        val buttonDown = layoutItem.findViewById<View>(R.id.buttonDown)

        /**
         * -- 下面开始初始化
         */
        val example = itemJson.optJson("example")

        val buttonQuestion = layoutItem.findViewById<View>(R.id.buttonQuestion)
        // Unlike init1 and init2, the question button is only shown when the example actually
        // carries images.
        if (example.has("exampleImg")) {
            buttonQuestion.visibility = View.VISIBLE
            buttonQuestion.setOnClickListener {
                val jsonExample = example.optJson("exampleImg")
                sampleDialog!!.show(jsonExample.optString("maxImgs"), example.optString("exampleTip"))
            }
        }

        // A download button appears only when the example names a file, and that URL is handed to
        // PubLogic.downLoadFile.
        if (example.has("file")) {
            val fileUrl = example.optString("file")

            buttonDown.visibility = View.VISIBLE
            buttonDown.setOnClickListener {
                PubLogic.downLoadFile(activity, toast, progress, fileUrl, null)
            }
        }

        val listBeans = ArrayList<AddImageBean>()
        // The list always starts with one add tile. A list of size 1 therefore holds no images,
        // which is why formatList requires a size of at least 2.
        listBeans.add(AddImageBean(true))

        recyclerView.adapter = AddImageLargeAdapter(listBeans)
        // The adapter is read back in its generic form so that initImageList can send change
        // notifications.
        val adapter = recyclerView.adapter as BaseQuickAdapter<*, *>

        initImageList(recyclerView, adapter, listBeans, 100)

        // The item's Json is the key, and formatList looks the list up again with itemJson from
        // array.
        map!!.put(itemJson, listBeans)

        layoutTitle.addView(layoutItem)
    }

    /**
     * 输入框
     */
    private fun init4(layoutTitle: ViewGroup, itemJson: Json) {
        // A text row whose typed value is written into itemJson under input, where formatInput
        // reads it.
        val layoutItem = inflater!!.inflate(R.layout.improve_verify_item_4, null) as ViewGroup
        val textTitle = layoutItem.findViewById<TextView>(R.id.textTitle)

        textTitle.text = itemJson.optString("title")
        val editText = layoutItem.findViewById<EditText>(R.id.editText)

        // Item id 60 is the sale price. It gets numeric input and is remembered so that the
        // calculation and submit paths can read or set it.
        if (itemJson.optInt("id") == 60) {
            editSalePrice = editText
            editSalePrice?.inputType = EditorInfo.TYPE_CLASS_NUMBER
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Every change is stored at once, so the submit reads the latest text without
                // querying the view.
                itemJson.put("input", editable.toString())
                //销售价格一旦修改则清除试算结果
                if (itemJson.optInt("id") == 60) {
                    // Only a user edit of the sale price, made after a calculation, drops the
                    // calculation result. The setText from the result in onActivityResult runs with isComplete
                    // true and is skipped.
                    if (jsonComplete != null && !isComplete) {
                        jsonComplete = null
                        toast.show("试算结果已失效！")
                    }
                }
                // Cleared after every change, so only the single write from the calculation result
                // is exempt from the invalidation above.
                isComplete = false
            }
        })
        // The input row goes into its section header like the other item rows.
        layoutTitle.addView(layoutItem)
    }

    /**
     * 选择客户或车型
     */
    private fun init5(layoutTitle: ViewGroup, itemJson: Json) {
        // Only ids 55 (customer) and 59 (car) build a row. Any other type 5 item is silently
        // skipped.
        val id = itemJson.optInt("id")
        if (id == 55) {
            val layoutItem = inflater!!.inflate(R.layout.improve_verify_item_5_1, null) as ViewGroup
            val textTitle = layoutItem.findViewById<TextView>(R.id.textTitle)

            textTitle.text = itemJson.optString("title")

            // These fields are reassigned on every rebuild, so later updates always target the
            // views currently shown.
            textCustomer = layoutItem.findViewById<TextView>(R.id.textCustomer)
            textPhone = layoutItem.findViewById<TextView>(R.id.textPhone)

            layoutItem.findViewById<View>(R.id.buttonCustomer).setOnClickListener {
                // Request code 0 is handled in onActivityResult, which stores the customer and may
                // reload the form.
                startActivityForResult(Intent(activity, SelectCustomerActivity::class.java), 0)
            }

            layoutTitle.addView(layoutItem)
        } else if (id == 59) {
            val layoutItem = inflater!!.inflate(R.layout.improve_verify_item_5_2, null) as ViewGroup
            val textTitle = layoutItem.findViewById<TextView>(R.id.textTitle)

            textTitle.text = itemJson.optString("title")

            textCar = layoutItem.findViewById<TextView>(R.id.textCar)

            layoutItem.findViewById<View>(R.id.buttonCar).setOnClickListener {
                // Request code 2 is handled in onActivityResult, which stores the car id, name and
                // guide price.
                startActivityForResult(Intent(activity, CarActivity::class.java), 2)
            }

            layoutTitle.addView(layoutItem)
        }
    }

    /**
     * 上传图片控件初始化
     */
    private fun initImage(buttonLayout: AlphaFrameLayout, itemJson: Json, key: String) {
        // Children are taken by position: image, camera label, hint, delete icon, progress bar.
        // The slot layout must keep this child order.
        val imageView = buttonLayout.getChildAt(0) as ImageView
        val textCamera = buttonLayout.getChildAt(1)
        val textHint = buttonLayout.getChildAt(2)
        val imageDelete = buttonLayout.getChildAt(3)
        val progressBar = buttonLayout.getChildAt(4)

        // Tapping the slot asks for the image permission, opens the selector, compresses the pick,
        // shows a spinner and uploads. If the permission is refused, error() does nothing.
        buttonLayout.setOnClickListener {
            /****
             * -- 需要权限
             */
            PermissionUtil.request(activity, PermissionUtil.SELECT_IMG, object : PermissionUtil.PermissionCallback {
                override fun ok() {
                    imgSelect!!.showDialog(object : ImgSelect.OnSelectResponse {
                        override fun response(srcPath: String) {
                            LogUtil.d(srcPath)
                            // The compressed copy is the one uploaded and previewed, not the
                            // original at srcPath.
                            val newPath = ImgUtil.compressSize(srcPath).absolutePath

                            // While uploading, the slot shows a plain background with only the
                            // spinner visible.
                            imageView.setImageResource(R.color.bgColor)
                            StringUtil.setVisible(textCamera, false)
                            StringUtil.setVisible(textHint, false)
                            StringUtil.setVisible(imageDelete, false)
                            StringUtil.setVisible(progressBar, true)
                            // The upload response's string is what gets stored. The local path is
                            // used only for the preview.
                            PubLogic.postImage("order/upload", newPath, object : NetCallback {
                                // A network failure hides the spinner and shows the camera label
                                // and hint again, so the slot can be tapped again.
                                override fun error() {
                                    StringUtil.setVisible(progressBar, false)
                                    StringUtil.setVisible(textCamera, true)
                                    StringUtil.setVisible(textHint, true)
                                    StringUtil.setVisible(imageDelete, false)
                                    ToastUtil.show(activity, "图片上传失败，请检查网络！")
                                }

                                override fun response(bean: NetBean) {
                                    if (bean.flag) {
                                        StringUtil.setVisible(progressBar, false)

                                        ToastUtil.show(activity, "图片上传成功！")
                                        // This write marks the slot as filled. formatDouble and
                                        // formatSingle reject the item while this key is empty.
                                        itemJson.put(key, bean.string)
                                        MyGlide.display(imageView, "file://$newPath", R.drawable.gray_corner_bg)

                                        StringUtil.setVisible(textCamera, false)
                                        StringUtil.setVisible(textHint, false)
                                        StringUtil.setVisible(imageDelete, true)
                                    } else {
                                        // A refused upload leaves the slot ready to pick again.
                                        StringUtil.setVisible(progressBar, false)
                                        StringUtil.setVisible(textCamera, true)
                                        StringUtil.setVisible(textHint, true)
                                        toast.show(bean.msg)
                                    }
                                }
                            })
                        }
                    })
                }

                override fun error() {

                }
            })
        }

        // Deleting empties the stored key, so the submit once more reports the item as missing.
        imageDelete.setOnClickListener {
            imageDelete.visibility = View.GONE
            textCamera.visibility = View.VISIBLE
            textHint.visibility = View.VISIBLE
            imageView.setImageResource(R.drawable.gray_corner_bg)
            itemJson.put(key, "")
        }
    }

    /**
     * 多张图片列表初始化
     */
    private fun initImageList(recyclerView: RecyclerView, adapter: BaseQuickAdapter<*, *>, list: ArrayList<AddImageBean>, maxSize: Int) {
        // Shows the images in a four-column grid.
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Tapping any tile picks a new image. The add tile grows the list and an image tile
        // replaces its own image.
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                PermissionUtil.request(activity, PermissionUtil.SELECT_IMG, object : PermissionUtil.PermissionCallback {
                    override fun ok() {
                        imgSelect!!.showDialog(object : ImgSelect.OnSelectResponse {
                            override fun response(srcPath: String) {
                                LogUtil.d(srcPath)
                                val newPath = ImgUtil.compressSize(srcPath).absolutePath


                                val bean: AddImageBean
                                when {
                                    // The tapped tile is the add tile at the end, so a new
                                    // uploading bean goes in front of it.
                                    i == list.size - 1 -> {
                                        bean = AddImageBean("", "")
                                        bean.isProgress = true
                                        list.add(i, bean)

                                        when {
                                            // At the cap the add tile is dropped. With maxSize
                                            // 100, a list of 99 images plus the add tile grows to
                                            // 101 on insertion at 99. Removing index 100 leaves
                                            // 100 images, and position 99 changed from add tile to
                                            // image, so it is notified as changed, not inserted.
                                            list.size == maxSize + 1 -> {
                                                list.removeAt(maxSize)
                                                adapter.notifyItemChanged(i)
                                            }
                                            else -> adapter.notifyItemInserted(i)
                                        }
                                    }
                                    else -> {
                                        // Tapping an existing image reuses its bean, clears the
                                        // image and shows the spinner until the new upload ends.
                                        bean = list[i]
                                        bean.isProgress = true
                                        bean.setImage("", "")
                                        adapter.notifyItemChanged(i)
                                    }
                                }

                                // The callbacks look the bean up with indexOf, because deletions
                                // during the upload can shift its position.
                                PubLogic.postImage("order/upload", newPath, object : NetCallback {
                                    override fun error() {
                                        // On a network error the bean keeps its empty image, and
                                        // formatList then reports it as still uploading.
                                        bean.isProgress = false
                                        adapter.notifyItemChanged(list.indexOf(bean))
                                        ToastUtil.show(activity, "图片上传失败，请检查网络！")
                                    }

                                    override fun response(response: NetBean) {
                                        if (response.flag) {
                                            ToastUtil.show(activity, "图片上传成功！")
                                            bean.isProgress = false
                                            // Stores the local file URL for display and the server
                                            // string that formatList joins into the value.
                                            bean.setImage("file://$newPath", response.string)
                                            adapter.notifyItemChanged(list.indexOf(bean))
                                        } else {
                                            // A refused upload stops the spinner; the tile stays
                                            // empty, so submit asks for it again.
                                            bean.isProgress = false
                                            adapter.notifyItemChanged(list.indexOf(bean))
                                            toast.show(response.msg)
                                        }
                                    }
                                })
                            }
                        })
                    }

                    override fun error() {

                    }
                })
            }
        })

        // A child click (the tile's delete control) removes that tile.
        recyclerView.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                list.removeAt(i)
                adapter.notifyItemRemoved(i)

                // If the list was at the cap, it has no add tile, so one is appended after the
                // removal to allow adding again.
                if (!list[list.size - 1].isAdd) {
                    list.add(AddImageBean(true))
                    adapter.notifyItemInserted(list.size - 1)
                }
            }
        })
    }


    /**
     * Permission results are forwarded so that PermissionUtil can run the ok or error callback
     * given to request.
     */
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Routes results by request code: 0 is the customer picker, 1 the calculation screen, 2 the
     * car picker.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (imgSelect != null)
            // Every result passes through the image selector first, because image picks come back
            // through this same method.
            imgSelect!!.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {
                    // The picked customer is then required and sent as customerId on submit.
                    customerBean = data?.getSerializableExtra("bean") as CustomerBean?
                    if (textCustomer != null)
                        textCustomer!!.text = customerBean?.name
                    if (textPhone != null)
                        textPhone!!.text = customerBean?.phone

                    // A new order without orderId loads its form by customer, so the form is
                    // fetched again for the new customer.
                    if (orderId == null)
                        loadData()
                }

                2 -> {
                    // Filled only from the picker's extras; a missing extra sets the field to
                    // null.
                    carModelId = data?.getStringExtra("id")
                    carModelName = data?.getStringExtra("name")
                    guidePrice = data?.getStringExtra("price")
                    if (textCar != null)
                        textCar!!.text = carModelName
                }

                1 -> {
                    // Set before jsonComplete and the setText below, so the sale price watcher
                    // does not treat that write as a user edit.
                    isComplete = true
                    jsonComplete = data?.getStringExtra("json")

                    // Parsed before any check, so data without a "json" extra reaches the Json
                    // constructor with null.
                    val json = Json(jsonComplete)
                    // The car fields are only taken from the result when the form has a car row.
                    // Otherwise the result is kept as it is.
                    if (textCar != null) {
                        if (carModelId == null) {
                            // The refused result is not kept.
                            isComplete = false
                            jsonComplete = null
                            toast.show("请选择车型！")
                            return
                        }
                        // The calculation result overrides the car fields picked earlier.
                        carModelId = json.getString("carModelId")
                        carModelName = json.getString("carModelName")
                        guidePrice = json.getString("guidePrice")
                        if (textCar != null)
                            textCar!!.text = carModelName
                        if (editSalePrice != null)
                            // This setText triggers afterTextChanged, which sees isComplete as
                            // true, keeps jsonComplete and then resets isComplete.
                            editSalePrice!!.setText(json.getString("salesPrice"))
                    }
                }
            }
        }
    }

    /**
     * Builds the imgs entry for a two-image item. Like the other formatters, it shows a toast and
     * throws so that onButtonSubmit aborts the whole submit.
     */
    @Throws(Exception::class)
    private fun formatDouble(itemJson: Json): Json {
        val path1 = itemJson.optString("img1")
        val path2 = itemJson.optString("img2")
        if (path1.isEmpty() || path2.isEmpty()) {
            toast.show("请完善" + itemJson.optString("title"))
            throw Exception()
        }

        val json = Json()
        json.put("id", itemJson.optString("id"))
        // Both uploaded strings are joined with a comma. img1 "a" and img2 "b" give the value
        // "a,b".
        json.put("value", "$path1,$path2")

        return json
    }

    @Throws(Exception::class)
    private fun formatSingle(itemJson: Json): Json {
        // An empty or missing img means that nothing was uploaded, or that the image was deleted.
        val path = itemJson.optString("img")
        if (path.isEmpty()) {
            toast.show("请完善" + itemJson.optString("title"))
            throw Exception()
        }

        val json = Json()
        json.put("id", itemJson.optString("id"))
        json.put("value", path)

        return json
    }

    @Throws(Exception::class)
    private fun formatList(itemJson: Json): Json {
        // The list registered by init3 for this item. A size below 2 means only the add tile is
        // present.
        val listBeans = map!![itemJson]!!
        if (listBeans.size < 2) {
            toast.show("请完善" + itemJson.optString("title"))
            throw Exception()
        }

        // The separator starts empty, so there is no leading comma. Images "a" and "b" followed by
        // the add tile give "a,b".
        var split = ""
        val builder = StringBuilder()
        for (bean in listBeans) {
            if (!bean.isAdd) {
                // An empty image string means that an upload is still running or has failed.
                // Either way the submit is refused.
                if (bean.imageString!!.isEmpty()) {
                    toast.show("正在上传" + itemJson.optString("title") + "图片，请稍等...")
                    throw Exception()
                }

                builder.append(split).append(bean.imageString!!)
                split = ","
            }
        }

        val json = Json()
        json.put("id", itemJson.optString("id"))
        json.put("value", builder.toString())

        return json
    }

    @Throws(Exception::class)
    private fun formatInput(itemJson: Json): Json {
        // The text stored by init4's watcher. An empty value is reported with the "input" message,
        // not the "complete" one.
        val input = itemJson.optString("input")
        if (input.isEmpty()) {
            toast.show("请输入" + itemJson.optString("title"))
            throw Exception()
        }

        val json = Json()
        json.put("id", itemJson.optString("id"))
        json.put("value", input)

        return json
    }

    /**
     * Wires the calculation and submit buttons. The calculation button is hidden unless type is 1.
     */
    private fun initClick() {
        //试算
        findViewById<AlphaLinearLayout>(R.id.buttonCalculate).setOnClickListener {
            // Passes the current car, sale price and any earlier result. The answer comes back as
            // request 1, where it becomes jsonComplete.
            startActivityForResult(Intent(activity, ImproveCompleteActivity::class.java)
                    .putExtra("productId", productId)
                    .putExtra("json", jsonComplete)
                    .putExtra("carModelId", carModelId)
                    .putExtra("carModelName", carModelName)
                    .putExtra("guidePrice", guidePrice)
                    .putExtra("salesPrice", StringUtil.getString(editSalePrice))
                    .putExtra("carType", carType), 1)
        }

        //提交
        findViewById<AlphaButton>(R.id.buttonSubmit).setOnClickListener {
            onButtonSubmit()
        }
    }

    /**
     * Builds the submit body from the order context, the picker fields and the validated form
     * items. The first failing check shows a toast and returns without posting.
     */
    private fun onButtonSubmit() {
        val postValue = Json().put("orderId", orderId)
        if (type != 3 && type != 4)
            // cityId is only sent for types 1 and 2.
            postValue.put("cityId", UserModel.cityId)

        if (type != 3)//type==3时没有产品id
            postValue.put("productId", productId)

        if (schemeBean != null) {
            // Scheme values are sent when present. A calculation result or the prior order values
            // below override period.
            postValue.put("downpayAmount", schemeBean!!.downpay)
            postValue.put("monthlyPay", schemeBean!!.monthly)
            postValue.put("period", schemeBean!!.period)
        }

        if (textCustomer != null) {
            // The customer is only required when the form has a customer row.
            if (customerBean == null) {
                toast.show("请先选择客户！")
                return
            }
            postValue.put("customerId", customerBean!!.id)
        }

        // The order of these blocks matters, because later puts overwrite earlier keys. The
        // calculation result overrides the scheme's period. The picked car below overrides the
        // car fields, and the sale-price field after it overrides salesPrice.
        if (type == 1 && jsonComplete != null) {
            val jsonResult = Json(jsonComplete)
            postValue.put("carModelId", jsonResult.get("carModelId"))
            postValue.put("carModelName", jsonResult.get("carModelName"))
            postValue.put("carModelPrice", jsonResult.get("guidePrice"))
            postValue.put("cardTime", jsonResult.get("cardTime"))
            postValue.put("salesPrice", jsonResult.get("salesPrice"))
            postValue.put("loan", jsonResult.get("loan"))
            postValue.put("period", jsonResult.get("period"))
            postValue.put("costInterestRate", jsonResult.get("costInterestRate"))
            postValue.put("interestRate", jsonResult.get("interestRate"))
            postValue.put("rebateProfit", jsonResult.get("rebateProfit"))
            postValue.put("gpsQuota", jsonResult.get("gpsQuota"))
            postValue.put("gpsReturn", jsonResult.get("gpsReturn"))
            postValue.put("insurance", jsonResult.get("insurance"))
            postValue.put("purchaseTax", jsonResult.get("purchaseTax"))
            postValue.put("carServiceCharge", jsonResult.get("carServiceCharge"))
            postValue.put("agentServiceCharge", jsonResult.get("agentServiceCharge"))
            postValue.put("totalLoan", jsonResult.get("totalLoan"))
            postValue.put("discharge", jsonResult.get("discharge"))
            postValue.put("expectMonthlyPay", jsonResult.get("expectMonthlyPay"))
        }

        if (type == 2 && jsonString != null) {
            val jsonBef = Json(jsonString)
            // Type 2 resubmits the earlier order, including the orderId stored in jsonString.
            postValue.put("orderId", jsonBef.get("orderId"))
            postValue.put("carModelId", jsonBef.get("carModelId"))
            postValue.put("carModelName", jsonBef.get("carModelName"))
            postValue.put("carModelPrice", jsonBef.get("guidePrice"))
            postValue.put("cardTime", jsonBef.get("cardTime"))
            postValue.put("salesPrice", jsonBef.get("salesPrice"))
            postValue.put("loan", jsonBef.get("loan"))
            postValue.put("period", jsonBef.get("period"))
            postValue.put("costInterestRate", jsonBef.get("costInterestRate"))
            postValue.put("interestRate", jsonBef.get("interestRate"))
            postValue.put("rebateProfit", jsonBef.get("rebateProfit"))
            postValue.put("gpsQuota", jsonBef.get("gpsQuota"))
            postValue.put("gpsReturn", jsonBef.get("gpsReturn"))
            postValue.put("insurance", jsonBef.get("insurance"))
            postValue.put("purchaseTax", jsonBef.get("purchaseTax"))
            postValue.put("carServiceCharge", jsonBef.get("carServiceCharge"))
            postValue.put("agentServiceCharge", jsonBef.get("agentServiceCharge"))
            postValue.put("totalLoan", jsonBef.get("totalLoan"))
            postValue.put("discharge", jsonBef.get("discharge"))
            postValue.put("expectMonthlyPay", jsonBef.get("expectMonthlyPay"))
            postValue.put("totalServiceCharge", jsonBef.get("totalServiceCharge"))
        }

        if (textCar != null) {
            // With a car row present, a missing car blocks the submit even if the calculation
            // result had car fields.
            if (carModelId == null) {
                toast.show("请选择车型！")
                return
            }
            postValue.put("carModelId", carModelId)
            postValue.put("carModelName", carModelName)
            postValue.put("carModelPrice", guidePrice)
        }

        if (editSalePrice != null) {
            // When the sale price field exists, its current text overrides any salesPrice set
            // above.
            val price = editSalePrice!!.text.toString()
            if (price.isEmpty()) {
                toast.show("请输入销售价！")
                return
            }
            postValue.put("salesPrice", price)
        }

        // Nothing is sent until the form has loaded.
        if (array == null) return
        val jsonArray = JsonArray()
        for (i in 0 until array!!.length()) {
            val dataAttrs = array!!.optJson(i).optArray("dataAttrs")
            for (j in 0 until dataAttrs.length()) {
                val itemJson = dataAttrs.optJson(j)

                try {
                    // Type 5 items and unknown types add nothing here.
                    when (itemJson.optInt("type")) {
                        1 -> jsonArray.put(formatDouble(itemJson))
                        2 -> jsonArray.put(formatSingle(itemJson))
                        3 -> jsonArray.put(formatList(itemJson))
                        4 -> jsonArray.put(formatInput(itemJson))
                    }
                } catch (e: Exception) {
                    // The formatter has already shown its toast, so leaving here stops the submit
                    // without posting.
                    return
                }

            }
        }
        // Sent as a JSON array string of objects that each carry an id and a value.
        postValue.put("imgs", jsonArray.toString())

        progress.text = "提交中..."

        // Type 3 and any unknown type go to the after-loan endpoint.
        Urls.post(when (type) {
            1 -> "order/appointmentAudit"
            2 -> "order"//资质终审重新提交
            4 -> "order/assessment/submit"
            else -> "order/afterLoanSubmit"
        }, postValue, toast, progress) { response: NetBean ->
            if (response.flag) {
                when (type) {
                    // Types 3 and 4 show a toast, flag the main screen for refresh and close after
                    // 600 ms.
                    3, 4 -> {
                        toast.show("提交成功！")
                        MainActivity.refreshFlag = true
                        Async.delay(600, object : CallBack {
                            override fun logic() {
                                finish()
                            }
                        })
                    }
                    else -> {
                        // The other types open the status screen with the orderId from the
                        // response, then close this screen and the product screens that led here.
                        startActivity(Intent(activity, VerifyingActivity::class.java)
                                .putExtra("type", type)
                                .putExtra("orderId", response.getString("orderId"))
                                .putExtra("productId", productId))
                        MainActivity.refreshFlag = true
                        finish()
                        PresentInfoActivity.close()//关闭权益产品页
                        ProductInfoActivity.close()//关闭产品详情页
                        ProductCompleteActivity.close()//关闭完善资料页
                    }
                }
            } else
                toast.show(response.msg)
        }
    }

    /**
     * Closes the screen without submitting, so whatever has been entered and uploaded is not sent.
     */
    fun back(view: View) {
        finish()
    }


    override fun onDestroy() {
        // Runs ImgUtil.clearTemp before super.onDestroy.
        ImgUtil.clearTemp()
        super.onDestroy()
    }
}
