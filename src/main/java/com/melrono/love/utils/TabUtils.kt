/*
 * Three public entry points all pass their arguments to one private bind. bind builds a TextView
 * per title, hands the views to the MagicIndicator, and registers a ViewPager2 callback that
 * forwards scrolling to the indicator and marks the selected tab. Every call registers one more
 * callback on the pager.
 */
package com.melrono.love.utils

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil

/**
 * Tab strips bound to a ViewPager2: one tab per title, the selected one underlined and bold. The
 * tabs follow the pager, and tapping a tab turns the pager to that page. With adjustMode the
 * tabs share the width, otherwise the strip scrolls.
 */
object TabUtils {

    fun getSystemMsgTab(context: Context, indicator: MagicIndicator, titles: List<String>, pager: ViewPager2,
                        normalColor: Int, selectedColor: Int, textSizeSp: Int, adjustMode: Boolean) =
        bind(context, indicator, titles, pager, normalColor, selectedColor, textSizeSp, adjustMode)

    fun getBusinessTab(context: Context, indicator: MagicIndicator, titles: List<String>, pager: ViewPager2,
                       normalColor: Int, selectedColor: Int, textSizeSp: Int, adjustMode: Boolean) =
        bind(context, indicator, titles, pager, normalColor, selectedColor, textSizeSp, adjustMode)

    fun getHomeTab(context: Context, indicator: MagicIndicator, titles: List<String>, pager: ViewPager2,
                   normalColor: Int, selectedColor: Int, textSizeSp: Int, adjustMode: Boolean) =
        bind(context, indicator, titles, pager, normalColor, selectedColor, textSizeSp, adjustMode)

    private fun bind(context: Context, indicator: MagicIndicator, titles: List<String>, pager: ViewPager2,
                     normalColor: Int, selectedColor: Int, textSizeSp: Int, adjustMode: Boolean) {
        // The selected state is listed first. The empty state set matches every state, so it has
        // to come last, or every tab would take normalColor.
        val colors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(selectedColor, normalColor)
        )
        val padding = UIUtil.dip2px(context, 12.0)
        indicator.setLineColor(selectedColor)
        // Each click handler captures its own index, so tapping the third title sets currentItem
        // to 2, and the page callback then reaches select.
        val tabs = titles.mapIndexed { index, title ->
            TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp.toFloat())
                setTextColor(colors)
                setPadding(padding, 0, padding, 0)
                setOnClickListener { pager.currentItem = index }
            }
        }
        indicator.setTabs(tabs, adjustMode)
        // Used both by the page callback and by the first call below, so the bold tab and the
        // indicator line are set in one place.
        val select = { position: Int ->
            // Both colours are often the same, so the weight marks the selection too.
            tabs.forEachIndexed { index, tab ->
                tab.paint.isFakeBoldText = index == position
                // Changing the paint does not redraw the view by itself, so each tab is
                // invalidated.
                tab.invalidate()
            }
            indicator.onPageSelected(position)
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator.onPageScrolled(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                select(position)
            }
        })
        // The callback fires only on later page changes, so the current page is applied once here
        // to place the line and make the starting tab bold.
        indicator.onPageScrolled(pager.currentItem, 0f)
        select(pager.currentItem)
    }
}
