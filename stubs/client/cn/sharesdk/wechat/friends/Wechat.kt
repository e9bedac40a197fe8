// Stand-in for ShareSDK's WeChat platform class: only its name constant.
package cn.sharesdk.wechat.friends

class Wechat {
    companion object {
        const val NAME = "Wechat"
    }
}
