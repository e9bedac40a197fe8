/*
 * Checks the change-password page's countdown label and how the page reacts to errors. Two SMS
 * requests go through, and a click after the second countdown adds the "updatepwd" fragment
 * instead of sending a third. After that the page stays open on a password that breaks the rule,
 * on a wrong code and on lost network, each time showing its own toast.
 */
package duia.duiaapp.login.ui.getpw

import android.content.Intent
import android.os.Looper
import com.evdanix.qbankapp.appqbank.AppTest
import duia.duiaapp.login.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class LoginUpdatePwdActivityTest : AppTest() {

    @Test
    fun twoSmsRequestsThenTheChooserAndErrorsKeepThePage() {
        val update = launch<LoginUpdatePwdActivity>(Intent(app, LoginUpdatePwdActivity::class.java).putExtra("phone", "13800138000"))
        val fm = update.supportFragmentManager
        assertEquals("获取验证码", update.text(R.id.tv_update_pwd_count_down))
        update.click(R.id.tv_update_pwd_count_down)
        awaitToast(app.getString(R.string.toast_d_sucessToObtainVCode))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        // Moves the test backend's clock forward as well, so the backend's own interval for this
        // number does not refuse the second request.
        backend.advance(60_000)
        assertEquals("重新获取", update.text(R.id.tv_update_pwd_count_down))
        ShadowToast.reset()
        update.click(R.id.tv_update_pwd_count_down)
        awaitToast(app.getString(R.string.toast_d_sucessToObtainVCode))
        // The second request sends a code, so no fragment has been added yet.
        assertNull(fm.findFragmentByTag("updatepwd"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        update.click(R.id.tv_update_pwd_count_down)
        fm.executePendingTransactions()
        assertNotNull(fm.findFragmentByTag("updatepwd"))
        update.type(R.id.et_update_pwd_ver, "000000")
        // A password of letters only fails the rule locally, before any request.
        update.type(R.id.et_update_new_pwd, "abcdefgh")
        update.click(R.id.btn_update_pwd_Done)
        assertEquals(app.getString(R.string.str_duia_d_erronlength), toast())
        update.type(R.id.et_update_new_pwd, "abcd1234")
        update.click(R.id.btn_update_pwd_Done)
        awaitToast("验证码错误")
        assertFalse(update.isFinishing)
        offline()
        // Clearing toasts here makes toast() return the no-network text and not the earlier code
        // error.
        ShadowToast.reset()
        update.click(R.id.btn_update_pwd_Done)
        assertEquals(app.getString(R.string.toast_d_login_nonetwork), toast())
    }
}
