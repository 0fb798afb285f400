package app.mail.task

import app.text.UiText

/**
 * An alert to show: its title and message, the OK button's text and action, the cancel button's
 * text and action, and the action run when the alert is dismissed by any means (DismissActionListener).
 * A null text leaves that part out (a null okText shows the default OK text).
 */
class AlertModel(
    val title: UiText? = null,
    val message: UiText? = null,
    val okText: UiText? = null,
    val onOk: (() -> Unit)? = null,
    val cancelText: UiText? = null,
    val onCancel: (() -> Unit)? = null,
    val action: () -> Unit = {},
)
