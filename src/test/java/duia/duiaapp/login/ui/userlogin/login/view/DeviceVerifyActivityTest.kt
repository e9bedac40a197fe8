/*
 * Covers the device-verification page reached when a password login of 13900139000 starts it.
 * devicePage runs that login on an account page, keeps the page in account, and builds the
 * verification page from the started intent. One test resends a code after the countdown and logs
 * in with it; the other checks the early-resend, wrong-code and offline toasts.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.evdanix.qbankapp.appqbank.AppTest
import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class DeviceVerifyActivityTest : AppTest() {

    /**
     * Set by devicePage, so the first test can check that the account page also closes after
     * verification.
     */
    private lateinit var account: AccountLoginActivity

    /** A password login of the user whose device is another one opens the verification page. */
    private fun devicePage(): DeviceVerifyActivity {
        account = launch()
        account.type(R.id.et_accont_phone, "13900139000")
        account.type(R.id.et_account_pwd, "abc12345")
        account.click(R.id.iv_account_read_state)
        account.click(R.id.btn_login_pwd)
        var next: Intent? = null
        // Waits until an intent has been started and keeps it in next.
        await { started()?.also { next = it } != null }
        return Robolectric.buildActivity(DeviceVerifyActivity::class.java, next).setup().get()
    }

    private fun DeviceVerifyActivity.tap(id: Int, toastText: String) {
        ShadowToast.reset()
        click(id)
        awaitToast(toastText)
    }

    @Test
    fun deviceCodeLogsInAndClosesLoginPages() {
        val page = devicePage()
        assertEquals("短信验证码已发送139****9000", page.text(R.id.tv_verify_hint))
        assertTrue(page.text(R.id.tv_verify_count_down).matches(Regex("重新获取\\d+s")))
        // Both the looper and the backend clock move 60 seconds, so the resend passes the page
        // countdown and the backend's interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        backend.advance(60_000)
        // The first code is captured before the resend, so the test can check that a new code was
        // issued.
        val first = backend.lastCode("13900139000", 12)
        page.tap(R.id.tv_verify_count_down, page.getString(R.string.toast_d_sucessToObtainVCode))
        val code = backend.lastCode("13900139000", 12)!!
        assertTrue(code != first && page.text(R.id.tv_verify_count_down).matches(Regex("重新获取\\d+s")))
        page.type(R.id.et_verify_code, code)
        page.click(R.id.btn_verity_login)
        await { page.isFinishing }
        assertTrue(account.isFinishing)
        assertEquals("微信老用户", LoginUserInfoHelper.getInstance().userName)
    }

    @Test
    fun deviceCodeMistakes() {
        val page = devicePage()
        // While the countdown runs, this control only shows the wait toast.
        page.tap(R.id.tv_get_phone_ver, "请在验证码倒计时结束后获取")
        val code = backend.lastCode("13900139000", 12)!!
        // Picks a code certain to differ from the real one.
        page.type(R.id.et_verify_code, if (code == "000000") "111111" else "000000")
        page.tap(R.id.btn_verity_login, "登录失败")
        offline()
        // Even the right code does not log in while offline.
        page.type(R.id.et_verify_code, code)
        page.tap(R.id.btn_verity_login, page.getString(R.string.toast_d_login_nonetwork))
        assertFalse(page.isFinishing || LoginUserInfoHelper.getInstance().isLogin)
    }
}
