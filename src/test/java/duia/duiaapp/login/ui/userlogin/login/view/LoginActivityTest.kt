/*
 * Covers the SMS-code login page. It checks sending a code, the grouping of the phone field, the
 * offline case and the privacy dialog. It also checks the agreement links, switching to password
 * login, and a sign-in request from another app while already logged in. privacy() looks up the
 * dialog fragment by its "loginprivacy" tag and returns null when none is added.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evdanix.qbankapp.appqbank.AppTest
import duia.duiaapp.login.R
import duia.duiaapp.login.core.view.LoginPrivacyDialog
import duia.duiaapp.login.core.view.NormalWebViewActivity
import duia.duiaapp.login.ui.userinfo.view.DuiaAuthLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginActivityTest : AppTest() {

    private fun LoginActivity.privacy() = supportFragmentManager.findFragmentByTag("loginprivacy") as LoginPrivacyDialog?

    @Test
    fun sendCodeOpensCodePage() {
        val login = launch<LoginActivity>()
        login.type(R.id.et_phone, "13800138000")
        assertTrue(login.findViewById<View>(R.id.btn_get_verify_code).isEnabled)
        login.click(R.id.iv_verify_read_state)
        // Ticking the agreement box first means the code is sent without the privacy dialog.
        login.click(R.id.btn_get_verify_code)
        awaitToast(login.getString(R.string.toast_d_sucessToObtainVCode))
        val next = started()!!
        assertEquals(VerifyCodeLoginActivity::class.java.name, next.component!!.className)
        assertEquals("13800138000", next.getStringExtra("phone"))
        // The test backend holds a code for this number after the send.
        assertTrue(backend.lastCode("13800138000", 11) != null)
    }

    @Test
    fun phoneIsGroupedAndButtonNeedsElevenDigits() {
        val login = launch<LoginActivity>()
        val phone = login.findViewById<EditText>(R.id.et_phone)
        val button = login.findViewById<View>(R.id.btn_get_verify_code)
        "13812345678".forEachIndexed { i, c ->
            phone.text.append(c)
            // The button turns on only at i == 10, the eleventh digit.
            assertEquals(i == 10, button.isEnabled)
        }
        assertEquals("138 1234 5678", phone.text.toString())
        // Deleting the last four characters removes 5678; the space left before them is dropped,
        // giving "138 1234" and a disabled button.
        repeat(4) { phone.text.delete(phone.length() - 1, phone.length()) }
        assertEquals("138 1234", phone.text.toString())
        assertFalse(button.isEnabled)
    }

    @Test
    fun offlineDoesNotSend() {
        val login = launch<LoginActivity>()
        login.type(R.id.et_phone, "13800138000")
        offline()
        login.click(R.id.btn_get_verify_code)
        assertEquals(login.getString(R.string.toast_d_login_nonetwork), toast())
        assertNull(login.privacy())
        // Offline, neither the privacy dialog nor a new page appears.
        assertNull(started())
    }

    @Test
    fun privacyDialogAgreeTicksAndSends() {
        val login = launch<LoginActivity>()
        login.type(R.id.et_phone, "13800138000")
        login.click(R.id.btn_get_verify_code)
        await { login.privacy()?.view != null }
        // The back key does not dismiss the privacy dialog.
        login.privacy()!!.dialog!!.onBackPressed()
        assertTrue(login.privacy()!!.dialog!!.isShowing)
        // Disagreeing removes the dialog without sending or starting anything.
        login.privacy()!!.view!!.findViewById<View>(R.id.tv_privacy_unagree).performClick()
        await { login.privacy() == null }
        assertNull(started())
        login.click(R.id.btn_get_verify_code)
        await { login.privacy()?.view != null }
        assertEquals("同意并获取验证码", login.privacy()!!.view!!.findViewById<TextView>(R.id.tv_privacy_agree).text)
        // Agreeing ticks the box and sends the code in the same step.
        login.privacy()!!.view!!.findViewById<View>(R.id.tv_privacy_agree).performClick()
        assertEquals(R.drawable.v3_0_login_icon_checked,
            shadowOf(login.findViewById<ImageView>(R.id.iv_verify_read_state).drawable).createdFromResId)
        awaitToast(login.getString(R.string.toast_d_sucessToObtainVCode))
        assertEquals(VerifyCodeLoginActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun agreementLinksOpenTitledPages() {
        val login = launch<LoginActivity>()
        val account = launch<AccountLoginActivity>()
        // Each page is paired with its two agreement links.
        listOf(login to R.id.tv_verify_read_hint2, login to R.id.tv_verify_read_hint4,
            account to R.id.tv_account_read_hint2, account to R.id.tv_account_read_hint4).forEach { (a, id) ->
            a.click(id)
            val web = Robolectric.buildActivity(NormalWebViewActivity::class.java, started()).setup().get()
            // The web page's title equals the text of the link that opened it.
            assertEquals(a.text(id), web.text(R.id.web_title))
        }
    }

    @Test
    fun switchesBetweenCodeAndPasswordLogin() {
        launch<LoginActivity>().click(R.id.tv_verify_changing_mode)
        // Each page's mode switch starts the other login page.
        val account = Robolectric.buildActivity(AccountLoginActivity::class.java, started()).setup().get()
        account.click(R.id.tv_account_changing_mode)
        assertEquals(LoginActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun authLoginRequestWhileLoggedInIsConfirmed() {
        login()
        oneKeyOn()
        // The scheme bundle carries the key of the sign-in request.
        val scheme = Bundle().apply { putString("DUIA_AUTH_LOGIN", "auth-key-1") }
        val login = launch<LoginActivity>(Intent().putExtra("scheme", scheme))
        // Already logged in, the page finishes at once and starts the confirmation page.
        assertTrue(login.isFinishing)
        val next = started()!!
        assertEquals(DuiaAuthLoginActivity::class.java.name, next.component!!.className)
        // After the confirmation page, no other activity was started.
        assertNull(started())
        val confirm = Robolectric.buildActivity(DuiaAuthLoginActivity::class.java, next).setup().get()
        confirm.click(R.id.action_btn_confirm)
        await { confirm.isFinishing }
        // Confirming hands the request's key to the backend.
        assertEquals(listOf("auth-key-1"), backend.grants(1))
    }
}
