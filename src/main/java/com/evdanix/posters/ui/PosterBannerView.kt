/*
 * loadBanner fetches the banners of a type in the background, and show applies the answer. The
 * first banner's image loads through Glide, and its title sits over the image's bottom-left
 * corner. The view starts GONE, so it takes no space until a banner arrives. Any failure hides it
 * just as an empty list does. A tap opens the link in H5WebViewActivity with url and title extras.
 */
package com.evdanix.posters.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.evdanix.qbankapp.appqbank.ui.other.H5WebViewActivity
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BannerBean
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import net.DeviceUtils
import net.ImageUrlHelper

/** The first banner of a type: image and title; a tap opens its link. Gone when there is none. */
class PosterBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val image = ImageView(context)
    private val title = TextView(context)

    init {
        visibility = View.GONE
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        // The image spans the full width at a fixed 100dp height, cropped to fill.
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(100f)))
        title.setPadding(DeviceUtils.dp2px(12f), 0, 0, DeviceUtils.dp2px(8f))
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
    }

    /**
     * Each call starts a new request; whichever request answers last decides what is shown.
     */
    fun loadBanner(type: Int) {
        ServiceGenerator.getService(AppApi::class.java).banners(type)
            .compose(RxSchedulers.compose<List<BannerBean>>())
            .subscribe(object : BaseObserver<List<BannerBean>>() {
                override fun onSuccess(t: List<BannerBean>) = show(t.firstOrNull())
                override fun onException(model: BaseModel<*>) = show(null)
                override fun onError(e: Throwable) = show(null)
            })
    }

    private fun show(banner: BannerBean?) {
        if (banner == null) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        title.text = banner.title ?: ""
        Glide.with(context.applicationContext).load(ImageUrlHelper.getFullUrl(banner.image)).into(image)
        // Each show replaces the tap handler, binding it to the banner just shown.
        setOnClickListener {
            // A null or empty link makes the tap do nothing.
            if (!banner.link.isNullOrEmpty()) {
                val intent = Intent(context, H5WebViewActivity::class.java)
                    .putExtra("url", banner.link).putExtra("title", banner.title)
                // The view's context may not be an Activity, and a non-Activity context needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity.
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }
}
