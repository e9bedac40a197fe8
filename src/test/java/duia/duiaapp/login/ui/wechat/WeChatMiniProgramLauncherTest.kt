package duia.duiaapp.login.ui.wechat

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import com.blankj.utilcode.util.SPUtils
import com.evdanix.qbankapp.appqbank.AppTest
import duia.duiaapp.login.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WeChatMiniProgramLauncherTest : AppTest() {

    /** WeChat's provider, which the SDK queries with the launch request. */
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

    @Test
    fun followButtonLaunchesTheGuideMiniProgramInWeChat() {
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
        })
        Robolectric.setupContentProvider(WeChatProvider::class.java, "com.tencent.mm.sdk.comm.provider")
        WeChatProvider.requests.clear()
        login()
        val env = SPUtils.getInstance("app_env")
        env.put("env", "debug")
        val remind = launch<WeChatRemindActivity>()
        remind.click(R.id.action_btn_confirm)
        val path = "guidance/guide/index?collegeId=1&userId=1&skuId=1&platform=1&appType=1"
        assertEquals(path, toast())
        env.put("env", "release")
        ShadowToast.reset()
        remind.click(R.id.action_btn_confirm)
        assertNull(toast())
        // app id, mini program, path, type (2 preview, 0 release), extData
        assertEquals(listOf("2", "0").map { "/launchWXMiniprogram" to listOf(app.getString(R.string.wx_app_id), "YOUR_MINI_PROGRAM_ID", path, it, "") },
            WeChatProvider.requests)
    }
}
