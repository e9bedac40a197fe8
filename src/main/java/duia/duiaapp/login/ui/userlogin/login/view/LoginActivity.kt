/*
 * Lets the user enter a phone number and request an SMS verification code, then hands off to
 * VerifyCodeLoginActivity. initDataBeforeView reads the caller's "scheme" and "onekey" bundles. It
 * may redirect to OneKeyLoginActivity and close this page. findView binds the views and shows or
 * hides the authorised-login entry from torsaNoBack, and initListener wires the clicks and a
 * watcher that groups the digits as 3-4-4. The code request passes a network check and the
 * agreement flag isAgreed, showing a privacy dialog first if needed. The presenter's
 * onVerifyCodeSent callback opens the code page, and a LoginSuccessEvent closes this page.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.AppContextHolder
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.helper.SpConfigTool
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.tencent.mars.xlog.Log
import duia.duiaapp.login.R
import duia.duiaapp.login.core.constant.LoginConstants
import duia.duiaapp.login.core.helper.LoginConfig
import duia.duiaapp.login.core.helper.LoginIntentHelper
import duia.duiaapp.login.core.helper.LoginOnlineHelper
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import duia.duiaapp.login.core.helper.UmengTJHelper
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.core.util.CountDownTimerUtil
import duia.duiaapp.login.core.util.TorsaNoHelper
import duia.duiaapp.login.core.view.LoginPrivacyDialog
import duia.duiaapp.login.core.view.NormalWebViewActivity
import duia.duiaapp.login.ui.userinfo.view.DuiaAuthLoginActivity
import navigation.LoginNavigator
import event.LoginSuccessEvent
import loginui.LoginView
import loginui.PrivacyDialogCallback
import net.DeviceUtils
import presenter.LoginPresenter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.evdanix.tool_core.base.BaseView

/**
 * @description 输入手机号页面->输入验证码页面
 */

class LoginActivity : MvpActivity<LoginPresenter>(), LoginView, AndroidExtensions {

    private lateinit var getVerifyLayout: ConstraintLayout
    private lateinit var phoneCleanIcon: AppCompatImageView
    private lateinit var phoneEdit: AppCompatEditText
    private lateinit var changeModeText: AppCompatTextView
    private lateinit var getVerifyBackIcon: AppCompatImageView
    private lateinit var readHint1Text: AppCompatTextView
    private lateinit var readStateIcon: AppCompatImageView
    private lateinit var readHint2Text: AppCompatTextView
    private lateinit var readHint4Text: AppCompatTextView
    private lateinit var getVerifyButton: AppCompatButton
    /**
     * The next three views are nullable and reached only with safe calls, so a layout without
     * these ids leaves them null and the code that touches them does nothing.
     */
    private var torsaNoIcon: AppCompatImageView? = null
    private var verifyHintText: AppCompatTextView? = null
    private var torsaNoText: AppCompatTextView? = null
    //当前是否是从授权登录那边回来的
    private var torsaNoBack: Boolean? = false
    /**
     * Phone number passed through to the one-key login page, and forwarded only when it is
     * non-empty.
     */
    private var fastLoginPhone: String? = null
    /**
     * Starts false for every new instance, and must be true before a code is requested without the
     * privacy dialog.
     */
    private var isAgreed = false
    /**
     * Delegates to viewCache; the field is declared below but is initialised at construction,
     * before any lookup can run.
     */
    override fun <T : View?> findViewByIdCached(owner: AndroidExtensions, id: Int, viewClass: Class<T>): T? {
        return viewCache.findViewByIdCached(owner, id, viewClass)
    }

    private val viewCache = AndroidExtensionsImpl()



    /**
     * 点击空白处，收起键盘
     */
    private fun onLayoutClick(v: View) {
        DeviceUtils.hideSoftInput(this@LoginActivity)
    }

    /**
     * 清除电话号码
     */
    private fun onPhoneCleanClick(v: View) {
        phoneEdit.setText("")
    }


    /**
     * 拉取授权页面
     */
    private fun onTorsaNoClick(v: View) {
        // The arguments 1 and null are passed unchanged to TorsaNoHelper.
        val wauth: TorsaNoHelper = TorsaNoHelper()
        wauth.doAuthResult(this@LoginActivity, 1, null)
    }

