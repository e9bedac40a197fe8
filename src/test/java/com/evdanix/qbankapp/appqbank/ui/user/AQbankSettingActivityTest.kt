/*
 * Robolectric tests that open the settings screen the way a user does, from the main screen's Me
 * tab and gear, and check each row: rows that need a login, WeChat binding and rebinding, the push
 * and offline switches, cache size and clearing, account cancellation, store rating, log upload,
 * the permission and about pages, logout with and without a network, and the individuation toggle.
 * Before each test the computation scheduler is swapped for one TestScheduler, so a row clicked
 * twice within one second acts only once until later() moves that clock on. Results are read back
 * from views, toasts, started intents, EventBus events and the service from api().
 */
package com.evdanix.qbankapp.appqbank.ui.user

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evdanix.qbankapp.appqbank.utils.LoginOutDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.SwitchCompat
import com.blankj.utilcode.util.SPUtils
import com.evdanix.qbank_transfer.bean.QbankHomePageStateChangeEventVo
import com.evdanix.qbankapp.appqbank.AppTest
import com.evdanix.qbankapp.appqbank.R
import com.evdanix.qbankapp.appqbank.ui.main.AQbankMainActivity
import com.evdanix.qbankapp.appqbank.ui.other.H5WebViewActivity
import com.evdanix.qbankapp.appqbank.wxapi.WXEntryActivity
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.ServiceGenerator
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import duia.duiaapp.login.ui.logout.LogoutActivity
import duia.duiaapp.login.ui.userinfo.view.UserBasicInfoActivity
import duia.duiaapp.login.ui.userlogin.login.view.LoginActivity
import duia.duiaapp.login.ui.userlogin.login.view.ReplaceWeChatActivity
import event.LoginSuccessEvent
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.TimeUnit
import duia.duiaapp.login.R as LR

/**
 * Each test starts from AppTest's state, and its helpers set that state: login(), installWeChat(),
 * offline(), backend, and launch(), which builds an activity and returns it. started() hands over
 * the next intent an activity started and then returns null until another one is started, which
 * the double-tap test relies on.
 */
class AQbankSettingActivityTest : AppTest() {
    /** Drives the rows' one-second throttle (throttleFirst runs on the computation scheduler). */
    private val clock = TestScheduler()
    /**
     * Set only by openSettings(), so the tests can later pause, resume or check the finishing
     * state of both screens. Tests that open settings with launch() leave these fields unset and
     * must not read them.
     */
    private lateinit var main: ActivityController<AQbankMainActivity>
    private lateinit var settings: ActivityController<AQbankSettingActivity>

    /**
     * Runs before any activity is built, so every throttleFirst subscription the screens create is
     * bound to clock and not to real time.
     */
    @Before
    fun throttleClock() = RxJavaPlugins.setComputationSchedulerHandler { clock }

    /**
     * Also clears any io scheduler handler a test installed, so it cannot carry over into the next
     * test.
     */
    @After
    fun resetRx() = RxJavaPlugins.reset()

    /** Settings as the user opens it: the Me tab's gear. */
    private fun openSettings(): AQbankSettingActivity {
        main = Robolectric.buildActivity(AQbankMainActivity::class.java).setup()
        main.get().click(R.id.main_tab_me)
        main.get().click(R.id.iv_setting)
        // Built from the intent the gear click started, so the screen gets the same extras it
        // would get in the app.
        settings = Robolectric.buildActivity(AQbankSettingActivity::class.java, started()).setup()
        return settings.get()
    }

    /**
     * One second is enough to end the throttle window of every row clicked so far, so the next
     * click on the same row is handled again.
     */
    private fun later() = clock.advanceTimeBy(1, TimeUnit.SECONDS)

    private fun api() = ServiceGenerator.getService(AppApi::class.java)

