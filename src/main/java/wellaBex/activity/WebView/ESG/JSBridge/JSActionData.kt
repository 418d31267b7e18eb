/*
 * Gson envelope for bridge messages, serialized with the keys Act and Data.
 */
package wellaBex.activity.WebView.ESG.JSBridge

import com.google.gson.annotations.SerializedName

data class JSActionData(
    @SerializedName("Act") var act: String,
    @SerializedName("Data") var data: Any,
)
