/*
 * Shows the outcome of a phone-to-WeChat binding check in one of two modes, chosen by the
 * replaceStatus intent extra. When it is false, the screen states that the phone is already bound
 * to the account shown and offers to replace or keep that binding; replacing returns result 10 to
 * the caller and closes, and keeping closes without a result. When it is true, initView animates
 * straight into the success layout. The back arrow, the system back and the success back button
 * then pass userInfo to LoginNavigator.navigateAfterLogin. Taps from the four controls all arrive
 * in the single onClick handler.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.ClickListenerHelper

import duia.duiaapp.login.R
import duia.duiaapp.login.core.model.UserInfoEntity

import presenter.ReplaceWeChatPresenter

import loginui.ReplaceWeChatView

import com.evdanix.tool_core.base.BaseView

import net.DeviceUtils

import navigation.LoginNavigator

open class ReplaceWeChatActivity : MvpActivity<ReplaceWeChatPresenter>(), ReplaceWeChatView {

    private var clReplaceWx : ConstraintLayout? = null
    private var clReplaceWxSecond : ConstraintLayout? = null
    private var btnReplaceWx : AppCompatTextView? = null
    private var btnNoReplaceWx : AppCompatTextView? = null
    private var tvReplaceWxAccount : AppCompatTextView? = null
    private var tvReplaceTv1 : AppCompatTextView? = null
    private var tvReplaceTv3 : AppCompatTextView? = null
    private var tvReplaceTv2 : AppCompatTextView? = null
    private var btnReplaceWxBack : AppCompatTextView? = null
    private var tvReplaceNowState : AppCompatTextView? = null
    private var tvReplaceWxTitle : AppCompatTextView? = null
    private var ivReplaceWxBack : AppCompatImageView? = null
    private var tvReplaceNowAccount : AppCompatTextView? = null
    private var tvReplaceOldAccount : AppCompatTextView? = null

    private var userInfo : UserInfoEntity? = null
    /**
     * Set once from the intent in initView; it decides both the layout mode and whether leaving
     * the screen navigates onward.
     */
    private var replaceStatus : Boolean = false
    private var nowNickName : String? = ""
    private var nickName : String? = ""
    private var extraText1 : String? = ""
    private var extraText2 : String? = ""
    private var phone : String? = ""

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_replace_wx -> {
                // Only this branch sets a result code; the other branches finish without one.
                setResult(10)
                finish()
            }

            R.id.btn_no_replace_wx -> {//不换绑
                finish()
            }

            R.id.btn_replace_wx_back -> {//换绑成功返回
                LoginNavigator.getInstance().navigateAfterLogin(this, userInfo)
                finish()
            }

            R.id.iv_replace_wx_back -> {//点击箭头返回
                if (replaceStatus){
                    LoginNavigator.getInstance().navigateAfterLogin(this, userInfo)
                }
                finish()
            }
        }
    }


    /**
     * Animates alpha from start to end over 500 ms; visibility is not changed, so a view faded to
     * 0 stays in the layout.
     */
    private fun fadeView(view: View?, start: Float, end: Float){
        ObjectAnimator.ofFloat(view, "alpha", start, end).apply {
            duration = 500
        }.start()
    }

    /**
     * Relies on findView having assigned both layouts, because the !! accesses throw otherwise.
     * The second layout moves up by the gap between the two when that gap is positive. Otherwise
     * it moves up a fixed 174 dp, which includes the case before layout when both y values are 0.
     * For example, y values of 300 and 100 give a distance of 200 and a shift of -200 px.
     */
    private fun showReplaceSuccessState() {
        val startDistance = clReplaceWx!!.y
        //第二个布局显示到第一个布局的位置现实
        val distance = startDistance - clReplaceWxSecond!!.y
        val finalDistance = if (distance > 0) -distance else -DeviceUtils.dp2px(174f).toFloat()
        ObjectAnimator.ofFloat(clReplaceWxSecond, "translationY", 0f, finalDistance).apply {
            duration = 200
        }.start()
        //渐隐无用布局
        fadeView(clReplaceWx, 1f, 0f)
        fadeView(tvReplaceTv1, 1f, 0f)
        fadeView(tvReplaceTv3, 1f, 0f)
        fadeView(btnReplaceWx, 1f, 0f)
        fadeView(btnNoReplaceWx, 1f, 0f)
        //渐现展示部分布局
        btnReplaceWxBack?.visibility = View.VISIBLE
        fadeView(btnReplaceWxBack, 0f, 1f)
        tvReplaceWxAccount?.text = "你的手机号 $phone 已成功绑定至当前微信号"
        tvReplaceTv2?.text = "换绑成功后自动解除之前账号绑定关系"
        tvReplaceWxTitle?.text = "换绑成功"
        tvReplaceNowState?.text = "当前微信"
        // Restyles the status tag with shape_green_line and cl_47c88a for the success state.
        tvReplaceNowState?.background = resources.getDrawable(R.drawable.shape_green_line)
        tvReplaceNowState?.setTextColor(resources.getColor(R.color.cl_47c88a))
    }


    override fun createPresenter(view: BaseView?): ReplaceWeChatPresenter {
        return ReplaceWeChatPresenter(this)
    }

    override fun findView(container: View?, saveInstanceState: Bundle?) {
        // The casts accept null, so any field may stay null. Later code reaches these fields
        // through ?., except the two layouts that showReplaceSuccessState uses with !!.
        clReplaceWx = FBIA(R.id.cl_replace_wx) as ConstraintLayout?
        clReplaceWxSecond = FBIA(R.id.cl_replace_wx2) as ConstraintLayout?
        btnReplaceWx = FBIA(R.id.btn_replace_wx) as AppCompatTextView?
        btnNoReplaceWx = FBIA(R.id.btn_no_replace_wx) as AppCompatTextView?
        tvReplaceWxAccount = FBIA(R.id.tv_replace_wx_account) as AppCompatTextView?
        tvReplaceTv1 = FBIA(R.id.tv_replace_tv1) as AppCompatTextView?
        tvReplaceTv3 = FBIA(R.id.tv_replace_tv3) as AppCompatTextView?
        tvReplaceTv2 = FBIA(R.id.tv_replace_tv2) as AppCompatTextView?
        btnReplaceWxBack = FBIA(R.id.btn_replace_wx_back) as AppCompatTextView?
        tvReplaceNowState = FBIA(R.id.tv_replace_now_state) as AppCompatTextView?
        tvReplaceWxTitle = FBIA(R.id.tv_replace_wx_title) as AppCompatTextView?
        ivReplaceWxBack = FBIA(R.id.iv_replace_wx_back) as AppCompatImageView?
        tvReplaceNowAccount = FBIA(R.id.tv_replace_now_account) as AppCompatTextView?
        tvReplaceOldAccount = FBIA(R.id.tv_replace_old_account) as AppCompatTextView?
    }


    override fun initDataBeforeView() {

    }

    override fun initView(container: View?, saveInstanceState: Bundle?) {
        // Missing string extras leave these fields null, and replaceStatus defaults to false,
        // which selects the not-yet-replaced mode.
        nickName = intent.getStringExtra("nickName")
        phone = intent.getStringExtra("phone")
        replaceStatus = intent.getBooleanExtra("replaceStatus", false)
        nowNickName = intent.getStringExtra("nowNickName")
        // This is null when the extra is absent, and it is passed on to navigateAfterLogin unchanged.
        userInfo = intent.getSerializableExtra("userInfo") as UserInfoEntity?
        tvReplaceNowAccount?.text = nowNickName
        tvReplaceOldAccount?.text = nickName
        if (replaceStatus) {
            showReplaceSuccessState()
        } else {
            tvReplaceWxAccount?.text = "你的手机号 $phone 已被下方账号绑定"
        }
    }


    override fun initDataAfterView() {
    }


    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_replace_wechat
    }

    override fun initListener() {
        // Registers this activity as the handler for the four controls, so their taps arrive in
        // onClick.
        ClickListenerHelper.setClickListener(btnNoReplaceWx, this)
        ClickListenerHelper.setClickListener(btnReplaceWx, this)
        ClickListenerHelper.setClickListener(btnReplaceWxBack, this)
        ClickListenerHelper.setClickListener(ivReplaceWxBack, this)
    }


    /**
     * Unlike the arrow handler, this runs the base back handling first and only then, in success
     * mode, navigates onward.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (replaceStatus){
            LoginNavigator.getInstance().navigateAfterLogin(this, userInfo)
        }
    }
}
