package mail.attachment

/**
 * Where an attachment of the write screen comes from: a picked file, an attachment of the
 * forwarded mail, or the forwarded mail itself as an .eml file.
 */
enum class AttachUiType {
    ATTACH_UI_TYPE_PICK,
    ATTACH_UI_TYPE_FORWARD,
    ATTACH_UI_TYPE_FORWARD_EML
}
