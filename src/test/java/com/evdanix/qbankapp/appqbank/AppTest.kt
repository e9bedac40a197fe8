package com.evdanix.qbankapp.appqbank

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Shared by all tests: the back end, waiting for answers, reading the screen. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: TestAQbankApplication get() = RuntimeEnvironment.getApplication() as TestAQbankApplication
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

    inline fun <reified A : Activity> launch(): A = Robolectric.buildActivity(A::class.java).setup().get()

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
}
