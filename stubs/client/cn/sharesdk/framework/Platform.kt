// Stand-in for ShareSDK's Platform: tells whether the platform's client app is installed.
package cn.sharesdk.framework

import com.blankj.utilcode.util.AppUtils

class Platform(val name: String) {
    /** True exactly when the WeChat client (com.tencent.mm) is installed. */
    val isClientValid: Boolean
        get() = AppUtils.isAppInstalled("com.tencent.mm")
}
