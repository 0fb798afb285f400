/*
 * Adapts three callback interfaces in one class: apply unpacks a two-element array into a
 * two-argument function, g wraps a call into a returned result object, and j reads a provider list
 * into a registry. The constructor fixes mode and value, and each method casts value to the type
 * it needs; mode itself only selects how toString prints.
 */
package analytics.event;

import app.folder.BinaryPredicateAdapter;

import android.content.Context;

import app.lazylist.a0_2;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.util.LineInputStream;

import io.c0_2;
import io.j_2;
import io.l_2;
import io.m_2;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.mail.d0_2;
import javax.mail.p0_2;
import javax.mail.s0_2;

import app.ui.Logger2;


/**
 * The library-internal uses of the adapter group (zip-array function, call adapter, mail
 * provider registry loader), which nothing in the program creates; the sync callback (mode 6)
 * stays in SyncAdapter.
 */
public final class SyncAdapterInternals implements io.reactivex.functions.Function, s0_2, j_2 {
    /**
     * Mode 2 holds a reflective field, which toString then prints; a null field throws
     * NullPointerException before anything is stored.
     */
    public SyncAdapterInternals(Field field) {
        this.mode = 2;
        Objects.requireNonNull(field);
        this.value = field;
    }

    /**
     * Mode 8 keeps the source as given, null included.
     */
    public SyncAdapterInternals(a0_2 source) {
        this.mode = 8;
        this.value = source;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        // Accepts only two-element arrays: [a, b] becomes function.apply(a, b), while a
        // three-element array throws "Array of size 2 expected but got 3".
        Object[] values = (Object[]) obj;
        if (values.length == 2) {
            io.reactivex.functions.BiFunction function = (io.reactivex.functions.BiFunction) this.value;
            return ((BinaryPredicateAdapter) function).apply(values[0], values[1]);
        }
        throw new IllegalArgumentException("Array of size 2 expected but got " + values.length);
    }

    @Override // io.j_2
    public final Object g(c0_2 call) {
        // The result object is built around the call and returned at once; the listener handed to
        // call.G gets both this adapter and that result.
        m_2 result = new m_2(call);
        call.G(new l_2(1, this, result));
        return result;
    }

    @Override // javax.mail.s0_2
    public final void j(InputStream inputStream) throws IOException {
        p0_2 registry = (p0_2) this.value;

        // Lines are read until readLine returns null; the stream is left open for the caller.
        LineInputStream lineInputStream = new LineInputStream(inputStream);
        while (true) {
            String line = lineInputStream.readLine();
            if (line != null) {
                // An empty line yields no tokens and is rejected below.
                if (!line.startsWith("#")) {
                    StringTokenizer stringTokenizer = new StringTokenizer(line, ";");
                    javax.mail.c0_2 providerType = null;
                    String protocol = null;
                    String className = null;
                    String vendor = null;
                    String version = null;
                    while (stringTokenizer.hasMoreTokens()) {
                        // The value is everything after the first =, so "class=a=b" gives "a=b";
                        // unknown keys are ignored and a repeated key keeps its last value.
                        String entry = stringTokenizer.nextToken().trim();
                        int indexOf = entry.indexOf("=");
                        if (entry.startsWith("protocol=")) {
                            protocol = entry.substring(indexOf + 1);
                        } else if (entry.startsWith("type=")) {
                            String typeName = entry.substring(indexOf + 1);
                            // Only store or transport, in any case, set a type; any other type
                            // leaves it null and rejects the line.
                            if (typeName.equalsIgnoreCase("store")) {
                                providerType = javax.mail.c0_2.b;
                            } else if (typeName.equalsIgnoreCase("transport")) {
                                providerType = javax.mail.c0_2.c;
                            }
                        } else if (entry.startsWith("class=")) {
                            className = entry.substring(indexOf + 1);
                        } else if (entry.startsWith("vendor=")) {
                            vendor = entry.substring(indexOf + 1);
                        } else if (entry.startsWith("version=")) {
                            version = entry.substring(indexOf + 1);
                        }
                    }

                    // Example: "protocol=imap; type=store; class=x.Store" yields protocol imap,
                    // store type, class x.Store and null vendor and version, and is added;
                    // "protocol=; type=store; class=x.Store" fails the length check.
                    if (providerType != null && protocol != null && className != null && protocol.length() > 0 && className.length() > 0) {
                        registry.a(new d0_2(providerType, protocol, className, vendor, version));
                    } else if (registry.d) {
                        registry.m("DEBUG: Bad provider entry: ".concat(line));
                    }
                }
            } else {
                return;
            }
        }
    }

    @Override
    public final String toString() {
        switch (this.mode) {
            case 1:
                return ((URL) this.value).toString();
            case 2:
                return ((Field) this.value).toString();
            default:
                return super.toString();
        }
    }

    @Override // io.j_2
    public final Type e() {
        return (Type) this.value;
    }

    public final int mode;

    /**
     * Public and not final, so it can be replaced after construction; every cast follows whatever
     * it holds then.
     */
    public Object value;
}
