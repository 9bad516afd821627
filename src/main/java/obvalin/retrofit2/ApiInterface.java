/*
 * Declares the server's endpoints as a Retrofit interface, every one a POST to a path relative to
 * the base URL, whose answer is parsed into the raw CommonResponse. Each method only builds a
 * Call; nothing is sent until the Call is executed or enqueued, usually with a ResponseResolver as
 * its callback. A Call runs once, so a retry needs clone(). Bodies come in three styles:
 * url-encoded form fields from CommonParams, multipart parts from MultipartParams, and one JSON
 * body for editTask. The rawtypes warning is suppressed because the type argument of
 * CommonResponse is never named.
 */
package obvalin.retrofit2;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * The SDK's server endpoints (base URL: Config.getServerUrl). Each takes the fields built by
 * CommonParams, or the parts built by MultipartParams, and answers with the CommonResponse envelope.
 */
@SuppressWarnings("rawtypes")
public interface ApiInterface {

    @FormUrlEncoded
    @POST("fleetAccessTokenLogin")
    Call<CommonResponse> fleetAccessTokenLogin(@FieldMap Map<String, String> map);

    /**
     * Every endpoint, including ones that only read data, takes a POST with the same map style, so
     * a new form endpoint is written as a copy of these three lines.
     */
    @FormUrlEncoded
    @POST("checkFleetDetails")
    Call<CommonResponse> checkFleetDetails(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("addAgent")
    Call<CommonResponse> addAgent(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("changeFleetStatus")
    Call<CommonResponse> changeFleetStatus(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleetLogout")
    Call<CommonResponse> fleetLogout(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("updateFleetLocation")
    Call<CommonResponse> updateFleetLocation(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("updateOnDutyLocation")
    Call<CommonResponse> updateOnDutyLocation(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("viewTaskForDate")
    Call<CommonResponse> viewTaskForDate(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("viewTasksForMonth")
    Call<CommonResponse> viewTasksForMonth(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("viewTaskViaId")
    Call<CommonResponse> viewTaskViaId(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getNewTasks")
    Call<CommonResponse> getNewTasks(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getTemplates")
    Call<CommonResponse> getTemplates(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getPathForDate")
    Call<CommonResponse> getPathForDate(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getSupportEmail")
    Call<CommonResponse> getSupportEmail(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getTranslations")
    Call<CommonResponse> getTranslations(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("changeJobStatus")
    Call<CommonResponse> changeJobStatus(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("agentChangeJobStatus")
    Call<CommonResponse> agentChangeJobStatus(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("verifyTaskOtp")
    Call<CommonResponse> verifyTaskOtp(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("scanTasks")
    Call<CommonResponse> scanTasks(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("createTask")
    Call<CommonResponse> createTask(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("deleteTaskDetail")
    Call<CommonResponse> deleteTaskDetail(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getRelatedTask")
    Call<CommonResponse> getRelatedTask(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("exportJobPdf")
    Call<CommonResponse> exportJobPdf(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("makeMaskCall")
    Call<CommonResponse> makeMaskCall(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getExtras")
    Call<CommonResponse> getExtras(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fetchJobReport")
    Call<CommonResponse> fetchJobReport(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("uploadUserRating")
    Call<CommonResponse> uploadUserRating(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("updateTableFields")
    Call<CommonResponse> updateTableFields(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("updateOfflineData")
    Call<CommonResponse> updateOfflineData(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getFreelancerJobForDate")
    Call<CommonResponse> getFreelancerJobForDate(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("declineFreelancerJob")
    Call<CommonResponse> declineFreelancerJob(@FieldMap Map<String, String> map);

    @Multipart
    @POST("authenticateFaceImage")
    Call<CommonResponse> authenticateFaceImage(@PartMap Map<String, RequestBody> map);

    @Multipart
    @POST("addTaskDetails")
    Call<CommonResponse> addTaskDetails(@PartMap Map<String, RequestBody> map);

    @Multipart
    @POST("updateTaskDetail")
    Call<CommonResponse> updateTaskDetail(@PartMap Map<String, RequestBody> map);

    @Multipart
    @POST("updateCustomFields")
    Call<CommonResponse> updateCustomFields(@PartMap Map<String, RequestBody> map);

    /**
     * The image and document endpoints take the same part map as the others; a file part must be
     * added with addFile to carry its file name.
     */
    @Multipart
    @POST("getImageUrl")
    Call<CommonResponse> getImageUrl(@PartMap Map<String, RequestBody> map);

    @Multipart
    @POST("getDocumentUrl")
    Call<CommonResponse> getDocumentUrl(@PartMap Map<String, RequestBody> map);

    /** Sent as a JSON body: its values are lists and objects as well as text. */
    @POST("editTask")
    Call<CommonResponse> editTask(@Body Map<String, Object> map);

    /* The wallet and schedule screens (AgentWalletActivity, ScheduleActivity). */

    @FormUrlEncoded
    @POST("getWallets")
    Call<CommonResponse> getWallets(@FieldMap Map<String, String> map);

    /**
     * These take form fields like the endpoints above and answer with the same envelope; their
     * paths, like all others, must match the server exactly, case included.
     */
    @FormUrlEncoded
    @POST("getWalletTransactions")
    Call<CommonResponse> getWalletTransactions(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getAvailability")
    Call<CommonResponse> getAvailability(@FieldMap Map<String, String> map);
}
