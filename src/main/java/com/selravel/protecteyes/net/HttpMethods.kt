package com.selravel.protecteyes.net

import com.selravel.protecteyes.MyApp
import com.selravel.protecteyes.common.PreferenceHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's Retrofit. Its base URL is the system property protecteyes.api, read on each
 * getInstance(), the vendor's server when unset; each request carries the stored session token.
 */
class HttpMethods private constructor(private val baseUrl: String) {
    val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val token = PreferenceHelper.provider.getPrefs(MyApp.getApp()).getString("token", "") ?: ""
                chain.proceed(chain.request().newBuilder().header("token", token).build())
            }.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    companion object {
        const val BASE_URL_PROPERTY = "protecteyes.api"
        private const val DEFAULT_BASE_URL = "https://www.app-vendor.example/api/"

        private var instance: HttpMethods? = null

        @JvmStatic
        fun getInstance(): HttpMethods = synchronized(this) {
            val url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL)!!
            instance?.takeIf { it.baseUrl == url } ?: HttpMethods(url).also { instance = it }
        }
    }
}
