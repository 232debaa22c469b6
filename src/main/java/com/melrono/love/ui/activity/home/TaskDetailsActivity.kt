/*
 * Activity on BaseActivity whose layout id is 0.
 */
package com.melrono.love.ui.activity.home

import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity

class TaskDetailsActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return 0
    }
}
