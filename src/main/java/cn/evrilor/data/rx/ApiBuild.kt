package cn.evrilor.data.rx

import cn.evrilor.data.DataInterface
import cn.evrilor.data.rx.account.AccountRepository
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit for every service. The base URL is the setting api_base_url; the saved token goes
 * with each request as a bearer token.
 */
object ApiBuild {

    private val retrofit: Retrofit by lazy {
        val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val token = AccountRepository.getToken()
                    val request = chain.request()
                    chain.proceed(if (token.isNullOrEmpty()) request
                    else request.newBuilder().header("Authorization", "Bearer $token").build())
                }
                .build()
        Retrofit.Builder()
                .baseUrl(DataInterface.setting("api_base_url"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    fun <T> createApi(clazz: Class<T>): T = retrofit.create(clazz)
}
