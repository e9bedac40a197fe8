/*
 * Covers one-key login in its two hosts: OneKeyLoginActivity with its "sy_onekey" sheet, and the
 * "torsano" sheet that LoginActivity shows after a user allows access. sheet waits for a
 * fragment's view, tap clicks inside it, and loginThroughSheet runs the same steps on either
 * sheet: untick prompt, offline toast, restored network, then login. authorise answers the access
 * dialog that the im_torsano icon opens.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.content.Context
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evdanix.qbankapp.appqbank.AppTest
import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

class OneKeyLoginActivityTest : AppTest() {
    /**
     * The masked number both sheets show; loginThroughSheet then expects the full 13800000001 on
     * the logged-in user.
     */
    private val oneKeyNumber = "138****0001"

    private fun FragmentActivity.sheet(tag: String): View {
        // The sheet's view is created after the fragment commit, so this waits until it exists.
        await { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    /** A tap past ClickListenerHelper's double-tap guard. */
    private fun View.tap(id: Int) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        findViewById<View>(id).performClick()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Ticks the box after the unticked prompt, checks the offline toast, then logs in. */
    private fun loginThroughSheet(sheet: View, button: Int, box: Int, host: FragmentActivity) {
        sheet.tap(button)
        assertEquals("请先阅读并勾选协议", toast())
        sheet.tap(box)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network info is saved so it can be put back after offline().
        val network = cm.activeNetworkInfo
        offline()
        sheet.tap(button)
        assertEquals(app.getString(R.string.toast_d_login_nonetwork), toast())
        // Restoring the saved network lets the next tap log in.
        shadowOf(cm).setActiveNetworkInfo(network)
        sheet.tap(button)
        await { host.isFinishing }
        assertEquals("13800000001", LoginUserInfoHelper.getInstance().userInfo.mobile)
    }

    private fun authorise(login: LoginActivity, allow: Boolean) {
        login.click(R.id.im_torsano)
        (ShadowDialog.getLatestDialog() as AlertDialog)
            .getButton(if (allow) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
    }

    @Test
    fun oneKeyConfigHandsOverToTheOneKeySheetWhichLogsIn() {
        oneKeyOn()
        val login = launch<LoginActivity>()
        // With one-key login on, LoginActivity finishes at once and starts OneKeyLoginActivity.
        assertTrue(login.isFinishing)
        val onekey = Robolectric.buildActivity(OneKeyLoginActivity::class.java, started()).setup().get()
        val sheet = onekey.sheet("sy_onekey")
        assertEquals(oneKeyNumber, sheet.text(R.id.sy_tv_num))
        assertEquals("中国移动提供认证服务", sheet.text(R.id.sy_tv_channel))
        assertTrue(sheet.text(R.id.sy_tv_privacy).startsWith("登录即表同意中国移动认证服务条款以及用户注册协议和隐私条款"))
        // The agreement box starts unticked.
        assertFalse(sheet.findViewById<CheckBox>(R.id.sy_privacy_checkbox).isChecked)
        loginThroughSheet(sheet, R.id.sy_tv_onekeyLogin, R.id.sy_checkbox_rootlayout, onekey)
    }

    @Test
    fun oneKeySheetOtherLoginOnceCloseAndBack() {
        oneKeyOn()
        val onekey = launch<OneKeyLoginActivity>()
        // Other login closes the one-key page and opens LoginActivity, which stays open this time
        // and starts nothing further.
        onekey.sheet("sy_onekey").tap(R.id.sy_iv_otherLogin)
        assertTrue(onekey.isFinishing)
        val login = Robolectric.buildActivity(LoginActivity::class.java, started()).setup().get()
        assertFalse(login.isFinishing)
        assertNull(started())
        // That login page shows the access icon.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.im_torsano).visibility)
        val closed = launch<OneKeyLoginActivity>()
        // Close removes the sheet and finishes its page.
        closed.sheet("sy_onekey").tap(R.id.sy_tv_close)
        await { closed.supportFragmentManager.findFragmentByTag("sy_onekey") == null }
        assertTrue(closed.isFinishing)
        val back = launch<OneKeyLoginActivity>()
        back.sheet("sy_onekey")
        (back.supportFragmentManager.findFragmentByTag("sy_onekey") as DialogFragment).requireDialog()
            .dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(back.isFinishing)
    }

    @Test
    fun authorisedEntryDeniedThenOtherLoginAsksForBinding() {
        val login = launch<LoginActivity>()
        // The page starts with the default hint.
        assertEquals(app.getString(R.string.login_verifyCode_text), login.text(R.id.tv_verify_hint))
        authorise(login, false)
        // Denying access shows a failure toast and no sheet.
        awaitToast("授权失败")
        authorise(login, true)
        val sheet = login.sheet("torsano")
        assertEquals(oneKeyNumber, sheet.text(R.id.wauth_tv_num))
        // Other login from this sheet reopens LoginActivity with a different hint and the access
        // icon hidden.
        sheet.tap(R.id.wauth_iv_otherLogin)
        assertTrue(login.isFinishing)
        val bind = Robolectric.buildActivity(LoginActivity::class.java, started()).setup().get()
        assertEquals(app.getString(R.string.login_verifyCode_text_wauth), bind.text(R.id.tv_verify_hint))
        assertEquals(View.GONE, bind.findViewById<View>(R.id.im_torsano).visibility)
    }

    @Test
    fun authorisedSheetLogsIn() {
        val login = launch<LoginActivity>()
        authorise(login, true)
        loginThroughSheet(login.sheet("torsano"), R.id.wauth_tv_onekeyLogin, R.id.wauth_checkbox_rootlayout, login)
    }
}
