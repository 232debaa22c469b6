/*
 * Shows one article's rich-text body in a WebView on a refreshable page. startActivity passes the
 * article id as the "id" extra, and onCreate stores it in mId. request() then sends it to
 * getArticleDetail through handleRequest on the main dispatcher. The content of a successful
 * response is wrapped by getHtmlData into a full HTML page and loaded with loadDataWithBaseURL,
 * and then the refresh indicator is closed.
 */
package com.melrono.love.ui.activity.find

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap

import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.ArticleDetailBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar

import kotlinx.android.synthetic.main.activity_find_details.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 功能描述:
 * - 发现详情
 */
class FindDetailsActivity : BaseRefreshActivity() {

    companion object {
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, FindDetailsActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }


    /**
     * Article id taken from the launching intent; request() reads it to build the query
     * parameters.
     */
    lateinit var mId: String

    override fun buildTitleBar(): ITitleBar? {
        return DefaultTitleBar(this).apply {
            setFitsSystemWindows(true)
            setTitleText("发现详情")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the lateinit field is initialised before any
        // base-class code runs.
        mId = intent.getStringExtra("id")
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this,true)
        // fully transparent white
        WebView.setBackgroundColor(0x00FFFFFF)




    }

    override fun buildContentLayout(): Int {
        return 0
    }

    override fun buildContentLayout2(): Int {
        return R.layout.activity_find_details
    }

    override fun request() {
        launch(Dispatchers.Main) {
            val params = ArrayMap<String, String>()
            params["id"] = mId
            val requestData =
                handleRequest(request = { AppNetManage.getApi(AppNetService::class.java).getArticleDetail(params) })
            // When handleRequest returns null, nothing in this block runs. Otherwise finishRefresh
            // runs whether or not the response counted as a success.
            requestData?.let {
                if (requestData.isSuccessShowError()) {
                    setPageData(requestData.data!!)
                }
                finishRefresh()
            }
        }
    }

    private fun setPageData(data: ArticleDetailBean) {
        // No base URL is given, so the generated markup is loaded as in-memory UTF-8 data.
        WebView.loadDataWithBaseURL(null, getHtmlData(data.content), "text/html", "utf-8", null)
    }

    /**
     * The viewport fixes the page width to the device width and turns off user zoom. The style
     * caps each image at the container width with auto height, so wide images scale down and keep
     * their aspect ratio.
     */
    fun getHtmlData(bodyHTML: String): String? {
            return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> "+"<style>"+"img{max-width: 100%; width:auto; height:auto;}"+"</style>" + "</head><body>"+"<div class=\"cap-richtext\">"+bodyHTML+"</div>"+"</body></html>"
    }
}
