/*
 * Checks that the confirm button of WeChatRemindActivity launches the guide mini program, once
 * under the debug environment and once under release, by the requests WeChatProvider records.
 */
package duia.duiaapp.login.ui.wechat

import com.blankj.utilcode.util.SPUtils
import com.evdanix.qbankapp.appqbank.AppTest
import duia.duiaapp.login.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class WeChatMiniProgramLauncherTest : AppTest() {

    @Test
    fun followButtonLaunchesTheGuideMiniProgramInWeChat() {
        installWeChat()
        login()
        val env = SPUtils.getInstance("app_env")
        // Under debug the tap also toasts the path, which the release tap does not; both taps
        // launch, so two requests are expected below.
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
