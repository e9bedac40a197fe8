/*
 * Drives a "me" screen fragment: it binds the layout's views, fills them with the user's profile,
 * counters, points, coupons and balance, and routes taps to a login prompt or to the matching
 * page. Data arrives on each onResume. For a logged-out user it resets every counter; for a
 * logged-in user it loads the avatar and name, then calls initData, whose asynchronous callbacks
 * write straight into the bound views. The signedToday flag links the sign-state callback to the
 * check-in tap, and a saved coupon open time links the coupon tap to the next coupon query.
 * initView must run before initListener and onResume, since both use the lateinit views it
 * assigns.
 */
package com.evdanix.qbankapp.appqbank.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import appinfo.AccountInfo
import appinfo.AppEnvHelper
import appinfo.QbankUserHelper
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evdanix.module_frame.integral.IntegralAExportHelper
import com.evdanix.module_frame.integral.IntegralCouponInfoListener
import com.evdanix.module_frame.integral.IntegralSignStateListener
import com.evdanix.module_frame.integral.IntegralUserBalanceListener
import com.evdanix.module_frame.offline.OfflineFrameHelper
import com.evdanix.onlineconfig.api.OnlineConfigHelper
import com.evdanix.posters.ui.PosterBannerView
import com.evdanix.posters.ui.PosterNoticeListActivity
import com.evdanix.qbank_transfer.QbankTransferHelper
import com.evdanix.qbank_transfer.TransferCallback
import com.evdanix.qbank_transfer.bean.HomeUserInfoTransferVo
import com.evdanix.qbankapp.appqbank.R
import com.evdanix.qbankapp.appqbank.base.AQbankBaseFragment
import com.evdanix.qbankapp.appqbank.base.AQbankMePresenter
import com.evdanix.qbankapp.appqbank.bean.event.SelectTabEvent
import com.evdanix.qbankapp.appqbank.ui.other.ScanQRCodeActivity
import com.evdanix.qbankapp.appqbank.ui.user.AQbankSettingActivity
import com.evdanix.qbankapp.appqbank.utils.FeedbackHelper
import com.evdanix.qbankapp.appqbank.utils.LoginJumpHelper
import com.evdanix.qbankapp.appqbank.utils.LoginOutDialog
import com.evdanix.qbankapp.appqbank.utils.MeHelper
import com.evdanix.qbankapp.appqbank.utils.TabHelper
import com.evdanix.qbankapp.appqbank.utils.UnlockHelper
import com.evdanix.tool_core.base.BaseView
import com.evdanix.tool_core.helper.AppContextHolder
import com.evdanix.tool_core.helper.ClickListenerHelper
import com.evdanix.tool_core.helper.PermissionHelper
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.MVPModelCallbacks
import com.gyf.immersionbar.ImmersionBar
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import config.AppConfigHelper
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import duia.duiaapp.login.ui.wechat.WeChatRemindActivity
import org.greenrobot.eventbus.EventBus
import net.DeviceUtils
import net.ImageUrlHelper
import pay.clientZfb.paypost.creater.PayCreater
import pay.freelogin.CommonUtils
import pay.freelogin.WapJumpUtils
import pay.freelogin.WapLoginFree
import pay.webview.PayWebActivity
import scan.ScanInitHelper

/**
 * Serves as the click listener for every view wired in initListener, so one onClick switch on the
 * view id decides that navigation. AndroidExtensions is met by handing cached view lookups to
 * viewCache.
 */
