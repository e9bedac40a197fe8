/*
 * Turns a relative image path into a Uri; a null full URL yields an empty Uri.
 */
package com.evdanix.tool_core.helper

import android.net.Uri
import net.ImageUrlHelper

object ImageHelper {
    @JvmStatic
    fun getImageUri(url: String): Uri = Uri.parse(ImageUrlHelper.getFullUrl(url) ?: "")
}