    /**
     * 点击切换账号密码登录
     */
    private fun onChangeModeClick(v: View) {
        // This page is not finished, so backing out of the account-login page returns here.
        val intent = Intent(this@LoginActivity, AccountLoginActivity::class.java)
        startActivity(intent)
    }

    /**
     * 点击返回
     */
    private fun onBackClick(v: View) {
        finish()
    }

    /**
     * 阅读协议文字
     */
    private fun onReadHintClick(v: View) {
        // Shares its toggle logic with onReadStateClick, so tapping either the hint text or the
        // icon flips the same flag and redraws the icon to match.
        isAgreed = !isAgreed
        readStateIcon.setImageDrawable(
            getDrawable(if (isAgreed) R.drawable.v3_0_login_icon_checked else R.drawable.v3_0_login_icon_nochecked)
        )

    }

    /**
     * 点击状态图标
     */
    private fun onReadStateClick(v: View) {
        isAgreed = !isAgreed
        readStateIcon.setImageDrawable(
            getDrawable(if (isAgreed) R.drawable.v3_0_login_icon_checked else R.drawable.v3_0_login_icon_nochecked)
        )
    }

    /**
     * 用户协议
     */
    private fun onUserAgreementClick(v: View) {
        var url: String = ""
        // The environment name is matched case-insensitively; a value matching none of the three
        // branches keeps url at its initial value.
        if (LoginConfig.api_env.equals("rdtest", ignoreCase = true)) {
            url = "https://list.rd.provider.example/userAgreement"
        } else if (LoginConfig.api_env.equals("test", ignoreCase = true)) {
            url = "https://list.test.provider.example/userAgreement"
        } else if (LoginConfig.api_env.equals("release", ignoreCase = true)) {
            url = "https://list.provider.example/userAgreement"
        }
        val intent = Intent(this@LoginActivity, NormalWebViewActivity::class.java)
        intent.putExtra("title", "《用户注册协议》")
        intent.putExtra("url", url)
        startActivity(intent)
    }

    /**
     * 隐私政策
     */
    private fun onPrivacyPolicyClick(v: View) {
        var url: String = ""
        // Same environment selection as onUserAgreementClick, pointing at the policy pages
        // instead.
        if (LoginConfig.api_env.equals("rdtest", ignoreCase = true)) {
            url = "https://list.rd.provider.example/policy"
        } else if (LoginConfig.api_env.equals("test", ignoreCase = true)) {
            url = "https://list.test.provider.example/policy"
        } else if (LoginConfig.api_env.equals("release", ignoreCase = true)) {
            url = "https://list.provider.example/policy"
        }
        val intent = Intent(this@LoginActivity, NormalWebViewActivity::class.java)
        intent.putExtra("title", "《隐私条款》")
        intent.putExtra("url", url)
        startActivity(intent)
    }

    /**
     * A nested class can reach the activity's private readStateIcon, which is why the icon is
     * updated here rather than in setAgreed.
     */
    private class PrivacyCallback(private val activity: LoginActivity) :
        PrivacyDialogCallback {
        /**
         * Declining leaves isAgreed false, so the next button press shows the dialog again.
         */
        override fun onDisagree() {}

        override fun onAgree() {
            activity.setAgreed(true)
            activity.readStateIcon.setImageDrawable(activity.getDrawable(R.drawable.v3_0_login_icon_checked))
            // Makes the same request as the button path. The network check already ran before the
            // dialog was shown.
            activity.getPresenter().sendVerifyCode(1, 11)
        }

    }

    /**
     * Updates only the flag and not the icon, so callers must redraw readStateIcon themselves, as
     * PrivacyCallback does.
     */
    fun setAgreed(agreed: Boolean) {

        this.isAgreed = agreed
    }

