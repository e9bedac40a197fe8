/*
 * Gathers dialog settings through chained setters and builds an AlertDialog from them only in
 * show, so setters may come in any order and one builder can show the same dialog again.
 */
package com.evdanix.tool_core.view

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Two-button confirm dialog builder (AlertDialog); setButtonCount(1) shows only the confirm button. */
class ConfirmDialogBuilder(private val context: Context) {
    private var title: String? = null
    private var message: String? = null
    /**
     * Two or more shows both buttons; any smaller value, including 0 or a negative one, shows only
     * the confirm button.
     */
    private var buttons = 2
    private var leftText = "取消"
    private var rightText = "确定"
    private var cancelable = true
    /**
     * Optional; without it either button just closes the dialog.
     */
    private var listener: OnButtonClickListener? = null

    fun setTitle(title: String): ConfirmDialogBuilder = apply { this.title = title }

    fun setMessage(message: String): ConfirmDialogBuilder = apply { this.message = message }

    fun setButtonCount(buttons: Int): ConfirmDialogBuilder = apply { this.buttons = buttons }

    fun setLeftText(leftText: String): ConfirmDialogBuilder = apply { this.leftText = leftText }

    fun setCancelable(cancelable: Boolean): ConfirmDialogBuilder = apply { this.cancelable = cancelable }

    fun setRightText(rightText: String): ConfirmDialogBuilder = apply { this.rightText = rightText }

    fun setListener(listener: OnButtonClickListener): ConfirmDialogBuilder = apply { this.listener = listener }

    /** The AlertDialog closes itself after either button. */
    fun show() {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(rightText) { _, _ -> listener?.onConfirm() }
        if (buttons >= 2) {
            builder.setNegativeButton(leftText) { _, _ -> listener?.onCancel() }
        }
        builder.show()
    }

    /**
     * Only the buttons call these: closing the dialog by back press or an outside touch, when
     * cancelable, calls neither.
     */
    interface OnButtonClickListener {
        fun onCancel()

        fun onConfirm()
    }
}
