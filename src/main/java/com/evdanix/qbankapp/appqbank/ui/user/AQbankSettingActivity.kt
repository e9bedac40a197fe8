/*
 * Drives the settings screen. initView binds every row and initDataAfterView sets login-dependent
 * visibility, the record text, the cache size and the personalisation checkbox. initListener gives
 * each row a click handler throttled to one click per second. Cache handling centres on
 * cacheSizeView: loadCacheSize writes it, confirmClearCache reads its text to decide whether to
 * offer clearing, and deleteCacheAsync deletes cacheDir and then reloads the size into it. Logging
 * out goes from the confirm dialog through a network check and LogoutRequest to LoginHelper.logout
 * and finish.
 */
package com.evdanix.qbankapp.appqbank.ui.user

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.SPUtils
import com.evdanix.onlineconfig.api.OnlineConfigCache
import com.evdanix.qbank_transfer.QbankTransferHelper
import com.evdanix.qbank_transfer.bean.QbankHomePageStateChangeEventVo
import com.evdanix.qbankapp.appqbank.R
import com.evdanix.qbankapp.appqbank.base.AQbankBaseActivity
import com.evdanix.qbankapp.appqbank.base.AQbankBasePresenter
import com.evdanix.qbankapp.appqbank.ui.other.H5WebViewActivity
import com.evdanix.qbankapp.appqbank.utils.LogUploadHelper
import com.evdanix.qbankapp.appqbank.utils.LoginHelper
import com.evdanix.qbankapp.appqbank.utils.LoginOutDialog
import com.evdanix.qbankapp.appqbank.utils.LogoutRequest
import com.evdanix.tool_core.helper.FileHelper
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.view.ConfirmDialogBuilder
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.tencent.mars.xlog.Log

import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import duia.duiaapp.login.core.helper.WxBindHelper
import duia.duiaapp.login.ui.logout.LogoutActivity
import duia.duiaapp.login.ui.userinfo.view.UserBasicInfoActivity

import io.reactivex.Observable

import java.io.File
import java.util.concurrent.TimeUnit

import appinfo.AccountInfo
import com.evdanix.qbankapp.appqbank.utils.LoginJumpHelper
import appinfo.AppEnvHelper
import appinfo.QbankUserHelper
import com.jakewharton.rxbinding2.view.RxView
import com.yanzhenjie.permission.AndPermission
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.DeviceUtils

class AQbankSettingActivity : AQbankBaseActivity(), AndroidExtensions {

    /**
     * Backs findViewByIdCached; every cached lookup this activity makes is delegated to this one
     * AndroidExtensionsImpl instance.
     */
    private var viewCache = AndroidExtensionsImpl()

    /**
     * All lateinit views are assigned in initView, so reading any of them before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bindingStateView: TextView
    lateinit var titleView: TextView
    lateinit var backIcon: ImageView
    lateinit var wechatBindingLayout: ConstraintLayout
    lateinit var pushLayout: ConstraintLayout
    lateinit var offlineSettingLayout: ConstraintLayout
    lateinit var clearCacheLayout: ConstraintLayout
    lateinit var cancelLayout: ConstraintLayout
    lateinit var zanLayout: ConstraintLayout
    lateinit var submitLogLayout: ConstraintLayout
    lateinit var submitPermissionLayout: ConstraintLayout
    lateinit var contactWayLayout: ConstraintLayout
    lateinit var aboutUsLayout: ConstraintLayout
    lateinit var logoutView: TextView
    lateinit var individuationLayout: ConstraintLayout
    lateinit var appRecodeIdLayout: ConstraintLayout
    lateinit var appRecodeIdView: TextView
    lateinit var individuationCheckBox: CheckBox
    lateinit var cacheSizeView: TextView
    lateinit var infoCollectionLayout: ConstraintLayout
    lateinit var sdkCollectionLayout: ConstraintLayout

    /**
     * Created on first access and reused afterwards; it captures bindingStateView at that moment,
     * so the first access (onResume or the WeChat row click) must come after initView.
     */
    private val wxBindHelper by lazy {
        WxBindHelper(supportFragmentManager,bindingStateView)
    }

