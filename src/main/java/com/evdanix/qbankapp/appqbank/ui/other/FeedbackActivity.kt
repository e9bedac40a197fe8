/*
 * Checks the input when submit is tapped, then sends text and contact in the background. Success
 * shows a toast and closes the screen. A failed answer toasts the server's message, and any other
 * error toasts the network message.
 */
package com.evdanix.qbankapp.appqbank.ui.other

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.qbankapp.appqbank.R
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import net.DeviceUtils

/** Feedback text + contact, sent to `feedback`. */
class FeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aqbank_activity_feedback)
        val content = findViewById<EditText>(R.id.feedback_et_content)
        val contact = findViewById<EditText>(R.id.feedback_et_contact)
        findViewById<View>(R.id.feedback_btn_submit).setOnClickListener {
            // Trimmed, so whitespace-only input counts as empty.
            val text = content.text.toString().trim()
            when {
                // Connectivity is checked first, so while offline an empty text still gets the
                // network toast.
                !DeviceUtils.isNetworkAvailable() -> ToastHelper.showToast(NO_NETWORK)
                text.isEmpty() -> ToastHelper.showToast("请输入反馈内容")
                else -> submit(text, contact.text.toString().trim())
            }
        }
    }

    /**
     * An empty contact is still sent.
     */
    private fun submit(text: String, contact: String) {
        ServiceGenerator.getService(AppApi::class.java).feedback(text, contact)
            .compose(RxSchedulers.compose<Any>())
            .subscribe(object : BaseObserver<Any>() {
                override fun onSuccess(t: Any) {
                    ToastHelper.showToast("提交成功")
                    // Closes only on success; on failure the typed text stays for another try.
                    finish()
                }

                override fun onException(model: BaseModel<*>) {
                    ToastHelper.showToast(model.message)
                }

                override fun onError(e: Throwable) {
                    // Every transport error shows the network message, whatever its cause.
                    ToastHelper.showToast(NO_NETWORK)
                }
            })
    }

    companion object {
        private const val NO_NETWORK = "网络连接异常，请检查网络连接"
    }
}
