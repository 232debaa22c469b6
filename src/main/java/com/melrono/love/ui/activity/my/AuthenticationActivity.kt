/*
 * Collects an identity verification request: up to three supporting pictures, the front and back
 * of an ID card, and two text fields. Each picture is uploaded as soon as the gallery returns it,
 * via openImg, onActivityResult and uploadImg. uploadImg shows a local preview first, then stores
 * the server url in imageUrls, idCardFront or idCardBack. The submit handler reads those three
 * fields at click time, so whatever uploads have finished by then is what gets sent. Listeners are
 * attached only when request() runs.
 */
package com.melrono.love.ui.activity.my

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore

import com.melrono.love.R
import com.melrono.love.app.gone
import com.melrono.love.app.handleRequest
import com.melrono.love.app.visible
import com.melrono.love.bean.ImgBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.view.UpLoadImgView
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.tools.FileUtils
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.other_toolslibrary.utils.ToastUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar
import com.evrirex.ui_mvplibrary.utils.ImageShowUtils

import kotlinx.android.synthetic.main.activity_authentication.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AuthenticationActivity : BaseRefreshActivity() {
    private var images = ""

    override fun buildTitleBar(): ITitleBar {
        return DefaultTitleBar(context).apply {
            setFitsSystemWindows(true)
            setTitleText("认证")
        }
    }


    override fun buildContentLayout(): Int = R.layout.activity_authentication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pull-to-refresh is switched off, so this screen does not reload through the refresh
        // layout.
        mRefreshLayout.setEnableRefresh(false)
        AppUtils.setStatusContentColorBar(this, true)


        UpLoadImgView.setItemType(3)
        // Caps the picture grid at 3 items through setMaxConut.
        UpLoadImgView.setMaxConut(3)
    }

    private fun initListener() {
        tv_submit.setOnClickListener {
            // A picture is still uploading while its url is empty
            if (!UpLoadImgView.urls.isNullOrEmpty() && UpLoadImgView.urls.any { it.isNullOrEmpty() }) {
                ToastUtils.show("图片上传中 请稍后...")
                return@setOnClickListener
            }
            launch(Dispatchers.Main) {
                // A null response, or one that fails isSuccessShowAll, leaves the screen open so
                // the user can retry.
                val response = handleRequest {
                    var map = hashMapOf<String, String>()

                    // An ID side that was never uploaded, or whose upload failed, goes out as the
                    // initial empty string.
                    map["front_images"] = idCardFront
                    map["reverse_images"] = idCardBack
                    map["professional"] = et_info.text.toString()
                    map["introduce"] = et_content.text.toString()


                    map["images"] = imageUrls

                    AppNetManage.getApi(AppNetService::class.java)
                        .userAuth(JsonPostUtil.getNormalBody(map))
                }
                if (response != null && response.isSuccessShowAll()) {
                    ToastUtils.show("提交认证成功")

                    finish()
                }
            }
        }

        UpLoadImgView.setOnViewChangeListener(object : OnAppListener.OnViewListener {

            override fun onInteractionView(action: Int, ext: Bundle?) {
                // Action 1 asks for a new grid picture. Action 2 rebuilds the joined string from
                // the grid's current urls, e.g. ["a.jpg", "", "c.jpg"] gives "a.jpg,c.jpg".
                when (action) {
                    1 -> {
                        openImg(REQUEST_CODE_IMG)
                    }
                    // A picture removed from the grid is no longer sent.
                    2 -> imageUrls = UpLoadImgView.urls.filter { !it.isNullOrEmpty() }.joinToString(",")
                }
            }
        })

        // The two ID containers use distinct request codes, so the result lands in the matching
        // preview and field.
        cl_authentication_zm.setOnClickListener {
            openImg(REQUEST_CODE_ID_FRONT)
        }
        cl_authentication_fm.setOnClickListener {
            openImg(REQUEST_CODE_ID_BACK)
        }
    }

    override fun request() {
        setData()
    }

    private fun setData() {
        initListener()

        finishRefresh()
    }

    /**
     * These codes tell onActivityResult and uploadImg which of the three pickers produced a
     * result.
     */
    val REQUEST_CODE_IMG = 1000
    val REQUEST_CODE_ID_FRONT = 1001
    val REQUEST_CODE_ID_BACK = 1002

    private fun openImg(code: Int) {
        // ACTION_PICK over external image content opens the gallery restricted to images.
        Intent(Intent.ACTION_PICK).apply {
            setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*"
            )
            startActivityForResult(this, code)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns here with nothing uploaded and nothing changed.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_IMG, REQUEST_CODE_ID_FRONT, REQUEST_CODE_ID_BACK -> {
                data?.apply {
                    // This is the Uri of the chosen image. A result without one is ignored.
                    data?.data?.apply {
                        uploadImg(this, requestCode)
                    }
                }
            }
        }
    }

    /**
     * The request code decides both the preview slot and which field receives the uploaded url.
     */
    private fun uploadImg(uri: Uri, requestCode: Int) {
        val imgBean = ImgBean()
        when (requestCode) {
            REQUEST_CODE_IMG -> {
                // The bean starts with the local path for display and an empty src, which is set
                // only after a successful upload.
                imgBean.apply {
                    path = uri.toString()
                    src = ""
                    UpLoadImgView.addImgItem(this)
                }
            }
            REQUEST_CODE_ID_FRONT -> {
                ImageShowUtils.setImgUrl(img_authentication_zm, uri.toString())
                // The tip stays visible until the upload call returns a response.
                tv_tip_zm.visible()
            }
            REQUEST_CODE_ID_BACK -> {
                ImageShowUtils.setImgUrl(img_authentication_fm, uri.toString())
                tv_tip_fm.visible()
            }
        }

        launch(Dispatchers.Main) {
            val fileName = "${System.currentTimeMillis()}.jpg"
            // The upload endpoint takes four parts: a function name, a target path, the file name
            // and the file itself. The file name is the current millisecond time with a .jpg
            // suffix.
            val funName = RequestBody.create(null, "ict_uploadpicture")
            val path = RequestBody.create(null, "/uploadNews")
            val appfile = RequestBody.create(null, fileName)

            // Reading the image bytes runs on the IO dispatcher so the main thread does not block
            // on storage.
            val partFile = withContext(Dispatchers.IO) {
                val imagByteArray = FileUtils.getImagByteArray(context, uri)
                val body = RequestBody.create(
                    MediaType.parse("image/jpeg"),
                    imagByteArray
                )
                MultipartBody.Part.createFormData(
                    "file", fileName, body
                )
            }
            val response = handleRequest {
                AppNetManage.getApi(AppNetService::class.java)
                    .postUpImg(funName, path, appfile, partFile)
            }
            // A null response skips everything below, so the tip stays shown and no url is stored.
            response?.let {
                when (requestCode) {
                    REQUEST_CODE_IMG -> {
                        // On failure the bean keeps its empty src, which keeps the submit check
                        // blocking until that item is removed.
                        if (it.isSuccessShowError()) {
                            imgBean.apply {
                                src = it.data!!.images
                            }
                            // Successful uploads for the grid are joined comma-separated in upload
                            // order, e.g. "a.jpg" then "b.jpg" gives "a.jpg,b.jpg". Removing an
                            // item from the grid takes its url out of this string.
                            imageUrls = if (imageUrls.isNullOrEmpty()) {
                                it.data!!.images
                            } else {
                                "$imageUrls,${it.data!!.images}"
                            }
                            // Redraws the grid so the item reflects its new src.
                            UpLoadImgView.notifyDataSetChanged()
                        }
                    }
                    REQUEST_CODE_ID_FRONT -> {
                        // The tip is hidden whether or not the upload succeeded.
                        tv_tip_zm.gone()
                        if (it.isSuccessShowError()) {
                            // A failed re-upload leaves any earlier successful url in place.
                            idCardFront = it.data!!.images
                        }
                    }
                    REQUEST_CODE_ID_BACK -> {
                        tv_tip_fm.gone()
                        if (it.isSuccessShowError()) {
                            idCardBack = it.data!!.images
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the grid urls joined with commas. It is written by successful uploads and by removals,
     * and read at submit.
     */
    var imageUrls = ""

    /**
     * Each side holds the url of its most recent successful upload, or "" if none has succeeded.
     */
    var idCardFront = ""
    var idCardBack = ""

    companion object {
        /**
         * Launches the screen with no extras, so every field starts empty.
         */
        fun startActivity(context: Context) {
            context.startActivity(
                Intent(
                    context, AuthenticationActivity::class.java
                )
            )
        }
    }
}
