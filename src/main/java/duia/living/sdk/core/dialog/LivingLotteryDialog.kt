/*
 * A dialog announcing a live-stream lottery result, built and configured through the companion
 * factory and tracked through companion fields shared by every instance. getInstance sets dimming,
 * non-cancellable behavior and animation, plus bottom gravity and full width in portrait.
 * showDialog stores the FragmentManager, so a rotation can dismiss this dialog and show a freshly
 * built one. Once the fragment's activity is created, the views are bound and either the portrait
 * or the landscape layout group is made visible.
 */
package duia.living.sdk.core.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.evdanix.tool_core.helper.BaseDialogHelper
import com.evdanix.tool_core.helper.ImageHelper
import com.facebook.drawee.view.SimpleDraweeView
import duia.living.sdk.R
import duia.living.sdk.core.helper.common.LivingUtils

/**
 * 直播-抽奖
 */
class LivingLotteryDialog : BaseDialogHelper() {

    /**
     * dialogFragment holds the newest instance built by getInstance; its own onDestroy clears it.
     */
    companion object {
        var dialogFragment: LivingLotteryDialog? = null
        var isShow = false
        fun getInstance(): LivingLotteryDialog? {
            val lotteryDialog = LivingLotteryDialog()
            // Gravity and full width are applied only in portrait. In landscape, the base helper's
            // own defaults stay in place.
            if (LivingUtils.isPortrait()) {
                lotteryDialog.setGravity(if (LivingUtils.isPortrait())  Gravity.BOTTOM else Gravity.CENTER)
            }
            lotteryDialog.setDimEnabled(true)   //背景是否黑暗
            lotteryDialog.setCanceledOnTouchOutside(false) //控制点击dialog外部是否关闭
            lotteryDialog.setCanceledBack(false)    //控制返回键是否返回
            lotteryDialog.setAnimations(R.style.dialogAlphaAnim) //进入动画，退出动画
            if (LivingUtils.isPortrait()) {
                lotteryDialog.setWidth(1.0f) //控制宽度比例
            }
            dialogFragment = lotteryDialog
            return dialogFragment
        }

        /**
         * Dismisses whichever instance the companion currently holds, not necessarily the dialog
         * whose button was tapped. Nothing happens if it is null.
         */
        private fun dismissOnClick(view: View) {
            if (dialogFragment != null) dialogFragment!!.dismiss()
        }
    }

    private var living_lottery_close: ImageView? = null
    private var living_lottery_close_l: ImageView? = null
    private var living_lottery_bg_cl: ConstraintLayout? = null
    private var living_lottery_bg_cl_l: ConstraintLayout? = null
    private var living_lottery_user_head: SimpleDraweeView? = null
    private var living_lottery_user_head_l: SimpleDraweeView? = null
    private var living_lottery_user_name: TextView? = null
    private var living_lottery_user_name_l: TextView? = null
    private var living_lottery_gift_hint: TextView? = null
    private var living_lottery_gift_hint_l: TextView? = null
    private var living_lottery_gift_name: TextView? = null
    private var living_lottery_gift_name_l: TextView? = null

    /**
     * Set by showDialog. onConfigurationChanged needs it to show the replacement dialog, so a
     * dialog shown some other way is only dismissed on rotation.
     */
    var manager: FragmentManager? = null
    override fun createView(context: Context?, inflater: LayoutInflater?, container: ViewGroup?): View? {
        return inflater?.inflate(R.layout.living_dialog_lottery, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment view is the one returned by createView. If it is null, initView binds
        // nothing and the safe calls below leave every field null.
        initView(view)
        // The dialog's own shown flag; onDestroy clears it.
        isShow = true
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun initView(view: View?) {
       view?.let {
           living_lottery_close = it.findViewById(R.id.living_lottery_close)
           living_lottery_close_l = it.findViewById(R.id.living_lottery_close_l)
           living_lottery_bg_cl = it.findViewById(R.id.living_lottery_bg_cl)
           living_lottery_bg_cl_l = it.findViewById(R.id.living_lottery_bg_cl_l)
           living_lottery_user_head = it.findViewById(R.id.living_lottery_user_head)
           living_lottery_user_head_l = it.findViewById(R.id.living_lottery_user_head_l)
           living_lottery_user_name = it.findViewById(R.id.living_lottery_user_name)
           living_lottery_user_name_l = it.findViewById(R.id.living_lottery_user_name_l)
           living_lottery_gift_hint = it.findViewById(R.id.living_lottery_gift_hint)
           living_lottery_gift_hint_l = it.findViewById(R.id.living_lottery_gift_hint_l)
           living_lottery_gift_name = it.findViewById(R.id.living_lottery_gift_name)
           living_lottery_gift_name_l = it.findViewById(R.id.living_lottery_gift_name_l)
       }
        living_lottery_close?.setOnClickListener(clickList)
        living_lottery_close_l?.setOnClickListener(clickList)
        // Both avatar images load from fixed remote URLs, one per orientation group.
        living_lottery_user_head?.setImageURI(ImageHelper.getImageUri("https://t7.baidu.com/it/u=3616242789,1098670747&fm=79&app=86&size=h300&n=0&g=4n&f=jpeg?sec=1597201761&t=9a67d098109a3d5485dea16d4d1c2c3f"));
        living_lottery_user_head_l?.setImageURI(ImageHelper.getImageUri("https://t9.baidu.com/it/u=1663565633,1824408680&fm=79&app=86&size=h300&n=0&g=4n&f=jpeg?sec=1597201761&t=c7619cd02a83791796cdd3fa1a8c9339"));
        // The views ending in _l belong to the group shown when not in portrait. Exactly one of
        // the two background groups stays visible.
        val isPortrait = LivingUtils.isPortrait()
        if (!isPortrait) {
            living_lottery_bg_cl?.visibility = View.GONE
            living_lottery_bg_cl_l?.visibility = View.VISIBLE
        } else if (isPortrait) {
            living_lottery_bg_cl?.visibility = View.VISIBLE
            living_lottery_bg_cl_l?.visibility = View.GONE
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The layout was chosen for the old orientation, so this dialog closes. getInstance then
        // builds a new one, which becomes the companion's current instance, and shows it on the
        // stored manager.
        dismiss()
        if (manager != null) {
            getInstance()?.showDialog(manager!!)
        }
    }

    fun showDialog(manager: FragmentManager) {
        this.manager = manager
        show(manager, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared reference only if it still points here, so destroying an older dialog
        // after a replacement was shown keeps the newer one reachable. isShow is cleared either
        // way.
        if (dialogFragment === this) dialogFragment = null
        isShow = false
    }
    /**
     * Property initializers run at construction, so this listener exists before onActivityCreated
     * attaches it to the close buttons.
     */
    var clickList = View.OnClickListener { view -> dismissOnClick(view) }
}
