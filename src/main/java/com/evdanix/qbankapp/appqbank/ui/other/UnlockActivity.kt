/*
 * Screen that asks the back end for the unlock state through UnlockHelper and writes the answer
 * into the shared title-and-body text layout. The body text is set only when the request ends: a
 * fixed unlocked or locked text on success, the server message on a non-zero code, or a network
 * hint on failure.
 */
package com.evdanix.qbankapp.appqbank.ui.other

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.qbankapp.appqbank.R
import com.evdanix.qbankapp.appqbank.utils.UnlockHelper
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.MVPModelCallbacks

/** Shows the `unlock/state` answer. */
class UnlockActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aqbank_activity_text)
        findViewById<TextView>(R.id.text_title).text = "解锁"
        val body = findViewById<TextView>(R.id.text_body)
        UnlockHelper.checkUnlockState(object : MVPModelCallbacks<Boolean> {
            override fun onSuccess(t: Boolean) {
                body.text = if (t) "已解锁" else "未解锁"
            }

            override fun onException(model: BaseModel<*>?) {
                // A null model and a model with a null message both leave the body empty.
                body.text = model?.message ?: ""
            }

            override fun onError(error: Throwable?) {
                body.text = "网络连接异常，请检查网络连接"
            }
        })
    }
}
