/*
 * Retrofit declaration of the back end's endpoints. Each method returns an RxJava Observable of
 * the BaseModel envelope, which is consumed through BaseObserver, and the small bean classes below
 * describe the data payloads.
 */
package com.evdanix.tool_core.net

import com.evdanix.qbank_transfer.bean.HomeUserInfoTransferVo
import duia.duiaapp.login.core.model.UserInfoEntity
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The app's back end (base URL: AppEnvHelper.getApiBaseUrl()).
 */
interface AppApi {
    /** type 1 SMS, 2 voice; scene 11 login, 12 device, 13 reset password. */
    @FormUrlEncoded
    @POST("account/code/send")
    fun sendCode(@Field("phone") phone: String, @Field("type") type: Int, @Field("scene") scene: Int): Observable<BaseModel<Any>>

    @FormUrlEncoded
    @POST("account/login/code")
    fun loginByCode(@Field("phone") phone: String, @Field("code") code: String): Observable<BaseModel<UserInfoEntity>>

    @FormUrlEncoded
    @POST("account/login/password")
    fun loginByPassword(@Field("phone") phone: String, @Field("password") password: String): Observable<BaseModel<UserInfoEntity>>

    @FormUrlEncoded
    @POST("account/login/device")
    fun loginByDevice(@Field("phone") phone: String, @Field("code") code: String): Observable<BaseModel<UserInfoEntity>>

    @FormUrlEncoded
    @POST("account/login/onekey")
    fun loginOneKey(@Field("token") token: String, @Field("wauthCode") wauthCode: String?): Observable<BaseModel<UserInfoEntity>>

    @FormUrlEncoded
    @POST("account/password/reset")
    fun resetPassword(@Field("phone") phone: String, @Field("code") code: String, @Field("password") password: String): Observable<BaseModel<Any>>

    @POST("account/logout")
    fun logout(): Observable<BaseModel<Any>>

    @FormUrlEncoded
    @POST("account/cancel")
    fun cancelAccount(@Field("userId") userId: Int): Observable<BaseModel<Any>>

    /**
     * The sid comes back in a SidBean whose value may be null.
     */
    @GET("account/sid")
    fun getSid(): Observable<BaseModel<SidBean>>

    @GET("account/user-info")
    fun getUserInfo(): Observable<BaseModel<UserInfoEntity>>

    /**
     * Reports whether a WeChat account is bound and its nickname, as a WechatStateBean.
     */
    @GET("account/wechat/state")
    fun wechatState(): Observable<BaseModel<WechatStateBean>>

    /**
     * bindWechat returns a WechatBindBean result, while rebindWechat answers with a full
     * UserInfoEntity.
     */
    @FormUrlEncoded
    @POST("account/wechat/bind")
    fun bindWechat(@Field("wxCode") wxCode: String): Observable<BaseModel<WechatBindBean>>

    @FormUrlEncoded
    @POST("account/wechat/rebind")
    fun rebindWechat(@Field("wxCode") wxCode: String): Observable<BaseModel<UserInfoEntity>>

    @FormUrlEncoded
    @POST("account/auth-login/confirm")
    fun confirmAuthLogin(@Field("authKey") authKey: String): Observable<BaseModel<Any>>

    @GET("points/sign-info")
    fun signInfo(): Observable<BaseModel<SignInfoBean>>

    @GET("points/balance")
    fun balance(): Observable<BaseModel<BalanceBean>>

    @GET("points/coupons")
    fun coupons(@Query("since") since: Long): Observable<BaseModel<CouponsBean>>

    /**
     * Both ids go as query parameters, and the payload type is HomeUserInfoTransferVo from the
     * transfer module.
     */
    @GET("qbank/home-counts")
    fun homeCounts(@Query("skuId") skuId: Long, @Query("moduleId") moduleId: Long): Observable<BaseModel<HomeUserInfoTransferVo>>

    /** kind: wrong, collect or record. */
    @GET("qbank/list")
    fun qbankList(@Query("kind") kind: String, @Query("mId") mId: Long): Observable<BaseModel<List<ItemBean>>>

    /**
     * Online config arrives in data as a flat string-to-string map.
     */
    @GET("config/online")
    fun onlineConfig(): Observable<BaseModel<Map<String, String>>>

    /**
     * type selects the banners as an integer query parameter, and each entry has an image, a title
     * and a link, all nullable.
     */
    @GET("posters/banner")
    fun banners(@Query("type") type: Int): Observable<BaseModel<List<BannerBean>>>

    /**
     * Notices reuse ItemBean, the same id-and-title shape that qbankList returns.
     */
    @GET("posters/notices")
    fun notices(): Observable<BaseModel<List<ItemBean>>>

    @GET("unlock/state")
    fun unlockState(): Observable<BaseModel<UnlockBean>>

    @FormUrlEncoded
    @POST("feedback")
    fun feedback(@Field("content") content: String, @Field("contact") contact: String): Observable<BaseModel<Any>>

    /**
     * The body is sent as given, with the RequestBody's own media type, so LogUploadHelper's
     * text/plain body goes out unchanged.
     */
    @POST("log/upload")
    fun uploadLog(@Body body: RequestBody): Observable<BaseModel<Any>>
}

class SidBean(val sid: String?)

class WechatStateBean(val bound: Boolean, val nickName: String?)

/** result: "bound", or "taken" when the WeChat account belongs to another account. */
class WechatBindBean(val result: String?, val otherNickName: String?, val wxNickName: String?)

class SignInfoBean(val signState: Int, val integral: Int, val canReSignaMonthNum: Int)

class BalanceBean(val amount: Float, val getState: Int, val lastMonthAmount: Float)

/**
 * count and hasNew sit beside the list, which may be null.
 */
class CouponsBean(val count: Int, val hasNew: Boolean, val list: List<ItemBean>?)

class ItemBean(val id: Long, val title: String?)

class BannerBean(val image: String?, val title: String?, val link: String?)

/**
 * The single flag that UnlockHelper passes on to its callback.
 */
class UnlockBean(val unlocked: Boolean)
