/*
 * Shows a paged, single-column feed of posts and sends the feed's clicks back into the fragment.
 * The nested PageAdapter binds each CircleBean and picks an image grid, a video or an audio layout
 * from the first comma-separated URL. It can also show a sign-up ad row. Its click handlers call
 * the fragment's playVideo, audio controls, clickLike, clickComment and requestSign. The fragment
 * keeps one video view and one audio player, so starting one medium stops the other, and it holds
 * the reply target (commentList, circleId, parentId) between the comment toggle and the send
 * button.
 */
package com.melrono.love.ui.fragment

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.View.GONE
import android.view.View.OnClickListener
import android.view.View.VISIBLE
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.drawee.view.SimpleDraweeView
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.melrono.love.R
import com.melrono.love.app.UserInfoManage
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.AlertBean
import com.melrono.love.bean.CircleBean
import com.melrono.love.bean.CommentItem
import com.melrono.love.bean.JobDetailBean
import com.melrono.love.bean.User
import com.melrono.love.ui.activity.ImgActivity
import com.melrono.love.ui.activity.circle.PublishCircleActivity
import com.melrono.love.ui.activity.home.GetTaskSuccessActivity
import com.melrono.love.ui.activity.home.ResumeInfoActivity
import com.melrono.love.ui.activity.home.TaskDetailsActivity
import com.melrono.love.ui.view.CommentListView
import com.melrono.love.utils.CommonUtils
import com.melrono.love.utils.GlideUtils
import com.melrono.love.utils.GridSpacingItemDecoration
import com.melrono.love.utils.TimeUtils
import com.evrirex.other_toolslibrary.manager.AppManager
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder
import com.evrirex.ui_mvplibrary.utils.ImageShowUtils

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 朋友圈、作品列表
 */
class CircleFragment : BaseCircleFragment<CircleBean>() {

    /**
     * Comment input bar; clickComment decides whether to open or close it from this view's
     * visibility.
     */
    private lateinit var edittextbody: LinearLayout
    private lateinit var sendIv: ImageView
    /**
     * List that the open input bar replies to; clickComment sets it to null when it closes the
     * bar.
     */
    private var commentList: CommentListView? = null
    /**
     * Post id of the current reply target; it is 0 whenever the input bar has been closed through
     * clickComment.
     */
    var circleId: Int = 0
    /**
     * Defaults to "2" and is replaced in onAttach only by a non-empty "type" argument.
     */
    var type = "2"
    /**
     * Parent comment id of the reply target; clickComment resets it to 0 together with circleId.
     */
    var parentId: Int = 0
    lateinit var editText: EditText
    /**
     * Last view started through playVideo; stopVideo can only stop this one view.
     */
    var videoView: VideoView? = null
    lateinit var mediaController: MediaController

    //展示广告 1 展示 0不展示
    var isShow: Int = 0

    //服务器接口返回信息
    lateinit var mAlertBean: AlertBean
    /**
     * Audio player last handed to startAudio; stopAudio, reStartAudio and onDestroy all act on it,
     * and each does nothing while it is null.
     */
    var mediaPlayer: MediaPlayer? = null

