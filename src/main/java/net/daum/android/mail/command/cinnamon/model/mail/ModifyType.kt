/*
 * Says whether a change adds something or removes it.
 */
package net.daum.android.mail.command.cinnamon.model.mail

enum class ModifyType {
    ADD, REMOVE
}
