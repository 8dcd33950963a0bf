/*
 * Declares the account endpoints as a Retrofit interface, each returning an RxJava Single. One
 * implementation, built from ApiBuild's shared Retrofit, is handed out and reused. Most replies
 * come in ApiResponseBean or ApiResponseListBean, so callers check the code, while login returns a
 * bare Token. Relative paths start with "./" because a first segment holding a colon, such as
 * user:users, would otherwise be read as a URL scheme.
 */
package cn.evrilor.data.rx.account

import cn.evrilor.data.rx.ApiBuild
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

class UserAPi {

    interface Service {

        @GET("./user:users/findByPhone")
        fun findUserByPhone(@Query("itac") itac: String, @Query("phone") phone: String): Single<ApiResponseBean<User>>

        @POST("./sms:codes")
        fun sendSMSCode(@Body code: SendSMSCode): Single<ApiResponseBean<SMSCodeResponse>>

        @GET("./sms:codes/check")
        fun checkCode(@Query("code") code: String, @Query("phone") phone: String): Single<ApiResponseBean<User>>

        @POST("./user:users/register")
        fun register(@Body register: Register): Single<ApiResponseBean<User>>

        @PATCH("./user:users/resetPassword")
        fun resetPassword(@Body request: ResetPasword): Single<ApiResponseBean<User>>

        @PATCH("./user:users/changePassword")
        fun changePassword(@Body request: ChangePassword): Single<ApiResponseBean<User>>

        /**
         * OAuth2 password grant: the token comes back without the envelope.
         */
        @FormUrlEncoded
        @POST("./oauth:token")
        fun login(@Field("username") username: String, @Field("password") password: String,
                  @Field("grant_type") grantType: String): Single<Token>

        /**
         * Takes no parameters and depends on the bearer token added by ApiBuild's interceptor,
         * which sends nothing when no token is saved.
         */
        @GET("./user:users/current")
        fun currentUser(): Single<ApiResponseBean<User>>

        @PATCH("./user:users/current")
        fun updateUser(@Body update: UserApiPatch): Single<ApiResponseBean<User>>

        /**
         * Paged with page and size query parameters; the items sit in data.list of the reply.
         */
        @GET("./user:users/invite")
        fun getInviteUserList(@Query("page") page: Int, @Query("size") size: Int): Single<ApiResponseListBean<User>>

        @GET("./account:moneyAccounts/current")
        fun loadUserAmount(): Single<ApiResponseBean<Amount>>

        @GET("./account:withdraws/config")
        fun loadWithdrawConfig(): Single<ApiResponseBean<WithdrawConfig>>

        @POST("./account:withdraws")
        fun withdraw(@Body request: WithdrawRequest): Single<ApiResponseBean<WithdrawRecord>>

        @POST("./user:oauth/qqLogin")
        fun qqLogin(@Body request: QQLogin): Single<ApiResponseBean<ThirdLoginResult>>

        @POST("./user:oauth/qqBind")
        fun qqBind(@Body request: QQBindRequest): Single<ApiResponseBean<ThirdLoginResult>>

        /**
         * Takes the same QQLogin body type as qqLogin.
         */
        @POST("./user:oauth/wxLogin")
        fun wxLogin(@Body request: QQLogin): Single<ApiResponseBean<ThirdLoginResult>>

        /**
         * Takes the same QQBindRequest body type as qqBind.
         */
        @POST("./user:oauth/wxBind")
        fun wxBind(@Body request: QQBindRequest): Single<ApiResponseBean<ThirdLoginResult>>

        @GET("./user:oauth/bindList")
        fun findUserBindThridList(): Single<ApiResponseBean<UserBindThirdList>>

        // absolute, as every path with a @Path: Retrofit refuses a path parameter after "./"
        @DELETE("/bbjj-api/user:oauth/wx/{id}")
        fun deleteBindWxThird(@Path("id") bindId: Int): Single<ApiResponseBean<ThirdLoginResult>>

        /**
         * Absolute for the same reason as the wx delete. A leading "/" replaces the base URL's
         * path, so the /bbjj-api prefix is written out in full.
         */
        @DELETE("/bbjj-api/user:oauth/qq/{id}")
        fun deleteBindQQThird(@Path("id") bindId: Int): Single<ApiResponseBean<ThirdLoginResult>>

        @POST("./user:oauth/wx")
        fun requestBindWxThird(@Body request: BindThridByTokenRequest): Single<ApiResponseBean<ThirdLoginResult>>

        @POST("./user:oauth/qq")
        fun requestBindQQThird(@Body request: BindThridByTokenRequest): Single<ApiResponseBean<ThirdLoginResult>>
    }

    companion object {
        private var instance: Service? = null
        /**
         * Built on the first call and reused after that. This call may be the one that makes
         * ApiBuild build its lazy Retrofit, which reads api_base_url at that point.
         */
        fun getInstance(): Service {
            if (instance == null) instance = ApiBuild.createApi(Service::class.java)
            return instance!!
        }
    }
}
