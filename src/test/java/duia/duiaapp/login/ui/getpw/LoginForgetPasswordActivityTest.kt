/*
 * Drives the forgot-password flow from the account login page to the code-entry page, building
 * each next page with Robolectric from the intent the previous page started. The first test resets
 * the password end to end, then asks the login API which password the backend now accepts. The
 * second test covers the rules of the send-code button on the first page. The third covers the
 * code-entry page: its input rules, the resend countdown and the show-password toggle. The tests
 * share the main-looper clock, and countdownOver runs it forward 60 seconds so later clicks on the
 * countdown label come after the timer has finished.
 */
package duia.duiaapp.login.ui.getpw

import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.EditText
import com.evdanix.qbankapp.appqbank.AppTest
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.R
import duia.duiaapp.login.ui.userlogin.login.view.AccountLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class LoginForgetPasswordActivityTest : AppTest() {
    /**
     * A getter, so the string is read from the app's resources on each access and matches the
     * success toast the activities show.
     */
    private val sent get() = app.getString(R.string.toast_d_sucessToObtainVCode)

    /**
     * Calls the login API directly for the fixed test number and blocks on the first emission; the
     * first test expects code 0 for the new password and 4 for the replaced one.
     */
    private fun loginCode(password: String) =
        ServiceGenerator.getService(AppApi::class.java).loginByPassword("13800138000", password).blockingFirst().code

    /** Types the digits one by one, as a keyboard does. */
    private fun LoginForgetPasswordActivity.keys(digits: String) = findViewById<EditText>(R.id.et_phone).run {
        // Clearing the field first means each call starts empty, so any grouping the field applies
        // is built up again from the first digit.
        setText("")
        digits.forEach { append(it.toString()) }
    }

    private fun countdownOver(done: LoginForgetPasswordDoneActivity) {
        // Idling the main looper for 60 seconds runs the posted countdown steps to the end before
        // the label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("重新获取", done.text(R.id.tv_update_pwd_count_down))
    }

    @Test
    fun forgottenPasswordIsResetWithTheSmsCode() {
        val account = launch<AccountLoginActivity>()
        account.click(R.id.tv_forget_pw)
        // Built from the intent that the account page's forgot-password click started, so the page
        // gets that intent's extras.
        val forget = Robolectric.buildActivity(LoginForgetPasswordActivity::class.java, started()).setup().get()
        forget.type(R.id.et_phone, "13800138000")
        // The eleven digits are shown grouped 3-4-4 with spaces.
        assertEquals("138 0013 8000", forget.text(R.id.et_phone))
        assertTrue(forget.findViewById<View>(R.id.btn_get_verify_code).isEnabled)
        forget.click(R.id.btn_get_verify_code)
        awaitToast(sent)
        // The code-entry page comes from the intent the forget page started after the code was
        // sent.
        val done = Robolectric.buildActivity(LoginForgetPasswordDoneActivity::class.java, started()).setup().get()
        // The hint hides the middle four digits, so 13800138000 is shown as 138****8000.
        assertEquals("短信验证码已发送138****8000", done.text(R.id.tv_forget_pwd_hint))
        // Reads back the code the test backend last issued for this number, so the real code is
        // typed rather than a guessed one.
        done.type(R.id.et_update_pwd_ver, backend.lastCode("13800138000", 13))
        done.type(R.id.et_update_new_pwd, "newpass99")
        done.click(R.id.btn_update_pwd_Done)
        awaitToast("修改密码成功")
        // A successful reset closes both password pages but leaves the account login page open.
        assertTrue(done.isFinishing)
        assertTrue(forget.isFinishing)
        assertFalse(account.isFinishing)
        assertEquals(0, loginCode("newpass99"))
        assertEquals(4, loginCode("abc12345"))
    }

    @Test
    fun sameNumberWithinTheCountdownIsRefusedOtherNumbersAndOfflineNot() {
        val forget = launch<LoginForgetPasswordActivity>()
        // With only ten digits the button stays disabled; it turns on only once all eleven are
        // typed.
        forget.keys("1380013800")
        assertFalse(forget.findViewById<View>(R.id.btn_get_verify_code).isEnabled)
        forget.keys("13800138000")
        forget.click(R.id.btn_get_verify_code)
        awaitToast(sent)
        // Clearing toasts here makes toast() below return the refusal and not the earlier success
        // toast.
        ShadowToast.reset()
        forget.click(R.id.btn_get_verify_code)
        assertEquals("你发送的过于频繁了请稍后重试", toast())
        // A different number is accepted while the first number's countdown is still running, and
        // the backend then holds a code for it.
        forget.keys("13900139000")
        forget.click(R.id.btn_get_verify_code)
        awaitToast(sent)
        assertNotNull(backend.lastCode("13900139000", 13))
        // Once offline, the click gives the no-network toast instead of a request.
        offline()
        forget.click(R.id.btn_get_verify_code)
        assertEquals(app.getString(R.string.toast_d_login_nonetwork), toast())
    }

    @Test
    fun newPasswordRuleCodeErrorsResendAndEye() {
        // Launched directly with a phone extra instead of through the first page.
        val done = launch<LoginForgetPasswordDoneActivity>(
            Intent(app, LoginForgetPasswordDoneActivity::class.java).putExtra("phone", "13800138000"))
        val button = done.findViewById<View>(R.id.btn_update_pwd_Done)
        done.type(R.id.et_update_new_pwd, "abc12345")
        // A five-digit code keeps the button disabled, and a sixth digit enables it.
        done.type(R.id.et_update_pwd_ver, "12345")
        assertFalse(button.isEnabled)
        done.type(R.id.et_update_pwd_ver, "123456")
        assertTrue(button.isEnabled)
        // Rejected cases are seven characters, letters only, digits only, one with a space, and 21
        // characters; each must give the length-rule toast, and the bad value is used as the
        // assertion message.
        for (bad in listOf("abc1234", "abcdefgh", "12345678", "abc 12345", "abcdefghij1234567890x")) {
            ShadowToast.reset()
            done.type(R.id.et_update_new_pwd, bad)
            done.click(R.id.btn_update_pwd_Done)
            assertEquals(bad, app.getString(R.string.str_duia_d_erronlength), toast())
        }
        // Eight and twenty characters that mix letters and digits pass the rule and reach the
        // backend, which rejects the made-up code, so the page stays open.
        for (good in listOf("abcd1234", "abcdefghij123456789x")) {
            ShadowToast.reset()
            done.type(R.id.et_update_new_pwd, good)
            done.click(R.id.btn_update_pwd_Done)
            awaitToast("验证码错误")
        }
        assertFalse(done.isFinishing)
        val pwd = done.findViewById<EditText>(R.id.et_update_new_pwd)
        done.click(R.id.iv_update_new_pwd_show)
        // Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the check does not
        // depend on the input class bits.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.inputType and InputType.TYPE_MASK_VARIATION)
        done.click(R.id.iv_update_new_pwd_show)
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.inputType and InputType.TYPE_MASK_VARIATION)
        countdownOver(done)
        // After the first countdown ends, the label sends a new code.
        done.click(R.id.tv_update_pwd_count_down)
        awaitToast(sent)
        countdownOver(done)
        // After the second countdown, the label adds the "forgetpwd" fragment instead of sending
        // again; executePendingTransactions runs the pending commit before the lookup.
        done.click(R.id.tv_update_pwd_count_down)
        done.supportFragmentManager.executePendingTransactions()
        assertNotNull(done.supportFragmentManager.findFragmentByTag("forgetpwd"))
        // Offline is checked when Done is pressed, before any request is made.
        offline()
        done.click(R.id.btn_update_pwd_Done)
        assertEquals(app.getString(R.string.toast_d_login_nonetwork), toast())
    }
}
