/*
 * Confirm-style dialog built on BaseDialogHelper: callers chain the setters to store the texts and
 * click actions, then the view built in createView reads them.
 */
package com.evdanix.qbankapp.appqbank.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evdanix.qbankapp.appqbank.R
import com.evdanix.tool_core.helper.BaseDialogHelper

/** Title, content, cancel and confirm; cancel dismisses, confirm leaves dismissing to its listener. */
class LoginOutDialog : BaseDialogHelper() {
    private var titleText = ""
    private var contentText = ""
    private var onCancel: (() -> Unit)? = null
    private var onConfirm: (() -> Unit)? = null

    fun setTitleText(title: String): LoginOutDialog {
        titleText = title
        return this
    }

    fun setContentText(content: String): LoginOutDialog {
        contentText = content
        return this
    }

    fun setOnCancelClickListener(listener: () -> Unit): LoginOutDialog {
        onCancel = listener
        return this
    }

    fun setOnConfirmClickListener(listener: () -> Unit): LoginOutDialog {
        onConfirm = listener
        return this
    }

    /**
     * Texts are read once when the view is created, so calling setTitleText or setContentText
     * after that does not change the text on screen.
     */
    override fun createView(context: Context, inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.aqbank_dialog_logout, container, false)
        view.findViewById<TextView>(R.id.dialog_tv_title).text = titleText
        view.findViewById<TextView>(R.id.dialog_tv_content).text = contentText
        // Cancel dismisses first and then runs its listener; either listener may be unset, and
        // then the click does only its built-in part.
        view.findViewById<View>(R.id.dialog_tv_cancel).setOnClickListener {
            dismiss()
            onCancel?.invoke()
        }
        view.findViewById<View>(R.id.dialog_tv_confirm).setOnClickListener { onConfirm?.invoke() }
        return view
    }

    companion object {
        /**
         * The window setters run before any dialog exists, so BaseDialogHelper only stores their
         * values here and applies them in onStart.
         */
        @JvmStatic
        fun getInstance(cancelOutside: Boolean, cancelBack: Boolean, gravity: Int): LoginOutDialog {
            val dialog = LoginOutDialog()
            dialog.setCanceledOnTouchOutside(cancelOutside)
            dialog.setCanceledBack(cancelBack)
            dialog.setGravity(gravity)
            return dialog
        }
    }
}
