/*
 * Asks to delete the account, runs the identity check, then calls the back end. The phone and user
 * id come from the intent; the deletion request starts when the verify dialog is dismissed, and on
 * success the user is logged out and every activity above the main one is closed.
 */
package duia.duiaapp.login.ui.logout

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.evdanix.qbankapp.appqbank.ui.main.AQbankMainActivity
import com.evdanix.qbankapp.appqbank.utils.LoginHelper
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.R
import duia.duiaapp.login.core.view.VerifyIdentityDialog
import net.DeviceUtils
import presenter.MessageObserver

/** Account cancellation: confirm, pass the password check, then the account is deleted and logged out. */
class LogoutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity_text_action)
        // 0 when the extra is missing; it is still sent.
        val userId = intent.getIntExtra("userId", 0)
        findViewById<TextView>(R.id.action_tv_text).text =
            "注销账号：" + DeviceUtils.formatPhone(intent.getStringExtra("myphone")) + "\n注销后账号的全部数据将被删除且无法恢复"
        findViewById<Button>(R.id.action_btn_cancel).apply {
            text = "取消"
            setOnClickListener { finish() }
        }
        findViewById<Button>(R.id.action_btn_confirm).apply {
            text = "确认注销"
            // the identity dialog closes only after a right password
            setOnClickListener {
                // A new dialog is made per click; its dismiss listener is what starts the
                // deletion.
                VerifyIdentityDialog(this@LogoutActivity).apply { setOnDismissListener { cancelAccount(userId) } }.show()
            }
        }
    }

    private fun cancelAccount(userId: Int) {
        ServiceGenerator.getService(AppApi::class.java).cancelAccount(userId)
            .compose(RxSchedulers.compose<Any>())
            .subscribe(MessageObserver<Any> {
                // Logout runs while this activity is still alive; finishToActivity then closes it
                // with the others above the main activity, false keeping the main activity open.
                LoginHelper.logout(this@LogoutActivity)
                // back to the launcher's Me tab, Settings closed, as a confirmed logout does
                ActivityUtils.finishToActivity(AQbankMainActivity::class.java, false)
            })
    }
}
