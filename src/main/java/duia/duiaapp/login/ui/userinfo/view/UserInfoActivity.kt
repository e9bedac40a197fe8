/*
 * Loads the profile from the back end every time the screen is created and fills nickname,
 * formatted mobile and avatar; the stored user isn't read, so the layout's defaults show until the
 * answer comes.
 */
package duia.duiaapp.login.ui.userinfo.view

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.R
import duia.duiaapp.login.core.model.UserInfoEntity
import net.DeviceUtils
import net.ImageUrlHelper

/** Personal information: avatar, nickname and masked mobile from account/user-info. */
class UserInfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity_user_info)
        ServiceGenerator.getService(AppApi::class.java).getUserInfo()
            .compose(RxSchedulers.compose<UserInfoEntity>())
            .subscribe(object : BaseObserver<UserInfoEntity>() {
                // On the main thread through RxSchedulers, as the view updates need.
                override fun onSuccess(t: UserInfoEntity) {
                    findViewById<TextView>(R.id.user_info_tv_nickname).text = t.username
                    findViewById<TextView>(R.id.user_info_tv_mobile).text = DeviceUtils.formatPhone(t.mobile)
                    // picUrl is turned into a full URL first; Glide.with(activity) ties the load
                    // to this activity's lifecycle, and the placeholder shows until it finishes.
                    Glide.with(this@UserInfoActivity).load(ImageUrlHelper.getFullUrl(t.picUrl))
                        .placeholder(R.drawable.aqbank_defult_my_pic_mr)
                        .into(findViewById<ImageView>(R.id.user_info_iv_avatar))
                }

                override fun onException(model: BaseModel<*>) {
                    // Base handling first, then the answer's message as a toast.
                    super.onException(model)
                    ToastHelper.showToast(model.message)
                }
            })
    }
}
