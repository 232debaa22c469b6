/*
 * Hosts a single ShopListFragment in the content container of activity_shop_list, and shows it
 * right after the status bar is set up in onCreate.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle


import com.melrono.love.R
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity

class ShopListActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_shop_list;
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)
        showFragment()
    }

    var mShopListFragment: ShopListFragment? = null;

    fun showFragment() {
        // The fragment is created once with the argument "2" and then reused, so later
        // showFragment calls show the same instance under ShopListFragment.TAG.
        if (mShopListFragment == null)
            mShopListFragment = ShopListFragment.getFragment("2");
        showFragment(R.id.content, mShopListFragment!!, ShopListFragment.TAG)
    }

    companion object {
        fun startActivity(
            context: Context){
            context.startActivity(
                Intent(
                    context,
                    ShopListActivity::class.java
                )
            )
        }
    }

}
