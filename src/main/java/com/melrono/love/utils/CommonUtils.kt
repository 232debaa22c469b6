package com.melrono.love.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object CommonUtils {

    /**
     * Opens the keyboard for view, which should have the focus; posted so a view made visible
     * just now is attached first.
     */
    fun showSoftInput(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        view.post { imm.showSoftInput(view, 0) }
    }

    fun hideSoftInput(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the view's window token, and a view that is not attached has none to hide from.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
