/*
 * Builds a form for publishing a demand and posts it to the server as a JSON body. Picker
 * callbacks write the chosen codes into demandType, checkSex and checkTime. The submit handler
 * reads those codes together with the text fields. Nothing is sent until a delivery time has been
 * picked, and a successful reply clears the form, restores the three fields to their starting
 * values and shows a success dialog. The demand type list is requested once, when the view is
 * created.
 */
package com.melrono.love.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.view.PublishSuccessWindow
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.utils.ToastUtils
import com.evrirex.ui_mvplibrary.ui.fragment.BaseFragment
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_publish_business.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PublishBusinessFragment : BaseFragment() {

    /**
     * Code sent as "type". It is the picker index plus one, so it runs from 1 to 7, and it starts
     * at and is reset to 1.
     */
    var demandType=1
    /**
     * Code sent as "sex": 1 for the first option, 2 for the second, and -1 for the third option
     * and for the initial or reset state.
     */
    var checkSex=-1
    /**
     * Delivery time in epoch milliseconds. A value of 0 means nothing has been picked, and that
     * blocks submission.
     */
    var checkTime=0L


    companion object {
        /**
         * Plain factory with no arguments or bundle.
         */
        fun getFragment(): PublishBusinessFragment {
            return PublishBusinessFragment()
        }
    }



    override fun getLayoutId(): Int {
        //设置Fragment布局文件
        return R.layout.fragment_publish_business
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the type list request as soon as the view exists, before any listener is
        // attached.
        loadDemandType()
        // Always passes the first label, so selectDemandType maps it to index 0 and the picker
        // opens on its first entry.
        et_type.setOnClickListener { selectDemandType("配音") }
        et_time.setOnClickListener {
            // The callback receives a Date, stores its millis for the request, and shows it with a
            // 24-hour pattern down to seconds.
            TimePickerBuilder(context) { date, _ ->
                // 选择的日期
                checkTime = date!!.time
                et_time.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(checkTime)
            }
                .setGravity(Gravity.CENTER) //设置文字居中显示
                .isDialog(true)
                .build()
                .show()
        }
        // The current label decides which entry the picker opens on; an empty field falls back to
        // index 0.
        et_sex.setOnClickListener { selectSex(et_sex.text.toString()) }
        tv_submit.setOnClickListener {
            // Values are read at click time, so the request sends what was on screen when the
            // button was pressed.
            val title=et_title.text.toString()
            val type=et_type.text.toString()
            val content=et_content.text.toString()
            val price=et_price.text.toString()
            val sex=et_sex.text.toString()
            val count=et_count.text.toString()
            val timeShow=et_time.text.toString()
            val phoneNo=et_phone.text.toString()
            val wx=et_wx.text.toString()
            // This is the only check before sending. Other fields may be empty and then go out as
            // empty strings.
            if (checkTime==0L){
                ToastUtils.show("请选择交付时间")
                return@setOnClickListener
            }
            // 发布需求
            launch(Dispatchers.Main) {
                val baseResponse =
                    handleRequest {
                        val params = HashMap<String, Any>()
                        params["count"] = count
                        params["title"] = title
                        params["content"] = content
                        params["price"] = price
                        params["wx"] = wx
                        params["phone"] = phoneNo
                        // Sex and type are sent as the numeric codes kept in the fields, not as
                        // the labels shown, and demand_time is sent in milliseconds.
                        params["sex"] = checkSex
                        params["type"] = demandType
                        params["demand_time"] = checkTime
                        val netService = AppNetManage.getApi(AppNetService::class.java)
                        // 将参数以 RequestBody 类型发送给接口
                        val toBody = JsonPostUtil.getNormalBody(params)
                        netService.publishDemand(toBody)
                    }
                // A null or unsuccessful response leaves the form filled in, so the user can
                // submit again unchanged.
                if (baseResponse != null) {
                    if (baseResponse.isSuccessShowAll()) {
                        showPublishSuccessWindow()
                        ToastUtils.show("发布成功")
                        et_title.setText("")
                        et_type.setText("")
                        et_content.setText("")
                        et_price.setText("")
                        et_sex.setText("")
                        et_count.setText("")
                        et_time.setText("")
                        et_phone.setText("")
                        et_wx.setText("")
                        // Restores the declared starting values. Until a new time is picked, the
                        // next tap stops at the delivery-time toast.
                        checkTime = 0L
                        checkSex = -1
                        demandType = 1
                    }
                }
            }
        }
    }

    fun showPublishSuccessWindow(){
        val successWindow = PublishSuccessWindow()
        // Uses childFragmentManager so the dialog is tied to this fragment's lifecycle; the tag
        // names it within that manager.
        successWindow.show(childFragmentManager, "PublishSuccessWindow")
    }

    private fun loadDemandType(){
        // 请求需求类型列表
        launch(Dispatchers.Main) {
            val baseResponse =
                handleRequest {
                    val netService = AppNetManage.getApi(AppNetService::class.java)
                    netService.getDemandType()
                }
            if (baseResponse != null) {
                if (baseResponse.isSuccessShowError()) {//需要数据的接口
                    // The !! throws if a successful response carries null data.
                    val data = baseResponse.data!!

                }
            }
        }
    }

    private fun selectDemandType(s: String) {
        // Reverse mapping from the shown label to a picker index; text that is not listed keeps 0.
        var selectedType = 0
        if (s != "配音") {
            if (s == "影视剪辑") {
                selectedType = 1
            } else if (s == "PS") {
                selectedType = 2
            } else if (s == "原画") {
                selectedType = 3
            } else if (s == "多媒体") {
                selectedType = 4
            } else if (s == "互联网it") {
                selectedType = 5
            } else if (s == "其他") {
                selectedType = 6
            }
        }

        //条件选择器数据
        val options1Items: MutableList<String> = ArrayList()
        // List order defines the index that the callback below turns back into a label and a code.
        options1Items.add("配音")
        options1Items.add("影视剪辑")
        options1Items.add("PS")
        options1Items.add("原画")
        options1Items.add("多媒体")
        options1Items.add("互联网it")
        options1Items.add("其他")

        //条件选择器
        val pvOptions = OptionsPickerBuilder(
            context
        ) { options1, options2, options3, v ->
            when (options1) {
                0 -> {
                    et_type.text = "配音"
                    // The code is index plus one; for example, choosing PS at index 2 stores 3.
                    demandType=options1+1
                }
                1 -> {
                    et_type.text = "影视剪辑"
                    demandType=options1+1
                }
                2 -> {
                    et_type.text = "PS"
                    demandType=options1+1
                }
                3 -> {
                    et_type.text = "原画"
                    demandType=options1+1
                }
                4 -> {
                    et_type.text = "自媒体"
                    demandType=options1+1
                }
                5 -> {
                    et_type.text = "互联网it"
                    demandType=options1+1
                }
                6 -> {
                    et_type.text = "其他"
                    demandType=options1+1
                }
            }
        }.setOutSideCancelable(true)
            .setTitleBgColor(0xFFFFFFFF.toInt())
            .setBgColor(0xFFFFFFFF.toInt())
            .setLineSpacingMultiplier(3f)
            .setTitleColor(0xFF000000.toInt())
            .setTitleText("请选择任务类型")
            .setCancelColor(0xFF999999.toInt())
            .setCancelText("取消")
            .setItemVisibleCount(4)
            .setSubmitColor(0xFF999999.toInt())
            .setSubmitText("确认")
            .setSelectOptions(selectedType)
            .build<String>()

        //条件选择器绑定数据
        pvOptions.setPicker(options1Items)
        // Data is bound with setPicker before show so the wheel has entries when it appears.
        pvOptions.show()
    }

    /**
     * Same reverse mapping as selectDemandType: current text to picker index, falling back to 0 for
     * empty or unknown text.
     */
    private fun selectSex(s: String) {
        // Index of the entry that is highlighted when the picker opens.
        var selectedSex = 0
        if (s != "男") {
            if (s == "女") {
                selectedSex = 1
            } else if (s == "不限") {
                selectedSex = 2
            }
        }

        //条件选择器数据
        val options1Items: MutableList<String> = ArrayList()
        options1Items.add("男")
        options1Items.add("女")
        options1Items.add("不限")

        //条件选择器
        val pvOptions = OptionsPickerBuilder(
            context
        ) { options1, options2, options3, v ->
            if (options1 == 0) {
                et_sex.text = "男"
                // Index 0 maps to 1 and index 1 maps to 2. Index 2 maps to -1, the same value as
                // the initial state.
                checkSex = 1
            } else if (options1 == 1) {
                et_sex.text = "女"
                checkSex = 2
            } else if (options1 == 2) {
                et_sex.text = "不限"
                checkSex = -1
            }
        }.setOutSideCancelable(true)
            .setTitleBgColor(0xFFFFFFFF.toInt())
            .setBgColor(0xFFFFFFFF.toInt())
            .setLineSpacingMultiplier(3f)
            .setTitleColor(0xFF000000.toInt())
            .setTitleText("请选择性别")
            .setCancelColor(0xFF999999.toInt())
            .setCancelText("取消")
            .setItemVisibleCount(4)
            .setSubmitColor(0xFF999999.toInt())
            .setSubmitText("确认")
            .setSelectOptions(selectedSex)
            .build<String>()

        //条件选择器绑定数据
        pvOptions.setPicker(options1Items)
        // Bound to the three options just before showing.
        pvOptions.show()
    }
}
