/*
 * Readable source contract that is also an x_2 and a ReadableByteChannel. Reads that need a set
 * number of bytes or a count declare EOFException for when the data runs out, and k takes an o_2
 * of candidates and returns an int.
 */
package nn;

import java.io.EOFException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface h_2 extends x_2, ReadableByteChannel {
    String K(Charset charset);

    long O(f_2 destination);

    String S() throws EOFException;

    void Z(long count) throws EOFException;

    long c0() throws EOFException;

    f_2 d();

    e_2 d0();

    void f(long count) throws EOFException;

    boolean g(long count);

    int k(o_2 candidates);

    i_2 l(long count) throws EOFException;

    byte readByte() throws EOFException;

    int readInt() throws EOFException;

    short readShort() throws EOFException;

    boolean v();

    String y(long count) throws EOFException;
}
