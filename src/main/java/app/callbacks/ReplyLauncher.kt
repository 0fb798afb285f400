package app.callbacks

import app.webview4.DeferredUiAction

/** Kind 2 opens the reply screen for a message, as DeferredUiAction does. */
typealias ReplyLauncher = DeferredUiAction
