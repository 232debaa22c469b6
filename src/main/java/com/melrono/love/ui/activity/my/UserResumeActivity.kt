/*
 * Shows the signed-in user's resume and lets them edit and resubmit it. request() loads the
 * resume, and setData fills the views and makes an editable SubmitResumeBean copy. The sex, job
 * and age pickers and the avatar upload write into that copy, and the next button posts only the
 * fields that have a value. A successful save posts SaveResumeEventBusBean, which onEvent turns
 * into another request(), so the screen reloads from the server. mAges is shared companion state
 * set in onCreate, and the listeners read mRequestResumeBean, which is lateinit and set only by
 * setData, so they rely on a load having finished.
 */
package com.melrono.love.ui.activity.my

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.ArrayMap
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.facebook.drawee.view.SimpleDraweeView
import com.melrono.love.R
import com.melrono.love.app.gone
import com.melrono.love.app.handleRequest
import com.melrono.love.app.visible
import com.melrono.love.bean.my.ResumeBean
import com.melrono.love.bean.my.SubmitResumeBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.tools.FileUtils
import com.evrirex.other_toolslibrary.tools.JsonTools
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar
import com.evrirex.ui_mvplibrary.utils.ImageShowUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus

/**
 *简历信息
 */
class UserResumeActivity : BaseRefreshActivity() {
    /**
     * onActivityResult checks this code to tell the gallery pick apart from other results.
     */
    private val REQUEST_CODE_IMG = 1000

