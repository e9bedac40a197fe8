// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): platform look-up only.
package cn.sharesdk.framework

object ShareSDK {
    @JvmStatic
    fun getPlatform(name: String): Platform = Platform(name)
}
