/*
 * Builds a form for an order whose earlier data was rejected, fills it with image and text fields
 * described by the server, and sends the collected values back. onCreate reads the order id and
 * reject type from the intent, and init prepares the title and shared helpers before loadData
 * runs. The fetched productDataList drives initList, which adds one group per entry and one row
 * per attribute according to its numeric type. Each row keeps its state inside its own attribute
 * Json, or, for image grids, in map. onButtonSubmit later walks the same array in the same order,
 * turns each row into an id/value pair and stops at the first incomplete one.
 */
package com.norlario.cherongyi.active.item3_order.verify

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
import android.widget.EditText
import android.widget.ImageView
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
import com.norlario.cherongyi.entity.Async
import com.norlario.cherongyi.entity.CallBack
import com.norlario.cherongyi.entity.NetBean
import com.norlario.cherongyi.ext.glide.MyGlide
import com.norlario.cherongyi.ext.net.NetCallback
import com.norlario.cherongyi.logic.PubLogic
import com.norlario.cherongyi.util.ImgUtil
import com.norlario.cherongyi.util.LogUtil
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.util.selecter.ImgSelect
import com.norlario.cherongyi.view.AlphaFrameLayout
import com.fennetra.json.Json
import com.fennetra.json.JsonArray
import kotlinx.android.synthetic.main.improve_verify_activity.*

class ImproveErrorVerifyActivity : BaseActivity() {

    // One chooser serves every single-image slot and every grid; onActivityResult forwards results
    // to it, so it must exist before any pick starts.
    var imgSelect: ImgSelect? = null

    private var orderId: String? = null
    // Falls back to 1 when the intent has no extra; only the value 4 changes the title text in
    // init.
    private var unpassType: Int = 0
    private var inflater: LayoutInflater? = null

    private var sampleDialog: ImproveSampleGridDialog? = null
    // Holds the tile list of each type-3 grid, keyed by that row's attribute Json; formatList
    // reads it back with the item that onButtonSubmit takes from array, so an entry exists only
    // for rows that init3 built.
    private var map: HashMap<Json, ArrayList<AddImageBean>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(activity)
        setContentView(R.layout.improve_verify_activity)

        orderId = intent.getStringExtra("orderId")
        unpassType = intent.getIntExtra("unpassType", 1)

        init()
        initClick()

