/*
 * Holds one mutable defaultFrom flag, with data-class equality and copy.
 */
package net.daum.android.mail.command.cinnamon.model.settings

data class CinnamonDefaultSenderParam(
    var defaultFrom: Boolean,
)
