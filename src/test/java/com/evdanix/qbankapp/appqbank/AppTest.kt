package com.evdanix.qbankapp.appqbank

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Shared by all tests: the back end, waiting for answers, reading and driving the screen. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication() as TestAQbankApplication
    val backend get() = app.backend

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper until [done] holds (answers arrive from io threads). */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun awaitToast(text: String) = await { toast() == text }

    /** The next activity the app started, or null. */
    fun started(): Intent? = shadowOf(app).nextStartedActivity

    inline fun <reified A : Activity> launch(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get()

    /** Logs the seeded user in through the app's own API and store, as a finished login leaves it. */
    fun login(phone: String = "13800138000", password: String = "abc12345") =
        LoginUserInfoHelper.getInstance().saveUserInfo(
            ServiceGenerator.getService(AppApi::class.java).loginByPassword(phone, password).blockingFirst().data
        )

    fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
}
