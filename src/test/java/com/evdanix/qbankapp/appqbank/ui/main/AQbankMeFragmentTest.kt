/*
 * Robolectric tests of the Me tab on the launcher activity, run against the test back end. Each
 * test builds the activity through me(), taps views, and checks the shown text, images and
 * visibility or the next activity started. Helpers keep idling the main looper, because answers
 * arrive on other threads. Seeding the back end with tab-separated rows, or changing an
 * online-config value, followed by back(), which pauses and resumes, makes the tab load again.
 * Logged-in tests call login() before me() or before back(). Logged-out taps on protected entries
 * must each open LoginActivity with a scene and position.
 */
package com.evdanix.qbankapp.appqbank.ui.main

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.SPUtils
import com.evdanix.module_frame.integral.IntegralExchangeListActivity
import com.evdanix.module_frame.integral.IntegralInviteActivity
import com.evdanix.module_frame.offline.OfflineCacheActivity
import com.evdanix.onlineconfig.api.OnlineConfigHelper
import com.evdanix.posters.ui.PosterNoticeListActivity
import com.evdanix.qbank_transfer.QbankListActivity
import com.evdanix.qbankapp.appqbank.AppTest
import com.evdanix.qbankapp.appqbank.R
import com.evdanix.qbankapp.appqbank.ui.other.FeedbackActivity
import com.evdanix.qbankapp.appqbank.ui.other.H5WebViewActivity
import com.evdanix.qbankapp.appqbank.ui.other.ScanQRCodeActivity
import com.evdanix.qbankapp.appqbank.ui.other.UnlockActivity
import com.evdanix.qbankapp.appqbank.ui.user.AQbankSettingActivity
import com.yanzhenjie.permission.bridge.BridgeActivity
import config.AppConfigHelper
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import duia.duiaapp.login.ui.userinfo.view.UserInfoActivity
import duia.duiaapp.login.ui.userlogin.login.view.LoginActivity
import duia.duiaapp.login.ui.wechat.WeChatRemindActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import pay.webview.PayWebActivity
import java.io.File
import java.time.Duration

class AQbankMeFragmentTest : AppTest() {
    /**
     * Set by me() and reused by back(), so me() must run first in every test.
     */
    private lateinit var ctrl: ActivityController<AQbankMainActivity>

    /** The launcher with the Me tab open. */
    private fun me(): AQbankMainActivity {
        ctrl = Robolectric.buildActivity(AQbankMainActivity::class.java).setup()
        return ctrl.get().apply { click(R.id.main_tab_me) }
    }

    /** Back on the Me tab from another screen. */
    private fun back() = ctrl.pause().resume()

    /**
     * runCatching swallows the await timeout, so the assertion below reports the expected and
     * actual text instead of a bare timeout.
     */
    private fun Activity.shows(id: Int, s: String) {
        runCatching { await { text(id) == s } }
        assertEquals(s, text(id))
    }

    /**
     * isShown is true only when the view and every ancestor are visible and the view is attached.
     */
    private fun Activity.visible(id: Int) = findViewById<View>(id).isShown

