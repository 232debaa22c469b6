/*
 * Lets the user edit a resume's introduction and one picture, then saves them. Two beans arrive
 * through the launching intent: ResumeBean fills the form in request(), and SubmitResumeBean
 * collects the edits. A picture picked from the gallery appears at once with an empty src; it is
 * then uploaded as multipart data, and src is filled from the server reply. Saving is refused
 * until the first url is set. It is also refused while the edits serialize the same as the
 * original. A successful save broadcasts an EventBus event and closes the screen.
 */
package com.melrono.love.ui.activity.my

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.ImgBean
import com.melrono.love.bean.my.ResumeBean
import com.melrono.love.bean.my.SubmitResumeBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.tools.FileUtils
import com.evrirex.other_toolslibrary.tools.JsonTools
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.other_toolslibrary.utils.ToastUtils
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar
import kotlinx.android.synthetic.main.activity_user_profile.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus

class UserProfileActivity : BaseRefreshActivity() {
    /**
     * Request code that onActivityResult checks to recognise the gallery pick.
     */
    private val REQUEST_CODE_IMG = 1000

    companion object {
        /**
         * Both beans travel as Serializable extras under the keys onCreate reads back.
         */
        fun startActivity(context: Context, resumeBean: ResumeBean, submitResumeBean: SubmitResumeBean) {
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("submitResumeBean", submitResumeBean)
            intent.putExtra("resumeBean", resumeBean)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the lateinit fields already hold values during the
        // base class's setup.
        mSubmitResumeBean = intent.getSerializableExtra("submitResumeBean") as SubmitResumeBean
        mResumeBean = intent.getSerializableExtra("resumeBean") as ResumeBean
        super.onCreate(savedInstanceState)
        AppUtils.setStatusContentColorBar(this, true)
        // Limits the view to one image, matching the save path, which reads only urls[0].
        UpLoadImgView.setMaxConut(1)
        initListener()
    }

    private fun initListener() {

        et_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Shows the current length over 140: 12 characters give "12/140", and null or empty
            // text gives "0/140".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    tv_count.text = "0/140"
                } else {
                    tv_count.text = "${s.length}/140"
                }
            }
        })

        UpLoadImgView.setOnViewChangeListener(object : OnAppListener.OnViewListener {
            override fun onInteractionView(action: Int, ext: Bundle?) {
                // Only action 1 opens the gallery; any other action is ignored.
                if (action == 1) {
                    openImg()
                }
            }
        })

        tv_next.setOnClickListener {
            // A blank trimmed introduction shows the field's hint as the prompt and stops the
            // save.
            if (et_text.text.toString().trim().isEmpty()) {
                ToastUtils.show(et_text.hint)
                return@setOnClickListener
            }
            mSubmitResumeBean.introduce = et_text.text.toString().trim()

            if (UpLoadImgView.urls == null || UpLoadImgView.urls!!.isEmpty()) {
                ToastUtils.show("请上传图片")
                return@setOnClickListener
            }
            // An empty first url is treated as an upload still in progress, since uploadImg adds
            // the item with src "" until the server answers.
            if (UpLoadImgView.urls!![0].isNullOrEmpty()) {
                ToastUtils.show("图片上传中 请稍后...")
                return@setOnClickListener
            }
            mSubmitResumeBean.images = UpLoadImgView.urls!![0]
            // By this point mSubmitResumeBean holds the new text and image, so the comparison
            // covers both edits.
            if (isUnchanged()) {
                ToastUtils.show("请先修改在保存")
                return@setOnClickListener
            }

            launch(Dispatchers.Main) {
                val info = handleRequest {
                    val appService = AppNetManage.getApi(AppNetService::class.java)
                    val json = JsonPostUtil.getJson(JsonTools.toJSON(mSubmitResumeBean))
                    appService.postSaveResume(json)
                }
                info?.also {
                    // On success, listeners are told through SaveResumeEventBusBean and the screen
                    // closes; otherwise it stays open.
                    if (info.isSuccessShowAll()) {
                        EventBus.getDefault().post(BaseEventBusBean.SaveResumeEventBusBean())
                        finish()
                    }
                }
            }

        }
    }

    override fun request() {
        // Fills the form from the original resume. An existing image is added with path and src
        // both set to its url, so it counts as already uploaded.
        et_text.setText(mResumeBean.introduce)
        if (!mResumeBean.images.isNullOrEmpty()) {
            with(ImgBean()) {
                path = mResumeBean.images
                src = mResumeBean.images
                UpLoadImgView.setItemType(1)
                UpLoadImgView.addImgItem(this)
            }
        }
        finishRefresh()
    }

    override fun buildTitleBar(): ITitleBar {
        return DefaultTitleBar(context).also {
            it.setTitleText("个人简介")
        }
    }

    override fun buildContentLayout(): Int = R.layout.activity_user_profile

    lateinit var mResumeBean: ResumeBean
    lateinit var mSubmitResumeBean: SubmitResumeBean

    // True when the edited data is identical to the original resume
    fun isUnchanged(): Boolean {
        // Round-trips ResumeBean through JSON into a SubmitResumeBean, so both sides serialize the
        // same set of fields. ResumeBean fields that SubmitResumeBean lacks drop out before the
        // string comparison.
        val originalJson = JsonTools.toJSON(JsonTools.fromJson<SubmitResumeBean>(JsonTools.toJSON(mResumeBean), SubmitResumeBean::class.java))
        val editedJson = JsonTools.toJSON(mSubmitResumeBean)
        return originalJson == editedJson
    }

    private fun openImg() {
        val getAlbum = Intent(Intent.ACTION_PICK)
        getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(getAlbum, REQUEST_CODE_IMG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick returns here and leaves the image list untouched.
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_IMG -> {
                if (data != null) {
                    val uri = data.data ?: return
                    uploadImg(uri)
                }
            }
        }
    }

    private fun uploadImg(uri: Uri) {
        // The item is shown right away with the local uri as path and an empty src. This same
        // object is updated in place when the upload finishes.
        val img = ImgBean()
        img.path = uri.toString()
        img.src = ""
        UpLoadImgView.setItemType(1)
        UpLoadImgView.addImgItem(img)
        launch(Dispatchers.Main) {
            // The file name comes from the current millisecond time plus ".jpg" and is sent both
            // as a form field and as the part's file name.
            val fileName = "${System.currentTimeMillis()}.jpg"
            val funName = RequestBody.create(null, "ict_uploadpicture")
            val path = RequestBody.create(null, "/uploadNews")
            val appfile = RequestBody.create(null, fileName)
            // Reading and wrapping the image bytes runs on the IO dispatcher. The request itself
            // is then made from the main coroutine through handleRequest.
            val part = withContext(Dispatchers.IO) {
                val imagByteArray = FileUtils.getImagByteArray(context, uri)
                val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), imagByteArray)
                MultipartBody.Part.createFormData("file", fileName, requestBody)
            }
            val info = handleRequest {
                val service = AppNetManage.getApi(AppNetService::class.java)
                service.postUpImg(funName, path, appfile, part)
            }
            info?.also {
                // On failure src stays empty, so the item keeps looking like an upload in progress
                // to the save check.
                if (info.isSuccessShowError()) {
                    img.src = info.data!!.images
                    UpLoadImgView.notifyDataSetChanged()
                }
            }
        }
    }
}
