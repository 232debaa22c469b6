/*
 * A title bar view that shows a background and a type label, plus a sort selector. After
 * inflation, setData sets the background and label and hooks tv_screen up to open the picker.
 * mType holds the current sort label and is shared by that click and the picker callback.
 * selectSort turns mType into an index to preselect, builds a picker over three labels, and on
 * confirm writes the chosen label to both mType and tv_screen.
 */
package com.melrono.love.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.melrono.love.R
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.view.BaseViewGroup

class TaskListTitleBar : BaseViewGroup, ITitleBar {

    /**
     * Changed only by the picker callback, and shown in tv_screen only after a pick.
     */
    var mType = "默认排序"

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onCreate(context: Context?) {
        inflate(context, R.layout.libs_view_tasklist_titlebar, this)
    }

    /**
     * Relies on the layout that onCreate inflated; a later call replaces the tv_screen click
     * listener.
     */
    fun setData(bgId: Int, name: String) {
        val rl_bg = findViewById<RelativeLayout>(R.id.rl_bg)
        rl_bg.setBackgroundResource(bgId)
        val tv_type = findViewById<TextView>(R.id.tv_type)
        tv_type.text = name
        findViewById<TextView>(R.id.tv_screen).setOnClickListener {
            // Passes the latest choice, so the picker opens on the current sort.
            selectSort(mType)
        }
    }

    override fun getView(): View = this
    override fun getViewLayoutParams(): RelativeLayout.LayoutParams =
        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /**
     * Title text is ignored, and the label is set only through setData.
     */
    override fun setTitleText(text: CharSequence?) {}

    private fun selectSort(type: String) {
        // Example: "离我最近" gives index 1, and any label not listed falls back to 0.
        var selectedIndex = if (type == "默认排序") 0 else if (type == "离我最近") 1 else if (type == "薪资最高") 2 else 0
        // These hex literals are Long values; toInt() keeps the low 32 bits, so 0xffffffff becomes
        // -1, which is opaque white as an ARGB Int.
        val bgColor = 0xffffffff
        val textColor = 0xff000000
        val buttonColor = 0xff999999
        val options: (options1: Int, options2: Int, options3: Int, v: View?) -> Unit =
            { options1: Int, options2: Int, options3: Int, v: View? ->
                when (options1) {
                    0 -> mType = "默认排序"
                    1 -> mType = "离我最近"
                    2 -> mType = "薪资最高"
                }
                val tv_screen = findViewById<TextView>(R.id.tv_screen)
                tv_screen.text = mType
            }
        val picker = OptionsPickerBuilder(context, OnOptionsSelectListener(options))
            .setOutSideCancelable(true)
            .setTitleBgColor(bgColor.toInt())
            .setBgColor(bgColor.toInt())
            .setLineSpacingMultiplier(3.0f)
            .setTitleColor(textColor.toInt())
            .setTitleText("选择排序")
            .setItemVisibleCount(4)
            .setCancelColor(buttonColor.toInt())
            .setCancelText("取消")
            .setSubmitColor(buttonColor.toInt())
            .setSubmitText("确认")
            .setSelectOptions(selectedIndex)
            .build<String>()
        // Order must match the indices used in selectedIndex and in the selection callback:
        // default, nearest, highest pay.
        val sortLabels: MutableList<String> = ArrayList()
        sortLabels.add("默认排序")
        sortLabels.add("离我最近")
        sortLabels.add("薪资最高")
        // The labels are attached after build() and before show(), so the picker has data when it
        // is displayed.
        picker.setPicker(sortLabels)
        picker.show()
    }
}
