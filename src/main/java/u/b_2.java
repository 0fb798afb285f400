/*
 * Iterator over an f_2 or g_2 that passes the source's d to i_2 and keeps a kind in e.
 */
package u;

public final class b_2 extends i_2 {
    public final int e;
    public final Object f;

    public b_2(f_2 map, int kind) {
        super(map.d);
        this.e = kind;
        this.f = map;
    }

    public b_2(g_2 source) {
        super(source.d);
        this.e = 2;
        this.f = source;
    }
}
