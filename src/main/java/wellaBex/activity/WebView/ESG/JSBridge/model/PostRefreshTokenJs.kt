package wellaBex.activity.WebView.ESG.JSBridge.model

import meta.annotation.c_2

/**
 * Payload of the "refreshToken" action, serialized with the upper-case keys given in c_2.
 */
data class PostRefreshTokenJs(
    // 登入狀態
    @c_2("AUTH") val auth: String,
    // 產品別
    @c_2("PRODUCT") val product: String,
    // 裝置識別碼
    @c_2("UUID") val uuid: String,
    // 平台別
    @c_2("PLATFORM") val platform: String,
    @c_2("CODE") val code: String,
)
