package app.mail.sync2

/**
 * The activity that hosts a message list fragment (MailListActivity); a list fragment finds its
 * host by this type.
 */
interface ActivityHost
