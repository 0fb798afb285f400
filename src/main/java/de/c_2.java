/*
 * Wraps b and forwards each call to it, with two additions. k first calls d_2.h.set with d and c,
 * then delegates with a new b_2 built from d, this and 0. g delegates with a b_2 built with 1 and
 * calls d_2.h.set with d and c only when b.g returns a non-null result. Both g and k ignore their
 * function argument and pass their own b_2 instead. getContext returns b.f.
 */
package de;

import ae.x_2;

import androidx.emoji2.text.s_2;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import app.mail.util2.b0_2;
import app.mail.util2.s2_2;

public final class c_2 implements vd.g_2, s2_2
{
	public final d_2 d;
	public final vd.h_2 b;
	public final Object c;

	public c_2(d_2 mutex, vd.h_2 continuation, Object owner) {
		this.d = mutex;
		this.b = continuation;
		this.c = owner;
	}

	@Override
	public final boolean a() {
		return b.a();
	}

	@Override
	public final void b(x_2 segment, int index) {
		b.b(segment, index);
	}

	@Override
	public final void d(b0_2 onCancellation, Unit value) {
		b.d(onCancellation, value);
	}

	@Override
	public final s_2 g(Object unit, Function1 function) {
		// The value must be a Unit, or the cast throws before anything is delegated.
		Unit value = (Unit) unit;
		d_2 mutex = this.d;
		b_2 continuationLambda = new b_2(mutex, this, 1);
		s_2 result = b.g(value, continuationLambda);
		if (result != null) {
			// Skipped when b.g returns null, so c is recorded only on a non-null result.
			d_2.h.set(mutex, c);
		}
		return result;
	}

	@Override
	public final CoroutineContext getContext() {
		return b.f;
	}

	@Override
	public final void k(Object unit, Function1 function) {
		Unit value = (Unit) unit;
		// Here the set happens before delegation, unconditionally.
		d_2.h.set(d, c);
		b_2 continuationLambda = new b_2(d, this, 0);
		b.k(value, continuationLambda);
	}

	@Override
	public final boolean l(Throwable throwable) {
		return b.l(throwable);
	}

	@Override
	public final void o(Object token) {
		b.o(token);
	}

	@Override
	public final void resumeWith(Object result) {
		b.resumeWith(result);
	}
}
