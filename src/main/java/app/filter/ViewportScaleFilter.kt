package app.filter

import xn.h_2

class ViewportScaleFilter : FilterRule {

    override fun accepts(document: h_2): Boolean {
        var converted = false
        // The viewport name is compared ignoring case.
        document.T("meta").toList().filter { meta -> meta.d("name").equals("viewport", ignoreCase = true) }.forEach { viewport ->
            val content = viewport.d("content")
            // Example: "width=device-width, maximum-scale=1.0" becomes "width=device-width,
            // scale=1.0".
            viewport.e("content", content.replace("maximum-scale=", "scale="))
            converted = true
        }
        return converted
    }

    override fun acceptsKey(body: String): Boolean {
        return body.contains("maximum-scale=")
    }

    override fun rejects(document: h_2): Boolean {
        return false
    }

    override val label: String
        get() = "Filter_JiraScale"
}
