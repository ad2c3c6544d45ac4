/*
 * Declares the user account HTTP endpoints as a Retrofit interface covering login, registration,
 * tokens, device binding, password reset, session and profile updates. Every method except token
 * and refreshToken returns an RxJava Observable<CommonBean>; token yields a raw JsonObject, and
 * refreshToken returns a Retrofit Call<String> that can be executed synchronously. Relative paths
 * resolve against the base URL of the Retrofit instance that creates the service.
 */
package com.obdevo.nortavel.user;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.net.CommonBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UserService {

    @GET("rest/user")
    Observable<CommonBean> getUserInfo();

    @GET("v3/user/id")
    Observable<CommonBean> getAllAccounts();

    /**
     * An absolute URL in the annotation replaces the base URL for this call alone.
     */
    @DELETE("https://api.service.example/v3/user/token")
    Observable<CommonBean> signOut();

    @GET("v3/user/register/available")
    Observable<CommonBean> pinCode(@Query("username") String bindId);

    /**
     * Form-encoded fields go in the POST body; registerPhone uses the same path and only adds the
     * token field, which carries pinCode.
     */
    @FormUrlEncoded
    @POST("v3/user/register")
    Observable<CommonBean> registerEmail(@Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("v3/user/register")
    Observable<CommonBean> registerPhone(@Field("username") String username, @Field("password") String password, @Field("token") String pinCode);

    /**
     * login and loginPost send identical requests.
     */
    @FormUrlEncoded
    @POST("v3/user/login")
    Observable<CommonBean> login(@Field("username") String username, @Field("password") String password, @Field("deviceType") int deviceType
            , @Field("deviceToken") String deviceToken);

    @FormUrlEncoded
    @POST("v3/user/login")
    Observable<CommonBean> loginPost(@Field("username") String username, @Field("password") String password, @Field("deviceType") int deviceType
            , @Field("deviceToken") String deviceToken);

    /**
     * Absolute URL, so both token calls bypass the base URL; the grant_type value selects the
     * flow.
     */
    @FormUrlEncoded
    @POST("https://auth.api.service.example/token")
    Observable<JsonObject> token(@Field("grant_type") String type, @Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("https://auth.api.service.example/token")
    Call<String> refreshToken(@Field("grant_type") String type, @Nullable @Field("refresh_token") String refreshToken);

    /**
     * The device token becomes a URL-encoded path segment.
     */
    @Headers("Content-Type: text/plain")
    @GET("v3/user/id/bind/{token}")
    Observable<CommonBean> bind(@Path(value = "token") String deviceToken);

    @GET("v3/user/id/unbind")
    Observable<CommonBean> unBindPin(@Query("username") String bindId);

    @GET("v3/user/id/bind")
    Observable<CommonBean> bindPin(@Query("username") String bindId);

    /**
     * The migration argument is sent as the companyId query parameter.
     */
    @GET("v3/user/data/convertToCompany")
    Observable<CommonBean> migrate(@Query("companyId") String migration, @Query("projectId") String projectId);

    @Headers("Content-Type: text/plain")
    @GET("v3/user/id/unbind/{token}")
    Observable<CommonBean> unBind(@Path("token") String deviceToken);

    /**
     * The configured converter serializes the JsonObject as the JSON request body.
     */
    @Headers("Content-Type: application/json")
    @POST("rest/user/deviceToken")
    Observable<CommonBean> sendDeviceToken(@Body JsonObject tokenInfo);

    @GET("v3/user/session/prolong")
    Observable<CommonBean> prolongSession();

    @GET("v3/user/id/resetPwd")
    Observable<CommonBean> reset(@Query("username") String bindId);

    @Headers("Content-Type: application/json")
    @POST("v3/user/id/resetPwd")
    Observable<CommonBean> resetPassword(@Body JsonObject resetInfo);

    /**
     * PUT to the user's own path, with the changed fields sent as a JSON body.
     */
    @PUT("v3/user/{userId}")
    Observable<CommonBean>updateUserinfo(@Path("userId") String userId,@Body JsonObject userInfo);
}
