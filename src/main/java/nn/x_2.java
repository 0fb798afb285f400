/*
 * Closeable source contract: C takes an f_2 and a long count and returns a long, and b returns a
 * z_2.
 */
package nn;

import java.io.Closeable;

public interface x_2 extends Closeable {

    long C(f_2 destination, long count);

    z_2 b();
}