    /**
     * Detail of the advertised job that goes to the success screen; requestSign returns early
     * until it is assigned.
     */
    lateinit var mJobDetailBean: JobDetailBean

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A missing bundle, or a null or empty "type", leaves the default "2".
        if (arguments != null && !arguments?.getString("type").isNullOrEmpty()) {
            type = arguments?.getString("type")!!
        }
    }

    companion object {
        val TAG = "CircleFragment"
        /**
         * Stores the type in the fragment's arguments, which the framework keeps across
         * recreation, so onAttach can read it back.
         */
        fun getFragment(type: String): CircleFragment {
            val fragment = CircleFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the host activity's status bar transparent and sets its content color when the
        // fragment is created.
        AppUtils.setStatusBarTransparent(activity, 0)
        AppUtils.setStatusContentColorBar(activity, true)
    }

     override fun getLayoutId(): Int = R.layout.fragment_circle_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * 初始显示视图
     */
    private fun initView() {
        UserInfoManage.getInstance().getUserInfo().getLoginBean()
        setOnClick(R.id.ibPublish)
        edittextbody = findViewById(R.id.editTextBodyLl)
        editText = findViewById(R.id.circleEt)
        sendIv = findViewById(R.id.sendIv)
        sendIv.setOnClickListener(CircleCommentClickListener(this))
        // loadAlert receives this coroutine's scope and runs on the main dispatcher.
        launch(Dispatchers.Main) {
            loadAlert(this)
        }
    }

    /**
     * 领取任务
     */
    fun requestSign() {
        // The success screen needs the advertised job's detail, so there is no sign-up without it.
        if (!::mJobDetailBean.isInitialized) return
        launch(Dispatchers.Main) {
            val map = ArrayMap<String, Any>()
            // mAlertBean must be assigned before this runs, or the lateinit access throws.
            map.put("job_id", mAlertBean.job_id)
            // The body always holds job_id, imei, oaid and source.
            map.put("imei", com.melrono.love.utils.AppUtils.getClientId(context))
            // oaid is sent as an empty string both when the device does not support it and when
            // the lookup returns null.
            if (DeviceID.supportedOAID(context)) {
                val oaid = DeviceIdentifier.getOAID(context)
                if (oaid != null) {
                    map.put("oaid", oaid)
                } else {
                    map["oaid"] = ""
                }
            } else {
                map["oaid"] = ""
            }
            // The brand match is exact and case-sensitive: "Xiaomi" gives 3 and "OPPO" gives 1,
            // but "xiaomi" or any other brand gives -1.
            val source = when (Build.BRAND) {
                "Redmi", "Xiaomi" -> 3
                "OPPO" -> 1
                "vivo" -> 2
                else -> -1
            }
            map.put("source", source)
            val resp = handleRequest {
                postSignRequest(map)
            }
            // A null response or a failed one leaves the user on the current screen.
            if (resp != null && resp.isSuccessShowAll()) {
                // The contact is the one the sign-up answer gives, else the job's own.
                mJobDetailBean.wx = resp.data?.wx ?: mJobDetailBean.wx
                GetTaskSuccessActivity.startActivity(
                    AppManager.getInstance().topActivity, mJobDetailBean
                )
                // The task detail and resume screens are closed after the success screen starts,
                // so going back does not return to them.
                AppManager.getInstance().finishActivity(TaskDetailsActivity::class.java)
                AppManager.getInstance().finishActivity(ResumeInfoActivity::class.java)
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ibPublish -> {
                // The only caller passes "图片", so the picker opens with index 0 selected.
                selectPublishType("图片")
            }
        }
    }


    /**
     * 选择发布类型
     */
    private fun selectPublishType(text: String) {
        //条件选择器
        var selectedIndex: Int = 0
        // Maps a type label to the wheel's preselected index; an unknown label keeps 0.
        when (text) {
            "图片" -> {
                //选第几个
                selectedIndex = 0
            }
            "视频" -> {
                selectedIndex = 1
            }
            "音频" -> {
                selectedIndex = 1
            }
        }
        // options1 is the index into publishTypes and is passed on as the publish type: 0 for
        // images, 1 for video, 2 for audio.
        val pvOptions: OptionsPickerView<String> = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                //返回的分别是三个级别的选中位置
                when (options1) {
                    0 -> {
                        PublishCircleActivity.startActivity(requireContext(), 0)
                    }
                    1 -> {
                        PublishCircleActivity.startActivity(requireContext(), 1)
                    }
                    2 -> {
                        PublishCircleActivity.startActivity(requireContext(), 2)
                    }
                }
            }
        }).setOutSideCancelable(true) //点击外部隐藏
            .setTitleBgColor(0xFFFFFFFF.toInt()) //标题背景颜色
            .setBgColor(0xFFFFFFFF.toInt()) //滚轮背景颜色
            .setLineSpacingMultiplier(3f)
            .setTitleColor(0xFF000000.toInt())
            .setTitleText("请选择发布内容")
            .setCancelColor(0xFF999999.toInt()) //取消按钮文字颜色
            .setCancelText("取消")
            .setItemVisibleCount(4) //显示item数量
            .setSubmitColor(0xFF999999.toInt()) //确定按钮文字颜色
            .setSubmitText("确认")
            .setSelectOptions(selectedIndex) //设置默认选中项
            .build()
        // The order of this list defines the indexes that onOptionsSelect receives.
        var publishTypes = ArrayList<String>()
        publishTypes.add("图片")
        publishTypes.add("视频")
        publishTypes.add("音频")
        //设置选项
        pvOptions.setPicker(publishTypes)
        //显示选择框
        pvOptions.show()
    }


    /**
     * Binds one feed row per CircleBean and needs its fragment set first. Every click handler it
     * creates calls back into that fragment, so playback and the reply target are shared across
     * all rows.
     */
    class PageAdapter : BaseCompleteRecyclerAdapter<CircleBean> {
        lateinit var circleFragment: CircleFragment
        lateinit var loginUser: User

        constructor(context: Context) : super(context) {
            val loginBean = UserInfoManage.getInstance().getUserInfo().getLoginBean()
            // Logged-in user built once per adapter; it is shown as the author of any post that
            // has no user.
            this.loginUser = User(loginBean.avatar, loginBean.nick_name,0,loginBean.uid.toInt())
        }

        constructor(context: Context, listener: OnAppListener.OnAdapterListener) : super(context, listener) {
            val loginBean = UserInfoManage.getInstance().getUserInfo().getLoginBean()
            this.loginUser = User(loginBean.avatar, loginBean.nick_name,0,loginBean.uid.toInt())
        }

        /**
         * Must be called before binding, because onBindBaseViewHoder reads circleFragment, which is
         * lateinit.
         */
        fun setFragment(fragment: CircleFragment) {
            circleFragment = fragment
        }

        override fun setItemLayout() {
            super.setItemLayout()
            // Registers a single view type, 0, so every row uses the same item layout.
            addItemLayout(0, R.layout.friends_adapter_circle_item)
        }

        override fun onBindBaseViewHoder(holder: BaseViewHoder, position: Int, item: CircleBean) {

            if (item.user == null) {
                // Assigns the fallback onto the item itself, so later binds of the same item
                // already see a user.
                item.user = loginUser
            }
            val comment: List<CommentItem>? = item.comment
            val videoView = holder.getViewById(R.id.videoView) as VideoView
            val ll_fab_body = holder.getViewById(R.id.flMyVideoView) as FrameLayout
            val ll_fab_play = holder.getViewById(R.id.ll_fab_play) as LinearLayout
            val iv_video = holder.getViewById(R.id.bt_fab_play) as ImageView

            val headIv = holder.getViewById(R.id.headIv) as SimpleDraweeView
            val tvUserName = holder.getViewById(R.id.tvUserName) as TextView
            val contentTv = holder.getViewById(R.id.contentTv) as TextView
            val timeTv = holder.getViewById(R.id.timeTv) as TextView
            val tvAgree = holder.getViewById(R.id.tvAgree) as TextView
            val tvComment = holder.getViewById(R.id.tvComment) as TextView
            val digCommentBody = holder.getViewById(R.id.digCommentBody) as LinearLayout
            val commentList = holder.getViewById(R.id.commentList) as CommentListView
            val tv_type = holder.getViewById(R.id.tv_item_type) as TextView
            val imgList = holder.getViewById(R.id.imgList) as RecyclerView
            val ivMp3Start = holder.getViewById(R.id.ivMp3Start) as ImageView
            val ivMp3Stop = holder.getViewById(R.id.ivMp3Stop) as ImageView
            val ivMp3ReStart = holder.getViewById(R.id.ivMp3ReStart) as ImageView
            val ivMp3Img = holder.getViewById(R.id.ivMp3Img) as ImageView
            val mp3Time = holder.getViewById(R.id.tvTimeDuration) as TextView
            val tvGoToIm = holder.getViewById(R.id.tvGoToIm) as TextView
            val ivAd = holder.getViewById(R.id.img_shop_img) as SimpleDraweeView
            // Ad slots appear only when isShow is 1, at every 12th position (12, 24, ...), never
            // at position 0; every other row hides the ad, recycled or not.
            if (circleFragment.isShow == 1 && position > 0) {
                if (position % 12 == 0) {
                    ivAd.setVisibility(VISIBLE);
                    // mAlertBean is lateinit; binding an ad position before it is assigned throws
                    // UninitializedPropertyAccessException.
                    ImageShowUtils.setImgUrl(ivAd, circleFragment.mAlertBean.url);
                    ivAd.setOnClickListener(object : OnClickListener{
                        override fun onClick(v: View?) {
                            circleFragment.requestSign()
                        }
                    })
                } else {
                    ivAd.setVisibility(GONE);
                }
            } else {
                ivAd.setVisibility(GONE);
            }


            ImageShowUtils.setImgUrl(headIv, item.user?.avatar)
            tvUserName.text = item.user?.nick_name
            contentTv.text = item.content
            // create_time holds seconds, so it is multiplied by 1000 to get the milliseconds that
            // formatDate is given.
            timeTv.text = TimeUtils.formatDate(context, item.create_time * 1000)
            tvAgree.text = item.likes_count.toString()
            tvComment.text = item.comment_count.toString()
            // Category ids 1 to 7 map to fixed labels; any other id sets no label.
            if (item.cate_id == 1) {
                tv_type.text = "配音"
            } else if (item.cate_id == 2) {
                tv_type.text = "PS"
            } else if (item.cate_id == 3) {
                tv_type.text = "剪辑PR"
            } else if (item.cate_id == 4) {
                tv_type.text = "原画"
            } else if (item.cate_id == 5) {
                tv_type.text = "自媒体"
            } else if (item.cate_id == 6) {
                tv_type.text = "IT互联网"
            } else if (item.cate_id == 7) {
                tv_type.text = "其他"
            }

            // An empty url hides all three media areas, as the final else below does.
            if (item.url.isNotEmpty()) {
                // Only the first entry picks the layout, and the suffix checks are case-sensitive.
                // For example, "a.jpg,b.mp4" becomes a two-image grid, and "A.JPG" falls through
                // to the audio branch.
                val images: List<String> = item.url.split(",")
                if (images[0].endsWith(".jpg") || images[0].endsWith(".jpeg") || images[0].endsWith(".png")) {
                    imgList.setVisibility(VISIBLE)
                    ll_fab_body.setVisibility(GONE)
                    ll_fab_play.setVisibility(GONE)
                    val adapter = ImageAdapter(context)
                    adapter.setDatas(images)
                    // Column count follows the image count: 1 image gives one column, 2 give two,
                    // and 3 or more give three, so 4 images fill two rows.
                    if (images.size == 1) {
                        val layoutManager = GridLayoutManager(context, 1).apply {
                            this.setAutoMeasureEnabled(true)
                        }
                        imgList.layoutManager = layoutManager
                    } else if (images.size == 2) {
                        val layoutManager = GridLayoutManager(context, 2).apply {
                            this.setAutoMeasureEnabled(true);
                        }
                        imgList.setLayoutManager(layoutManager)
                    } else {
                        val layoutManager = GridLayoutManager(context, 3).apply {
                            this.setAutoMeasureEnabled(true);
                        }
                        imgList.setLayoutManager(layoutManager)
                    }
                    imgList.addItemDecoration(GridSpacingItemDecoration(3, 0, true))
                    imgList.setAdapter(adapter)
                } else if (images[0].endsWith(".mp4")) {
                    // Video branch: only the video frame is visible, and playback starts only when
                    // the video is tapped.
                    ll_fab_body.setVisibility(VISIBLE)
                    imgList.setVisibility(GONE)
                    ll_fab_play.setVisibility(GONE)

                    // Goes through the fragment so that any other playing video and the audio
                    // player stop first; the row's play icon is then hidden.
                    videoView.setOnClickListener(object :OnClickListener{
                        override fun onClick(v: View?) {
                           circleFragment.playVideo(videoView,images[0],ivMp3Img)
                            iv_video.setVisibility(GONE)
                        }

                    })
                    // RequestOptions.frame(0) asks Glide for the frame at time 0, which is shown
                    // as a still in ivMp3Img until playVideo hides it.
                    Glide.with(context)
                        .setDefaultRequestOptions(RequestOptions().frame(0))
                        .load(item.url)
                        .into(ivMp3Img)
                    videoView.setOnCompletionListener(VideoCompletionListener(iv_video))
                } else {
                    // Any first entry that is neither an image nor .mp4 is treated as audio.
                    imgList.setVisibility(GONE)
                    ll_fab_body.setVisibility(GONE)
                    ll_fab_play.setVisibility(VISIBLE)
                    // A duration of "0", null or "" shows a fixed "5s"; otherwise the value gets
                    // an "s" suffix, so "12" shows as "12s".
                    if (item.audio_time == "0" ||  item.audio_time.isNullOrEmpty()) {
                        //音频时长为0或为空时显示默认时长
                        mp3Time.text = "5"+"s"
                    } else {

                        mp3Time.text = item.audio_time + "s"
                    }
                    ivMp3Start.setOnClickListener(AudioPlayClickListener(this,item,ivMp3Start,ivMp3ReStart,ivMp3Stop))
                    ivMp3Stop.setOnClickListener(AudioStopClickListener(this,ivMp3ReStart,ivMp3Start,ivMp3Stop))
                    ivMp3ReStart.setOnClickListener(object :OnClickListener{
                        override fun onClick(v: View?) {
                            // Resumes the shared player, which also stops any video, and leaves
                            // only the stop icon visible.
                            circleFragment.reStartAudio()
                            ivMp3Start.setVisibility(GONE)
                            ivMp3ReStart.setVisibility(GONE)
                            ivMp3Stop.setVisibility(VISIBLE)
                        }

                    })

                }
            } else {
                imgList.setVisibility(GONE)
                ll_fab_body.setVisibility(GONE)
                ll_fab_play.setVisibility(GONE)
            }

            // The comment area is hidden when the list is null or empty, including on recycled
            // rows.
            if (item.comment == null || item.comment.isEmpty()) {
                digCommentBody.setVisibility(GONE)
            } else {
                digCommentBody.setVisibility(VISIBLE)
                // comment is the same reference as item.comment, which was checked as non-null
                // just above.
                commentList.setOnItemClickListener(CommentItemClickListener(this,comment!!,commentList,item))
                commentList.setDatas(comment)
                commentList.setVisibility(VISIBLE)
            }

            // 赞的事件处理
            tvAgree.setOnClickListener {
                // The third argument is true when the item has no like record; the current count
                // goes along with it to sendLike.
                circleFragment.clickLike(tvAgree, item.id, item.like ==null, item.likes_count)
            }
            // 评论的事件处理
            tvComment.setOnClickListener {
                // Passes parentId 0. A second tap, from any row, closes the bar, because
                // clickComment toggles on visibility and not on the target.
                circleFragment.clickComment(commentList, item.id, 0)
            }
        }


    }


    override fun request(pageIndex: Int, pageSize: Int) {
        // 加载列表数据
        launch(Dispatchers.Main) {
            // Runs requestPage on the main dispatcher with the page index and size given by the
            // base list.
            requestPage(pageIndex,pageSize)
        }
    }

    /**
     * 播放
     * @param player
     */
    fun startAudio(player: MediaPlayer) {
        // Keeping the reference lets stopAudio, reStartAudio and onDestroy act on this player
        // later.
        mediaPlayer = player
        mediaPlayer?.start()
        // 如果有视频在播放的话
        stopVideo()
    }

    /**
     * Pauses rather than stops, so reStartAudio can resume from the same position.
     */
    fun stopAudio() {
        mediaPlayer?.let {
            it.pause()
        }
    }

    fun reStartAudio() {
        mediaPlayer?.let {
            it.start()
        }
        // 如果有视频在播放的话
        stopVideo()
    }

    @Throws(IOException::class)
    fun getDuration(url: String): Int {
        // Returns whole seconds of a media source and falls back to 0 on any failure.
        val retriever = MediaMetadataRetriever()
        var duration = 0
        try {
            retriever.setDataSource(url)
            val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // A missing duration makes !! throw, and the catch turns that into a result of 0.
            duration = durationStr!!.toInt()
        } catch (e: java.lang.Exception) {
        } finally {
            retriever.release()
        }
        // Integer division drops the remainder: 2500 ms gives 2, and a failure gives 0.
        return duration / 1000
    }


    /**
     * 获取音频时长（秒）
     */
    fun getAudioFileVoiceTime(audioPath: String?): Int {
        //音频路径可以是网络路径，也可以是本地路径
        var voiceTime = 0
        // A null or empty path returns 0 without creating a player.
        if (audioPath.isNullOrEmpty()) {
            return 0
        }
        val mediaPlayer: MediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(audioPath)
            // prepare() is synchronous, so a network path blocks the calling thread until the
            // source is ready.
            mediaPlayer.prepare();
            voiceTime = mediaPlayer.getDuration();
        } catch (e: java.lang.Exception) {
        }
        //释放资源
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();

        // Milliseconds are converted to whole seconds: 65400 gives 65, and a failed prepare gives
        // 0.
        return voiceTime / 1000
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }


    /**
     * Both players are stopped when the fragment is destroyed so playback does not continue; the
     * audio player is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Pausing before release, then clearing the field, makes later stopAudio and reStartAudio
        // calls do nothing.
        stopAudio()
        mediaPlayer?.release()
        mediaPlayer = null
        stopVideo()
    }

    fun playVideo(video: VideoView, url: String, ivVideo: ImageView ) {
        // The previous video has to be stopped before the field is replaced, or it would keep
        // playing with nothing tracking it.
        stopVideo()
        videoView = video
        videoView?.setVideoPath(url)
        // Each call creates a new controller and attaches it to the view being played.
        mediaController = MediaController(context)
        video?.let {
            it.setMediaController(mediaController)
        }
        videoView?.requestFocus()
        videoView?.start()
        ivVideo?.setVisibility(GONE)

        //如果音频有音乐在播放的话
        stopAudio()
    }

    fun stopVideo() {
        if (videoView != null) {
            // stopPlayback is called only while the tracked view is playing; a paused or finished
            // view is left as it is.
            if (videoView!!.isPlaying) {
                videoView!!.stopPlayback()
            }
        }
    }


    fun clickComment(v: CommentListView, circleId: Int, parentId: Int) {
        // A hidden bar opens with the given target; an open bar closes and the target is cleared.
        if (edittextbody.visibility == GONE) {
            commentList = v
            this.circleId = circleId
            this.parentId = parentId
            updateEditTextBodyVisible(VISIBLE)
        } else {
            commentList = null
            this.circleId = 0
            this.parentId = 0
            updateEditTextBodyVisible(GONE)
        }
    }

    /**
     * 朋友圈点赞
     */
    fun clickLike(tvAgree: TextView, circleId: Int, isLike: Boolean, likeCount: Int) {
        launch(Dispatchers.Main) {
            sendLike(circleId, isLike, likeCount, tvAgree)
        }
    }

    fun updateEditTextBodyVisible(visibility: Int) {
        edittextbody.visibility = (visibility)
        // Showing the bar focuses the field and opens the keyboard; GONE hides the keyboard, and
        // INVISIBLE does neither.
        if (visibility == VISIBLE) {
            editText.requestFocus()
            // 弹出键盘
            CommonUtils.showSoftInput(editText.context, editText)
        } else if (GONE == visibility) {
            CommonUtils.hideSoftInput(editText.context, editText)
        }
    }


    override fun buildAdapter(): BaseRecyclerAdapter<CircleBean> {
        val adapter = PageAdapter(requireContext())
        // The fragment is set before the adapter is returned, which meets PageAdapter's
        // requirement before any row is bound.
        adapter.setFragment(this)
        return adapter
    }

    override fun buildColumnCount(): Int {
        // A single column gives a vertical list of full-width posts.
        return 1
    }

    /**
     * Shows one post's images. A tap opens the full-screen viewer at the tapped URL with every
     * image of that post.
     */
    class ImageAdapter(context: Context?) : BaseCompleteRecyclerAdapter<String>(context) {
         override fun setItemLayout() {
             super.setItemLayout()
             addItemLayout(0, R.layout.item_img_list);
         }

         override fun onBindBaseViewHoder(
             holder: BaseViewHoder,
             position: Int,
             item: String?
         ) {
             val ivImg = holder.getViewById(R.id.iv_img) as ImageView
             GlideUtils.load(context, ivImg, item)
             ivImg.setOnClickListener(object :View.OnClickListener{
                 override fun onClick(v: View?) {
                     // Copies the adapter's data into a new list, so the viewer gets its own list
                     // of every URL.
                     var list = ArrayList<String>(datas)
                     ImgActivity.startActivity(context, item, list)
                 }

             })

         }
     }

    override fun onEvent(event: BaseEventBusBean?) {
        super.onEvent(event)
        // A circle event reloads the feed through the refresh layout; any other event is left to
        // the base class.
        if (event is BaseEventBusBean.CircleBusBean) {
            mRefreshLayout.autoRefresh()
        }
    }
}
