/*
 * Covers password login on the account page: success, input and network errors, the privacy
 * prompt, the captcha after repeated failures, device verification and the show-password toggle.
 * fill types the phone number and password and can tick the agreement box, and submit clicks login
 * and waits for a given toast. Failed attempts are counted in the "duia_login" preferences under
 * keys made by day(), and captchaFromTheFifthFailureOfTheDay seeds and reads that counter
 * directly.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.content.Intent
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.SPUtils
import com.evdanix.qbankapp.appqbank.AppTest
import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import duia.duiaapp.login.core.view.LoginPrivacyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

class AccountLoginActivityTest : AppTest() {

    /**
     * The box starts unticked, so tick = false leaves it that way, which untickedAsksPrivacyFirst
     * relies on.
     */
    private fun AccountLoginActivity.fill(phone: String, password: String, tick: Boolean = true) {
        type(R.id.et_accont_phone, phone)
        type(R.id.et_account_pwd, password)
        if (tick) click(R.id.iv_account_read_state)
    }

    private fun AccountLoginActivity.submit(answer: String) {
        // Repeated failures show the same text, so toasts are cleared first to tie the awaited
        // toast to this click.
        ShadowToast.reset()
        click(R.id.btn_login_pwd)
        awaitToast(answer)
    }

    /**
     * Formats today moved by offset days as yyyy.MM.dd, the form of the failure-counter keys;
     * 86,400,000 ms is one day, so offset -1 gives yesterday's key.
     */
    private fun day(offset: Int) = SimpleDateFormat("yyyy.MM.dd").format(Date(System.currentTimeMillis() + offset * 86_400_000L))

    /** Answers the captcha stand-in's sum, right or one off. */
    private fun captcha(right: Boolean) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Takes the numbers in the dialog message and destructures the first two; the message must
        // contain at least two numbers, and any more are ignored.
        val (a, b) = Regex("\\d+").findAll(dialog.findViewById<TextView>(android.R.id.message)!!.text).map { it.value.toInt() }.toList()
        (dialog.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText)
            .setText((a + b + if (right) 0 else 1).toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun passwordLoginLogsInAndClosesLoginPages() {
        // The phone-login page is opened first so the test can see that a successful login closes
        // it too.
        val phonePage = launch<LoginActivity>()
        val page = launch<AccountLoginActivity>()
        page.fill("13800138000", "abc12345")
        page.click(R.id.btn_login_pwd)
        await { page.isFinishing }
        assertTrue(phonePage.isFinishing)
        assertEquals("题库学员", LoginUserInfoHelper.getInstance().userName)
    }

    @Test
    fun passwordLoginMistakes() {
        val page = launch<AccountLoginActivity>()
        val button = page.findViewById<TextView>(R.id.btn_login_pwd)
        page.type(R.id.et_account_pwd, "abc12345")
        // Ten digits keep the button off; appending the eleventh through the Editable turns it on.
        page.type(R.id.et_accont_phone, "1380013800")
        assertFalse(button.isEnabled)
        page.findViewById<EditText>(R.id.et_accont_phone).text.append("0")
        assertTrue(button.isEnabled)
        offline()
        page.click(R.id.btn_login_pwd)
        assertEquals(page.getString(R.string.toast_d_login_nonetwork), toast())
        // Offline is checked before the privacy dialog, so the unticked box does not add the
        // dialog.
        assertNull(page.supportFragmentManager.findFragmentByTag("loginprivacy"))
    }

    @Test
    fun untickedAsksPrivacyFirst() {
        val page = launch<AccountLoginActivity>()
        page.fill("13800138000", "abc12345", tick = false)
        page.click(R.id.btn_login_pwd)
        val privacy = { page.supportFragmentManager.findFragmentByTag("loginprivacy") as LoginPrivacyDialog? }
        // The dialog fragment's view is created after a commit, so the test waits for it to
        // appear.
        await { privacy()?.view != null }
        assertEquals("同意并登录", privacy()!!.view!!.findViewById<TextView>(R.id.tv_privacy_agree).text)
        privacy()!!.view!!.findViewById<TextView>(R.id.tv_privacy_agree).performClick()
        // Agreeing ticks the box, shown by the checked drawable, and goes on to log in without
        // another click.
        assertEquals(R.drawable.v3_0_login_icon_checked,
            shadowOf(page.findViewById<ImageView>(R.id.iv_account_read_state).drawable).createdFromResId)
        await { page.isFinishing }
        assertTrue(LoginUserInfoHelper.getInstance().isLogin)
    }

    @Test
    fun captchaFromTheFifthFailureOfTheDay() {
        // Nine failures stored under yesterday's key must not count toward today's total.
        SPUtils.getInstance("duia_login").put(day(-1), 9)
        val page = launch<AccountLoginActivity>()
        page.fill("13800138000", "wrong123")
        // The first five failures give the error toast without any dialog.
        repeat(5) {
            page.submit("账号或密码错误")
            assertNull(ShadowDialog.getLatestDialog())
        }
        // Today's counter now reads 5, matching the five failures above.
        assertEquals(5, SPUtils.getInstance("duia_login").getInt(day(0), 0))
        page.type(R.id.et_account_pwd, "abc12345")
        // Even with the right password, this attempt first shows the captcha dialog.
        page.click(R.id.btn_login_pwd)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        captcha(right = false)
        awaitToast("验证失败")
        assertFalse(LoginUserInfoHelper.getInstance().isLogin)
        captcha(right = true)
        await { page.isFinishing }
        assertTrue(LoginUserInfoHelper.getInstance().isLogin)
    }

    @Test
    fun newDeviceOpensDeviceVerification() {
        val page = launch<AccountLoginActivity>()
        // Logging in with this number opens device verification instead of completing the login.
        page.fill("13900139000", "abc12345")
        page.click(R.id.btn_login_pwd)
        var next: Intent? = null
        await { started()?.also { next = it } != null }
        assertEquals(DeviceVerifyActivity::class.java.name, next!!.component!!.className)
        assertEquals("13900139000", next!!.getStringExtra("phone"))
        // Being sent to device verification is not counted as a failed attempt.
        assertEquals(0, SPUtils.getInstance("duia_login").getInt(day(0), 0))
        assertFalse(page.isFinishing || LoginUserInfoHelper.getInstance().isLogin)
    }

    @Test
    fun eyeShowsAndHidesPassword() {
        val page = launch<AccountLoginActivity>()
        page.type(R.id.et_account_pwd, "abc12345")
        val pwd = page.findViewById<EditText>(R.id.et_account_pwd)
        val eye = page.findViewById<ImageView>(R.id.iv_account_pwd_show)
        // Four clicks switch between shown and hidden, starting from hidden; each click checks
        // both the input variation and the eye icon.
        listOf(true, false, true, false).forEach { shown ->
            page.click(R.id.iv_account_pwd_show)
            val variation = if (shown) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
            assertEquals(variation, pwd.inputType and InputType.TYPE_MASK_VARIATION)
            assertEquals(if (shown) R.drawable.login_show_pwd else R.drawable.login_not_show_pwd, shadowOf(eye.drawable).createdFromResId)
        }
    }
}
