package net.daum.android.mail.command.cinnamon.api
