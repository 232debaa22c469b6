/*
 * Builds the home screen: once the view exists it fills a banner, wires click handlers, then loads
 * the user profile and, on success, an advertisement. The ad result sets mAlertBean and
 * mJobDetailBean, shows an AlertInWindow popup after one second, and sets up a video thumbnail and
 * tap-to-play in the shared VideoView. The apply button reads those two fields, so it does nothing
 * until the ad request has set them. A nested adapter binds home type items that open a task list.
 */
package com.melrono.love.ui.fragment

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.AlertBean
import com.melrono.love.bean.ApplySuccessBean
import com.melrono.love.bean.BannerBean
import com.melrono.love.bean.HomeTypeListBean
import com.melrono.love.bean.JobDetailBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.ImageAdapter
import com.melrono.love.ui.activity.TextActivity
import com.melrono.love.ui.activity.home.GetTaskSuccessActivity
import com.melrono.love.ui.activity.home.ResumeInfoActivity
import com.melrono.love.ui.activity.home.TaskDetailsActivity
import com.melrono.love.ui.activity.home.TaskListActivity
import com.melrono.love.ui.view.AlertInWindow
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.manager.AppManager
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder
import com.evrirex.ui_mvplibrary.ui.fragment.BaseFragment
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

 class HomeFragment : BaseFragment() {

     //banner數據，測試用的
     var bannerDatas: ArrayList<BannerBean> = ArrayList()
     lateinit var mImageAdapter: ImageAdapter


    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun onEvent(event: BaseEventBusBean?) {
    }


    /**
     * Stays 0 unless the profile request returns age "1"; it is never reset to 0, and it is copied
     * into mAlertBean.adult.
     */
    var isAdult:Int = 0
    /**
     * Each init step calls requireView(), so they must run here, after the view exists;
     * requestData goes last because its callback also looks up views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        initData()
        requestData()
    }

    /**
     * age 0 非成年
     *     1 成年
     * */
    private fun requestData() {

        // The ad request is nested inside the profile request's success branch, so isAdult is
        // already known when it is copied into mAlertBean; a null or failed profile response skips
        // the ad entirely.
        launch(Dispatchers.Main) {
            val response = handleRequest  {
                  AppNetManage.getApi(AppNetService::class.java).getUserInfo()
            }
            if (response !=null){
                if (response.isSuccess()) {
                    val userinfo = response.data
                    // The safe call yields null when userinfo is missing, and null.equals("1") is
                    // false, so age "1" gives isAdult 1 while "0" or null leave it at 0.
                    if (userinfo?.age.equals("1")){
                        isAdult = 1
                    }
                    launch(Dispatchers.Main) {
                        val result = handleRequest {
                            // The advertisement request sends an empty parameter map.
                            val map = ArrayMap<String, Any>()
                            AppNetManage.getApi(AppNetService::class.java)
                                .getAdvertisement(map)
                        }
                        if (result != null) {
                            // A null data field returns from this coroutine, leaving both lateinit
                            // fields unset, so the apply button guard stays false.
                            mAlertBean = result.data ?: return@launch
                            mAlertBean.adult = isAdult
                            // job_id is turned into a string by concatenation (e.g. 42 becomes
                            // "42"), and is_alert is passed straight through from the ad.
                            mJobDetailBean = JobDetailBean(
                                "" + mAlertBean.job_id,
                                mAlertBean.job_name,
                                "",
                                mAlertBean.is_alert
                            )


                            //显示广告
                            launch {
                                // Runs in its own coroutine so the one-second wait does not hold
                                // up the video setup below.
                                delay(1000)
                                var alertInWindow = AlertInWindow()
                                alertInWindow.setAlertBean(mAlertBean)
                                alertInWindow.show(childFragmentManager,"AlertInWindow")
                            }


                            // Fills in a fixed URL when the ad has none, so the !! in the click
                            // handler and the Glide load below always get a non-null path.
                            if (mAlertBean.video_url == null) {
                                mAlertBean.video_url =
                                    "https://video-bucket.example/app_video/1.mp4"
                            }

                            requireView().findViewById<ImageView>(R.id.ivMyVideoStart)
                                .setOnClickListener {
                                    playVideo(mAlertBean.video_url!!, requireView().findViewById<ImageView>(R.id.ivVideoImg))
                                    requireView().findViewById<ImageView>(R.id.ivMyVideoStart).visibility =
                                        View.GONE
                                }

                            // frame(0) makes Glide decode the video's first frame as the still
                            // thumbnail.
                            Glide.with(context as Context)
                                .setDefaultRequestOptions(
                                    RequestOptions()
                                        .frame(0)
                                )
                                .load(mAlertBean.video_url).into(requireView().findViewById<ImageView>(R.id.ivVideoImg))

                            // Only the start icon comes back when playback ends; ivVideoImg,
                            // hidden by playVideo, stays hidden.
                            requireView().findViewById<VideoView>(R.id.videoView).setOnCompletionListener {
                                requireView().findViewById<ImageView>(R.id.ivMyVideoStart).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                }
            }
        }

    }

    private fun initData() {
    }

    fun initListener() {

        // mAlertBean is assigned before mJobDetailBean in requestData, so checking the latter also
        // proves mAlertBean is set.
        requireView().findViewById<TextView>(R.id.tv_add_money).setOnClickListener {
                if (::mJobDetailBean.isInitialized) {
                    launch(Dispatchers.Main) {
                        val map = ArrayMap<String, Any>()
                        map["job_id"] = mAlertBean.job_id
                        // is_show_wx 1 posts to postApply, which returns an ApplySuccessBean that
                        // may hold a wx value; any other value posts to postApplyNoWx and just
                        // reports success.
                        if (mAlertBean.is_show_wx == 1) {
                            //投简历
                            val result = handleRequest {
                                val body = JsonPostUtil.getNormalBody(map)
                                AppNetManage.getApi(AppNetService::class.java).postApply(body)
                            }
                            if (result != null) {
                                if (result.isSuccessShowAll()) {
                                    // Cast to ApplySuccessBean; a missing wx in it switches the
                                    // success screen to its no-wx mode.
                                    val successBean = result.data as ApplySuccessBean

                                    if (successBean.wx == null) {
                                        mJobDetailBean.is_show_wx = 0
                                    } else {
                                        mJobDetailBean.wx = successBean.wx
                                        mJobDetailBean.is_show_wx = 1
                                    }
                                    // The success screen is started from whatever activity is on
                                    // top, then the task detail and resume screens are closed so
                                    // back navigation skips them.
                                    GetTaskSuccessActivity.startActivity(
                                        AppManager.getInstance().getTopActivity(),
                                        mJobDetailBean
                                    )
                                    AppManager.getInstance().finishActivity(TaskDetailsActivity::class.java)
                                    AppManager.getInstance()
                                        .finishActivity(ResumeInfoActivity::class.java)
                                }
                            }
                        } else {
                            //直接提示成功
                            val result = handleRequest {
                                val body = JsonPostUtil.getNormalBody(map)
                                AppNetManage.getApi(AppNetService::class.java).postApplyNoWx(body)
                            }
                            if (result != null){
                                if (result.isSuccessShowAll()) {
                                    // The no-wx endpoint never supplies wx, so the flag is forced
                                    // to 0 before the success screen opens.
                                    mJobDetailBean.is_show_wx = 0
                                    GetTaskSuccessActivity.startActivity(
                                        AppManager.getInstance().getTopActivity(),
                                        mJobDetailBean
                                    )
                                    AppManager.getInstance().finishActivity(TaskDetailsActivity::class.java)
                                    AppManager.getInstance()
                                        .finishActivity(ResumeInfoActivity::class.java)
                                }
                            }
                        }
                    }
                }
        }

        // Each of the four rows opens TextActivity with its own article type constant.
        requireView().findViewById<LinearLayout>(R.id.ll_content1).setOnClickListener {
            TextActivity.startActivity(context,TextActivity.TYPE_ARTICLE_1)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_content2).setOnClickListener {
            TextActivity.startActivity(context,TextActivity.TYPE_ARTICLE_2)

        }

        requireView().findViewById<LinearLayout>(R.id.ll_content3).setOnClickListener {
            TextActivity.startActivity(context,TextActivity.TYPE_ARTICLE_3)

        }

        requireView().findViewById<LinearLayout>(R.id.ll_content4).setOnClickListener {
            TextActivity.startActivity(context,TextActivity.TYPE_ARTICLE_4)
        }


    }

    fun initView() {
        // The adapter starts empty and gets its data after the banner has started.
        mImageAdapter = ImageAdapter(ArrayList())
        val banner = requireView().findViewById<Banner<BannerBean,ImageAdapter>>(R.id.banner)
        banner.setAdapter(mImageAdapter)
                .setIndicator(CircleIndicator(context))
                .start()

        // Three default BannerBean entries give the banner three pages.
        bannerDatas = ArrayList<BannerBean>()
        bannerDatas.add(BannerBean())
        bannerDatas.add(BannerBean())
        bannerDatas.add(BannerBean())
        mImageAdapter.setDatas(bannerDatas)
    }

    /**
     * Replaced with a new controller on every playVideo call.
     */
    lateinit var mediaController: MediaController //视频控制条
    fun playVideo(url: String, ivVideo: ImageView) {
        // Stops any current playback first, so a second tap restarts from the new path rather than
        // overlapping.
        stopVideo()
        requireView().findViewById<VideoView>(R.id.videoView)?.setVideoPath(url)
            mediaController = MediaController(context)
        requireView().findViewById<VideoView>(R.id.videoView)?.setMediaController(mediaController)
            requireView().findViewById<VideoView>(R.id.videoView)?.requestFocus()
            requireView().findViewById<VideoView>(R.id.videoView)?.start()
            // Hides the thumbnail so the VideoView underneath is visible.
            ivVideo.visibility = View.GONE


    }

    fun stopVideo() {
        // Stops playback only when the video is playing; a paused or idle view is left alone.
        if (requireView().findViewById<VideoView>(R.id.videoView) != null) {
            if (requireView().findViewById<VideoView>(R.id.videoView)?.isPlaying == true) {
                    requireView().findViewById<VideoView>(R.id.videoView)?.stopPlayback()
            }
        }
    }


    /**
     * Uses one item layout, registered under key 0, and binds each item's icon, name and click
     * target.
     */
    class HomeTypeListAdapter : BaseCompleteRecyclerAdapter<HomeTypeListBean> {

        constructor(context: Context) : super(context) {}

        constructor(context: Context, listener: OnAppListener.OnAdapterListener) : super(context, listener) {}

        override fun setItemLayout() {
            super.setItemLayout()

            addItemLayout(0, R.layout.item_home_type_list1)
        }

        override fun onBindBaseViewHoder(holder: BaseViewHoder, position: Int, item: HomeTypeListBean) {
            val imgIcon = holder.getViewById<ImageView>(R.id.img_icon)
            val tvName = holder.getViewById<TextView>(R.id.tv_name)
            imgIcon.setImageResource(item.resId)
            tvName.text = item.name
            // Tapping a row opens TaskListActivity filtered by the item's type.
            holder.itemView.setOnClickListener {
                TaskListActivity.startActivity(context, item.type)
            }
        }

    }

    /**
     * Both fields are set only by the ad request in requestData; reading them earlier throws,
     * which is why the apply handler checks isInitialized.
     */
    lateinit var mAlertBean: AlertBean
    lateinit var mJobDetailBean: JobDetailBean

    companion object {
        /**
         * Tag string for this fragment.
         */
        val TAG = "HomeFragment"
    }



}
