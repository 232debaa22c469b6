/*
 * Builds a circle post from a category, a text and media chosen in the system pickers. The launch
 * type picks the mode. Pictures are added to upImgView and uploaded one by one. A video or audio
 * file is tracked in mediaUrl, and audio also records its length in seconds. Every upload goes
 * through upload, which sends a multipart form and returns the stored url. submit checks the
 * category, the text and the urls, then posts content, the comma-joined urls, cate_id and
 * audio_time as one JSON body.
 */
package com.melrono.love.ui.activity.circle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.ArrayMap
import android.view.View
import android.webkit.MimeTypeMap
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.ImgBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.tools.FileUtils
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.other_toolslibrary.utils.ToastUtils
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar
import kotlinx.android.synthetic.main.activity_publish_circle.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus

/**
 * Posts to the circle: a category, a text and either pictures or one video or audio file, each
 * uploaded as soon as it is picked. Publishing posts CircleBusBean, which refreshes the lists.
 */
class PublishCircleActivity : BaseRefreshActivity() {

    companion object {
        private const val TYPE_VIDEO = 1
        private const val TYPE_AUDIO = 2
        /**
         * One request code serves every picker; onActivityResult ignores results with any other
         * code.
         */
        private const val REQUEST_CODE_PICK = 1000

        /** The circle categories; cate_id is the index plus one. */
        private val CATEGORIES = listOf("配音", "PS", "剪辑PR", "原画", "自媒体", "IT互联网", "其他")

        /**
         * type: 0 pictures (up to nine), 1 one video, 2 one audio file.
         */
        fun startActivity(context: Context, type: Int) {
            val intent = Intent(context, PublishCircleActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    /**
     * The launch type. Any value other than TYPE_VIDEO or TYPE_AUDIO selects picture mode.
     */
    private var kind = 0

    /** 1..7 once a category is picked. */
    private var cateId = 0

    /** The uploaded video or audio url: null until one is picked, "" while it uploads. */
    private var mediaUrl: String? = null

    /** The audio's length in seconds; "0" for pictures and video. */
    private var audioTime = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pull-to-refresh is turned off, and request only ends a refresh without loading anything.
        mRefreshLayout.setEnableRefresh(false)
        AppUtils.setStatusContentColorBar(this, true)
        kind = intent.getIntExtra("type", 0)
        initView()
    }

    private fun initView() {
        tv_type.setOnClickListener { selectCategory() }
        if (kind == TYPE_VIDEO || kind == TYPE_AUDIO) {
            tv_media.visibility = View.VISIBLE
            tv_media.hint = if (kind == TYPE_VIDEO) "点击选择视频" else "点击选择音频"
            tv_media.setOnClickListener {
                // One file at a time, so a late upload cannot overwrite a newer pick.
                if (mediaUrl == "") ToastUtils.show(uploadingText()) else pick()
            }
        } else {
            upImgView.visibility = View.VISIBLE
            upImgView.setItemType(1)
            upImgView.setMaxConut(9)
            upImgView.setOnViewChangeListener(object : OnAppListener.OnViewListener {
                override fun onInteractionView(action: Int, ext: Bundle?) {
                    // Action 2 reports a removed picture, which getUrls already leaves out.
                    if (action == 1) pick()
                }
            })
        }
        tv_submit.setOnClickListener { submit() }
    }

    override fun request() {
        finishRefresh()
    }

    override fun buildTitleBar(): ITitleBar {
        return DefaultTitleBar(context).apply {
            setTitleText("发布动态")
        }
    }

    override fun buildContentLayout(): Int = R.layout.activity_publish_circle

    private fun selectCategory() {
        // options1 is the zero-based row, so cateId runs from 1 to 7; picking the fourth entry
        // sets cateId to 4. On reopening, the current row is preselected. With no pick yet, cateId
        // 0 gives -1, which is coerced to row 0.
        val picker = OptionsPickerBuilder(context) { options1, _, _, _ ->
            cateId = options1 + 1
            tv_type.text = CATEGORIES[options1]
        }.setTitleText("请选择分类")
            .setSelectOptions((cateId - 1).coerceAtLeast(0))
            .build<String>()
        picker.setPicker(CATEGORIES)
        picker.show()
    }

    private fun pick() {
        // Video and audio use ACTION_GET_CONTENT with a MIME filter limited to openable files.
        // Pictures use the media store image picker. Either way, onActivityResult reads the chosen
        // item's uri from data.
        val intent = when (kind) {
            TYPE_VIDEO, TYPE_AUDIO -> Intent(Intent.ACTION_GET_CONTENT)
                .setType(if (kind == TYPE_VIDEO) "video/*" else "audio/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
            else -> Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        }
        startActivityForResult(intent, REQUEST_CODE_PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, another request code or a result without a uri leaves every field as
        // it was.
        if (requestCode != REQUEST_CODE_PICK || resultCode != Activity.RESULT_OK) return
        val uri = data?.data ?: return
        if (kind == TYPE_VIDEO || kind == TYPE_AUDIO) uploadMedia(uri) else uploadPicture(uri)
    }

    private fun uploadPicture(uri: Uri) {
        // Shown at once; the empty src marks it as still uploading.
        val img = ImgBean()
        img.path = uri.toString()
        img.src = ""
        upImgView.addImgItem(img)
        // On success, src receives the url and the view is redrawn. A failed upload returns null
        // and skips the update, so the picture stays with an empty src.
        launch(Dispatchers.Main) {
            upload("jpg", "image/jpeg") { FileUtils.getImagByteArray(context, uri) }?.let {
                img.src = it
                upImgView.notifyDataSetChanged()
            }
        }
    }

    private fun uploadMedia(uri: Uri) {
        // The empty string marks an upload in progress. tv_media's click then refuses a new pick,
        // and submit treats the empty url as still uploading.
        mediaUrl = ""
        tv_media.text = "上传中..."
        launch(Dispatchers.Main) {
            // If the resolver reports no type, the mode picks video/mp4 or audio/mpeg. The
            // extension likewise falls back to mp4 or mp3 when MimeTypeMap knows none.
            val mime = contentResolver.getType(uri) ?: if (kind == TYPE_VIDEO) "video/mp4" else "audio/mpeg"
            // The feed tells video from audio by the url's extension (.mp4).
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
                ?: if (kind == TYPE_VIDEO) "mp4" else "mp3"
            if (kind == TYPE_AUDIO) {
                // The duration is read on the IO dispatcher before the upload starts, so
                // audio_time is set by the time mediaUrl is.
                audioTime = withContext(Dispatchers.IO) { audioSeconds(uri) }
            }
            // A failed upload sets mediaUrl back to null. The next tap then opens the picker
            // again, and submit asks for a file instead of reporting an upload.
            mediaUrl = upload(extension, mime) {
                contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
            }
            // After a failure the hint shows again, asking for a file.
            tv_media.text = if (mediaUrl == null) "" else "已上传 点击更换"
        }
    }

    /**
     * Uploads one file as the profile screens upload pictures; read runs off the main thread.
     * Returns the file's url, or null when the upload failed.
     */
    private suspend fun upload(extension: String, mime: String, read: () -> ByteArray): String? {
        // The name is the current epoch milliseconds followed by the extension, for example a
        // millisecond count plus ".mp4".
        val fileName = "${System.currentTimeMillis()}.$extension"
        // funName, path and appfile are sent as plain text parts with no media type.
        val funName = RequestBody.create(null, "ict_uploadpicture")
        val path = RequestBody.create(null, "/uploadNews")
        val appfile = RequestBody.create(null, fileName)
        // read is called inside the IO context, together with building the part, so reading the
        // file stays off the main thread.
        val part = withContext(Dispatchers.IO) {
            MultipartBody.Part.createFormData("file", fileName, RequestBody.create(MediaType.parse(mime), read()))
        }
        val info = handleRequest {
            AppNetManage.getApi(AppNetService::class.java).postUpImg(funName, path, appfile, part)
        }
        // A url is returned only when the response exists and isSuccessShowError accepts it; the
        // url is taken from data.images. A failed request or a rejected answer gives null.
        return if (info != null && info.isSuccessShowError()) info.data?.images else null
    }

    private fun audioSeconds(uri: Uri): String {
        val retriever = MediaMetadataRetriever()
        // If setDataSource or extraction throws a RuntimeException, such as for an unreadable uri,
        // the length becomes "0".
        return try {
            retriever.setDataSource(this, uri)
            // A missing or unparsable duration counts as 0 ms. Milliseconds are rounded to the
            // nearest second: 2499 ms gives (2499 + 500) / 1000 = 2, and 2500 ms gives 3.
            val millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            ((millis + 500) / 1000).toString()
        } catch (e: RuntimeException) {
            "0"
        } finally {
            // The retriever is released on every path, including after an exception.
            retriever.release()
        }
    }

    private fun uploadingText() = when (kind) {
        TYPE_VIDEO -> "视频上传中 请稍后..."
        TYPE_AUDIO -> "音频上传中 请稍后..."
        else -> "图片上传中 请稍后..."
    }

    private fun submit() {
        // The checks run in order: category, text, media present, uploads finished. Only the first
        // failure is shown. For the category and the text, the field's own hint is the message.
        if (cateId == 0) {
            ToastUtils.show(tv_type.hint)
            return
        }
        val content = et_text.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtils.show(et_text.hint)
            return
        }
        // In media mode, listOfNotNull turns an unpicked file into an empty list and an uploading
        // one into a list holding "". This lets the next two checks tell "nothing chosen" apart
        // from "still uploading".
        val urls: List<String?> = if (kind == TYPE_VIDEO || kind == TYPE_AUDIO) listOfNotNull(mediaUrl) else upImgView.urls
        if (urls.isEmpty()) {
            ToastUtils.show(
                when (kind) {
                    TYPE_VIDEO -> "请选择视频"
                    TYPE_AUDIO -> "请选择音频"
                    else -> "请上传图片"
                }
            )
            return
        }
        if (urls.any { it.isNullOrEmpty() }) {
            ToastUtils.show(uploadingText())
            return
        }
        // Off until the answer, so a second tap does not post twice.
        tv_submit.isEnabled = false
        launch(Dispatchers.Main) {
            val map = ArrayMap<String, Any>()
            map["content"] = content
            // Urls are joined with commas, so two pictures give "a.jpg,b.jpg". audio_time stays
            // "0" except in audio mode.
            map["url"] = urls.joinToString(",")
            map["cate_id"] = cateId
            map["audio_time"] = audioTime
            val response = handleRequest {
                AppNetManage.getApi(AppNetService::class.java).publishCircle(JsonPostUtil.getNormalBody(map))
            }
            // Only a successful answer posts CircleBusBean and closes the screen. Any failure,
            // including a null response, re-enables the button for another try.
            if (response != null && response.isSuccessShowAll()) {
                EventBus.getDefault().post(BaseEventBusBean.CircleBusBean())
                finish()
            } else {
                tv_submit.isEnabled = true
            }
        }
    }
}
