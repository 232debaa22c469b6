/*
 * Gathers dialog settings through chainable setters and builds an AlertDialog with the alertDialog
 * style when show is called. Each setter returns the same Builder, so calls can come in any order
 * before show. show only reads the current values, so one Builder can produce several dialogs.
 */
package com.evrirex.ui_mvplibrary.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.evrirex.ui_mvplibrary.R

open class Builder {
    private var title: String? = null
    private var content: String? = null
    private var button1: String? = null
    private var button2: String? = null
    private var button3: String? = null
    /**
     * When false, the back key and outside touches do not dismiss the dialog.
     */
    private var cancelable: Boolean = true
    /**
     * One listener serves all three buttons and must tell them apart by the which argument.
     */
    private var listener: DialogInterface.OnClickListener? = null
    private var ext: Bundle? = null
    private var with: Int = 0

    fun setTitle(title: String?): Builder {
        this.title = title
        return this
    }

    fun setContent(content: String?): Builder {
        this.content = content
        return this
    }

    fun setButton1(button1: String?): Builder {
        this.button1 = button1
        return this
    }

    fun setButton2(button2: String?): Builder {
        this.button2 = button2
        return this
    }

    fun setButton3(button3: String?): Builder {
        this.button3 = button3
        return this
    }

    fun setExt(ext: Bundle?): Builder {
        this.ext = ext
        return this
    }

    fun setCancelable(cancelable: Boolean): Builder {
        this.cancelable = cancelable
        return this
    }


    fun setWith(with: Int): Builder {
        this.with = with
        return this
    }

    fun setDialogListener(listener: DialogInterface.OnClickListener): Builder {
        this.listener = listener
        return this
    }

    fun show(context: Context): AlertDialog {
        val builder = AlertDialog.Builder(context, R.style.alertDialog)
        builder.setTitle(title)
        builder.setMessage(content)
        // button1 becomes neutral, button2 negative and button3 positive; a null label leaves that
        // button out, so with none set the dialog has no buttons.
        if (button1 != null) {
            builder.setNeutralButton(button1, listener)
        }
        if (button2 != null) {
            builder.setNegativeButton(button2, listener)
        }
        if (button3 != null) {
            builder.setPositiveButton(button3, listener)
        }
        builder.setCancelable(cancelable)
        val dialog = builder.create()
        dialog.show()
        return dialog
    }
}
