/*
 * Writable sink contract whose write methods each return g_2 so calls can be chained; it is also a
 * v_2 and a WritableByteChannel, and d returns an f_2.
 */
package nn;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

public interface g_2 extends v_2, WritableByteChannel {

    g_2 H(String string);

    g_2 L(byte[] source, int offset, int count);

    g_2 N(long value);

    g_2 V(byte[] source);

    g_2 a0(long value);

    f_2 d();

    @Override
    void flush() throws IOException;

    g_2 i(i_2 bytes);

    g_2 p(int value);

    g_2 t(int value);

    g_2 w(int value);
}
