/*
 * Holds one shared s_2 marker labelled NO_OWNER, and a() returns a new d_2(false) on each call.
 */
package de;

import androidx.emoji2.text.s_2;

public abstract class e_2
{
	public static final s_2 a = new s_2("NO_OWNER", 3);

	public static d_2 a() {
		return new d_2(false);
	}
}