    /** The cache size, once the io thread has measured it. */
    private fun cacheSize(s: AQbankSettingActivity): String {
        // The text stays empty until the size, measured off the main thread, has been posted, so
        // reading it at once would race that work.
        await { s.text(R.id.aqbank_setting_tv_cache_size).isNotEmpty() }
        return s.text(R.id.aqbank_setting_tv_cache_size)
    }

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both count as hidden.
     */
    private fun shown(a: AQbankSettingActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /** Plays WeChat: its authorisation answer, sent to the app's entry the way WeChat sends it. */
    private fun answerFromWeChat(code: String) {
        assertEquals("com.tencent.mm", started()!!.component!!.packageName)
        val extras = Bundle().apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
        SendAuth.Resp().apply { this.code = code }.toBundle(extras)
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=" + app.getString(R.string.wx_app_id)
            bundle = extras
        })
        launch<WXEntryActivity>(started())
    }

    /**
     * An EventBus subscriber that keeps every home-state and login-success event in the order
     * posted. Tests register it and then count or type-check seen.
     */
    class Events {
        val seen = mutableListOf<Any>()

        @Subscribe
        fun on(e: QbankHomePageStateChangeEventVo) { seen += e }

        @Subscribe
        fun on(e: LoginSuccessEvent) { seen += e }
    }

    @Test
    fun opensLoggedOut() {
        // Logged out: the cancel and logout rows are hidden, an empty cache reads "0.0B", and
        // individuation starts checked.
        val s = openSettings()
        assertEquals("设置", s.text(R.id.aqbank_title_tv_title))
        assertFalse(shown(s, R.id.aqbank_setting_cl_cancel) || shown(s, R.id.aqbank_setting_tv_logout))
        assertEquals("京ICP备14031391号-80A", s.text(R.id.aqbank_setting_tv_app_recode_id))
        assertEquals("0.0B", cacheSize(s))
        assertTrue(s.findViewById<CheckBox>(R.id.aqbank_setting_cb_individuation).isChecked)
    }

    @Test
    fun opensLoggedInAndRefreshesWeChatStateOnReturn() {
        login()
        val s = openSettings()
        assertTrue(shown(s, R.id.aqbank_setting_cl_cancel) && shown(s, R.id.aqbank_setting_tv_logout))
        await { s.text(R.id.aqbank_setting_tv_binding_state) == "未绑定" }
        // The binding is made through the API and not on screen, so the label can change only if
        // the screen asks again; the pause and resume below make it do so.
        api().bindWechat("wx-openid-3").blockingFirst()
        settings.pause().resume()
        await { s.text(R.id.aqbank_setting_tv_binding_state) == "已绑定" }
    }

    @Test
    fun doubleTapActsOnceAndBackArrowCloses() {
        val s = openSettings()
        // Two clicks with no clock advance between them: the first started() takes the one intent
        // and the second finds none, so the throttle dropped the repeat. After later() the same
        // row works again.
        s.click(R.id.aqbank_setting_cl_contact_way)
        s.click(R.id.aqbank_setting_cl_contact_way)
        assertEquals(AQbankContactWayActivity::class.java.name, started()!!.component!!.className)
        assertNull(started())
        later()
        s.click(R.id.aqbank_setting_cl_contact_way)
        assertEquals(AQbankContactWayActivity::class.java.name, started()!!.component!!.className)
        s.click(R.id.aqbank_title_iv_back)
        assertTrue(s.isFinishing)
    }

    @Test
    fun bindsWeChatThroughWeChat() {
        login()
        val s = openSettings()
        await { s.text(R.id.aqbank_setting_tv_binding_state) == "未绑定" }
        s.click(R.id.aqbank_setting_cl_wechat_binding)
        // Without WeChat the click only toasts. later() is needed before the next click because
        // this click opened the row's throttle window.
        awaitToast("微信未安装,请先安装微信")
        installWeChat()
        later()
        s.click(R.id.aqbank_setting_cl_wechat_binding)
        answerFromWeChat("wx-openid-3")
        await { s.text(R.id.aqbank_setting_tv_binding_state) == "已绑定" }
        assertEquals("小信", api().wechatState().blockingFirst().data!!.nickName)
        later()
        s.click(R.id.aqbank_setting_cl_wechat_binding)
        // The rebind question is a DialogFragment tagged "wx_rebind", and its transaction commits
        // only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("更换绑定的微信？", (s.supportFragmentManager.findFragmentByTag("wx_rebind") as LoginOutDialog).requireDialog().text(R.id.dialog_tv_title))
    }

    @Test
    fun weChatOfAnotherAccountIsRebound() {
        login()
        val s = openSettings()
        val events = Events().also { EventBus.getDefault().register(it) }
        await { s.text(R.id.aqbank_setting_tv_binding_state) == "未绑定" }
        installWeChat()
        s.click(R.id.aqbank_setting_cl_wechat_binding)
        answerFromWeChat("wx-openid-2")
        var ask: Intent? = null
        await { started()?.also { ask = it } != null }
        val replace = launch<ReplaceWeChatActivity>(ask)
        assertEquals("你的手机号 138****8000 已被下方账号绑定", replace.text(LR.id.tv_replace_wx_account))
        assertEquals("微信老用户", replace.text(LR.id.tv_replace_old_account))
        assertEquals("小微", replace.text(LR.id.tv_replace_now_account))
        replace.click(LR.id.btn_replace_wx)
        shadowOf(s).receiveResult(ask, shadowOf(replace).resultCode, null)
        var done: Intent? = null
        await { started()?.also { done = it } != null }
        val success = launch<ReplaceWeChatActivity>(done)
        assertEquals("换绑成功", success.text(LR.id.tv_replace_wx_title))
        assertEquals("当前微信", success.text(LR.id.tv_replace_now_state))
        assertEquals("已绑定", s.text(R.id.aqbank_setting_tv_binding_state))
        assertEquals("小微", api().wechatState().blockingFirst().data!!.nickName)
        success.click(LR.id.iv_replace_wx_back)
        assertTrue(success.isFinishing && events.seen.single() is LoginSuccessEvent)
    }

    @Test
    fun keepingTheOtherAccountsWeChatClosesWithoutReplacing() {
        login()
        installWeChat()
        openSettings().click(R.id.aqbank_setting_cl_wechat_binding)
        answerFromWeChat("wx-openid-2")
        var ask: Intent? = null
        await { started()?.also { ask = it } != null }
        val replace = launch<ReplaceWeChatActivity>(ask)
        replace.click(LR.id.btn_no_replace_wx)
        assertTrue(replace.isFinishing && shadowOf(replace).resultCode == Activity.RESULT_CANCELED)
    }

    @Test
    fun pushSwitchIsSavedAndShownAgain() {
        openSettings().click(R.id.aqbank_setting_cl_push)
        val push = launch<AQbankMsgSettingActivity>(started())
        push.click(R.id.switch_toggle)
        assertFalse(launch<AQbankMsgSettingActivity>().findViewById<SwitchCompat>(R.id.switch_toggle).isChecked)
    }

    @Test
    fun offlineSwitchIsSaved() {
        openSettings().click(R.id.aqbank_setting_cl_offline_setting)
        launch<AQbankOfflineSettingActivity>(started()).click(R.id.switch_toggle)
        assertTrue(launch<AQbankOfflineSettingActivity>().findViewById<SwitchCompat>(R.id.switch_toggle).isChecked)
    }

    @Test
    fun clearCacheAsksAndClearsOnConfirmOnly() {
        // 2048 bytes is shown as "2.0KB".
        File(app.cacheDir, "img").writeBytes(ByteArray(2048))
        val s = openSettings()
        assertEquals("2.0KB", cacheSize(s))
        s.click(R.id.aqbank_setting_cl_clear_cache)
        // Cancelling keeps both the file and the size text.
        answer("确定要清除缓存吗？", AlertDialog.BUTTON_NEGATIVE)
        assertTrue(File(app.cacheDir, "img").exists() && s.text(R.id.aqbank_setting_tv_cache_size) == "2.0KB")
        later()
        s.click(R.id.aqbank_setting_cl_clear_cache)
        // Installed after the row click but before confirming, so only the work that confirming
        // starts is held on this scheduler until triggerActions().
        val io = TestScheduler().also { t -> RxJavaPlugins.setIoSchedulerHandler { t } }
        answer("确定要清除缓存吗？", AlertDialog.BUTTON_POSITIVE)
        assertTrue("deleted before the io thread ran", File(app.cacheDir, "img").exists())
        // Clearing the handler affects only io work requested from now on. Work already queued on
        // io still waits for the trigger below.
        RxJavaPlugins.setIoSchedulerHandler(null)
        io.triggerActions()
        // After a clear the text reads "0.0KB", while a measured empty cache reads "0.0B", as
        // cacheSizeTextAndEmptyCache shows.
        await { s.text(R.id.aqbank_setting_tv_cache_size) == "0.0KB" }
        assertEquals("清除缓存成功", toast())
        assertFalse(File(app.cacheDir, "img").exists())
        // With nothing to clear, the click only toasts and opens no new dialog, so the latest
        // dialog stays the same object.
        val last = ShadowDialog.getLatestDialog()
        later()
        s.click(R.id.aqbank_setting_cl_clear_cache)
        assertEquals("暂无缓存可清除", toast())
        assertTrue(last === ShadowDialog.getLatestDialog())
    }

    /**
     * Fails if the latest dialog's title is not title, then clicks the button and runs the main
     * looper so the work the click posted is done before the caller checks anything.
     */
    private fun answer(title: String, button: Int) {
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(title, d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        d.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cancelAccountDeletesItAndLogsOut() {
        login()
        openSettings().click(R.id.aqbank_setting_cl_cancel)
        val cancel = launch<LogoutActivity>(started())
        assertTrue(cancel.text(LR.id.action_tv_text).startsWith("注销账号：138****8000"))
        cancel.click(LR.id.action_btn_confirm)
        val check = ShadowDialog.getLatestDialog()
        check.findViewById<EditText>(LR.id.login_dialog_verify_identity_input).setText("abc12345")
        check.findViewById<View>(LR.id.login_dialog_verify_identity_btn).performClick()
        await { cancel.isFinishing }
        assertTrue(settings.get().isFinishing && !main.get().isFinishing)
        assertFalse(LoginUserInfoHelper.getInstance().isLogin)
        assertEquals(4, api().loginByPassword("13800138000", "abc12345").blockingFirst().code)
    }

    @Test
    fun rateUsOpensStorePageOrNothing() {
        // With checkActivities(true), an intent that no activity resolves is not recorded as
        // started. With no market handler the click must therefore start nothing and must not
        // crash.
        shadowOf(app).checkActivities(true)
        val s = openSettings()
        s.click(R.id.aqbank_setting_cl_zan)
        assertNull(started())
        val store = ComponentName("com.android.vending", "Store")
        // Registering an activity for the market scheme lets the same click start the store's
        // details page for this package.
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("market")
        })
        later()
        s.click(R.id.aqbank_setting_cl_zan)
        assertEquals("market://details?id=" + app.packageName, started()!!.dataString)
    }

    @Test
    fun submitLogUploadsTheLogFiles() {
        // Writes one log line into filesDir/xlog. The click toasts success at once, and the upload
        // is checked later by polling what the backend received.
        File(app.filesDir, "xlog").apply { mkdirs() }.resolve("app.log").writeText("E/t: seen\n")
        openSettings().click(R.id.aqbank_setting_cl_submit_log)
        assertEquals("提交成功", toast())
        await { backend.uploadedLogs().contains("E/t: seen") }
    }

    @Test
    fun permissionRowOpensAppDetailsPage() {
        // The row opens the system app-details page for this package.
        openSettings().click(R.id.aqbank_setting_cl_submit_permission)
        val page = started()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.action)
        assertEquals("package:" + app.packageName, page.dataString)
    }

    @Test
    fun contactRowOpensContactScreen() {
        openSettings().click(R.id.aqbank_setting_cl_contact_way)
        assertEquals("联系我们", launch<AQbankContactWayActivity>(started()).text(R.id.text_title))
    }

    @Test
    fun aboutUsOpensLicencePageOfTheEnvironment() {
        val s = openSettings()
        s.click(R.id.aqbank_setting_cl_about_us)
        assertEquals("https://muc.test.app.example/aboutLicense", started()!!.getStringExtra("url"))
        SPUtils.getInstance("app_env").put("env", "release")
        later()
        s.click(R.id.aqbank_setting_cl_about_us)
        val page = started()!!
        assertEquals(H5WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://muc.app.example/aboutLicense", page.getStringExtra("url"))
    }

    @Test
    fun logoutAsksAndLogsOutOnlyOnline() {
        login()
        val s = openSettings()
        s.click(R.id.aqbank_setting_tv_logout)
        var d = logoutDialog(s)
        assertEquals("确定要退出吗", d.text(R.id.dialog_tv_title))
        assertEquals("为了考试，再多学一会", d.text(R.id.dialog_tv_content))
        d.click(R.id.dialog_tv_cancel)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(s.supportFragmentManager.fragments.firstOrNull { it is LoginOutDialog })
        later()
        s.click(R.id.aqbank_setting_tv_logout)
        d = logoutDialog(s)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Saved so that the same network can be restored after offline().
        val network = cm.activeNetworkInfo
        // requests wait for io.triggerActions(), so "nothing was sent" can be seen
        val io = TestScheduler().also { RxJavaPlugins.setIoSchedulerHandler { _ -> it } }
        offline()
        // No network toast is expected before the triggered io work and the looper have run, so
        // both run first.
        d.click(R.id.dialog_tv_confirm)
        io.triggerActions()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("世界上最遥远的距离就是没有网,检查设置!", toast())
        assertTrue(d.isShowing && LoginUserInfoHelper.getInstance().isLogin)
        shadowOf(cm).setActiveNetworkInfo(network)
        d.click(R.id.dialog_tv_confirm)
        io.triggerActions()
        awaitToast("退出成功")
        assertTrue(s.isFinishing && !LoginUserInfoHelper.getInstance().isLogin)
        // The main screen reads the login state again only on resume.
        main.pause().resume()
        assertEquals("登录/注册", main.get().text(R.id.tv_nickname))
    }

    private fun logoutDialog(s: AQbankSettingActivity): Dialog {
        // Commits the pending fragment transaction first. single() fails if no LoginOutDialog is
        // attached or if more than one is.
        shadowOf(Looper.getMainLooper()).idle()
        return (s.supportFragmentManager.fragments.single { it is LoginOutDialog } as LoginOutDialog).requireDialog()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun individuationIsSavedNotifiedOnceAndShownOnQuestionBankTab() {
        val s = openSettings()
        val events = Events().also { EventBus.getDefault().register(it) }
        s.click(R.id.aqbank_setting_cl_individuation)
        assertFalse(s.findViewById<CheckBox>(R.id.aqbank_setting_cb_individuation).isChecked)
        assertEquals(1, events.seen.count { it is QbankHomePageStateChangeEventVo && it.type == 1 })
        main.get().click(R.id.main_tab_course)
        assertEquals("个性化推荐：已关闭", main.get().text(R.id.home_tv_individuation))
        // Launching a second settings instance posts no event, which is why events.seen.size is 2
        // after the next click.
        assertFalse(launch<AQbankSettingActivity>().findViewById<CheckBox>(R.id.aqbank_setting_cb_individuation).isChecked)
        s.click(R.id.aqbank_setting_cb_individuation)
        assertEquals(2, events.seen.size)
        assertTrue(SPUtils.getInstance("qbank-setting").getBoolean("qbank_is_show_individuation", false))
        assertEquals("个性化推荐：已开启", main.get().text(R.id.home_tv_individuation))
    }

    @Test
    fun infoListOpensCollectedInformationWhenLoggedIn() {
        // When logged in, the info row opens the basic-info page and not the login page.
        login()
        openSettings().click(R.id.aqbank_setting_cl_infoCollection)
        assertEquals(UserBasicInfoActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun thirdPartyListOpensTitledPage() {
        openSettings().click(R.id.aqbank_setting_cl_sdkCollection)
        assertEquals("第三方共享个人信息清单", launch<H5WebViewActivity>(started()).text(R.id.web_title))
    }

    @Test
    fun loggedOutRowsLeadToLoginAndLoginRevealsAccountRows() {
        val s = openSettings()
        for (row in listOf(R.id.aqbank_setting_cl_wechat_binding, R.id.aqbank_setting_cl_infoCollection)) {
            s.click(row)
            assertEquals(LoginActivity::class.java.name, started()!!.component!!.className)
        }
        login()
        // The rows appear only after a resume, which makes the screen read the new login state
        // again.
        settings.pause().resume()
        assertTrue(shown(s, R.id.aqbank_setting_cl_cancel) && shown(s, R.id.aqbank_setting_tv_logout))
        await { s.text(R.id.aqbank_setting_tv_binding_state) == "未绑定" }
    }

    @Test
    fun cacheSizeTextAndEmptyCache() {
        fun size() = cacheSize(launch())
        val dir = File(app.cacheDir, "a/b").apply { mkdirs() }
        val s = launch<AQbankSettingActivity>()
        assertEquals("0.0B", cacheSize(s))
        s.click(R.id.aqbank_setting_cl_clear_cache)
        assertEquals("暂无缓存可清除", toast())
        // When the cache is empty the clear row shows no dialog at all, only the toast.
        assertNull(ShadowDialog.getLatestDialog())
        File(dir, "x").writeBytes(ByteArray(1023))
        assertEquals("1023.0B", size())
        File(app.cacheDir, "y").writeBytes(ByteArray(513))
        assertEquals("1.5KB", size())
        File(dir, "z").writeBytes(ByteArray(3 shl 20))
        assertEquals("3.0MB", size())
    }
}
