package app.share.model

/**
 * The target a share sheet sends a link to.
 */
enum class ShareAction {
    SHARE_TO_LINK,
    SHARE_TO_FACEBOOK,
    SHARE_TO_WHATSAPP,
    SHARE_TO_EMAIL
}