    override fun getLayoutId(): Int = R.layout.aqbank_activity_setting

    /**
     * Returning null means this screen has no presenter.
     */
    override fun createPresenter(): AQbankBasePresenter? = null

    override fun <T : View> findViewByIdCached(owner: AndroidExtensions, id: Int, viewClass: Class<T>): T?
                = viewCache.findViewByIdCached(owner, id, viewClass)

    override fun initDataAfterView() {
        // The cancel-account row and the logout button are shown together for a logged-in user and
        // hidden together otherwise.
        if (LoginUserInfoHelper.getInstance().isLogin) {
            cancelLayout.visibility = View.VISIBLE
            logoutView.visibility = View.VISIBLE
        } else {
            logoutView.visibility = View.GONE
            cancelLayout.visibility = View.GONE
        }
        // The record row is shown only for a non-empty string, and the same literal is then
        // written into it.
        if ("京ICP备14031391号-80A".isNotEmpty()) {
            appRecodeIdLayout.visibility = View.VISIBLE
            appRecodeIdView.text = "京ICP备14031391号-80A"
        } else {
            appRecodeIdLayout.visibility = View.GONE
        }
        // Loads the size in the background, so cacheSizeView keeps its layout text until the
        // result arrives on the main thread.
        loadCacheSize(cacheDir)
        // Reads the same preferences file and key that the checkbox listener writes; a value that
        // was never stored reads as true.
        individuationCheckBox.isChecked = SPUtils.getInstance("qbank-setting").getBoolean("qbank_is_show_individuation",true)
    }

    override fun initView(view: View?) {
        // Fails with a NullPointerException right here if the caller passes a null root view.
        view!!
        bindingStateView = view.findViewById(R.id.aqbank_setting_tv_binding_state)
        titleView = view.findViewById(R.id.aqbank_title_tv_title)
        backIcon = view.findViewById(R.id.aqbank_title_iv_back)
        wechatBindingLayout = view.findViewById(R.id.aqbank_setting_cl_wechat_binding)
        pushLayout = view.findViewById(R.id.aqbank_setting_cl_push)
        offlineSettingLayout = view.findViewById(R.id.aqbank_setting_cl_offline_setting)
        clearCacheLayout = view.findViewById(R.id.aqbank_setting_cl_clear_cache)
        cancelLayout = view.findViewById(R.id.aqbank_setting_cl_cancel)
        infoCollectionLayout = view.findViewById(R.id.aqbank_setting_cl_infoCollection)
        sdkCollectionLayout = view.findViewById(R.id.aqbank_setting_cl_sdkCollection)
        zanLayout = view.findViewById(R.id.aqbank_setting_cl_zan)
        submitLogLayout = view.findViewById(R.id.aqbank_setting_cl_submit_log)
        submitPermissionLayout = view.findViewById(R.id.aqbank_setting_cl_submit_permission)
        contactWayLayout = view.findViewById(R.id.aqbank_setting_cl_contact_way)
        aboutUsLayout = view.findViewById(R.id.aqbank_setting_cl_about_us)
        logoutView = view.findViewById(R.id.aqbank_setting_tv_logout)
        individuationLayout = view.findViewById(R.id.aqbank_setting_cl_individuation)

        appRecodeIdLayout = view.findViewById(R.id.aqbank_setting_cl_app_recode_id)
        appRecodeIdView = view.findViewById(R.id.aqbank_setting_tv_app_recode_id)

        individuationCheckBox = view.findViewById(R.id.aqbank_setting_cb_individuation)
        cacheSizeView = view.findViewById(R.id.aqbank_setting_tv_cache_size)

        titleView.text = "设置"
    }

