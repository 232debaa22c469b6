/*
 * A dialog that takes an OrderBean from its "data" argument, fetches contact data for that job,
 * shows the WeChat id and copies it on request. onCreate starts the request coroutine, and the
 * tv_fz and tv_zxgt handlers are registered only after both lateinit fields are set, so onClick
 * never reads mJobwxBean before it exists. Any handled click closes the dialog.
 */
package com.melrono.love.ui.view

import android.content.Context
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.JobDetailBean
import com.melrono.love.bean.my.JobwxBean
import com.melrono.love.bean.my.OrderBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.ui.view.window.BaseDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactMerchantWindow : BaseDialogFragment() {

    lateinit var mJobwxBean: JobwxBean
    lateinit var mJobDetailBean: JobDetailBean

    override fun onCreateContentLayout(): Int {
        return R.layout.window_contact_merchant
    }

    override fun onCreate(context: Context) {
        // A missing argument or one of another type makes this cast throw.
        val bean = requireArguments().getSerializable("data") as OrderBean
        requestContact(bean.job_id)
        // Close views are wired at once so the dialog can be dismissed even if the requests fail.
        setOnClick(R.id.tv_close, R.id.view_close)
    }

    // Loads the merchant's WeChat id and the job detail; the copy buttons are enabled only when both succeed
    fun requestContact(job_id: String) {
        launch(Dispatchers.Main) {
            val request: ArrayMap<String, String> = ArrayMap()
            request["job_id"] = job_id
            // The same map, holding only job_id, serves both calls, which run one after another; a
            // null result ends the coroutine with the views left untouched.
            val response = handleRequest {
                AppNetManage.getApi(AppNetService::class.java).getJobwx(request)
            } ?: return@launch
            val detailResponse = handleRequest {
                AppNetManage.getApi(AppNetService::class.java).getJobDetail(request)
            }
            if (detailResponse == null)
                return@launch
            if (response.isSuccessShowError()
                && detailResponse.isSuccessShowError()
                && response.data != null
                && detailResponse.data != null
            ) {
                mJobwxBean = response.data as JobwxBean
                mJobDetailBean = detailResponse.data as JobDetailBean
                // view!! relies on the dialog view still existing when the responses arrive.
                val tv_wx = view!!.findViewById<TextView>(R.id.tv_wx)
                tv_wx.text = "微信:${mJobwxBean.wx}"
                // tv_zxgt has no case in onClick, so it only dismisses.
                setOnClick(R.id.tv_fz, R.id.tv_zxgt)
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_fz -> {
                AppUtils.copyText(context, mJobwxBean.wx)
            }
        }
        // Runs after every click, so copying also closes the dialog.
        dismiss()
    }
}
