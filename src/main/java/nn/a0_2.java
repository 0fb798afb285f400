package nn;

public abstract class a0_2 {

    // Bytes of the standard base64 alphabet; the URL-safe alphabet is built but not kept
    public static final byte[] a;

    static {
        // Reading i_2.e initializes class i_2 before the alphabets are built.
        i_2 ignored = i_2.e;
        a = sk.h_2.q("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").b;
        sk.h_2.q("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
