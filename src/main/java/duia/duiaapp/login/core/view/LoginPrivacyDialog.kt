/*
 * Shows a centered consent dialog that the back key and outside taps cannot close, with a linked
 * privacy passage and agree/disagree buttons whose labels can be replaced. getInstance applies any
 * non-null titles over the defaults, setPrivacyCallBack attaches the listener, and
 * onActivityCreated copies the labels into the views and wires the buttons. A button tap starts a
 * 300 ms shrink animation and reports the choice to the callback at once. The dialog is only
 * dismissed when that animation ends or is cancelled, so the callback runs while it is still on
 * screen.
 */
package duia.duiaapp.login.core.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evdanix.tool_core.base.BaseView
import com.evdanix.tool_core.helper.BaseDialogHelper
import com.evdanix.tool_core.helper.ClickListenerHelper
import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.LoginCommonHelper
import loginui.PrivacyDialogCallback

class LoginPrivacyDialog : BaseDialogHelper(), BaseView {
    private var tv_privacy_privacy: TextView? = null
    private var tv_privacy_agree: TextView? = null
    private var tv_privacy_unagree: TextView? = null
    private var rootAnim: ObjectAnimator? = null
    /**
     * Default agree label, overwritten by getInstance when a non-null title is given; it is read
     * only once, in onActivityCreated, so later changes do not reach the view.
     */
    var okTitle:String="同意并继续"
    var noTitle:String="不同意"
    override fun createView(
        context: Context,
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        return inflater.inflate(
            R.layout.dialog_loginprivacy,
            container,
            false
        )
    }
    /**
     * Optional; the safe calls in onClick mean a tap without a callback still animates and
     * dismisses.
     */
    var iPrivacyLoginView: PrivacyDialogCallback? = null
    fun setPrivacyCallBack(iPrivacyLoginView: PrivacyDialogCallback?): LoginPrivacyDialog {
        this.iPrivacyLoginView = iPrivacyLoginView
        return this
    }
    /**
     * Shrinks the dialog's root view from full size to nothing on both axes, then dismisses.
     * Dismissing on cancel as well as on end makes sure the dialog closes even if the animation is
     * interrupted.
     */
    private fun endAnim() {
        val animator: Animator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
            PropertyValuesHolder.ofFloat("scaleX", 1f, 0f)
        )
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                dismiss()
            }

            override fun onAnimationCancel(animation: Animator) {
                dismiss()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        val animSet = AnimatorSet()
        animSet.play(animator)
        // The set plays only this one animator, so its 300 ms duration is the animation's full
        // length.
        animSet.duration = 300
        animSet.start()
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setCanceledBack(false)
        setCanceledOnTouchOutside(false)
        // These settings run again once the view exists, keeping back and outside taps off.
        setGravity(Gravity.CENTER)

         // Looked up with safe calls, so if view is null the fields stay null and the text and
         // listener steps below are skipped.
         tv_privacy_privacy = view?.findViewById(R.id.tv_privacy_privacy)
         tv_privacy_agree=view?.findViewById(R.id.tv_privacy_agree)
        tv_privacy_unagree=view?.findViewById(R.id.tv_privacy_unagree)
        tv_privacy_agree?.text=okTitle
        tv_privacy_unagree?.text=noTitle
        // Hands the text view an HTML passage containing two anchor links; how the links are
        // handled is left to LoginCommonHelper.
        LoginCommonHelper.interceptHyperLink(
            tv_privacy_privacy,
            "<font color=\"#757575\">为了更好地保障您的合法权益，请您阅读并同意<font color=\"#FF9800\"><a href=\"https://list.provider.example/userAgreement\">用户注册协议</a ></font><font color=\"#FF9800\">、</font><font color=\"#FF9800\"><a href=\"https://list.provider.example/policy\">隐私条款</a ></font>                  </font>"
        )

        // Only the two buttons are wired; the privacy text view gets no click listener here.
        ClickListenerHelper.setClickListener(tv_privacy_agree, this)
        ClickListenerHelper.setClickListener(tv_privacy_unagree, this)
    }

    /**
     * Each button starts the close animation before calling the callback, and ids other than these
     * two are ignored.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_privacy_unagree->{
                endAnim()
                iPrivacyLoginView?.onDisagree()
            }
            R.id.tv_privacy_agree->{
                endAnim()
                iPrivacyLoginView?.onAgree()

            }
        }
    }

    companion object {

        /**
         * Always returns a dialog despite the nullable type. For example, getInstance(null, x)
         * keeps the default agree label and shows x on the disagree button.
         */
        fun getInstance(okTitle:String?,noTitle:String?): LoginPrivacyDialog? {
            val dialog = LoginPrivacyDialog()
            dialog.setCanceledBack(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setGravity(Gravity.CENTER)
            okTitle?.let { dialog.okTitle=it }
            noTitle?.let { dialog.noTitle=it }
            return dialog

        }
    }
}
