/*
 * Retrofit interface for the task endpoints. getTaskToken fetches a token for a task number with
 * GET, and finishTask posts the task number and a token as form fields.
 */
package ad.controller;

import com.baidu.simeji.api.bean.TaskTokenResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * A task is paid in two steps: a token for it, then the finish call with that token encoded.
 */
public interface TaskService {

    @GET("task/token")
    Call<TaskTokenResponse> getTaskToken(@Query("task") int task);

    /**
     * Retrofit needs FormUrlEncoded for the Field parameters to be sent as a form body.
     */
    @FormUrlEncoded
    @POST("task/finish")
    Call<TaskFinishResponse> finishTask(@Field("task") int task, @Field("token") String token);
}