    /**
     * Compares the resource id Robolectric recorded for the drawable, not its pixels.
     */
    private fun Activity.image(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    private fun Activity.items(): List<String> {
        val list = findViewById<ListView>(R.id.list_view)
        // Waits until the adapter has rows, then maps each item through toString; after a timeout
        // the result is an empty list.
        runCatching { await { list.adapter.count > 0 } }
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    private fun nextIntent(): Intent {
        var next: Intent? = null
        // started() takes each intent off the queue, so the one seen is kept in next.
        await { started()?.also { next = it } != null }
        return next!!
    }

    /** The screen the app started, checked to be [A] and launched. */
    private inline fun <reified A : Activity> next(): A =
        nextIntent().also { assertEquals(A::class.java.name, it.component!!.className) }.let { launch<A>(it) }

    /** Sets an online-config value in the back end and lets the app fetch it again. */
    private fun config(key: String, value: String) {
        // Waits until the app's own fetch has stored the key; the refresh below must then replace
        // it with the seeded value.
        val sp = SPUtils.getInstance("online_config")
        await { sp.contains(key) }
        backend.seed("config\t$key\t$value")
        OnlineConfigHelper.getInstance().refresh()
        await { sp.getString(key) == value }
    }

    /**
     * Seeds a points row with the given points and sign state; the other fields stay fixed.
     */
    private fun points(integral: Int, signState: Int) = backend.seed("points\t1\t$integral\t$signState\t2\t15.5\t0\t8.0")

    @Test
    fun meShowsLoggedOutThenLoggedInState() {
        val main = me()
        assertEquals("登录/注册", main.text(R.id.tv_nickname))
        assertEquals("新用户登录即可领取大礼包", main.text(R.id.tv_stu_num))
        // While logged out, every counter shows 0 and the balance shows ¥0.0.
        listOf(R.id.tv_error_num, R.id.tv_collect_num, R.id.tv_record_num, R.id.tv_integral_num, R.id.tv_compon_num)
            .forEach { assertEquals("0", main.text(it)) }
        assertEquals("¥0.0", main.text(R.id.tv_money))
        assertEquals("1.0.0", main.text(R.id.aqbank_setting_tv_version))
        assertTrue(main.visible(R.id.iv_xinren_pic))
        assertEquals(R.drawable.aqbank_my_bj_qd, main.image(R.id.iv_qiandao_pic))
        assertTrue(main.visible(R.id.relativelayout))
        await { main.visible(R.id.qbank_home_banner) }
        // login() only stores the user; back() then pauses and resumes, so the tab loads again for
        // that user.
        login()
        back()
        main.shows(R.id.tv_nickname, "题库学员")
        main.shows(R.id.tv_stu_num, "学号：S20240001")
        // The seeded 12800 is above 10000, so it is shown in the abbreviated ten-thousands form.
        main.shows(R.id.tv_integral_num, "1万+")
        main.shows(R.id.tv_money, "¥15.5")
        main.shows(R.id.tv_error_num, "3")
        main.shows(R.id.tv_collect_num, "2")
        main.shows(R.id.tv_record_num, "2")
        main.shows(R.id.tv_compon_num, "2")
        assertTrue(main.visible(R.id.v_dot))
        assertFalse(main.visible(R.id.iv_xinren_pic))
        await { main.visible(R.id.ll_unlock) }
        points(20, 0)
        // Leaving for the course tab and coming back also reloads the points, and 20 is shown in
        // full.
        main.click(R.id.main_tab_course)
        main.click(R.id.main_tab_me)
        main.shows(R.id.tv_integral_num, "20")
    }

    @Test
    fun gearOpensSettings() {
        me().click(R.id.iv_setting)
        next<AQbankSettingActivity>()
    }

    @Test
    fun feedbackIsSentAndNeedsNetwork() {
        val main = me()
        main.click(R.id.rl_feedback)
        val feedback = next<FeedbackActivity>()
        // Submitting with no content shows the prompt toast at once, without waiting.
        feedback.click(R.id.feedback_btn_submit)
        assertEquals("请输入反馈内容", toast())
        feedback.type(R.id.feedback_et_content, "第3题答案有误")
        feedback.type(R.id.feedback_et_contact, "13800138000")
        feedback.click(R.id.feedback_btn_submit)
        awaitToast("提交成功")
        // When offline, the feedback row shows the network-error toast and opens nothing.
        offline()
        main.click(R.id.rl_feedback)
        assertEquals("网络连接异常，请检查网络连接", toast())
        // Null because the offline tap started nothing; the earlier intent was already taken by
        // next.
        assertNull(started())
    }

    @Test
    fun messagesListNoticesNewestFirst() {
        me().click(R.id.iv_message)
        assertEquals(listOf("系统维护公告", "题库更新通知"), next<PosterNoticeListActivity>().items())
    }

    @Test
    fun avatarNicknameAndNumberOpenPersonalInfo() {
        login()
        val main = me()
        // For the avatar and nickname only the target is checked; the number tap's page is
        // launched so its fields can be read.
        listOf(R.id.iv_head, R.id.tv_nickname).forEach {
            main.click(it)
            assertEquals(UserInfoActivity::class.java.name, nextIntent().component!!.className)
        }
        main.click(R.id.tv_stu_num)
        val info = next<UserInfoActivity>()
        info.shows(R.id.user_info_tv_nickname, "题库学员")
        // 13800138000 is masked, keeping its first three and last four digits.
        info.shows(R.id.user_info_tv_mobile, "138****8000")
    }

    /** The list a Me row opens, for the module the user has chosen (2). */
    private fun listOfModule(row: Int, kind: String): List<String> {
        login()
        // Chooses module 2 through the stored preference before the tab loads.
        SPUtils.getInstance("qbank_user").put("moduleId_1", 2L)
        // Seeds one row of the given kind for module 2 only, so the list proves that the chosen
        // module was used.
        backend.seed("qbank\t1\t2\t$kind\t1\t模块2 $kind")
        me().click(row)
        return next<QbankListActivity>().items()
    }

    @Test
    fun wrongQuestionsOfCurrentModule() = assertEquals(listOf("模块2 wrong"), listOfModule(R.id.ll_error, "wrong"))

    @Test
    fun collectionOfCurrentModule() = assertEquals(listOf("模块2 collect"), listOfModule(R.id.ll_collect, "collect"))

    @Test
    fun recordsOfCurrentModule() = assertEquals(listOf("模块2 record"), listOfModule(R.id.ll_record, "record"))

    @Test
    fun doQuestionsSwitchesToQuestionBankTab() {
        val main = me()
        main.click(R.id.ll_ztk)
        // The tap switches tabs in place instead of starting an activity.
        assertTrue(main.supportFragmentManager.findFragmentByTag("tag_tab_me")!!.isHidden)
        assertTrue(main.supportFragmentManager.findFragmentByTag("tag_tab_course")!!.isVisible)
    }

    @Test
    fun downloadsListCachedFiles() {
        login()
        // Creates one cached file under files/offline; the cache screen lists the file names.
        File(app.filesDir, "offline").apply { mkdirs() }.resolve("会计基础.pdf").writeText("x")
        me().click(R.id.ll_download)
        assertEquals(listOf("会计基础.pdf"), next<OfflineCacheActivity>().items())
    }

    @Test
    fun ordersOpenOrderPage() {
        login()
        me().click(R.id.ll_order)
        val page = nextIntent()
        val url = page.getStringExtra("url")!!
        // The link has the wap-link form on the test server's base URL, and it carries the login
        // token as psw.
        assertTrue(url, url.startsWith("http://127.0.0.1:${backend.port()}/wap/46?"))
        assertTrue(url, url.contains("psw=" + LoginUserInfoHelper.getInstance().token))
        // Launching checks that the order page starts with that intent.
        launch<PayWebActivity>(page)
    }

    @Test
    fun ordersWithoutCredentialOrDeviceIdToast() {
        login()
        val main = me()
        val user = LoginUserInfoHelper.getInstance().userInfo
        // A token that is the literal text "null" must be refused like a missing one.
        LoginUserInfoHelper.getInstance().saveUserInfo(user.apply { token = "null" })
        main.click(R.id.ll_order)
        assertEquals("请登录后查看", toast())
        LoginUserInfoHelper.getInstance().saveUserInfo(user.apply { token = "t" })
        // A device id of the text "null" likewise gets the permission toast.
        SPUtils.getInstance("login_config").put("unique_id", "null")
        main.click(R.id.ll_order)
        assertEquals("请打开读取手机设备信息权限", toast())
        // Neither refused tap starts an activity.
        assertNull(started())
    }

    @Test
    fun inviteShowsUserCode() {
        login()
        me().click(R.id.rl_invite)
        // The body's first line holds the seeded user's invite code.
        assertTrue(next<IntegralInviteActivity>().text(R.id.text_body).startsWith("我的邀请码：1\n"))
    }

    @Test
    fun myWeChatOpensFollowScreen() {
        login()
        me().click(R.id.rl_wx_stu)
        // WeChat is not installed in this test, so confirming only shows the not-installed toast.
        next<WeChatRemindActivity>().click(R.id.action_btn_confirm)
        awaitToast("微信未安装,请先安装微信")
    }

    @Test
    fun scanGrantedOpensScanner() {
        // With the camera granted, the scanner opens without a permission request.
        shadowOf(app).grantPermissions(CAMERA)
        me().click(R.id.iv_sys)
        val scan = next<ScanQRCodeActivity>()
        // With no result queued, a decode shows the no-code toast.
        scan.click(R.id.scan_btn_decode)
        awaitToast("未识别到二维码")
        // The next decode result is queued through the scan preference; plain text is shown on the
        // page.
        SPUtils.getInstance("standin_scan").put("next", "QB-2024")
        scan.click(R.id.scan_btn_decode)
        scan.shows(R.id.scan_tv_result, "QB-2024")
        // A web address opens the H5 web page instead.
        SPUtils.getInstance("standin_scan").put("next", "https://example.com/q")
        scan.click(R.id.scan_btn_decode)
        next<H5WebViewActivity>()
    }

    @Test
    fun scanDeniedToasts() {
        shadowOf(app).denyPermissions(CAMERA)
        System.setProperty("robolectric.bindRealServices", "true") // AndPermission's bridge service, as declared
        try {
            me().click(R.id.iv_sys)
            // Answers the permission bridge's request with a denial; -1 is PERMISSION_DENIED.
            next<BridgeActivity>().onRequestPermissionsResult(2, arrayOf(CAMERA), intArrayOf(-1))
            awaitToast("权限获取失败")
        } finally {
            // The property is cleared even if the test fails, so later tests keep Robolectric's
            // default service binding.
            System.clearProperty("robolectric.bindRealServices")
        }
    }

    @Test
    fun walletNeedsWeChatThenAsksAndLaunches() {
        login()
        val main = me()
        // Without WeChat installed, the wallet block only shows a toast.
        main.click(R.id.ll_money_layout)
        awaitToast("微信未安装,请先安装微信")
        // Installs the WeChat package and clears the provider's record of requests, which the
        // later check reads.
        installWeChat()
        SPUtils.getInstance("app_env").put("env", "debug")
        fun dialog() = main.supportFragmentManager.findFragmentByTag("weixindialog") as DialogFragment?
        fun view(id: Int) = dialog()!!.requireDialog().findViewById<TextView>(id)
        main.click(R.id.tv_jump_wallet)
        await { dialog() != null }
        assertEquals("即将跳转至微信", view(R.id.dialog_tv_title).text)
        assertEquals("微信将继续为您完成接下来的功能", view(R.id.dialog_tv_content).text)
        view(R.id.dialog_tv_cancel).performClick()
        // Cancelling dismisses the dialog without sending anything to WeChat.
        await { dialog() == null }
        // Advances the main looper's clock by one second before tapping again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        main.click(R.id.tv_jump_wallet)
        await { dialog() != null }
        view(R.id.dialog_tv_confirm).performClick()
        // The expected path carries the login token, the phone, sku 1, the app type and share user
        // 1.
        val path = "/pages/index/index?loginToken=${LoginUserInfoHelper.getInstance().token}&mobile=13800138000" +
            "&skuId=1&appType=${AppConfigHelper.getInstance().getAppType()}&shareUserId=1"
        awaitToast(path)
        // After confirming, the dialog is still shown.
        assertTrue(dialog()!!.requireDialog().isShowing)
        // Exactly one request reached WeChat's provider, holding the app id, the account id, the
        // path, a type value and an empty field.
        assertEquals(listOf("/launchWXMiniprogram" to listOf(app.getString(R.string.wx_app_id), "gh_standin0001", path, "2", "")),
            WeChatProvider.requests)
    }

    @Test
    fun pointsBlockSwitchesToPointsTab() {
        login()
        val main = me()
        main.click(R.id.ll_integral_layout)
        // The points block switches to the points tab, which shows the seeded 12800.
        assertTrue(main.supportFragmentManager.findFragmentByTag("tag_tab_integral")!!.isVisible)
        main.shows(R.id.integral_tv_points, "积分：12800")
    }

    @Test
    fun couponsListAndRedDotFollowsLastVisit() {
        login()
        val main = me()
        main.shows(R.id.tv_compon_num, "2")
        assertTrue(main.visible(R.id.v_dot))
        // After the coupon list has been visited, the dot is gone once the tab is back.
        main.click(R.id.ll_coupon_layout)
        assertEquals(listOf("满50减5优惠券", "题库会员8折券"), next<IntegralExchangeListActivity>().items())
        back()
        await { !main.visible(R.id.v_dot) }
        // Seeds a coupon valid for one more minute; after reloading, the count rises to 3 and the
        // dot shows again.
        backend.seed("coupon\t1\t503\t新券\t${System.currentTimeMillis() + 60_000}")
        back()
        main.shows(R.id.tv_compon_num, "3")
        assertTrue(main.visible(R.id.v_dot))
    }

    @Test
    fun checkInOpensPointsTabWithPrompt() {
        login()
        val main = me()
        // Waits for the logged-in points to load before the tap.
        main.shows(R.id.tv_integral_num, "1万+")
        main.click(R.id.iv_qiandao_pic)
        awaitToast("今日还未签到")
        assertTrue(main.visible(R.id.integral_tv_prompt))
    }

    @Test
    fun unlockEntryOpensUnlockPage() {
        login()
        val main = me()
        // The unlock entry appears only after its data has loaded.
        await { main.visible(R.id.ll_unlock) }
        main.click(R.id.ll_unlock)
        next<UnlockActivity>().shows(R.id.text_body, "未解锁")
    }

    @Test
    fun loggedOutProtectedTapsOpenLoginWithSceneAndPosition() {
        val main = me()
        // Each expected value is scene/position, read from the login intent's scheme bundle.
        val my = "my_index/r_txzc_myregister"
        val tiku = "tiku_index/r_tiku"
        val order = "my_index/r_wddszc_myregister"
        val wallet = "my_index/r_wdzcwz_myregister"
        val points = "other/r_jfzc_otherregister"
        mapOf(
            R.id.iv_head to my, R.id.tv_nickname to my, R.id.tv_stu_num to my,
            R.id.ll_error to tiku, R.id.ll_collect to tiku, R.id.ll_record to tiku,
            R.id.ll_download to order, R.id.ll_order to order,
            R.id.rl_invite to wallet, R.id.rl_wx_stu to wallet, R.id.tv_jump_wallet to wallet, R.id.ll_money_layout to wallet,
            R.id.ll_integral_layout to points, R.id.ll_coupon_layout to points, R.id.iv_qiandao_pic to points
        ).forEach { (id, where) ->
            main.click(id)
            // Each tap must start LoginActivity; nextIntent takes it off the queue, so the next
            // tap is checked on its own.
            val login = nextIntent()
            assertEquals(LoginActivity::class.java.name, login.component!!.className)
            val scheme = login.getBundleExtra("scheme")!!
            assertEquals(where, scheme.getString("scene") + "/" + scheme.getString("position"))
        }
        // No tap started a second activity.
        assertNull(started())
    }

    @Test
    fun pointsAboveTenThousandShowWanPlus() {
        login()
        val main = me()
        main.shows(R.id.tv_integral_num, "1万+")
        // 10000 is shown in full; anything above shows whole ten-thousands rounded down, so 10001
        // gives 1 and 25300 gives 2, each with the suffix.
        for ((integral, shown) in listOf(10000 to "10000", 10001 to "1万+", 25300 to "2万+")) {
            points(integral, 0)
            back()
            main.shows(R.id.tv_integral_num, shown)
        }
    }

    @Test
    fun signStatesOneAndTwoCountAsSigned() {
        login()
        val main = me()
        main.shows(R.id.tv_integral_num, "1万+")
        // States 1 and 2 give the signed image and 0 the unsigned one; the order alternates, so
        // every step after the first changes the image.
        for ((state, image) in listOf(2 to R.drawable.aqbank_my_bj_yqd, 0 to R.drawable.aqbank_my_bj_qd, 1 to R.drawable.aqbank_my_bj_yqd)) {
            points(12800, state)
            back()
            runCatching { await { main.image(R.id.iv_qiandao_pic) == image } }
            assertEquals(image, main.image(R.id.iv_qiandao_pic))
        }
    }

    @Test
    fun onlyExactFalseHidesAssetBlock() {
        // Case matters: "FALSE" keeps the asset block shown, and only lowercase "false" hides it
        // on a newly built screen.
        config("isShowAsset", "FALSE")
        assertTrue(me().visible(R.id.relativelayout))
        config("isShowAsset", "false")
        assertFalse(me().visible(R.id.relativelayout))
    }

    @Test
    fun unlockEntryFollowsConfigAndState() {
        login()
        val main = me()
        // Reloads through back() and checks the entry's visibility, swallowing the wait's timeout
        // so a failure reports the values.
        fun unlock(shown: Boolean) {
            back()
            runCatching { await { main.visible(R.id.ll_unlock) == shown } }
            assertEquals(shown, main.visible(R.id.ll_unlock))
        }
        await { main.visible(R.id.ll_unlock) }
        // Either config key set to "false" hides the entry, and "no" or "true" shows it again.
        config("Pop_ups_test", "false")
        unlock(false)
        config("Pop_ups_test", "no")
        unlock(true)
        config("Pop_up12_banner", "false")
        unlock(false)
        config("Pop_up12_banner", "true")
        unlock(true)
        // Logging out hides the entry, and logging in again shows it.
        LoginUserInfoHelper.getInstance().clear()
        unlock(false)
        login()
        unlock(true)
        // A seeded unlock row marked true hides the entry.
        backend.seed("unlock\t1\ttrue")
        unlock(false)
    }
}
