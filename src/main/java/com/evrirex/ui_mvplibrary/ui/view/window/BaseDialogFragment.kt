/*
 * Builds a full-screen dialog fragment whose subclasses only supply a layout resource, which
 * onCreateView inflates before onViewCreated passes control to onCreate with the context. Once the
 * activity exists, the dialog window gets a transparent background and fills its parent, and a
 * host context implementing the fragment listener is adopted. Coroutines launched through the
 * fragment's main scope are cancelled in onDestroy.
 */
package com.evrirex.ui_mvplibrary.ui.view.window

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseDialogFragment : HookDialogFragment(), View.OnClickListener,
    CoroutineScope by MainScope() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The title feature has to be requested before the dialog's content view is set, which
        // the fragment does once its view exists; requesting it after that throws.
        return super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getDialog()!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        getDialog()!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // A listener assigned earlier is kept; the context is only a fallback.
        if (context is OnAppListener.OnFragmentListener && null == listener) {
            this.listener = context as OnAppListener.OnFragmentListener
        }
    }

    abstract fun onCreateContentLayout(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(onCreateContentLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        onCreate(context)
    }

    protected fun dip2px(dipValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dip at density 1.5
        // gives 15.5, which becomes 15.
        return (dipValue * scale + 0.5f).toInt()
    }

    fun <T : View?> findViewById(id: Int): T {
        // Throws if called before onCreateView returns or after the view is destroyed.
        return view!!.findViewById<T>(id)
    }

    fun setOnClick(vararg ids: Int) {
        for (id in ids) {
            // An id not found in the inflated layout makes this call fail.
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the scope's job, so this fragment's scope cannot start new coroutines
        // afterwards.
        cancel()
    }

    /**
     * Empty by default, so subclasses override it only when they register clicks through
     * setOnClick.
     */
    override fun onClick(v: View) {

    }
}
