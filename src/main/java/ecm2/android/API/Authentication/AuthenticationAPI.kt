/*
 * Retrofit service for the authentication endpoints; each call returns an RxJava Single or
 * Completable that issues the request when subscribed, with JSON bodies mapped to the types below.
 */
package ecm2.android.API.Authentication

import ecm2.android.API.Authentication.Models.User
import ecm2.android.API.Authentication.Types.PasswordChange
import ecm2.android.API.Authentication.Types.UserLogin
import ecm2.android.API.Authentication.Types.UserToken

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthenticationAPI {

    @POST("login")
    fun logIn(@Body loginData: UserLogin): Single<UserToken>

    /**
     * Sends the current UserToken pair as the body and expects a replacement pair in the response.
     */
    @POST("refresh")
    fun updateToken(@Body token: UserToken): Single<UserToken>

    @POST("password")
    fun changePassword(@Body passwordUpdate: PasswordChange): Completable

    @GET("user")
    fun fetchUser(): Single<User>

}
