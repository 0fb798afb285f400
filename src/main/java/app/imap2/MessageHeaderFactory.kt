/*
 * Each call returns a new fetch profile naming the message-id and Subject headers plus one further
 * entry.
 */
package app.imap2

import javax.mail.FetchProfile
import javax.mail.u0_2

object MessageHeaderFactory : () -> FetchProfile {
    override fun invoke(): FetchProfile {
        val fetchProfile = FetchProfile()
        fetchProfile.add("message-id")
        fetchProfile.add("Subject")
        fetchProfile.add(u0_2.a)
        return fetchProfile
    }
}