class AQbankMeFragment : AQbankBaseFragment(), View.OnClickListener, BaseView, AndroidExtensions {
    lateinit var iv_head: ImageView
    lateinit var aqbank_setting_tv_version: TextView //版本号
    lateinit var qbank_home_banner: PosterBannerView //广告
    lateinit var tv_nickname: TextView //昵称
    lateinit var tv_stu_num: TextView //学号
    lateinit var iv_setting: ImageView //设置
    lateinit var ll_error: LinearLayout //错题
    lateinit var tv_error_num: TextView //错题数量
    lateinit var ll_collect: LinearLayout// 收藏
    lateinit var tv_collect_num: TextView //收藏数量
    lateinit var ll_record: LinearLayout //学习记录
    lateinit var tv_record_num: TextView //做题记录数量
    lateinit var ll_ztk: LinearLayout //做题icon
    lateinit var ll_download: LinearLayout //下载
    lateinit var ll_order: LinearLayout //订单
    lateinit var rl_invite: RelativeLayout //邀请好友
    lateinit var rl_wx_stu: RelativeLayout //我的微信
    lateinit var rl_feedback: RelativeLayout //意见反馈
    lateinit var fl_banner_layout: ConstraintLayout //广告布局
    lateinit var iv_message: ImageView
    lateinit var iv_sys: ImageView
    lateinit var tv_jump_wallet: TextView
    lateinit var ll_integral_layout: LinearLayout
    lateinit var tv_integral_num: TextView
    lateinit var ll_coupon_layout: LinearLayout
    lateinit var tv_compon_num: TextView
    lateinit var ll_money_layout: LinearLayout
    lateinit var tv_money: TextView
    lateinit var iv_qiandao_pic: ImageView
    lateinit var bar_view: View
    lateinit var v_dot: View
    lateinit var llUnlock: View
    lateinit var iv_xinren_pic: ImageView
    lateinit var relativelayout: RelativeLayout
    /**
     * Set by the sign-state callback in initData and reset to false on every logged-out onResume.
     * The check-in tap reads it to decide whether to ask the points center to refresh.
     */
    var signedToday = false
    /**
     * Kept only so initView can load tfPro from the bundled fonts folder.
     */
    lateinit var mgr: AssetManager
    /**
     * Custom typeface, applied in initView to the error, collection and record counters only; the
     * other numbers keep whatever font the layout gives them.
     */
    lateinit var tfPro: Typeface
    /**
     * Backing store for findViewByIdCached; every lookup through the AndroidExtensions interface
     * is forwarded here unchanged.
     */
    private val viewCache = AndroidExtensionsImpl()

    override fun createPresenter(): AQbankMePresenter {
        return AQbankMePresenter()
    }

    /**
     * Ignores its arguments. What the screen shows comes from the login, config and integral
     * helpers queried in onResume and initData.
     */
    override fun initArgs(arguments: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.aqbank_fragment_me
    }

    /**
     * Forwards the owner, id and class to viewCache and returns its result, which may be null.
     */
    override fun <T : View?> findViewByIdCached(
            owner: AndroidExtensions,
            id: Int,
            viewClass: Class<T>
    ): T? {
        return viewCache.findViewByIdCached(owner, id, viewClass)
    }

