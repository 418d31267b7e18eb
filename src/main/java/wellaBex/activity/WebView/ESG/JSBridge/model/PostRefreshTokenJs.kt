package wellaBex.activity.WebView.ESG.JSBridge.model

import com.google.gson.annotations.SerializedName

/**
 * Payload of the "refreshToken" action, serialized with the upper-case keys given in SerializedName.
 */
data class PostRefreshTokenJs(
    // 登入狀態
    @SerializedName("AUTH") val auth: String,
    // 產品別
    @SerializedName("PRODUCT") val product: String,
    // 裝置識別碼
    @SerializedName("UUID") val uuid: String,
    // 平台別
    @SerializedName("PLATFORM") val platform: String,
    @SerializedName("CODE") val code: String,
)
