/*
 * Runs the self-description screen: the user types into a text field and a counter below it shows
 * the current length as "n/140". onCreate tints the status bar content and then attaches
 * listeners, and the text watcher rewrites the counter on every edit. Pull-to-refresh clears the
 * field, which makes the watcher reset the counter before the refresh ends. The base class gets
 * its title bar and content layout from the two build hooks.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.melrono.love.R
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar

class UserIntroduceActivity : BaseRefreshActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, UserIntroduceActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusContentColorBar(this, true)
        // Called after super.onCreate because the view lookups in initListener need the content
        // layout to be in place.
        initListener()
    }


    private fun initListener() {
        findViewById<TextView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            }
        })
        findViewById<EditText>(R.id.et_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The counter shows the length in UTF-16 chars, so typing "hello" shows "5/140", and
            // null or empty text shows "0/140"; 140 is only displayed here and is not enforced by
            // this code.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    findViewById<TextView>(R.id.tv_count).text = "0/140"
                } else {
                    findViewById<TextView>(R.id.tv_count).text = "${s.length}/140"
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }


    override fun request() {
        // Clearing the text fires onTextChanged, so the counter drops back to "0/140" before
        // finishRefresh stops the refresh.
        findViewById<EditText>(R.id.et_text).setText("")
        finishRefresh()
    }


    override fun buildTitleBar(): ITitleBar {
        return DefaultTitleBar(getContext()).apply {
            setTitleText("自我描述")
        }
    }


    override fun buildContentLayout(): Int {
        return R.layout.activity_user_introduce
    }
}
