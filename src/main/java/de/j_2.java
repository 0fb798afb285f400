/*
 * Segment of the x_2 kind holding i_2.f atomic slots, and f() reports that same count. g
 * overwrites slot i with the CANCELLED marker i_2.e, then calls h(). toString shows d and the hash
 * code.
 */
package de;

import ae.x_2;

import androidx.emoji2.text.s_2;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

public final class j_2 extends x_2
{
	/**
	 * Every segment gets the same number of slots, i_2.f, fixed when the class loads.
	 */
	public final    AtomicReferenceArray f = new AtomicReferenceArray(i_2.f);

	public j_2(long id, j_2 prev, int pointers) {
		super(id, prev, pointers);
	}

	@Override
	public final int f() {
		return i_2.f;
	}

	@Override
	public final void g(int i, CoroutineContext coroutineContext) {
		s_2 cancelled = i_2.e;
		// Any earlier value in the slot is replaced; an index outside 0 to i_2.f-1 throws.
		f.set(i, cancelled);
		h();
	}

	@Override
	public final String toString() {
		return "SemaphoreSegment[id=" + d + ", hashCode=" + hashCode() + "]";
	}
}
