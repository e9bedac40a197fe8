package ha

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Two-button confirm dialog builder (AlertDialog); o(1) shows only the confirm button. */
class g_2(private val context: Context) {
    private var title: String? = null
    private var message: String? = null
    private var buttons = 2
    private var leftText = "取消"
    private var rightText = "确定"
    private var cancelable = true
    private var listener: a_2? = null

    fun s(title: String): g_2 = apply { this.title = title }

    fun p(message: String): g_2 = apply { this.message = message }

    fun o(buttons: Int): g_2 = apply { this.buttons = buttons }

    fun q(leftText: String): g_2 = apply { this.leftText = leftText }

    fun k(cancelable: Boolean): g_2 = apply { this.cancelable = cancelable }

    fun r(rightText: String): g_2 = apply { this.rightText = rightText }

    fun l(listener: a_2): g_2 = apply { this.listener = listener }

    /** The AlertDialog closes itself after either button. */
    fun show() {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(rightText) { _, _ -> listener?.b() }
        if (buttons >= 2) {
            builder.setNegativeButton(leftText) { _, _ -> listener?.a() }
        }
        builder.show()
    }

    interface a_2 {
        /** cancel */
        fun a()

        /** confirm */
        fun b()
    }
}