        // loadData runs through Async.delay instead of directly, after init has created map and
        // sampleDialog, which the rows built from the response rely on.
        Async.delay(object : CallBack {
            override fun logic() {
                loadData()
            }
        })
    }

    private fun init() {
        map = HashMap()

        imgSelect = ImgSelect(this)
        sampleDialog = ImproveSampleGridDialog(activity)
        textTitle.text = if (unpassType == 4) "重新上传" else "添加/修改资料"
        buttonSubmit.text = "确认提交"
        StringUtil.setVisible(buttonCalculate, false)
    }

    // Stays null until loadData gets a successful response; initList and onButtonSubmit both walk
    // it, and the editors write their values into its item Jsons, so submit reads what the user
    // entered.
    private var array: JsonArray? = null

    private fun loadData() {
        Urls.get("order/rejectDatas/$orderId", toast, progress, {
            if (it.flag) {
                val unpassRemarks = it.getString("unpassRemarks")
                // The notice bar is shown only when the remarks text is non-empty.
                StringUtil.setVisible(layoutNotice, unpassRemarks.length != 0)
                textNotice.text = unpassRemarks

                array = it.getArray("productDataList")
                // Rows are built only on a successful response; on failure the server message is
                // toasted and the form stays empty.
                initList()

            } else toast.show(it.msg)
        })
    }

    // Each group gets an inflated parent view with its title and is added to layoutContent, then
    // one child row per attribute is added inside that group view. A type other than 1 to 4 gets
    // no row, and onButtonSubmit skips it too, because its when has no else branch.
    private fun initList() {
        inflater = layoutInflater

        for (i in 0 until array!!.length()) {
            val json = array!!.optJson(i)
            val view: ViewGroup = inflater!!.inflate(R.layout.improve_verify_parent, null) as ViewGroup
            val attrView: TextView = view.findViewById(R.id.textTitle)
            attrView.text = json.optString("title")
            layoutContent.addView(view)

            val dataAttrs = json.optArray("dataAttrs")
            for (j in 0 until dataAttrs.length()) {
                val itemJson = dataAttrs.optJson(j)
                LogUtil.d(itemJson)
                val type = itemJson.optInt("type")
                when (type) {
                    1 -> init1(view, itemJson)//双图
                    2 -> init2(view, itemJson)//单图
                    3 -> init3(view, itemJson)//多图
                    4 -> init4(view, itemJson)//单行
                }
            }
        }
    }

    // Two-image row: each slot uploads separately and stores its result under img1 or img2 in
    // itemJson, which formatDouble checks at submit.
    private fun init1(parent: ViewGroup, itemJson: Json) {
        val view: ViewGroup = inflater!!.inflate(R.layout.improve_verify_item_1, null) as ViewGroup
        val titleView: TextView = view.findViewById(R.id.textTitle)

        val tipTextView1: TextView = view.findViewById(R.id.textOne)
        val tipTextView2: TextView = view.findViewById(R.id.textTwo)
        titleView.text = itemJson.optString("title")
        // The example data is read from itemJson on every click, and the sample dialog shows the
        // exampleImg maxImgs value together with exampleTip.
        view.findViewById<View>(R.id.buttonQuestion).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val example = itemJson.optJson("example")
                sampleDialog!!.show(example.optJson("exampleImg").optString("maxImgs"), example.optString("exampleTip"))
            }
        })
        // The tip labels change only when the tip splits into exactly two parts: "a,b" gives a and
        // b, while "a" or "a,b,c" leaves both labels as the layout set them.
        val tip = itemJson.optString("tip").split(",")
        if (tip.size == 2) {
            tipTextView1.text = tip[0]
            tipTextView2.text = tip[1]
        }
        initImage(view.findViewById(R.id.buttonLayout1), itemJson, "img1")
        initImage(view.findViewById(R.id.buttonLayout2), itemJson, "img2")

        parent.addView(view)
    }

    private fun init2(parent: ViewGroup, itemJson: Json) {
        val view: ViewGroup = inflater!!.inflate(R.layout.improve_verify_item_2, null) as ViewGroup
        val titleView: TextView = view.findViewById(R.id.textTitle)

        titleView.text = itemJson.optString("title")
        view.findViewById<View>(R.id.buttonQuestion).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val example = itemJson.optJson("example")
                sampleDialog!!.show(example.optJson("exampleImg").optString("maxImgs"), example.optString("exampleTip"))
            }
        })
        // A single slot stored under the key img, which formatSingle requires to be non-empty.
        initImage(view.findViewById(R.id.buttonLayout), itemJson, "img")

        parent.addView(view)
    }

    // Image-grid row: the question and download buttons become visible only when example has
    // exampleImg or file; otherwise they keep the visibility the layout gives them.
    private fun init3(parent: ViewGroup, itemJson: Json) {
        val view: ViewGroup = inflater!!.inflate(R.layout.improve_verify_item_3, null) as ViewGroup
        val titleView: TextView = view.findViewById(R.id.textTitle)

        titleView.text = itemJson.optString("title")

        val imageRecycler: RecyclerView = view.findViewById(R.id.recyclerView)
        val buttonDown: View = view.findViewById(R.id.buttonDown)
        val example = itemJson.optJson("example")

        val questionView: View = view.findViewById(R.id.buttonQuestion)
        if (example.has("exampleImg")) {
            questionView.visibility = View.VISIBLE
            questionView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    sampleDialog!!.show(example.optJson("exampleImg").optString("maxImgs"), example.optString("exampleTip"))
                }
            })
        }
        if (example.has("file")) {
            val url = example.optString("file")
            buttonDown.visibility = View.VISIBLE
            buttonDown.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    PubLogic.downLoadFile(activity, toast, progress, url, null)
                }
            })
        }

        // The grid starts with a single add tile, AddImageBean(true), and holds at most 100
        // images.
        val maxImages = 100
        val list = ArrayList<AddImageBean>()
        list.add(AddImageBean(true))
        imageRecycler.adapter = AddImageLargeAdapter(list)
        initImageList(imageRecycler, imageRecycler.adapter as BaseQuickAdapter<*, *>, list, maxImages)
        // Registering the list is what lets formatList find this grid's tiles at submit.
        map!![itemJson] = list

        parent.addView(view)
    }

    private fun init4(parent: ViewGroup, itemJson: Json) {
        val view: ViewGroup = inflater!!.inflate(R.layout.improve_verify_item_4, null) as ViewGroup
        val titleView: TextView = view.findViewById(R.id.textTitle)

        titleView.text = itemJson.optString("title")

        val editText: EditText = view.findViewById(R.id.editText)
        // Every edit copies the whole text into itemJson under input, so formatInput sees the
        // latest value without reading the EditText.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                itemJson.put("input", s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        parent.addView(view)
    }

    // The layout's children must be in this order: image, pick button, hint text, delete button,
    // progress. A click asks for permission, opens the chooser, compresses the picked file, shows
    // the loading state and uploads. On success the server's returned string is stored under
    // keyName and the local file is shown as a preview.
    private fun initImage(layout: AlphaFrameLayout, json: Json, keyName: String) {
        val imageView: ImageView = layout.getChildAt(0) as ImageView
        val buttonView: View = layout.getChildAt(1)
        val textView: View = layout.getChildAt(2)
        val deleteView: View = layout.getChildAt(3)
        val progressView: View = layout.getChildAt(4)

        layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PermissionUtil.request(activity, PermissionUtil.SELECT_IMG, object : PermissionUtil.PermissionCallback {
                    override fun ok() {
                        imgSelect!!.showDialog(object : ImgSelect.OnSelectResponse {
                            override fun response(srcPath: String) {
                                LogUtil.d(srcPath)

                                val file = ImgUtil.compressSize(srcPath)
                                val path = file.absolutePath

                                //切换到加载中状态
                                imageView.setImageResource(R.color.bgColor)
                                StringUtil.setVisible(buttonView, false)
                                StringUtil.setVisible(textView, false)
                                StringUtil.setVisible(deleteView, false)
                                StringUtil.setVisible(progressView, true)

                                PubLogic.postImage("order/upload", path, object : NetCallback {
                                    override fun response(bean: NetBean) {
                                        if (bean.flag) {
                                            StringUtil.setVisible(progressView, false)
                                            ToastUtil.show(activity, "图片上传成功！")

                                            // What gets submitted is the string the server
                                            // returned, not the local path, which is used only for
                                            // the preview.
                                            json.put(keyName, bean.string)
                                            MyGlide.display(imageView, "file://$path", R.drawable.gray_corner_bg)
                                            StringUtil.setVisible(buttonView, false)
                                            StringUtil.setVisible(textView, false)
                                            StringUtil.setVisible(deleteView, true)//切换到预览

                                        } else {
                                            // A refused upload leaves the slot ready to pick again.
                                            StringUtil.setVisible(progressView, false)
                                            StringUtil.setVisible(buttonView, true)
                                            StringUtil.setVisible(textView, true)
                                            toast.show(bean.msg)
                                        }
                                    }

                                    // On a network error the slot goes back to pickable, and json
                                    // keeps whatever value keyName had before this pick.
                                    override fun error() {
                                        StringUtil.setVisible(progressView, false)
                                        StringUtil.setVisible(buttonView, true)
                                        StringUtil.setVisible(textView, true)
                                        StringUtil.setVisible(deleteView, false)
                                        ToastUtil.show(activity, "图片上传失败，请检查网络！")
                                    }
                                })
                            }
                        })
                    }

                    override fun error() {}
                })
            }
        })

        // Clearing keyName to an empty string makes formatDouble or formatSingle treat the slot as
        // missing again.
        deleteView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                deleteView.visibility = View.GONE
                buttonView.visibility = View.VISIBLE
                textView.visibility = View.VISIBLE
                imageView.setImageResource(R.drawable.gray_corner_bg)
                json.put(keyName, "")
            }
        })
    }

    // Four-column grid. Tapping a tile picks and uploads an image into that position; the child
    // click removes a tile.
    private fun initImageList(recyclerView: RecyclerView, adapter: BaseQuickAdapter<*, *>, list: ArrayList<AddImageBean>, max: Int) {
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.itemAnimator = DefaultItemAnimator()

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                PermissionUtil.request(activity, PermissionUtil.SELECT_IMG, object : PermissionUtil.PermissionCallback {
                    override fun ok() {
                        imgSelect!!.showDialog(object : ImgSelect.OnSelectResponse {
                            override fun response(srcPath: String) {
                                LogUtil.d(srcPath)

                                val file = ImgUtil.compressSize(srcPath)
                                val path = file.absolutePath

                                val bean: AddImageBean

                                // The last position holds the add tile, so a new progress bean is
                                // inserted in front of it. Example with max 100: 99 images plus
                                // the add tile make 100 entries; tapping i=99 inserts at 99,
                                // giving 101 = max+1, so the add tile at index 100 is dropped and
                                // position 99 is reported as changed instead of inserted.
                                if (i == list.size - 1) {
                                    bean = AddImageBean("", "")
                                    bean.isProgress = true
                                    list.add(i, bean)
                                    if (list.size == max + 1) {
                                        list.removeAt(max)
                                        adapter.notifyItemChanged(i)
                                    } else adapter.notifyItemInserted(i)
                                } else {
                                    // Tapping an existing tile re-uploads in place: its image is
                                    // cleared and it shows progress until the response arrives.
                                    bean = list[i]
                                    bean.isProgress = true
                                    bean.setImage("", "")
                                    adapter.notifyItemChanged(i)
                                }

                                PubLogic.postImage("order/upload", path, object : NetCallback {
                                    override fun response(response: NetBean) {
                                        if (response.flag) {
                                            ToastUtil.show(activity, "图片上传成功！")
                                            bean.isProgress = false
                                            bean.setImage("file://$path", response.string)
                                            // The position is looked up again with indexOf because
                                            // deletions made while the upload ran can shift the
                                            // bean's index.
                                            adapter.notifyItemChanged(list.indexOf(bean))
                                        } else {
                                            // A refused upload stops the spinner; the tile stays
                                            // empty, so submit asks for it again.
                                            bean.isProgress = false
                                            adapter.notifyItemChanged(list.indexOf(bean))
                                            toast.show(response.msg)
                                        }
                                    }

                                    // After a network failure the bean's image stays cleared, so
                                    // formatList blocks submit until the tile is replaced or
                                    // removed.
                                    override fun error() {
                                        bean.isProgress = false
                                        adapter.notifyItemChanged(list.indexOf(bean))
                                        ToastUtil.show(activity, "图片上传失败，请检查网络！")
                                    }
                                })
                            }
                        })
                    }

                    override fun error() {}
                })
            }
        })

        // Removing tile i can leave the grid without an add tile when it was full. Example: 100
        // images and no add tile; deleting one leaves 99 images ending in an image, so a new add
        // tile is appended.
        recyclerView.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                list.removeAt(i)
                adapter.notifyItemRemoved(i)
                if (!list[list.size - 1].isAdd) {
                    list.add(AddImageBean(true))
                    adapter.notifyItemInserted(list.size - 1)
                }
            }
        })
    }

    // Forwards results to PermissionUtil so the ok callbacks in initImage and initImageList can
    // run.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the chooser's result to imgSelect, which in turn calls the pending
        // OnSelectResponse.
        imgSelect?.onActivityResult(requestCode, resultCode, data)
    }

    // Both uploads must be present. A missing one shows a prompt with the row title and throws,
    // and onButtonSubmit catches that to cancel the whole submit. The value joins both results,
    // e.g. "a,b".
    private fun formatDouble(itemJson: Json): Json {
        val path1 = itemJson.optString("img1")
        val path2 = itemJson.optString("img2")

        if ((path1.length == 0) || (path2.length == 0)) {
            toast.show("请完善${itemJson.optString("title")}")
            throw Exception()
        }

        val json = Json()
        json.put("id", itemJson.optString("id"))
        json.put("value", path1 + "," + path2)

        return json
    }

    // Same contract as formatDouble, for one image: an empty img aborts the submit, otherwise the
    // stored upload string becomes the value.
    private fun formatSingle(itemJson: Json): Json {
        val path = itemJson.optString("img")
        if (path.length == 0) {
            toast.show("请完善${itemJson.optString("title")}")
            throw Exception()
        }

        val json = Json()
        json.put("id", itemJson.optString("id"))
        json.put("value", path)

        return json
    }

    // A size below 2 means only the add tile is left, i.e. no images. A full grid has no add tile
    // but still has at least 2 entries.
    private fun formatList(itemJson: Json): Json {
        val list = map!![itemJson]!!

        if (list.size < 2) {
            toast.show("请完善${itemJson.optString("title")}")
            throw Exception()
        }

        var paths = StringBuilder()
        var separator = ""

        list.forEach {
            if (!it.isAdd) {
                // An image tile with an empty string is either still uploading or failed, and
                // either case blocks the submit with a wait message.
                if (it.imageString!!.length == 0) {
                    toast.show("正在上传${itemJson.optString("title")}图片，请稍等...")
                    throw Exception()

                } else {//不为空
                    // The separator is empty only before the first value, so three uploads give
                    // "x,y,z" with no leading comma.
                    paths.append(separator).append(it.imageString!!)
                    separator = ","
                }
            }
        }

        val json = Json()
        json.put("id", itemJson.optString("id"))
        json.put("value", paths.toString())

        return json
    }

    // Text written by init4's watcher is required to be non-empty; an empty value prompts for the
    // field and aborts the submit.
    private fun formatInput(itemJson: Json): Json {
        val input = itemJson.optString("input")

        if (input.length == 0) {
            toast.show("请输入${itemJson.optString("title")}")
            throw Exception()
        }

        val json = Json()
        json.put("id", itemJson.optString("id"))
        json.put("value", input)

        return json
    }

    private fun initClick() {
        buttonSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onButtonSubmit()
            }
        })
    }

    // Each row is validated and formatted in build order; the first failing formatter has already
    // shown its own toast, so the return here just stops with nothing posted. On success
    // MainActivity.refreshFlag is set and the screen closes after 600 ms.
    fun onButtonSubmit() {//提交
        val json = Json()
        json.put("orderId", orderId)

        val jsonArray = JsonArray()
        for (i in 0 until array!!.length()) {
            val attrs = array!!.optJson(i).optArray("dataAttrs")
            for (j in 0 until attrs.length()) {
                val itemJson = attrs.optJson(j)
                try {
                    when (itemJson.optInt("type")) {
                        1 -> jsonArray.put(formatDouble(itemJson))
                        2 -> jsonArray.put(formatSingle(itemJson))
                        3 -> jsonArray.put(formatList(itemJson))
                        4 -> jsonArray.put(formatInput(itemJson))
                    }
                } catch (e: Exception) {
                    return
                }
            }
        }

        // imgs is sent as the serialized text of the array, not as a nested array.
        json.put("imgs", jsonArray.toString())

        progress.setText("提交中...")
        Urls.post("order/rejectData/submit", json, toast, progress, {
            if (it.flag) {
                toast.show("提交成功！")

                // The flag is set on MainActivity before this screen closes.
                MainActivity.refreshFlag = true
                Async.delay(600L, object : CallBack {
                    override fun logic() {
                        finish()
                    }
                })

            } else toast.show(it.msg)
        })
    }

    // Closes without submitting; it takes a View so it has the shape of a click handler.
    fun back(view: View) {
        finish()
    }

    // ImgUtil.clearTemp runs before super.onDestroy on every destroy of this screen.
    override fun onDestroy() {
        ImgUtil.clearTemp()
        super.onDestroy()
    }
}
