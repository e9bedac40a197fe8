/*
 * Shows one text line and two buttons from the shared text-action layout. The cancel button
 * finishes the screen. The confirm button builds a WeChat API object with the configured app id
 * and opens the mini program through WeChatMiniProgramLauncher when WeChat is installed; otherwise
 * it shows a not-installed toast.
 */
package duia.duiaapp.login.ui.wechat

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.tool_core.helper.ToastHelper
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import config.AppConfigHelper
import duia.duiaapp.login.R

/** "Follow the official account" screen; its button opens the study-guide mini program. */
class WeChatRemindActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity_text_action)
        findViewById<TextView>(R.id.action_tv_text).text = "关注官方公众号，及时接收学习提醒"
        findViewById<Button>(R.id.action_btn_cancel).apply {
            text = "返回"
            setOnClickListener { finish() }
        }
        findViewById<Button>(R.id.action_btn_confirm).apply {
            text = "去微信关注"
            setOnClickListener {
                // A new API object is created on every tap, and only its isWXAppInstalled answer
                // is used; it is neither registered nor kept.
                if (WXAPIFactory.createWXAPI(this@WeChatRemindActivity, AppConfigHelper.getInstance().getWxAppId(), true).isWXAppInstalled) {
                    WeChatMiniProgramLauncher.launchMiniProgram()
                } else {
                    ToastHelper.showToast("微信未安装,请先安装微信")
                }
            }
        }
    }
}
