package app.mail.loader

/**
 * Whether a mail body may load its remote images: always, for this sender, for this one viewing,
 * or not at all. Only DISALLOW keeps the web view's network loads blocked.
 */
enum class WebViewImageState {
    ALLOW,
    ALLOW_TEMPORARY,
    ALLOW_THIS_EMAIL,
    DISALLOW;

    val isImageUnblocked: Boolean
        get() = this != DISALLOW
}
