/*
 * Drives the code login under Robolectric, where every test starts from codePage: a phone number
 * is entered and a code requested on the login page, and the code page is then built from the
 * intent that page starts. The tests type codes read back with backend.lastCode, tap the page's
 * buttons and wait for toasts or started activities. pass moves the app's looper and the back
 * end's clock by the same amount, so a test can reach the moment a resend is allowed on both sides
 * at once.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.evdanix.qbankapp.appqbank.AppTest
import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import duia.duiaapp.login.core.view.LoginNSendCodeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class VerifyCodeLoginActivityTest : AppTest() {

    private lateinit var login: LoginActivity
    /**
     * Matches the label while the countdown runs, for example 重新获取59s, but not the bare 重新获取 shown
     * once it has ended.
     */
    private val counting = Regex("重新获取\\d+s")

    /** The phone page sends the code; the code page it opens. */
    private fun codePage(phone: String): VerifyCodeLoginActivity {
        login = launch()
        login.type(R.id.et_phone, phone)
        login.click(R.id.iv_verify_read_state)
        login.click(R.id.btn_get_verify_code)
        var next: Intent? = null
        // Polls until the phone page has started an activity and keeps that intent; the code page
        // is built from it, so it receives whatever extras the phone page passed.
        await { started()?.also { next = it } != null }
        return Robolectric.buildActivity(VerifyCodeLoginActivity::class.java, next).setup().get()
    }

    /** Time passes for the app's countdown and for the back end alike. */
    private fun pass(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        backend.advance(seconds * 1000)
    }

    /** Taps [v] and waits for [toastText] from this tap (an earlier equal toast does not count). */
    private fun tap(v: View, toastText: String) {
        ShadowToast.reset()
        v.performClick()
        awaitToast(toastText)
    }

    /**
     * The dialog attached under the tag forgetpwd, or null while none is attached.
     */
    private fun VerifyCodeLoginActivity.chooser() =
        supportFragmentManager.findFragmentByTag("forgetpwd") as LoginNSendCodeDialog?

    @Test
    fun codeLoginLogsInAndClosesLoginPages() {
        val page = codePage("13800138000")
        assertEquals("短信验证码已发送138****8000", page.text(R.id.tv_verify_hint))
        // lastCode gives null when nothing was sent for that phone and scene, so the !! fails the
        // test here if the code was never sent.
        page.type(R.id.et_verify_code, backend.lastCode("13800138000", 11)!!)
        page.click(R.id.btn_verity_login)
        awaitToast("登录成功")
        assertTrue(page.isFinishing && login.isFinishing)
        assertEquals("题库学员", LoginUserInfoHelper.getInstance().userName)
        assertEquals("13800138000", LoginUserInfoHelper.getInstance().userInfo.mobile)
    }

    @Test
    fun codeLoginMistakes() {
        val page = codePage("13800138000")
        val code = backend.lastCode("13800138000", 11)!!
        // Five of the six digits keep the login button disabled; any full six digits enable it,
        // right or wrong.
        page.type(R.id.et_verify_code, code.take(5))
        assertFalse(page.findViewById<TextView>(R.id.btn_verity_login).isEnabled)
        // A six-digit code sure to differ from the real one: 000000, or 111111 when the real code
        // happens to be 000000.
        page.type(R.id.et_verify_code, if (code == "000000") "111111" else "000000")
        assertTrue(page.findViewById<TextView>(R.id.btn_verity_login).isEnabled)
        page.click(R.id.btn_verity_login)
        awaitToast("验证码错误")
        // Lets the 60 s countdown end first, so the two resend labels tapped below meet the
        // network check rather than the countdown lock shown in voiceCodeLockedDuringCountdown.
        pass(60)
        offline()
        page.type(R.id.et_verify_code, code)
        listOf(R.id.btn_verity_login, R.id.tv_verify_count_down, R.id.tv_get_phone_ver).forEach {
            ShadowToast.reset()
            page.click(it)
            assertEquals(page.getString(R.string.toast_d_login_nonetwork), toast())
        }
        assertFalse(page.isFinishing || LoginUserInfoHelper.getInstance().isLogin)
    }

    @Test
    fun newDeviceOpensDeviceVerification() {
        // A second number, for which the test expects the code login to open device verification
        // instead of logging in.
        val page = codePage("13900139000")
        page.type(R.id.et_verify_code, backend.lastCode("13900139000", 11)!!)
        page.click(R.id.btn_verity_login)
        var next: Intent? = null
        await { started()?.also { next = it } != null }
        assertEquals(DeviceVerifyActivity::class.java.name, next!!.component!!.className)
        assertEquals("13900139000", next!!.getStringExtra("phone"))
        assertFalse(page.isFinishing || LoginUserInfoHelper.getInstance().isLogin)
    }

    @Test
    fun resendCountsDownThenOffersChooser() {
        val page = codePage("13800138000")
        val label = page.findViewById<TextView>(R.id.tv_verify_count_down)
        assertTrue(label.text.matches(counting))
        // The label changes from cl_888A8B while counting to cl_00c693 once the 60 s are over.
        assertEquals(page.getColor(R.color.cl_888A8B), label.currentTextColor)
        pass(60)
        assertEquals("重新获取", label.text)
        assertEquals(page.getColor(R.color.cl_00c693), label.currentTextColor)
        val first = backend.lastCode("13800138000", 11)
        // The first resend after the countdown sends a code directly and restarts the countdown,
        // with no chooser.
        tap(label, page.getString(R.string.toast_d_sucessToObtainVCode))
        assertTrue(first != backend.lastCode("13800138000", 11) && label.text.matches(counting))
        assertNull(page.chooser())
        pass(60)
        // Only a later resend, after a second full countdown, opens the chooser; waiting for its
        // view waits until the dialog is created.
        label.performClick()
        await { page.chooser()?.view != null }
    }

    @Test
    fun chooserRequestsTheChosenCode() {
        val page = codePage("13800138000")
        val label = page.findViewById<TextView>(R.id.tv_verify_count_down)
        pass(60)
        tap(label, page.getString(R.string.toast_d_sucessToObtainVCode))
        // Each pair is a chooser button and the toast it should bring; voice is tried first, then
        // the text message, each after a fresh 60 s countdown.
        listOf(R.id.tv_voicesend to R.string.toast_d_sucessVoiceCode, R.id.tv_msgsend to R.string.toast_d_sucessToObtainVCode)
            .forEach { (button, sent) ->
                pass(60)
                label.performClick()
                await { page.chooser()?.view != null }
                val code = backend.lastCode("13800138000", 11)
                tap(page.chooser()!!.view!!.findViewById(button), page.getString(sent))
                assertTrue(code != backend.lastCode("13800138000", 11) && label.text.matches(counting))
                await { page.chooser() == null }
            }
    }

    @Test
    fun voiceCodeLockedDuringCountdown() {
        val page = codePage("13800138000")
        val code = backend.lastCode("13800138000", 11)
        // At 0 s and at 59 s the voice button only gives the lock toast and no new code is sent;
        // at exactly 60 s it sends one, which starts a new countdown and locks it again.
        page.click(R.id.tv_get_phone_ver)
        assertEquals("请在验证码倒计时结束后获取", toast())
        pass(59)
        page.click(R.id.tv_get_phone_ver)
        assertEquals("请在验证码倒计时结束后获取", toast())
        assertEquals(code, backend.lastCode("13800138000", 11))
        pass(1)
        page.click(R.id.tv_get_phone_ver)
        awaitToast(page.getString(R.string.toast_d_sucessVoiceCode))
        page.click(R.id.tv_get_phone_ver)
        assertEquals("请在验证码倒计时结束后获取", toast())
    }
}
