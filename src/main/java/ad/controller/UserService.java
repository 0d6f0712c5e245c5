/*
 * Retrofit interface for account calls. register posts the device's imei as a form field and login
 * posts with no fields. The bind-status and bind-mobile calls both return a BindStatusResponse.
 */
package ad.controller;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface UserService {

    @FormUrlEncoded
    @POST("user/register")
    Call<LoginResponse> register(@Field("imei") String imei);

    @POST("user/login")
    Call<LoginResponse> login();

    @GET("user/bind_status")
    Call<BindStatusResponse> getBindStatus();

    /**
     * All seven values go in one form body, with sign passed in exactly as the caller computed it.
     */
    @FormUrlEncoded
    @POST("user/bind_mobile")
    Call<BindStatusResponse> bindMobile(@Field("accessToken") String accessToken, @Field("telecom") String telecom,
                                        @Field("timestamp") long timestamp, @Field("randoms") String randoms,
                                        @Field("version") String version, @Field("device") String device,
                                        @Field("sign") String sign);
}
