/*
 * Shows a merchant's company profile: a banner image plus registration details in text views.
 * startActivity passes merchant_id as an intent extra, and onCreate stores it and sets up the
 * banner with an empty ImageAdapter. request() sends the id to getCompanyDetail through
 * handleRequest on the main dispatcher. On success, setPageData replaces the adapter's data and
 * fills the text views, and then the refresh indicator is closed.
 */
package com.melrono.love.ui.activity.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap

import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.BannerBean
import com.melrono.love.bean.CompanyDetailBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.ImageAdapter
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

import kotlinx.android.synthetic.main.activity_company_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 功能描述:
 * - 公司信息
 */
class CompanyInfoActivity : BaseRefreshActivity() {

    /**
     * Created empty in onCreate; it receives data only in setPageData.
     */
    lateinit var mImageAdapter: ImageAdapter
    /**
     * Merchant id from the intent, sent as the "merchant_id" request parameter.
     */
    lateinit var merchant_id: String

    companion object {
        fun startActivity(context: Context, merchant_id: String) {
            val intent = Intent(context, CompanyInfoActivity::class.java)
            intent.putExtra("merchant_id", merchant_id)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the lateinit field is set before any base-class code runs.
        merchant_id = intent.getStringExtra("merchant_id")

        super.onCreate(savedInstanceState)

        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)

        // The banner starts with no items. setPageData later swaps in a list through setDatas and
        // relies on this adapter having been created here.
        mImageAdapter = ImageAdapter(arrayListOf())
        (banner as Banner<BannerBean, ImageAdapter>).setAdapter(mImageAdapter).setIndicator(CircleIndicator(getContext())).start()
    }

    override fun buildContentLayout(): Int {
        return R.layout.activity_company_info
    }

    override fun buildTitleBar(): ITitleBar? {
        return DefaultTitleBar(this).apply {
            setFitsSystemWindows(true)
            setTitleText("公司信息")
        }
    }

    override fun request() {
        launch(Dispatchers.Main) {
            val params = ArrayMap<String, String>()
            params["merchant_id"] = merchant_id

            val requestData =
                handleRequest(request = {
                    AppNetManage.getApi(AppNetService::class.java).getCompanyDetail(params)
                })
            // A null result skips this block. Otherwise finishRefresh runs after both successful
            // and failed responses.
            requestData?.let {
                if (requestData.isSuccessShowError()) {
                    setPageData(requestData.data!!)
                }
                finishRefresh()
            }
        }
    }

    private fun setPageData(data: CompanyDetailBean) {

        // The list holds a single item built from data.images, so the banner shows exactly one
        // image.
        val list = ArrayList<BannerBean>()
        val element = BannerBean().apply {
            setImage(data.images)
        }
        list.add(element)
        mImageAdapter.setDatas(list)

        tv_companyName.text = data.merchant_complete_name
        // This label is fixed text and does not come from the response.
        tv_companyQyrz.text = "企业认证"
        // The type and status text come from helper methods on CompanyDetailBean, not from plain
        // fields.
        tv_companyQylx.text = data.getMerchantTypeString()
        tv_companyJyzt.text = data.getStatusString()
        tv_companyClrq.text = data.register_time
        tv_companyZcdz.text = data.register_address
        tv_companyTyxydm.text = data.code
        tv_companyZzjgdm.text = data.code
        tv_companyJyfw.text = data.range

    }

}
