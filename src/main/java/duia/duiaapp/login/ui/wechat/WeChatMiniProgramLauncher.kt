/*
 * Opens a WeChat mini program at a guidance page, passing the current college, user, sku and app
 * type as query parameters. It creates a WeChat API handle with the configured app id and builds
 * the launch request. In the debug environment it shows the path as a toast. It then picks the
 * release or preview build from the environment code and sends the request.
 */
package duia.duiaapp.login.ui.wechat

import appinfo.AccountInfo
import appinfo.AppEnvHelper
import appinfo.SkuInfo
import appinfo.QbankUserHelper
import com.evdanix.tool_core.helper.AppContextHolder
import com.evdanix.tool_core.helper.ToastHelper
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import config.AppConfigHelper
import net.DeviceUtils

class WeChatMiniProgramLauncher {

  companion object {

    fun launchMiniProgram() {
      val weChatAPI: IWXAPI = WXAPIFactory.createWXAPI(AppContextHolder.getContext(),
          AppConfigHelper.getInstance().getWxAppId())
      val req = WXLaunchMiniProgram.Req()
      req.userName = "YOUR_MINI_PROGRAM_ID"
      req.path =
        "guidance/guide/index?collegeId=" + SkuInfo.getCollegeId(AppContextHolder.getContext()) +
            "&userId=" + AccountInfo.getUserId() +
            "&skuId=" + QbankUserHelper.getSkuId(AppContextHolder.getContext()) +
            "&platform=1&appType=" + AppConfigHelper.getInstance().getAppType()
      // The toast appears only when the environment name is non-empty and exactly "debug".
      if (DeviceUtils.isNotEmpty(AppEnvHelper.getEnvName()) && (AppEnvHelper.getEnvName() == "debug")) {
        ToastHelper.showToast(req.path)
      }
      // Only the release env code opens the release build; every other code opens the preview build.
      if (AppEnvHelper.getEnvCode() == AppEnvHelper.RELEASE_CODE) {
        //正式
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
      } else {
        //测试
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
      }
      weChatAPI.sendReq(req)
    }

  }

}
