/*
 * Posts a comment or reply on a circle post when clicked. The input is trimmed of leading and
 * trailing characters at or below ' ', and empty input shows a toast and stops. Otherwise the
 * input panel is hidden and cleared. A coroutine on the main dispatcher then sends the comment
 * through the API and auto-refreshes the list on success.
 */
package com.melrono.love.ui.fragment

import android.text.TextUtils
import android.util.ArrayMap
import android.view.View

import com.melrono.love.app.handleRequest
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.utils.ToastUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CircleCommentClickListener(private val fragment: CircleFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {

        //评论内容(这里仅仅对这部分内容是否为空格的处理,至于各位项目中可能还有更复杂的[例如各种符号都过滤等等])
        val contentStr: CharSequence = fragment.editText.text.toString()
        // Both ends move inward until non-blank characters are found. For example, "  hi " ends
        // with start 2 and end 3, giving "hi". For all-blank input start passes end, and for an
        // empty string end is -1, so both give an empty substring.
        var start = 0
        var end = contentStr.length - 1
        //先从前往后找非空格,找到后再从后往前找
        var listStart = true
        while (start <= end) {
            val char = if (listStart) contentStr[start] else contentStr[end]
            if (listStart) {
                if (char <= ' ') { //false,下一个
                    start++
                } else { //true,开始从后往前找
                    listStart = false
                }
            } else {
                if (char <= ' ') { //false,下一个
                    end--
                } else { //true,结束判断
                    break
                }
            }
        }
        //输出一下最后剩下的非空格的内容
        val content = contentStr.subSequence(start, end + 1).toString()

        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("评论内容不能为空...")
            return
        }

        // The box is hidden and cleared before the request is sent, so the typed text is gone even
        // if the post fails.
        fragment.updateEditTextBodyVisible(View.GONE)
        fragment.editText.text.clear()
        fragment.launch(Dispatchers.Main) {
            val params = ArrayMap<String, Any>()
            params["circle_id"] = fragment.circleId
            params["content"] = content
            //有parent_id时为回复,需要带上被回复评论的id
            if (fragment.parentId != 0) {
                params["parent_id"] = fragment.parentId

            }
            // A null response skips all later handling.
            val response = handleRequest {
                AppNetManage.getApi(AppNetService::class.java)
                    .commentCircle(JsonPostUtil.getNormalBody(params))
            }
            response?.let {
                if (it.isSuccessShowError()) {
                    //评论成功,刷新列表
                    fragment.mRefreshLayout.autoRefresh()
                }
            }
        }

    }
}
