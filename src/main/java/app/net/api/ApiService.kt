/*
 * Declares the HTTP endpoints as Retrofit suspend functions whose relative paths resolve against
 * the base URL chosen by the hostType of the creating ApiClient; the same interface is created for
 * every host. The backend calls send a Gson-converted JSON body, or none, and return ApiResponse.
 * The lookup calls pass free-form query maps, and the image calls send form-encoded field maps;
 * all of these return plain response types. @JvmSuppressWildcards keeps the Map<String, Any?>
 * parameters free of Java wildcard types, which Retrofit rejects when it parses a method's
 * parameters.
 */
package app.net.api

import com.common.base.net.ApiResponse
import app.core.model.WallpaperItem
import com.app.data.model.ConfigInfo
import com.app.data.model.ConfigInfoRequest
import com.app.data.model.ConfigItem
import com.valbeto.fhdjdje.model.FeedbackRequest
import com.valbeto.fhdjdje.model.ImageResponse
import com.tools.app.ui.query.bean.PhoneInfoResponse
import com.sollario.fjhfjr.uidkke.cclade.bbdne.VideoDetailResponse
import com.sollario.fjhfjr.uidkke.cclade.bbdne.VideoListResponse
import com.valbeto.fhdjdje.model.UpdateInfo
import com.valbeto.fhdjdje.model.UpdateRequest
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * 基础网络请求
 */
@JvmSuppressWildcards
interface ApiService {
    /**
     * 获取协议配置
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getConfig(): ApiResponse<MutableList<ConfigItem>>

    /**
     * 查询应用配置
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun configInfoList(
        @Body request: ConfigInfoRequest
    ): ApiResponse<ConfigInfo>

    /**
     * 提交反馈信息
     */
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun submitFeedback(
        @Body request: FeedbackRequest
    ): ApiResponse<String>

    /**
     * 查询新版本
     */
    @POST("ntyyap/agmbrv/version/update.json")
    suspend fun getUpdate(@Body request: UpdateRequest): ApiResponse<UpdateInfo>

    /**
     * 壁纸列表
     */
    @POST("ntyyap/agmbrv/wallpaper/list.json")
    suspend fun wallpaperList(): ApiResponse<MutableList<WallpaperItem>>

    /**
     * 获取手机号码信息
     */
    @GET("phonearea.php")
    suspend fun phoneArea(@QueryMap map: Map<String, Any?>): PhoneInfoResponse

    /**
     * Retrofit converts map values with toString. A null value makes Retrofit throw
     * IllegalArgumentException when the request is built, even though the type allows Any?.
     */
    @GET("p/q_col_sub")
    suspend fun collectSub(@QueryMap map: Map<String, Any?>): VideoDetailResponse

    /**
     * The same query-map rules apply here; Gson parses the body directly into VideoListResponse,
     * with no ApiResponse wrapper.
     */
    @GET("p/q_colres_vr")
    suspend fun colorRestoreVr(@QueryMap map: Map<String, Any?>): VideoListResponse


    /**
     * 图像风格化接口
     */
    @POST("rest/2.0/image-process/v1/selfie_anime")
    @FormUrlEncoded
    suspend fun selfieAnime(
        @FieldMap map: Map<String, Any?>
    ): ImageResponse


    /**
     * 提升图像反差，使对比更鲜明，适用于各类图像进行后期增强
     */
    @POST("rest/2.0/image-process/v1/contrast_enhance")
    @FormUrlEncoded
    suspend fun contrastEnhance(
        @FieldMap map: Map<String, Any?>
    ): ImageResponse


    /**
     * 对户外有雾场景的图像进行去雾，提升图像的清晰度和对比度
     */
    @POST("rest/2.0/image-process/v1/dehaze")
    @FormUrlEncoded
    suspend fun dehaze(
        @FieldMap map: Map<String, Any?>
    ): ImageResponse


    /**
     * 对图像中的人像进行拉伸恢复，修复形变区域，输出正常人像图像
     */
    @POST("rest/2.0/image-process/v1/stretch_restore")
    @FormUrlEncoded
    suspend fun stretchRestore(
        @FieldMap map: Map<String, Any?>
    ): ImageResponse

    /**
     * 人像年龄变换：把图像中的人像变换到 target_age 岁
     */
    @POST("rest/2.0/image-process/v1/age_trans")
    @FormUrlEncoded
    suspend fun ageTransform(
        @FieldMap map: Map<String, Any?>
    ): ImageResponse

    /**
     * 对图片的风格进行转化、转化后原图内容保持不变、同时拥有指定风格的效果
     */
    @POST("rest/2.0/image-process/v1/style_trans")
    @FormUrlEncoded
    suspend fun styleTransfer(
        @FieldMap map: Map<String, Any?>
    ): ImageResponse

}