    /**
     * Assigns every lateinit view field from the inflated layout. A null view throws on the first
     * line, and any field read before this method has run throws an uninitialized-property error.
     */
    override fun initView(view: View?) {
        iv_head = view!!.findViewById(R.id.iv_head)
        aqbank_setting_tv_version = view.findViewById(R.id.aqbank_setting_tv_version)
        qbank_home_banner = view.findViewById(R.id.qbank_home_banner)
        tv_nickname = view.findViewById(R.id.tv_nickname)
        tv_stu_num = view.findViewById(R.id.tv_stu_num)
        iv_setting = view.findViewById(R.id.iv_setting)
        ll_error = view.findViewById(R.id.ll_error)
        tv_error_num = view.findViewById(R.id.tv_error_num)
        ll_collect = view.findViewById(R.id.ll_collect)
        tv_collect_num = view.findViewById(R.id.tv_collect_num)
        ll_record = view.findViewById(R.id.ll_record)
        tv_record_num = view.findViewById(R.id.tv_record_num)
        ll_ztk = view.findViewById(R.id.ll_ztk)
        ll_download = view.findViewById(R.id.ll_download)
        ll_order = view.findViewById(R.id.ll_order)
        rl_invite = view.findViewById(R.id.rl_invite)
        rl_wx_stu = view.findViewById(R.id.rl_wx_stu)
        rl_feedback = view.findViewById(R.id.rl_feedback)
        fl_banner_layout = view.findViewById(R.id.fl_banner_layout)
        iv_message = view.findViewById(R.id.iv_message)
        iv_sys = view.findViewById(R.id.iv_sys)
        tv_jump_wallet = view.findViewById(R.id.tv_jump_wallet)
        ll_integral_layout = view.findViewById(R.id.ll_integral_layout)
        tv_integral_num = view.findViewById(R.id.tv_integral_num)
        ll_coupon_layout = view.findViewById(R.id.ll_coupon_layout)
        tv_compon_num = view.findViewById(R.id.tv_compon_num)
        ll_money_layout = view.findViewById(R.id.ll_money_layout)
        tv_money = view.findViewById(R.id.tv_money)
        iv_qiandao_pic = view.findViewById(R.id.iv_qiandao_pic)
        bar_view = view.findViewById(R.id.bar_view)
        // Hands bar_view to ImmersionBar as the status-bar view for this fragment.
        ImmersionBar.setStatusBarView(this, bar_view)
        v_dot = view.findViewById(R.id.v_dot)
        llUnlock = rootView.findViewById<View>(R.id.ll_unlock)
        iv_xinren_pic = view.findViewById(R.id.iv_xinren_pic)
        relativelayout = view.findViewById(R.id.relativelayout)

        //字体
        mgr = context!!.assets//获取assets
        // The font is read from assets each time initView runs. Only the three counters below get
        // it.
        tfPro= Typeface.createFromAsset(mgr,"fonts/PFDinTextCompPro-Medium-3.ttf")
        tv_error_num.setTypeface(tfPro)
        tv_collect_num.setTypeface(tfPro)
        tv_record_num.setTypeface(tfPro)

        // Shows the installed app's version name as AppUtils reports it.
        aqbank_setting_tv_version.text = AppUtils.getAppVersionName()

        //隐藏资产模块
        val showAssetConfig = OnlineConfigHelper.getInstance().getConfigParams(requireContext(),"isShowAsset")
        if("false" == showAssetConfig){
            relativelayout.visibility = View.GONE
        }
    }

    /**
     * The profile, counter and menu views are set directly. The message, scan, points, coupon,
     * balance, wallet and check-in views go through ClickListenerHelper instead, still with this
     * fragment as the listener.
     */
    override fun initListener() {
        iv_head.setOnClickListener(this)
        tv_nickname.setOnClickListener(this)
        tv_stu_num.setOnClickListener(this)
        iv_setting.setOnClickListener(this)
        ll_error.setOnClickListener(this)
        ll_collect.setOnClickListener(this)
        ll_record.setOnClickListener(this)
        ll_ztk.setOnClickListener(this)
        ll_download.setOnClickListener(this)
        ll_order.setOnClickListener(this)
        rl_invite.setOnClickListener(this)
        rl_wx_stu.setOnClickListener(this)
        rl_feedback.setOnClickListener(this)

        ClickListenerHelper.setClickListener(iv_message, this)
        ClickListenerHelper.setClickListener(iv_sys, this)

        ClickListenerHelper.setClickListener(ll_integral_layout, this)
        ClickListenerHelper.setClickListener(ll_coupon_layout, this)
        ClickListenerHelper.setClickListener(ll_money_layout, this)

        ClickListenerHelper.setClickListener(tv_jump_wallet, this)


        ClickListenerHelper.setClickListener(iv_qiandao_pic, this)

    }

    /**
     * Refreshes the banner and asks MeHelper to refresh. The profile counters are not reloaded
     * here; that happens on each onResume.
     */
    override fun reloadData() {
        qbank_home_banner.loadBanner(type = 2)
        MeHelper.refresh()
    }

