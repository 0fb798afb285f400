/*
 * Constants: the integers a and f come from vd.i_2.p1, called with the semaphore key names and the
 * numbers 100 and 16. The rest are four labelled s_2 markers: PERMIT, TAKEN, BROKEN and CANCELLED.
 */
package de;

import androidx.emoji2.text.s_2;

public abstract class i_2
{
	public static final      int     a = vd.i_2.p1("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 0, 0, 12);

	public static final s_2 b = new s_2("PERMIT", 3);
	public static final s_2 c = new s_2("TAKEN", 3);
	public static final s_2 d = new s_2("BROKEN", 3);
	public static final s_2 e = new s_2("CANCELLED", 3);

	public static final int f = vd.i_2.p1("kotlinx.coroutines.semaphore.segmentSize", 16, 0, 0, 12);
}
