package wellaBex.activity.WebView.ESG.JSBridge

import meta.annotation.c_2

/**
 * Serialized under keys "Act" and "Data"; data is Any, so each payload model nests under "Data".
 */
data class JSActionData(
    @c_2("Act") var act: String,
    @c_2("Data") var data: Any,
)