    // 解锁入口：线上配置开启且已登录时才根据解锁状态显示
    private fun refreshUnlockEntry() {
        // The entry is hidden when either Pop_ups_test or Pop_up12_banner is the string "false".
        // When neither is "false", a logged-out user still gets it hidden, and for a logged-in
        // user the server check decides.
        val onlineConfig = OnlineConfigHelper.getInstance().getConfigParams(requireContext(), "Pop_up12_banner")
        if ("false" == OnlineConfigHelper.getInstance().getConfigParams(requireContext(), "Pop_ups_test") || "false" == onlineConfig) {
            llUnlock.visibility = View.GONE
        } else {
            if (LoginUserInfoHelper.getInstance().isLogin()) {
                // The check is asynchronous, so visibility keeps its old value until onSuccess
                // runs. Errors and exceptions leave it unchanged. A false result shows the entry
                // and a true result hides it.
                UnlockHelper.checkUnlockState(object : MVPModelCallbacks<Boolean> {
                    override fun onError(error: Throwable?) {}
                    override fun onException(model: BaseModel<*>?) {}
                    override fun onSuccess(t: Boolean) {
                        updateUnlockVisibility(t)
                    }

                    fun updateUnlockVisibility(t: Boolean) {
                        if (t == false) {
                            llUnlock.visibility = View.VISIBLE
                        } else {
                            llUnlock.visibility = View.GONE
                        }
                    }
                })
                // Set again on every resume while logged in. Each call replaces the previous
                // listener, so one tap opens one unlock page.
                llUnlock.setOnClickListener {
                    UnlockHelper.showUnlockPage(requireActivity())
                }
            } else {
                llUnlock.visibility = View.GONE
            }
        }
    }

