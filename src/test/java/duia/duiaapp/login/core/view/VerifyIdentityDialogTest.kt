/*
 * Robolectric tests of the password dialog that LogoutActivity shows before it cancels an account.
 * The right password cancels the account and logs out. A 21-character password is refused locally,
 * five wrong passwords each toast and keep the same dialog, and an offline attempt toasts without
 * closing it. The next submit then brings up a sum captcha, which, with the backend stopped, fails
 * and stays open.
 */
package duia.duiaapp.login.core.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evdanix.qbankapp.appqbank.AppTest
import com.evdanix.qbankapp.appqbank.ui.user.AQbankSettingActivity
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import duia.duiaapp.login.ui.logout.LogoutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class VerifyIdentityDialogTest : AppTest() {

    /**
     * Resets the recorded toasts first, so toast() and awaitToast() see only what this attempt
     * produced.
     */
    private fun Dialog.submit(password: String) {
        ShadowToast.reset()
        findViewById<EditText>(R.id.login_dialog_verify_identity_input).setText(password)
        findViewById<TextView>(R.id.login_dialog_verify_identity_btn).performClick()
    }

    /**
     * The confirm button opens the dialog, which is then taken as the latest dialog Robolectric
     * saw.
     */
    private fun openDialog(logout: LogoutActivity): Dialog {
        logout.click(R.id.action_btn_confirm)
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun accountIsCancelledAfterTheRightPassword() {
        login()
        launch<AQbankSettingActivity>().click(com.evdanix.qbankapp.appqbank.R.id.aqbank_setting_cl_cancel)
        // Built from the intent the cancel row started, so it gets the user extras the settings
        // screen supplies.
        val logout = Robolectric.buildActivity(LogoutActivity::class.java, started()).setup().get()
        assertTrue(logout.text(R.id.action_tv_text).startsWith("注销账号：138****8000"))
        val dialog = openDialog(logout)
        assertEquals("验证账号：138****8000", dialog.findViewById<TextView>(R.id.login_dialog_verify_identity_account).text)
        dialog.submit("abc12345")
        await { !dialog.isShowing && logout.isFinishing }
        assertFalse(LoginUserInfoHelper.getInstance().isLogin)
        assertEquals(4, ServiceGenerator.getService(AppApi::class.java).loginByPassword("13800138000", "abc12345").blockingFirst().code)
    }

    @Test
    fun tooLongWrongAndFailedAttemptsThenTheCaptchaFromTheFifthFailure() {
        login()
        ServiceGenerator.getService(AppApi::class.java).logout().blockingFirst()
        // Opened straight from an explicit intent with a userId extra, not through settings.
        val logout = launch<LogoutActivity>(Intent(app, LogoutActivity::class.java).putExtra("userId", 1))
        val dialog = openDialog(logout)
        // 21 characters gives the length toast. The 20-character password below passes that check
        // and reaches the password check, where it is rejected.
        dialog.submit("a1".repeat(10) + "b")
        assertEquals("请输入小于20位的密码", toast())
        repeat(5) {
            dialog.submit("a1".repeat(10))
            awaitToast("密码错误")
            assertSame(dialog, ShadowDialog.getLatestDialog())
        }
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        offline()
        dialog.submit("abc12345")
        assertEquals("请检查网络状态", toast())
        assertSame(dialog, ShadowDialog.getLatestDialog())
        shadowOf(cm).setActiveNetworkInfo(network)
        // After five failures, the right password brings up the captcha dialog in place of
        // cancelling.
        dialog.submit("abc12345")
        val captcha = ShadowDialog.getLatestDialog() as AlertDialog
        // The answer is the sum of every number in the captcha message, typed into the first child
        // of the dialog's custom view.
        val sum = Regex("\\d+").findAll(captcha.findViewById<TextView>(android.R.id.message)!!.text).sumOf { it.value.toInt() }
        (captcha.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText("$sum")
        // With the backend stopped, the captcha check cannot succeed, so the captcha stays the
        // latest dialog and the password dialog stays open.
        backend.stop()
        captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitToast("验证失败")
        assertSame(captcha, ShadowDialog.getLatestDialog())
        assertTrue(dialog.isShowing)
    }
}
