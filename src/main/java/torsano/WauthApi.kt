/*
 * Retrofit declaration of a form-encoded POST to account/password/verify. Each parameter becomes a
 * form field of the same name, and the answer is a BaseModel wrapping a UserInfoEntity.
 */
package torsano

import com.evdanix.tool_core.net.BaseModel
import duia.duiaapp.login.core.model.UserInfoEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface WauthApi {
    @FormUrlEncoded
    @POST("account/password/verify")
    fun verifyPassword(
        @Field("mobile") mobile: String,
        @Field("type") type: Int,
        @Field("password") password: String,
        @Field("appType") appType: Int,
        @Field("uniqueId") uniqueId: String,
        @Field("platform") platform: Int
    ): Observable<BaseModel<UserInfoEntity>>
}