    /**
     * Runs the login split on every return to the screen, so a login or logout made elsewhere
     * shows here. Logged out: placeholder picture and texts, all counters zero, the unsigned
     * check-in image and signedToday false. Logged in: avatar, name and student number, then
     * initData for the counts and balances. The unlock entry is refreshed last in both cases.
     */
    override fun onResume() {
        super.onResume()
        if (!LoginUserInfoHelper.getInstance().isLogin) {
            iv_head.setImageResource(R.drawable.aqbank_defult_my_pic_mr)
            tv_nickname.text = "登录/注册"
            tv_stu_num.text = "新用户登录即可领取大礼包"
            iv_xinren_pic.visibility = View.VISIBLE

            tv_error_num.text = "0"
            tv_collect_num.text = "0"
            tv_record_num.text = "0"
            tv_integral_num.text = "0"
            tv_compon_num.text = "0"
            tv_money.text = "¥0.0"
            iv_qiandao_pic.setImageResource(R.drawable.aqbank_my_bj_qd)
            signedToday = false
        } else {
            // Loads the avatar through ImageUrlHelper.getFullUrl, cropped to a circle. The default
            // picture shows while loading and stays if the load fails.
            Glide.with(this)
                    .load(ImageUrlHelper.getFullUrl(LoginUserInfoHelper.getInstance().getUserPic()))
                    .placeholder(R.drawable.aqbank_defult_my_pic_mr)
                    .error(R.drawable.aqbank_defult_my_pic_mr)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(iv_head)
            tv_nickname.text = LoginUserInfoHelper.getInstance().getUserName()
            iv_xinren_pic.visibility = View.GONE
            // When the cached student number fails checkString, it is fetched asynchronously and
            // written in the callback. Otherwise the cached value shows at once.
            if (!CommonUtils.checkString(LoginUserInfoHelper.getInstance().getSid())) {
                LoginUserInfoHelper.getInstance().getUserSid { tv_stu_num.text = "学号:" + it }
            } else {
                tv_stu_num.text = "学号：" + LoginUserInfoHelper.getInstance().getSid()
            }
            // Reached only for logged-in users, after the avatar and name are set.
            initData()
        }
        refreshUnlockEntry()
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    private fun initData() {
        IntegralAExportHelper.getInstance()
                .signInfo(object : IntegralSignStateListener {
                    @SuppressLint("CheckResult")
                    override fun signInfo(
                            code: Int,
                            signState: Int,
                            integral: Int,
                            canReSignaMonthNum: Int
                    ) {
                        // Values above 10000 are shown in units of ten thousand, using integer
                        // division. For example, 25000 gives "2万+", 19999 gives "1万+", and 10000
                        // itself gives "10000".
                        tv_integral_num.text =
                                if (integral > 10000) {
                                    "${integral / 10000}万+"
                                } else {
                                    "$integral"
                                }
                        // Only sign states 1 and 2 show the signed image and set signedToday.
                        // Every other value shows the unsigned image and clears the flag.
                        if (signState == 1 || signState == 2) {
                            iv_qiandao_pic.setImageResource(R.drawable.aqbank_my_bj_yqd)
                            signedToday = true
                        } else {
                            iv_qiandao_pic.setImageResource(R.drawable.aqbank_my_bj_qd)
                            signedToday = false
                        }
                    }

                    override fun signErroOrException(
                            signStateInfo: IntegralSignStateListener.StateInfo?,
                            errorMsg: String?
                    ) {
                    }
                }, layoutInflater)

        IntegralAExportHelper.getInstance()
                .getUserBalanceInfo(object : IntegralUserBalanceListener {
                    override fun userBalanceInfo(
                            code: Int,
                            amount: Float,
                            getState: Int,
                            lastMonthAmount: Float
                    ) {
                        // The float is printed as Kotlin formats it: 12.5 gives "¥12.5" and 3.0
                        // gives "¥3.0".
                        tv_money.text = "¥$amount"
                    }

                    override fun signErroOrException(
                            signStateInfo: IntegralSignStateListener.StateInfo?,
                            errorMsg: String?
                    ) {
                        // A failed balance request shows a zero balance rather than keeping the
                        // earlier value.
                        tv_money.text = "¥0.0"
                    }

                })

        //获取个人信息
        QbankTransferHelper.getInstance().getHomeUserInfo(QbankUserHelper.getSkuId(context), QbankUserHelper.getModuleId(context, QbankUserHelper.getSkuId(context)),
        object : TransferCallback<HomeUserInfoTransferVo>{
            override fun onSuccess(data: HomeUserInfoTransferVo) {
                tv_error_num.text = data.getErrorTotalNum().toString()
                tv_collect_num.text = data.getCollectTotalNum().toString()
                tv_record_num.text = data.getRecordCount().toString()
            }

            // On failure the three counters keep whatever text they had before.
            override fun onError() {

            }
        })

        //获取优惠券
        IntegralAExportHelper.getInstance().getCouponInfo(object : IntegralCouponInfoListener {
            override fun getCouponInfo(count: Int, hasNewCoupon: Boolean) {
                tv_compon_num.text = count.toString()
                v_dot.visibility = if (hasNewCoupon) View.VISIBLE else View.GONE
            }
        }, SPUtils.getInstance("aqbank_sp_setting").getLong("aqbank_sp_change_ticket_open_time", 0L))
    }

    /**
     * Only the settings, message and WeChat-reminder branches set intent, and it is started once
     * at the end. All other branches act directly. Login-gated branches call toLogin and return.
     * The profile, download, order, invite, reminder and wallet entries pass "my_index"; the three
     * counters pass "tiku_index"; the points, coupon and check-in entries pass "other".
     */
    override fun onClick(v: View?) {
        var intent: Intent? = null
        // A null view throws here.
        when (v!!.id) {
            R.id.iv_setting -> {
                intent = Intent(activity, AQbankSettingActivity::class.java)
            }
            R.id.rl_feedback -> {
                // Feedback opens only with a network connection. Without one, a toast asks the
                // user to check it and nothing else happens.
                if (NetworkUtils.isConnected()) {
                    FeedbackHelper.getInstance()
                        .openFeedback(activity, false)
                } else {
                    Toast.makeText(context, "网络连接异常，请检查网络连接", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.iv_message -> {
                // Built with the context held by AppContextHolder, not the fragment's activity.
                intent =
                    Intent(AppContextHolder.getContext(), PosterNoticeListActivity::class.java)
            }
            // Name, student number and avatar behave alike: logged-out users go to login,
            // logged-in users go to their profile page.
            R.id.tv_nickname -> {
                if (!LoginUserInfoHelper.getInstance().isLogin) {
                    LoginJumpHelper.toLogin(
                        context,
                        QbankUserHelper.getSkuId(context).toInt(),
                        "my_index",
                        "r_txzc_myregister"
                    )
                    return
                } else {
                    LoginJumpHelper.toUserInfo(context)
                }
            }
            R.id.tv_stu_num -> {
                if (!LoginUserInfoHelper.getInstance().isLogin) {
                    LoginJumpHelper.toLogin(
                        context,
                        QbankUserHelper.getSkuId(context).toInt(),
                        "my_index",
                        "r_txzc_myregister"
                    )
                    return
                } else {
                    LoginJumpHelper.toUserInfo(context)
                }
            }
            R.id.iv_head -> {
                if (!LoginUserInfoHelper.getInstance().isLogin) {
                    LoginJumpHelper.toLogin(
                        context,
                        QbankUserHelper.getSkuId(context).toInt(),
                        "my_index",
                        "r_txzc_myregister"
                    )
                    return
                } else {
                    LoginJumpHelper.toUserInfo(context)
                }
            }
            R.id.ll_error -> {
                if (!LoginUserInfoHelper.getInstance().isLogin) {
                    LoginJumpHelper.toLogin(
                        context,
                        QbankUserHelper.getSkuId(context).toInt(),
                        "tiku_index",
                        "r_tiku"
                    )
                    return
                } else {
                    // The wrong-question set opens with type 0 and the current module id. The
                    // collection branch below sends the same two keys.
                    val params: MutableMap<String, Any?> = HashMap()
                    params.put("type", 0)
                    params.put("mId",QbankUserHelper.getModuleId(context, QbankUserHelper.getSkuId(context)))
                    QbankTransferHelper.toWrongSet(params)
                    return
                }
            }
            R.id.ll_collect -> {
                if (!LoginUserInfoHelper.getInstance().isLogin) {
                    LoginJumpHelper.toLogin(
                            context,
                            QbankUserHelper.getSkuId(context).toInt(),
                            "tiku_index",
                            "r_tiku"
                    )
                    return
                } else {
                    val params: MutableMap<String, Any?> = HashMap()
                    params.put("type", 0)
                    params.put(
                        "mId",
                        QbankUserHelper.getModuleId(context, QbankUserHelper.getSkuId(context))
                    )
                    QbankTransferHelper.toCollectSet(params)
                    return
                }
            }
            R.id.ll_record -> {
                if (!LoginUserInfoHelper.getInstance().isLogin) {
                    LoginJumpHelper.toLogin(
                            context,
                            QbankUserHelper.getSkuId(context).toInt(),
                            "tiku_index",
                            "r_tiku"
                    )
                    return
                } else {
                    //跳转做题记录
                    QbankTransferHelper.toRecord()
                    return
                }
            }
            R.id.ll_ztk -> {
                // Needs no login. Tab 1 is recorded in TabHelper before the course-tab event is
                // posted to the default EventBus.
                TabHelper.getInstance().setCurrentTab(1)
                EventBus.getDefault().post(SelectTabEvent("tag_tab_course"))
            }
            R.id.ll_download -> {
                if (LoginUserInfoHelper.getInstance().isLogin) {
                    OfflineFrameHelper.startOfflineCache()
                } else {
                    LoginJumpHelper.toLogin(
                        context,
                        QbankUserHelper.getSkuId(context).toInt(),
                        "my_index",
                        "r_wddszc_myregister"
                    )
                }
                return
            }
            R.id.ll_order -> {
                if (LoginUserInfoHelper.getInstance().isLogin) {
                    // context!! throws if the fragment is no longer attached when tapped.
                    openWapPage(context!!)
                } else {
                    LoginJumpHelper.toLogin(
                        context,
                        QbankUserHelper.getSkuId(context).toInt(),
                        "my_index",
                        "r_wddszc_myregister"
                    )
                }
                return
            }
            R.id.rl_invite -> {
                if (LoginUserInfoHelper.getInstance().isLogin) {
                    IntegralAExportHelper.getInstance().jumpToInviteFriend(context)
                } else {
                    LoginJumpHelper.toLogin(
                        context,
                        QbankUserHelper.getSkuId(context).toInt(),
                        "my_index",
                        "r_wdzcwz_myregister"
                    )
                }
                return
            }
            R.id.rl_wx_stu -> {
                if(!LoginUserInfoHelper.getInstance().isLogin){
                    LoginJumpHelper.toLogin(
                        context,
                        QbankUserHelper.getSkuId(context).toInt(),
                        "my_index",
                        "r_wdzcwz_myregister"
                    )
                    return
                }
                // Only logged-in users reach this line, since the logged-out path returned above.
                // The shared startActivity at the end launches it.
                intent = Intent(context, WeChatRemindActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            R.id.iv_sys -> {
                requestCameraPermission()
            }
            R.id.tv_jump_wallet,R.id.ll_money_layout->{
                if (LoginUserInfoHelper.getInstance().isLogin) {
                    // The WeChat client must be installed before anything else happens. Otherwise
                    // a toast is shown and the tap ends.
                    val platform = ShareSDK.getPlatform(Wechat.NAME)
                    if (!platform.isClientValid) {
                        ToastHelper.showToast("微信未安装,请先安装微信")
                        return
                    }
                    // The confirmation dialog needs the support fragment manager of the hosting
                    // activity. When the context is not an AppCompatActivity, the manager is null,
                    // the let block below is skipped, and the tap has no visible effect.
                    val fragmentManager = when(context) {
                        is AppCompatActivity -> { (context as AppCompatActivity).supportFragmentManager }
                        else ->null
                    }
                    val dialog = LoginOutDialog.getInstance(true, true, Gravity.CENTER)
                    fragmentManager?.let { manager ->
                        dialog.setTitleText("即将跳转至微信").
                        setContentText("微信将继续为您完成接下来的功能").
                        setOnCancelClickListener {
                            dialog.dismiss()
                        }.setOnConfirmClickListener {
                            // The mini program id comes from online config. An empty value falls
                            // back to the fixed string.
                            val programId = OnlineConfigHelper.getInstance().getConfigParams(context, "wallet_applet_original_id").
                            let {if (it.isEmpty()) "YOUR_MINI_PROGRAM_ORIGINAL_ID" else it}
                            // Query fields in order: login token, mobile, sku id, app type, and
                            // user id sent as shareUserId. Each value is inserted as the helpers
                            // return it.
                            val requestParams = "loginToken=${AccountInfo.getLoginToken()}&mobile=${AccountInfo.getMobile()}&skuId=${QbankUserHelper.getSkuId(context)}" +
                                "&appType=${AppConfigHelper.getInstance().getAppType()}&shareUserId=${AccountInfo.getUserId()}"
                            // The slice runs from the first "/" to the end, and the path starts
                            // with "/", so pagePath is the whole path. It has no "?", so the
                            // query is joined with "?", giving
                            // "/pages/index/index?loginToken=...&mobile=...&skuId=...&appType=...&shareUserId=...".
                            // If the path ever carried its own query, "&" would be used instead.
                            val pagePath = "/pages/index/index".run {
                                substring(indexOf("/", startIndex = 0, ignoreCase = false), length)
                            }
                            val url = StringBuilder().append("/pages/index/index")
                                .append(if (pagePath.contains("?")) "&" else "?").append(requestParams).toString()
                            // The WeChat API object is created anew on each confirm, using the app
                            // id from AppConfigHelper.
                            val appID = AppConfigHelper.getInstance().getWxAppId()
                            // 通过WXAPIFactory工厂，获取IWXAPI的实例
                            val api: IWXAPI = WXAPIFactory.createWXAPI(context, appID)
                            val req = WXLaunchMiniProgram.Req()
                            // 填小程序原始id
                            req.userName = programId
                            //拉起小程序页面的路径 不填默认拉起小程序首页
                            req.path = url

                            // The final path is shown as a toast only when the env name is
                            // non-empty and exactly "debug".
                            if (DeviceUtils.isNotEmpty(AppEnvHelper.getEnvName()) && ("debug" == AppEnvHelper.getEnvName())) {
                                ToastHelper.showToast(req.path)
                            }

                            //对应小程序组态
                            req.miniprogramType =
                                if (AppEnvHelper.getEnvCode() == AppEnvHelper.RELEASE_CODE) WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE else WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
                            // The request goes out only after the dialog is confirmed. The type
                            // set above is the release type only for the release env code. Every
                            // other env sends the preview type.
                            api.sendReq(req)
                        }.show(manager,"weixindialog")
                    }
                } else {
                    LoginJumpHelper.toLogin(
                        context,
                        QbankUserHelper.getSkuId(context).toInt(),
                        "my_index",
                        "r_wdzcwz_myregister"
                    )
                    return
                }
            }
            R.id.ll_integral_layout -> {
                // A logged-in user is switched to the points tab purely by posting an event; no
                // activity is started.
                if (LoginUserInfoHelper.getInstance().isLogin) {
                    EventBus.getDefault().post(SelectTabEvent("tag_tab_integral"))
                } else {
                    LoginJumpHelper.toLogin(
                        context,
                        QbankUserHelper.getSkuId(context).toInt(),
                        "other",
                        "r_jfzc_otherregister"
                    )
                    return
                }
            }
            R.id.ll_coupon_layout -> {
                if (LoginUserInfoHelper.getInstance().isLogin) {
                    // The saved time is what the next initData passes to getCouponInfo, so the
                    // new-coupon dot reflects visits to this list.
                    SPUtils.getInstance("aqbank_sp_setting")
                            .put(
                                    "aqbank_sp_change_ticket_open_time", System.currentTimeMillis()
                            )
                    IntegralAExportHelper.getInstance().jumpToMyExchangeList()
                } else {
                    LoginJumpHelper.toLogin(
                        context,
                        QbankUserHelper.getSkuId(context).toInt(),
                        "other",
                        "r_jfzc_otherregister"
                    )
                    return
                }
            }
            R.id.iv_qiandao_pic -> {
                if (LoginUserInfoHelper.getInstance().isLogin) {
                    EventBus.getDefault()
                        .post(SelectTabEvent("tag_tab_integral"))
                    // If the last sign-state callback did not report a signed state, the points
                    // center is asked to refresh with true, after the tab-switch event is posted.
                    if (!signedToday) {
                        IntegralAExportHelper.getInstance()
                            .reFreshIntegralCenterFragment(true)
                    }
                } else {
                    LoginJumpHelper.toLogin(
                        context,
                        QbankUserHelper.getSkuId(context).toInt(),
                        "other",
                        "r_jfzc_otherregister"
                    )
                    return
                }
            }
        }
        intent?.let { startActivity(it) }
    }

    /**
     * Requests the camera permission through PermissionHelper. On grant, the scan SDK is
     * initialised with the application context before the scan activity starts in a new task. On
     * denial, only a toast is shown.
     */
    fun requestCameraPermission() {
        PermissionHelper.request(
                activity,
                object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        // 01. 初始化扫码SDK.
                        ScanInitHelper.init(context!!.applicationContext)
                        val intent = Intent(context, ScanQRCodeActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }

                    override fun onDenied(list: MutableList<String>?) {
                        ToastHelper.showToast("权限获取失败")
                    }
                },
                Manifest.permission.CAMERA
        )
    }

    /**
     * Opens the order web page only when both the stored wap password and the device id pass
     * checkString. A failing device id gives a toast about the device-information permission; a
     * failing password gives a toast asking the user to log in. toastText is assigned on exactly
     * one of those two paths before the shared toast.
     */
    fun openWapPage(context: Context) {
        var wapLoginFree = WapLoginFree()
        wapLoginFree.setAppType(PayCreater.getInstance().appType)
        val toastText: String
        if (CommonUtils.checkString(PayCreater.getInstance().callBack.wapUserInfo.psw)) {

            // The URL is built for code "46" with the app type set above, and the same code goes
            // to PayWebActivity as urlType along with the scene and URL.
            val wapUrl: String = WapJumpUtils.getWapUrl("46", wapLoginFree)
            val intent = Intent(context, PayWebActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("urlType", "46")
            intent.putExtra("scene", "my_index")
            intent.putExtra("url", wapUrl)
            if (CommonUtils.checkString(
                        PayCreater.getInstance().callBack.wapUserInfo.deviceId
                )
            ) {
                // The return skips the toast below, which is reached only on the two failing
                // paths.
                context.startActivity(intent)
                return
            }
            toastText = "请打开读取手机设备信息权限"
        } else {
            toastText = "请登录后查看"
        }
        Toast.makeText(context, toastText, Toast.LENGTH_LONG).show()
    }
}