    /**
     * 获取验证码
     */
    private fun onGetVerifyCodeClick(v: View) {
        // The network check comes first, so without a connection neither the dialog nor the
        // request happens.
        if (!DeviceUtils.isNetworkAvailable()) {
            ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork))
            return
        }
        if (!isAgreed) {
            val dialog = LoginPrivacyDialog.getInstance(
                "同意并获取验证码",
                "不同意"
            )
            // A null dialog, or a null result from setPrivacyCallBack, skips showing anything, and
            // the request is still not sent.
            if (dialog != null) {
                dialog.setPrivacyCallBack(PrivacyCallback(this@LoginActivity))?.show(
                    supportFragmentManager,
                    "loginprivacy"
                )
            }
            return
        }
        getPresenter().sendVerifyCode(1, 11)
    }

    /**
     * Removes every whitespace character, so the grouped "138 0013 8000" becomes "13800138000".
     */
    override fun getPhoneNumber() = phoneEdit.text.toString().replace("\\s".toRegex(), "")

    /**
     * Any type other than 1 or 2 shows no toast but still opens the code page and saves the state
     * below.
     */
    override fun onVerifyCodeSent(type: Int, code: Int) {
        if (type == 1) {
            ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_sucessToObtainVCode))
        } else if (type == 2) {
            ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_sucessVoiceCode))
        }
        val intent = Intent(this@LoginActivity, VerifyCodeLoginActivity::class.java)
        // The phone extra is built the same way as getPhoneNumber, so the code page receives the
        // digits without separators.
        startActivity(
            intent.putExtra(
                "phone",
                phoneEdit.getText().toString().replace("\\s".toRegex(), "")
            )
        )
        // The same value 60 goes to the stored time and to the countdown utility. The phone and
        // the verifying flag are saved after the code page is started.
        SpConfigTool.retrieveTime(60)
        CountDownTimerUtil.Start(60)
        SpConfigTool.retrieveOpenID(getPhoneNumber())
        SpConfigTool.setVerifying(true)
    }

    /**
     * 登录成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun LoginInSuccess(event: LoginSuccessEvent?) {
        // Closes this page when a LoginSuccessEvent is delivered on the main thread, so the
        // phone-entry step does not remain behind a finished login.
        Log.e("登录", "登录成功之后关闭验证码输入手机号页面页面")
        finish()
    }


    override fun onLoginSuccess(loginResult: UserInfoEntity?) {
        // Any exception from navigation or the statistics call is caught and printed. If
        // navigation throws, the success statistic is not recorded.
        try {
            LoginNavigator.getInstance().navigateAfterLogin(this, loginResult)
            UmengTJHelper.tjLoginSuccessUmg("验证码登录成功")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLoginError(code: Int, entity: UserInfoEntity?) {

        // Only code -4 is handled, by opening device verification; every other error code does
        // nothing here.
        if (code == -4) {
            val intent = Intent(this@LoginActivity, DeviceVerifyActivity::class.java)
            intent.putExtra(
                "phone",
                entity?.mobile?.trim { it <= ' ' }?.replace(" ", "")
            )
            startActivity(intent)
        }
    }

    override fun createPresenter(view: BaseView?): LoginPresenter {
        // The view argument is ignored, and the activity itself is passed as the presenter's view.
        return LoginPresenter(this)
    }

    override fun getPageTitle(): String {
        return ""
    }

    override fun initDataBeforeView() {
        // Scene extras from the caller are read only when a "scheme" bundle is present. Otherwise
        // torsaNoBack stays false and fastLoginPhone stays null.
        val bundle = intent.getBundleExtra("scheme")
        if (null != bundle) {
            torsaNoBack = intent.getBundleExtra("scheme")?.getBoolean("wauthloginback", false)
            fastLoginPhone = intent.getBundleExtra("scheme")?.getString("sjjFastLogin")
        }

        Log.e("一键登录", ">>>>login onCreat:")
        if (intent.getBundleExtra("scheme") != null) {
            // Storing the bundle in the LoginIntentHelper singleton lets a later entry without a
            // "scheme" bundle log from it in the else branch, and lets onResume check it.
            LoginIntentHelper.getInstance().bundle = intent.getBundleExtra("scheme")
            Log.e("登录", "登录-开始取进入登录的场景位置")
            if (intent.getBundleExtra("scheme")?.getString("position") != null) {
                Log.e(
                    "登录",
                    "登录-Position：" + intent.getBundleExtra("scheme")?.getString("position")
                )
            }
            if (intent.getBundleExtra("scheme")?.get("scene") != null) {
                val scene = intent.getBundleExtra("scheme")?.get("scene")
                Log.e("登录", "登录-Scene:$scene")
            }
        } else {
            if (LoginIntentHelper.getInstance().bundle != null) {
                Log.e("登录", "0登录-开始取进入登录的场景位置")
                if (LoginIntentHelper.getInstance().bundle.getString("position") != null) {
                    Log.e(
                        "登录",
                        "0登录-Position：" + LoginIntentHelper.getInstance().bundle.getString("position")
                    )
                }
                if (LoginIntentHelper.getInstance().bundle.getString("scene") != null) {
                    val scene = LoginIntentHelper.getInstance().bundle.getString("scene")
                    Log.e("登录", "0登录-Scene:$scene")
                }
            }
        }

        //进入一键登录页面
        if (intent.getBundleExtra("onekey") == null) {//首次非一键登录
            // The redirect needs three conditions at once: the one-key constant, a user who is not
            // logged in, and one-key login switched on online. If any one fails, this page stays.
            if (LoginConstants.LOING_ONEKEYLOGIN && !LoginUserInfoHelper.getInstance().isLogin()) {
                if (LoginOnlineHelper.getInstance().isOpenOnekeyLogin()) {
                    val intent = Intent(this, OneKeyLoginActivity::class.java)
                    intent.putExtra("fromwhere", "Login")
                    intent.putExtra(
                        "wauthloginback",
                        torsaNoBack
                    )
                    if (!TextUtils.isEmpty(fastLoginPhone)) {
                        intent.putExtra("sjjFastLogin", fastLoginPhone)
                    }
                    // The current torsaNoBack value goes along as "wauthloginback", and this page
                    // is finished so it does not sit under the one-key page.
                    startActivity(intent)
                    finish()
                }
            }
        } else {
            //获取Bundle值
            val bundle = intent.getBundleExtra("onekey")
            // Setting torsaNoBack to true here makes findView hide the authorised-login entry and
            // show the alternative hint text.
            if (null != bundle && bundle.getBoolean("wauthOnekeyOhterLogin", false)) {
                torsaNoBack = true
            }

        }
    }


    override fun initDataAfterView() {
    }

    /**
     * The redirect check runs before super.onResume. A logged-in user with a non-empty
     * DUIA_AUTH_LOGIN value in the stored bundle goes to DuiaAuthLoginActivity, and this page
     * finishes.
     */
    override fun onResume() {
        //登录的唤起参数
        if (!TextUtils.isEmpty(
                LoginIntentHelper.getInstance().getBundle().getString("DUIA_AUTH_LOGIN")
            )
        ) {
            if (LoginUserInfoHelper.getInstance().isLogin()) {
                startActivity(
                    Intent(
                        this@LoginActivity,
                        DuiaAuthLoginActivity::class.java
                    )
                )
                finish()
            }
        }
        super.onResume()
    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_get_verify_code
    }

    override fun findView(view: View?, bundle: Bundle?) {
        getVerifyLayout = findViewById(R.id.cl_get_verify)
        phoneCleanIcon = findViewById(R.id.iv_phone_clean)
        phoneEdit = findViewById(R.id.et_phone)
        changeModeText = findViewById(R.id.tv_verify_changing_mode)
        getVerifyBackIcon = findViewById(R.id.iv_get_verify_back)
        readHint1Text = findViewById(R.id.tv_verify_read_hint1)
        readStateIcon = findViewById(R.id.iv_verify_read_state)
        readHint2Text = findViewById(R.id.tv_verify_read_hint2)
        readHint4Text = findViewById(R.id.tv_verify_read_hint4)
        getVerifyButton = findViewById(R.id.btn_get_verify_code)
        torsaNoIcon = findViewById(R.id.im_torsano)
        verifyHintText = findViewById(R.id.tv_verify_hint)
        torsaNoText = findViewById(R.id.tv_torsano)
        // torsaNoBack is nullable. Only an explicit false shows the authorised-login entry, and
        // null takes the hidden branch.
        if (torsaNoBack == false) {
            torsaNoIcon?.visibility = View.VISIBLE
            torsaNoText?.visibility = View.VISIBLE
            verifyHintText?.text = resources.getString(R.string.login_verifyCode_text)
        } else {
            torsaNoIcon?.visibility = View.GONE
            torsaNoText?.visibility = View.GONE
            verifyHintText?.text = resources.getString(R.string.login_verifyCode_text_wauth)
        }

    }

    override fun initView(view: View?, bundle: Bundle?) {
    }

    override fun initListener() {
        // Each view gets its own listener, so the empty onClick at the end of the class is not
        // reached by these.
        getVerifyLayout.setOnClickListener(View.OnClickListener { onLayoutClick(it) })
        phoneCleanIcon.setOnClickListener(View.OnClickListener { onPhoneCleanClick(it) })
        changeModeText.setOnClickListener(View.OnClickListener { onChangeModeClick(it) })
        getVerifyBackIcon.setOnClickListener(View.OnClickListener { onBackClick(it) })
        readHint1Text.setOnClickListener(View.OnClickListener { onReadHintClick(it) })
        readStateIcon.setOnClickListener(View.OnClickListener { onReadStateClick(it) })
        readHint2Text.setOnClickListener(View.OnClickListener { onUserAgreementClick(it) })
        readHint4Text.setOnClickListener(View.OnClickListener { onPrivacyPolicyClick(it) })
        getVerifyButton.setOnClickListener(View.OnClickListener { onGetVerifyCodeClick(it) })
        //授权登录
        torsaNoIcon?.setOnClickListener(View.OnClickListener { onTorsaNoClick(it) })
        // Formats the field as groups of 3-4-4 digits with spaces at indices 3 and 8. It re-enters
        // itself through setText, and the comparison with s ends that recursion.
        phoneEdit.addTextChangedListener(object : TextWatcher {
            // Length seen on the previous call. Comparing against it tells an insertion apart from
            // a deletion.
            private var lastLength = 0
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (s != null && s.length != 0) {
                    val sb = StringBuilder()
                    val isAdd = lastLength < s.length
                    lastLength = s.length
                    var pos1 = start + 1
                    if (isAdd) {
                        // The text is rebuilt by dropping spaces except at indices 3 and 8, and a
                        // space is inserted before the fourth and ninth kept character. Typing
                        // "1234" gives "123 4".
                        for (i in 0 until s.length) {
                            if (i != 3 && i != 8 && s[i] == ' ') {
                                continue
                            }
                            sb.append(s[i])
                            if ((sb.length == 4 || sb.length == 9) && sb[sb.length - 1] != ' ') {
                                sb.insert(sb.length - 1, ' ')
                            }
                        }
                        // On re-entry, "123 4" rebuilds to itself and returns here. This stops
                        // setText from recursing without end.
                        if (sb.toString() == s.toString()) {
                            return
                        }
                        // Moves the cursor past a space inserted at the edit point. Typing the
                        // fourth digit gives start 3, so pos1 becomes 4 and then 5, which is the
                        // end of "123 4".
                        if (sb.getOrNull(start) == ' ') {
                            if (before == 0) ++pos1 else --pos1
                        } else if (before == 1) --pos1
                        phoneEdit.setText(sb.toString())
                    } else {
                        // Deleting the character after a separator, for example "123 4" to "123 ",
                        // also drops the trailing space and puts the cursor at the end. Deleting
                        // anywhere else leaves the text unchanged.
                        if (s[s.length - 1] == ' ') {
                            pos1 = s.length - 1
                            phoneEdit.setText(
                                s.subSequence(0, s.length - 1).toString()
                            )
                        } else {
                            return
                        }
                    }
                    // A dropped space can leave the text shorter than pos1; the cursor stops at the end.
                    phoneEdit.setSelection(minOf(pos1, phoneEdit.length()))
                }
            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    return
                }
                // 13 chars is 11 digits plus the two separators, so the button is enabled only for
                // a full-length number. The field is read, not s: a grouping setText in
                // onTextChanged has already replaced s by the time this outer call runs.
                getVerifyButton.setEnabled(phoneEdit.length() >= 13)
                // The clear icon is shown whenever the field holds any text, and hidden when it is
                // empty.
                phoneCleanIcon.setVisibility(if (s.length <= 0) View.GONE else View.VISIBLE)
            }
        })
    }

    override fun onClick(v: View?) {

    }
}
