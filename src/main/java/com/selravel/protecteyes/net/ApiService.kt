package com.selravel.protecteyes.net

import com.selravel.protecteyes.net.pojo.InviteResult
import com.selravel.protecteyes.net.pojo.LoginResult
import com.selravel.protecteyes.net.pojo.VipPageInformationResult
import com.selravel.protecteyes.net.pojo.getSortResult
import io.reactivex.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The vendor's API; HttpMethods adds the session token to each request. */
interface ApiService {
    @FormUrlEncoded
    @POST("user/login")
    fun login(@Field("username") username: String, @Field("password") password: String, @Field("brand") brand: String): Flowable<LoginResult>

    @FormUrlEncoded
    @POST("user/invite")
    fun invite(@Field("code") code: String): Flowable<InviteResult>

    @GET("vip/state")
    fun refreshVipState(): Flowable<VipPageInformationResult>

    @GET("usage/sort")
    fun getSort(@Query("count") count: Int): Flowable<getSortResult>
}
