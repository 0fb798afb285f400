package app.folder

import com.kakao.adfit.common.volley.VolleyError

/**
 * FunctionAdapter's part as the AdFit SDK's internal Volley error listener, moved here unchanged;
 * only the SDK's own code hands it errors.
 */
class FunctionAdapterInternals(kind: Int, function: (Any?) -> Any?) : com.kakao.adfit.common.volley.g_2.a_2 {
    val kind = kind
    val function = function

    /**
     * Hands the function and the possibly null error to l_2.y rather than invoking the function
     * here.
     */
    override fun a(p0: VolleyError?) {
        com.kakao.adfit.n.l_2.y(function, p0)
    }
}
