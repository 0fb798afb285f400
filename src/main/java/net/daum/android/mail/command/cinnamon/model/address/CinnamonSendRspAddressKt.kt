/*
 * Maps each send response entry to a most-contacted parameter in the same order, turning address
 * into email.
 */
@file:JvmName("CinnamonSendRspAddressKt")

package net.daum.android.mail.command.cinnamon.model.address

fun List<CinnamonSendRspAddress>.toMostContactedParam(): List<CinnamonMostContactedParam> =
        this.map { CinnamonMostContactedParam(name = it.name, email = it.address) }