    override fun initListener() {
        // throttleFirst lets only the first click in each one-second window through and drops the
        // rest, which guards against opening a screen twice; every row below uses the same
        // pattern.
        RxView.clicks(backIcon).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            this.finish()
        }
        RxView.clicks(wechatBindingLayout).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            if (LoginUserInfoHelper.getInstance().isLogin) {
                // A logged-in user gets the bind-status call with true, while onResume calls it
                // with false; a guest is sent to login instead.
                wxBindHelper.wechatBindStatus(true)
            }else{
                LoginJumpHelper.toLogin(context, QbankUserHelper.getSkuId(context).toInt(),"my_index","r_wdzcwz_myregister")
            }
        }
        RxView.clicks(pushLayout).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            startActivity(Intent(this, AQbankMsgSettingActivity::class.java))
        }

        RxView.clicks(offlineSettingLayout).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            startActivity(Intent(this, AQbankOfflineSettingActivity::class.java))
        }

        RxView.clicks(clearCacheLayout).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            confirmClearCache()
        }

        RxView.clicks(cancelLayout).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            //注销
            startActivity(
                Intent(this, LogoutActivity::class.java)
                    .putExtra("userId", AccountInfo.getUserId())
                    .putExtra("myphone", AccountInfo.getMobile())
            )
        }

        // If no app can handle the market URI, startActivity throws; the catch only prints the
        // stack trace, so the click then does nothing visible.
        RxView.clicks(zanLayout).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            try {
                val uri = Uri.parse("market://details?id=$packageName")
                val marketIntent = Intent(Intent.ACTION_VIEW, uri)
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(marketIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        RxView.clicks(submitLogLayout).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            //提交日志
            Log.appenderClose()
            ToastHelper.showToast("提交成功")
            LogUploadHelper.getInstance().upload(context)
        }

        RxView.clicks(submitPermissionLayout).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            //提交权限
            AndPermission.with(this)
                .runtime()
                .setting()
                .start(1)
        }

        RxView.clicks(contactWayLayout).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            startActivity(Intent(this, AQbankContactWayActivity::class.java))
        }

        RxView.clicks(aboutUsLayout).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            //关于我们
            var aboutUsUrl = when (AppEnvHelper.getEnvName()) {
                "release" -> "https://muc.app.example/"
                "rdtest" -> "https://muc.rd.app.example/"
                else -> "https://muc.test.app.example/"
            }
            aboutUsUrl += "aboutLicense"

            Log.e("about_us_url",aboutUsUrl)

            // Assigns the activity's own intent property instead of a local variable, so this
            // activity's intent is replaced by the launch intent.
            intent = Intent(this, H5WebViewActivity::class.java)
            intent.putExtra("url", aboutUsUrl)
            startActivity(intent)
        }

        RxView.clicks(logoutView).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            showLogoutDialog()
        }

        RxView.clicks(individuationLayout).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            // Clicking the whole row toggles the checkbox, and that triggers the checked-change
            // listener below.
            individuationCheckBox.performClick()
        }

        // Each change is persisted, then the home page is notified with state-change code 1 so it
        // can react to the new setting.
        individuationCheckBox.setOnCheckedChangeListener { compoundButton, isChecked ->
           SPUtils.getInstance("qbank-setting").put("qbank_is_show_individuation",isChecked)
            QbankTransferHelper.getInstance().notifyHomePageStateChange(QbankHomePageStateChangeEventVo(1))
        }

        RxView.clicks(infoCollectionLayout).throttleFirst(1L, TimeUnit.SECONDS).subscribe{
            //用户信息收集清单
            if(!LoginUserInfoHelper.getInstance().isLogin){
                LoginJumpHelper.toLogin(context, QbankUserHelper.getSkuId(context).toInt(),"my_index","r_wdzcwz_myregister")
            }else{
                startActivity(Intent(this, UserBasicInfoActivity::class.java))
            }
        }

        RxView.clicks(sdkCollectionLayout).throttleFirst(1L, TimeUnit.SECONDS).subscribe{
            //第三方SDK合作伙伴
            val url = "https://mlist.app.example/umlist"
            intent = Intent(this, H5WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", "第三方共享个人信息清单")
            startActivity(intent)
        }
    }

    override fun initDataBeforeView(bundle: Bundle?) {
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the WeChat binding state each time the screen resumes, for example after
        // returning from binding.
        wxBindHelper.wechatBindStatus(false)
        // Only ever shows these views; hiding them happens only in initDataAfterView, so a logout
        // while this screen is paused does not hide them here.
        if (LoginUserInfoHelper.getInstance().isLogin) {
            cancelLayout.visibility = View.VISIBLE
            logoutView.visibility = View.VISIBLE
        }
    }

    /**
     * The cancel button only dismisses the dialog; the confirm button performs the logout.
     */
    private fun showLogoutDialog() {
        val dialog = LoginOutDialog.getInstance(
            true,
            true, Gravity.CENTER
        )
        dialog.setTitleText("确定要退出吗")
            .setContentText("为了考试，再多学一会")
            .setOnCancelClickListener {
                dialog.dismiss()
            }
            .setOnConfirmClickListener {
                // With no network, a toast is shown and the dialog stays open; no request is sent.
                if (!DeviceUtils.isNetworkAvailable()) {
                    ToastHelper.showToast("世界上最遥远的距离就是没有网,检查设置!")
                    return@setOnConfirmClickListener
                }
                // The local logout, the toast and finish all run only inside the LogoutRequest
                // callback, so nothing is cleared locally unless that callback is invoked.
                LogoutRequest.getInstance().send {
                    LoginHelper.logout(context)
                    ToastHelper.showToast("退出成功")
                    finish()
                }
            }.show(supportFragmentManager, null)
    }

    private fun confirmClearCache() {

        // The confirm dialog is offered only when the displayed size is not one of the two zero
        // strings; "0.0KB" is exactly what loadCacheSize writes after an empty result.
        if (cacheSizeView.text.toString() != "0.0KB" && cacheSizeView.text.toString() != "0.0B") {
            ConfirmDialogBuilder(this)
                .setTitle("确定要清除缓存吗？")
                .setMessage("本操作仅清除系统临时缓存，手动离线的文件请到对应路径下删除。")
                .setButtonCount(2)
                .setLeftText("取消")
                .setCancelable(true)
                .setRightText("确认")
                .setListener(object : ConfirmDialogBuilder.OnButtonClickListener {
                    override fun onCancel() {

                    }

                    override fun onConfirm() {
                        // The online config cache is cleared synchronously first, and the cacheDir
                        // files are then deleted on the IO thread.
                        OnlineConfigCache.clear()
                        deleteCacheAsync(cacheDir)
                    }
                }).show()
        }else{
            ToastHelper.showToast("暂无缓存可清除")
        }
    }

    @SuppressLint("CheckResult")
    private fun deleteCacheAsync(file: File) {
        // deleteAll runs on the IO scheduler and its result is ignored; only after it completes
        // does loadCacheSize run again to show the new size.
        Observable.fromCallable { FileHelper.deleteAll(file) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                loadCacheSize(file)
            }

    }

    private fun loadCacheSize(file: File) {
        // formatSize runs on the IO scheduler and the text is set on the main thread, as Android
        // requires for view updates.
        Observable.fromCallable { FileHelper.formatSize(file) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { cache: String? ->
                // An empty size means the cache has just been cleared
                if (TextUtils.isEmpty(cache)) {
                    // Writing this exact string makes a later confirmClearCache report that there
                    // is nothing to clear; the success toast appears whenever formatSize returns
                    // empty or null, including on the first load.
                    cacheSizeView.text = "0.0KB"
                    ToastHelper.showToast("清除缓存成功")
                } else {
                    cacheSizeView.text = cache
                }
            }
    }
}
