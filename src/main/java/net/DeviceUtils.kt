package net

import android.app.Activity
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.Base64
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.evdanix.tool_core.helper.AppContextHolder
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object DeviceUtils {

    @JvmStatic
    fun hideSoftInput(activity: Activity) {
        KeyboardUtils.hideSoftInput(activity)
    }

    @JvmStatic
    fun isNetworkAvailable(): Boolean = NetworkUtils.isConnected()

    /** 13812345678 -> 138****5678; shorter text is returned as it is. */
    @JvmStatic
    fun formatPhone(phone: String?): String {
        if (phone == null || phone.length < 7) return phone ?: ""
        return phone.substring(0, 3) + "****" + phone.substring(phone.length - 4)
    }

    /** At least one letter and one digit, no whitespace (length is checked by the callers). */
    @JvmStatic
    fun isPasswordValid(pwd: String): Boolean = Regex("^(?=.*[A-Za-z])(?=.*\\d)\\S+$").matches(pwd)

    @JvmStatic
    fun isNotEmpty(s: String?): Boolean = !s.isNullOrEmpty()

    @JvmStatic
    fun dp2px(dp: Float): Int = SizeUtils.dp2px(dp)

    /** Height of the activity's window, the screen height before it is laid out. */
    @JvmStatic
    fun getActivityHeight(activity: Activity?): Int =
        activity?.window?.decorView?.height?.takeIf { it > 0 } ?: getScreenHeight()

    @JvmStatic
    fun getScreenHeight(): Int = ScreenUtils.getScreenHeight()

    /** Rounded rectangle: radius in dp, stroke width in px, colours are colour resources. */
    @JvmStatic
    fun createRoundBackground(radiusDp: Int, strokeWidth: Int, @ColorRes stroke: Int, @ColorRes fill: Int): Drawable {
        val context = AppContextHolder.getContext()
        val drawable = GradientDrawable()
        drawable.cornerRadius = dp2px(radiusDp.toFloat()).toFloat()
        drawable.setStroke(strokeWidth, ContextCompat.getColor(context, stroke))
        drawable.setColor(ContextCompat.getColor(context, fill))
        return drawable
    }

    /** RSA/ECB/PKCS1Padding with the Base64 X.509 public key; the result is Base64 (no wrap). */
    @JvmStatic
    fun encrypt(plain: String?, publicKeyBase64: String): String {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.doFinal((plain ?: "").toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
