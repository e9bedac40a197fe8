package com.evdanix.qbankapp.appqbank

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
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

    /** One-key login switched on in the online config, once the app's own refresh has stored it. */
    fun oneKeyOn() {
        val config = SPUtils.getInstance("online_config")
        await { config.getString("onekey_login_open") == "false" }
        config.put("onekey_login_open", "true")
    }

    /** WeChat's provider, which the SDK queries with each request it sends to WeChat. */
    class WeChatProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String?>?, o: String?) =
            null.also { requests += uri.path to args!!.toList() }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, args: Array<String>?) = 0

        companion object { val requests = mutableListOf<Pair<String?, List<String?>>>() }
    }

    /** Installs WeChat with its real signature (the SDK drops requests to any other) and its provider. */
    fun installWeChat() {
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(signature))
        })
        Robolectric.setupContentProvider(WeChatProvider::class.java, "com.tencent.mm.sdk.comm.provider")
        WeChatProvider.requests.clear()
    }

    fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
}
