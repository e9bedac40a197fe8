/*
 * Shows a centered dialog with two tappable options and forwards the tapped one to the caller's
 * callback as voiceSend or msgSend, then closes itself. getInstance builds it so the back key
 * cancels it but outside taps do not. The caller attaches the callback with loginDialogOnClick
 * before showing it. onActivityCreated then routes both options' clicks to onClick.
 */
package duia.duiaapp.login.core.view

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
import net.DeviceUtils

class LoginNSendCodeDialog :BaseDialogHelper(),BaseView{
    /**
     * Must be set through loginDialogOnClick before either option is tapped, because onClick
     * dereferences it with !!.
     */
    var click: loginDialogClick? =null
    override fun createView(
        context: Context,
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        return inflater.inflate(
            R.layout.dialog_login_new_sendcode,
            container,
            false
        )
    }
    /**
     * Returns this so it can be chained straight after getInstance().
     */
    fun loginDialogOnClick( click: loginDialogClick):LoginNSendCodeDialog{
        this.click=click
        return this

    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        var view=  view!!
          view.findViewById<View>(R.id.cl_send_layout).setBackground(DeviceUtils.createRoundBackground(8,0,R.color.cl_ffffff,R.color.cl_ffffff ))
         var tv_voicesend=view.findViewById<TextView>(R.id.tv_voicesend)
        var  tv_msgsend=view.findViewById<TextView>(R.id.tv_msgsend)
        // Both options share this dialog's onClick, which tells them apart by view id.
        ClickListenerHelper.setClickListener(tv_msgsend,this)
        ClickListenerHelper.setClickListener(tv_voicesend,this)



    }

    companion object {

        fun getInstance(): LoginNSendCodeDialog {
            val   dialog = LoginNSendCodeDialog()
            dialog.setCanceledBack(true)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setGravity(Gravity.CENTER)
            return dialog

        }
    }

    /**
     * Only the two option ids reach dismiss; any other view returns early and leaves the dialog
     * open.
     */
    override fun onClick(v: View) {
       when(v.id){
           R.id.tv_voicesend->click!!.voiceSend()
           R.id.tv_msgsend->click!!.msgSend()
           else->return
       }
        this.dismiss()


    }
    interface loginDialogClick{

        fun voiceSend()
        fun msgSend()



    }

}
