package net

import appinfo.AppEnvHelper

object ImageUrlHelper {
    /** A relative path is joined to the back-end base URL; full URLs and null/empty pass through. */
    @JvmStatic
    fun getFullUrl(path: String?): String? {
        if (path.isNullOrEmpty()) return path
        if (path.startsWith("http://") || path.startsWith("https://")) return path
        return AppEnvHelper.getApiBaseUrl().trimEnd('/') + "/" + path.trimStart('/')
    }
}
