/*
 * Follows a login started from the Me tab from start to finish. The nickname tap must open
 * LoginActivity with the Me-page scene and position. The code the back end issued is typed on the
 * code page, both login pages must close, and the main activity, once started again, must show the
 * seeded user.
 */
package com.evdanix.qbankapp.appqbank.ui.main

import android.content.Intent
import com.evdanix.qbankapp.appqbank.AppTest
import com.evdanix.qbankapp.appqbank.R
import duia.duiaapp.login.ui.userlogin.login.view.LoginActivity
import duia.duiaapp.login.ui.userlogin.login.view.VerifyCodeLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class AQbankMeFragmentLoginTest : AppTest() {

    private fun next(): Intent {
        var next: Intent? = null
        // started() removes each intent from the queue, so the callback keeps the first one it
        // sees; the wait gives up after await's five seconds.
        await { started()?.also { next = it } != null }
        return next!!
    }

    @Test
    fun loginFromMeTabShowsTheUserOnReturn() {
        val controller = Robolectric.buildActivity(AQbankMainActivity::class.java).setup()
        val main = controller.get()
        main.click(R.id.main_tab_me)
        await { main.supportFragmentManager.findFragmentByTag("tag_tab_me")?.isResumed == true }
        main.click(R.id.tv_nickname)
        val intent = next()
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        val scheme = intent.getBundleExtra("scheme")!!
        assertEquals("my_index" to "r_txzc_myregister", scheme.getString("scene") to scheme.getString("position"))
        // Main is paused and stopped here, so the later restart and resume runs the same path as a
        // user coming back from login.
        controller.pause().stop()

        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.type(R.id.et_phone, "13800138000")
        login.click(R.id.iv_verify_read_state)
        login.click(R.id.btn_get_verify_code)
        val page = Robolectric.buildActivity(VerifyCodeLoginActivity::class.java, next()).setup().get()
        // Reads the code the back end last issued to this phone for scene 11, the login scene.
        page.type(R.id.et_verify_code, backend.lastCode("13800138000", 11)!!)
        page.click(R.id.btn_verity_login)
        await { page.isFinishing }
        assertTrue(login.isFinishing)

        controller.restart().resume()
        await { main.text(R.id.tv_nickname) == "题库学员" }
        assertEquals("学号：S20240001", main.text(R.id.tv_stu_num))
    }
}
