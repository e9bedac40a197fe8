/*
 * Creates Retrofit API interfaces for whatever base URL the environment currently names. Every
 * request goes through one shared OkHttp client, and getService keeps a single Retrofit that it
 * rebuilds only when its base URL differs from the setting, then returns a new proxy of the
 * requested interface.
 */
package com.evdanix.tool_core.net

import appinfo.AppEnvHelper
import config.AppConfigHelper
import duia.duiaapp.login.core.helper.LoginConfigHelper
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ServiceGenerator {
    private var retrofit: Retrofit? = null

    /**
     * The token, install id and app type are read anew for every request, so a login or logout
     * takes effect on the next call; with no token an empty header is sent.
     */
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        chain.proceed(
            chain.request().newBuilder()
                .header("token", LoginUserInfoHelper.getInstance().token ?: "")
                .header("deviceId", LoginConfigHelper.initAndGetUniqueId())
                .header("appType", AppConfigHelper.getInstance().getAppType().toString())
                .build()
        )
    }.build()

    /** The base URL is a setting, so a new Retrofit is built when it changes. */
    @Synchronized
    fun <T> getService(cls: Class<T>): T {
        val baseUrl = AppEnvHelper.getApiBaseUrl()
        val current = retrofit?.takeIf { it.baseUrl().toString() == baseUrl }
            ?: Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().also { retrofit = it }
        return current.create(cls)
    }
}