    /**
     * The resume as last loaded; setData replaces it and isUnchanged reads it.
     */
    lateinit var mResumeBean: ResumeBean
    /**
     * The editable copy: pickers, setAge, the upload and the submit handler all write into it, and
     * the submit map is read from it.
     */
    lateinit var mRequestResumeBean: SubmitResumeBean

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, UserResumeActivity::class.java))
        }

        /**
         * The age list shared by the pickers; selAge hands it to the picker, and the tv_date
         * listener indexes it with the chosen position, so it must be assigned (onCreate does)
         * before either runs.
         */
        lateinit var mAges: ArrayList<String>

        /**
         * Builds a fresh list "20" through "60", 41 entries, where the entry at index i is the age
         * 20 + i.
         */
        fun getAges(): ArrayList<String> {
            val list = ArrayList<String>()
            for (a in 20..60) {
                list.add(a.toString())
            }
            return list
        }

        /**
         * 选择年龄
         */
        fun selAge(context: Context, age: String?, onOptionsSelectListener: OnOptionsSelectListener) {
            // Index stays 0 when age is null or outside 20..60, so the picker then opens on "20";
            // for "25" the loop stops at i = 5.
            var index = 0
            for ((i, l) in getAges().withIndex()) {
                if (l == age) {
                    index = i
                    break
                }
            }
            // The listener gets the chosen position as options1; callers turn it back into an age
            // through mAges.
            val picker: OptionsPickerView<String> =
                OptionsPickerBuilder(context, onOptionsSelectListener)
                    .setOutSideCancelable(true)
                    .setTitleBgColor(0xFFFFFFFF.toInt())
                    .setBgColor(0xFFFFFFFF.toInt())
                    .setLineSpacingMultiplier(3f)
                    .setTitleColor(0xFF000000.toInt())
                    .setTitleText("请选择年龄")
                    .setCancelColor(0xFF999999.toInt())
                    .setCancelText("取消")
                    .setItemVisibleCount(4)
                    .setSubmitColor(0xFF999999.toInt())
                    .setSubmitText("确认")
                    .setSelectOptions(index)
                    .build()
            // The position from getAges() matches mAges because both are built from the same
            // 20..60 range.
            picker.setPicker(mAges)
            picker.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppUtils.setStatusContentColorBar(this, true)
        initListener()

        // Assigned after initListener, which is fine since the listeners only read mAges when a
        // view is clicked.
        mAges = getAges()
    }

    /**
     * Updates the shown text and the birthday field together, so what the user sees is what the
     * submit sends.
     */
    fun setAge(age: String) {
        findViewById<TextView>(R.id.tv_date).text = age
        mRequestResumeBean.birthday = age
    }

    /**
     * 设置监听器
     */
    private fun initListener() {
        findViewById<SimpleDraweeView>(R.id.img_tx).setOnClickListener {
            openImg()
        }
        findViewById<TextView>(R.id.tv_sex).setOnClickListener {
            selSex(mRequestResumeBean.sexString)
        }
        findViewById<TextView>(R.id.tv_date).setOnClickListener {
            // options1 is the picker position; position 5 gives mAges[5] = "25".
            selAge(context, mRequestResumeBean.birthday, OnOptionsSelectListener { options1, option2, options3, v ->
                setAge(mAges[options1])
            })
        }
        findViewById<TextView>(R.id.tv_zy).setOnClickListener {
            // selJob preselects from the stored code, while selSex above preselects from the
            // display text sexString.
            selJob(mRequestResumeBean.job)
        }
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Only keys added below are sent, so a field left empty is left out of the request
            // rather than sent blank.
            val map = ArrayMap<String, String?>()
            mRequestResumeBean.id.let {
                if (!it.isNullOrEmpty()) {
                    map["id"] = it
                }
            }
            mRequestResumeBean.avatar.let {
                if (!it.isNullOrEmpty()) {
                    map["avatar"] = it
                }
            }
            // Text fields are trimmed first; a non-empty value is also stored in
            // mRequestResumeBean before it goes into the map.
            findViewById<EditText>(R.id.et_name).text.toString().trim().let {
                if (it.isNotEmpty()) {
                    mRequestResumeBean.real_name = it
                    map["real_name"] = mRequestResumeBean.real_name
                }
            }
            mRequestResumeBean.sex.let {
                // "0" counts as unset and is not sent; the sex picker only ever stores "1" or "2".
                if (!it.isNullOrEmpty() && it != "0") {
                    map["sex"] = it
                }
            }
            mRequestResumeBean.birthday.let {
                if (!it.isNullOrEmpty()) {
                    map["birthday"] = it
                }
            }
            mRequestResumeBean.job.let {
                if (!it.isNullOrEmpty()) {
                    map["job"] = it
                }
            }
            findViewById<EditText>(R.id.et_phone).text.toString().trim().let {
                if (it.isNotEmpty()) {
                    mRequestResumeBean.phone = it
                    map["phone"] = mRequestResumeBean.phone
                }
            }
            findViewById<EditText>(R.id.et_wx).text.toString().trim().let {
                if (it.isNotEmpty()) {
                    mRequestResumeBean.wx = it
                    map["wx"] = mRequestResumeBean.wx
                }
            }
            findViewById<EditText>(R.id.et_qq).text.toString().trim().let {
                if (it.isNotEmpty()) {
                    mRequestResumeBean.qq = it
                    map["qq"] = mRequestResumeBean.qq
                }
            }
            findViewById<EditText>(R.id.et_jyjl).text.toString().trim().let {
                if (it.isNotEmpty()) {
                    mRequestResumeBean.edu = it
                    map["edu"] = mRequestResumeBean.edu
                }
            }
            // With no field filled there is nothing to save, so no request is made.
            if (map.isEmpty()) {
                return@setOnClickListener
            }
            // The map is serialised to JSON and posted; on success the event reaches this
            // activity's onEvent, which reloads the resume.
            launch(Dispatchers.Main) {
                val response = handleRequest {
                    val api = AppNetManage.getApi(AppNetService::class.java)
                    val json = JsonPostUtil.getJson(JsonTools.toJSON(map))
                    api.postSaveResume(json)
                }
                if (response != null) {
                    if (response.isSuccessShowAll()) {
                        EventBus.getDefault().post(BaseEventBusBean.SaveResumeEventBusBean())
                    }
                }
            }
        }
    }


    /**
     * 提交数据是否与原简历数据一致
     */
    fun isUnchanged(): Boolean {
        // The loaded ResumeBean is turned into a SubmitResumeBean through JSON so both sides have
        // the same shape; the result is true only when their JSON strings are identical.
        val resumeData = JsonTools.toJSON(mResumeBean)
        val resumeBean = JsonTools.fromJson(resumeData, SubmitResumeBean::class.java)
        return JsonTools.toJSON(resumeBean) == JsonTools.toJSON(mRequestResumeBean)
    }

    override fun onEvent(event: BaseEventBusBean) {
        super.onEvent(event)
        // A successful save reloads the resume, which rebuilds both mResumeBean and
        // mRequestResumeBean from the server's copy.
        if (event is BaseEventBusBean.SaveResumeEventBusBean) {
            request()
        }
    }

    override fun request() {
        launch(Dispatchers.Main) {
            // handleRequest runs the call; a null response skips setData, leaving the views and
            // beans as they were.
            val response = handleRequest {
                val api = AppNetManage.getApi(AppNetService::class.java)
                api.getResume()
            }
            if (response != null) {
                if (response.isSuccess()) {
                    var data = response.data
                    // A missing resume becomes an all-empty ResumeBean, so setData still runs,
                    // creates the editable copy the listeners need and reveals the content.
                    if (data == null) {
                        data = ResumeBean("", "", 0, "", "", "", "", "", "", "", "", "", "", 0, "")
                    }
                    setData(data)
                }
            }
            // The refresh ends whatever the outcome, a failed request included.
            finishRefresh()
        }
    }

    /**
     * 设置数据
     */
    private fun setData(data: ResumeBean) {
        mResumeBean = data
        // The editable copy is built by a JSON round trip, so edits to mRequestResumeBean never
        // change mResumeBean, which keeps the loaded values for isUnchanged.
        mRequestResumeBean = JsonTools.fromJson(JsonTools.toJSON(data), SubmitResumeBean::class.java)
        // The avatar and the sex, birthday and job texts come from ResumeBean's display getters,
        // not from the raw fields.
        ImageShowUtils.setImgUrl(findViewById<SimpleDraweeView>(R.id.img_tx), data.getAvatarString())
        findViewById<EditText>(R.id.et_name).setText(data.real_name)
        findViewById<TextView>(R.id.tv_sex).text = data.getSexString()
        findViewById<TextView>(R.id.tv_date).text = data.getBirthdayString()
        findViewById<TextView>(R.id.tv_zy).text = data.getJobString()
        findViewById<EditText>(R.id.et_phone).setText(data.phone)
        findViewById<EditText>(R.id.et_wx).setText(data.wx)
        findViewById<EditText>(R.id.et_qq).setText(data.qq)
        findViewById<EditText>(R.id.et_jyjl).setText(data.edu)
        // Posted to the view's queue, so the content is shown only after the current main-thread
        // work, including the setText calls above, has run.
        findViewById<LinearLayout>(R.id.ll_content).post(Runnable {
            findViewById<LinearLayout>(R.id.ll_content).visible()
        })
    }

    override fun buildContentLayout() = R.layout.activity_userresume

    override fun buildTitleBar(): ITitleBar {
        return DefaultTitleBar(context).apply {
            setTitleText("简历信息")
        }
    }

    /**
     * 选择性别
     */
    private fun selSex(sex: String) {
        // Index defaults to 0, so empty or unknown text opens the picker on "男"; "女" opens it at
        // position 1.
        var index = 0
        when (sex) {
            "男" -> {
                index = 0
            }
            "女" -> {
                index = 1
            }
        }
        val picker: OptionsPickerView<String> =
            OptionsPickerBuilder(context, OnOptionsSelectListener { options1, option2, options3, v ->
                when (options1) {
                    0 -> {
                        findViewById<TextView>(R.id.tv_sex).text = "男"
                        mRequestResumeBean.sex = "1"
                    }
                    1 -> {
                        findViewById<TextView>(R.id.tv_sex).text = "女"
                        mRequestResumeBean.sex = "2"
                    }
                }
            })
                .setOutSideCancelable(true)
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
                .setSelectOptions(index)
                .build()
        val items = ArrayList<String>()
        items.add("男")
        items.add("女")
        picker.setPicker(items)
        picker.show()
    }

    /**
     * 选择职业
     */
    private fun selJob(job: String?) {
        // Codes "" and "1" open on the first item and "2" on the second; null or any other code
        // also falls back to 0.
        var index = 0
        when (job) {
            "" -> {
                index = 0
            }
            "1" -> {
                index = 0
            }
            "2" -> {
                index = 1
            }
        }
        val picker =
            OptionsPickerBuilder(context, OnOptionsSelectListener { options1, option2, options3, v ->
                when (options1) {
                    0 -> {
                        findViewById<TextView>(R.id.tv_zy).text = "学生党"
                        mRequestResumeBean.job = "1"
                    }
                    1 -> {
                        findViewById<TextView>(R.id.tv_zy).text = "上班族"
                        mRequestResumeBean.job = "2"
                    }
                }
            })
                .setOutSideCancelable(true)
                .setTitleBgColor(0xFFFFFFFF.toInt())
                .setBgColor(0xFFFFFFFF.toInt())
                .setLineSpacingMultiplier(3f)
                .setTitleColor(0xFF000000.toInt())
                .setTitleText("请选择职业")
                .setItemVisibleCount(4)
                .setCancelColor(0xFF999999.toInt())
                .setCancelText("取消")
                .setSubmitColor(0xFF999999.toInt())
                .setSubmitText("确认")
                .setSelectOptions(index)
                .build<String>()
        val items = ArrayList<String>()
        items.add("学生党")
        items.add("上班族")
        picker.setPicker(items)
        picker.show()
    }

    private fun openImg() {
        // Opens the image gallery; the chosen image comes back through onActivityResult under
        // REQUEST_CODE_IMG.
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, REQUEST_CODE_IMG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick returns here, before the request code is checked, so nothing
        // is uploaded.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CODE_IMG) {
            if (data != null) {
                val uri = data.data
                if (uri != null) {
                    uploadImg(uri)
                }
            }
        }
    }

    /**
     * The chosen image is shown from its local uri straight away, before the upload finishes; the
     * avatar field changes only when the upload succeeds.
     */
    private fun uploadImg(uri: Uri) {
        ImageShowUtils.setImgUrl(findViewById<SimpleDraweeView>(R.id.img_tx), uri.toString())
        findViewById<TextView>(R.id.tv_tip).visible()
        launch(Dispatchers.Main) {
            // The upload name is the current millisecond time plus ".jpg", and the same name goes
            // in both the appfile part and the file part.
            val fileName = "${System.currentTimeMillis()}.jpg"
            // The form fields are plain text parts sent with a null media type.
            val funName = RequestBody.create(null, "ict_uploadpicture")
            val path = RequestBody.create(null, "/uploadNews")
            val appfile = RequestBody.create(null, fileName)
            // Reading the image bytes through the content uri runs on the IO dispatcher, keeping
            // the file read off the main thread.
            val part = withContext(Dispatchers.IO) {
                val byteArray = FileUtils.getImagByteArray(context, uri)
                val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray)
                MultipartBody.Part.createFormData("file", fileName, requestBody)
            }
            val response = handleRequest {
                val api = AppNetManage.getApi(AppNetService::class.java)
                api.postUpImg(funName, path, appfile, part)
            }
            // The tip is hidden once the upload ends, whether or not it succeeded.
            findViewById<TextView>(R.id.tv_tip).gone()
            if (response != null) {
                if (response.isSuccessShowError()) {
                    // The returned images value becomes the avatar in the editable copy; it
                    // reaches the server only when the next button is pressed.
                    mRequestResumeBean.avatar = response.data!!.images
                }
            }
        }
    }

}
