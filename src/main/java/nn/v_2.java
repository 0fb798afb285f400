/*
 * Closeable and flushable sink contract; close is narrowed to throw no checked exception, while
 * flush may still throw IOException.
 */
package nn;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface v_2 extends Closeable, Flushable {

    void U(f_2 source, long count);

    z_2 b();

    @Override
    void close();

    @Override
    void flush() throws IOException;

}
