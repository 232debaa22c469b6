/*
 * A full-screen image pager. startActivity packs the starting url and the url list into the
 * intent. onCreate hands the list to a paging adapter and jumps to the starting page, and each
 * page loads its url through GlideUtils. A page counter is shown only when there is more than one
 * image, and it is updated on page changes.
 */
package com.melrono.love.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.melrono.love.R
import com.melrono.love.utils.GlideUtils
import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder
import kotlinx.android.synthetic.main.activity_img.*

/**
 * Full-screen pictures, one page each, swiped sideways; a tap closes the viewer.
 */
class ImgActivity : BaseActivity() {

    companion object {
        /**
         * Shows urls (remote urls or content:// uris) starting at current, or at the first one
         * when current is not among them.
         */
        @JvmStatic
        fun startActivity(context: Context, current: String?, urls: ArrayList<String>) {
            val intent = Intent(context, ImgActivity::class.java)
            intent.putExtra("current", current)
            intent.putStringArrayListExtra("urls", urls)
            // A non-activity context has no task to add the activity to, so the launch needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_img

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing list becomes an empty one, which gives an empty pager with the counter hidden.
        val urls = intent.getStringArrayListExtra("urls") ?: arrayListOf()
        viewpager2.adapter = PageAdapter(this).apply { setDatas(urls) }
        tv_index.visibility = if (urls.size > 1) View.VISIBLE else View.GONE
        viewpager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tv_index.text = "${position + 1}/${urls.size}"
            }
        })
        // indexOf gives -1 when current is null or not in the list, and coerceAtLeast turns that
        // into page 0. For example, current equal to the third url opens index 2. Passing false
        // jumps there without a scroll animation.
        viewpager2.setCurrentItem(urls.indexOf(intent.getStringExtra("current")).coerceAtLeast(0), false)
    }

    private inner class PageAdapter(context: Context) : BaseCompleteRecyclerAdapter<String>(context) {
        override fun setItemLayout() {
            addItemLayout(0, R.layout.item_img_page)
        }

        override fun onBindBaseViewHoder(holder: BaseViewHoder, position: Int, item: String?) {
            // The page layout's root must be an ImageView, because itemView is cast to it.
            val imageView = holder.itemView as ImageView
            GlideUtils.load(context, imageView, item)
            imageView.setOnClickListener { finish() }
        }
    }
}
