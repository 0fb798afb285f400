/*
 * Sorts CinnamonApi values the same two ways as ItemIndexComparator, but takes each key through a
 * KeyFunction fixed at construction instead of through a layout state's registry.
 */
package app.lazylist;

import java.util.Comparator;

import app.dispatch2.KeyFunction;

import kotlin.comparisons.ComparisonsKt;

public final class ItemKeyComparator implements Comparator {
    public final int order;
    public final KeyFunction keyFunction;

    public ItemKeyComparator(KeyFunction keyFunction, int i) {
        this.order = i;
        this.keyFunction = keyFunction;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int i = this.order;
        KeyFunction keyFunction = this.keyFunction;
        switch (i) {
            case 0:
                return ComparisonsKt.compareValues(keyFunction.keyOf(((CinnamonApi) obj).key), keyFunction.keyOf(((CinnamonApi) obj2).key));
            default:
                // Any order other than 0 swaps the arguments, which reverses the sort: keys 1 and
                // 3 give a negative result in order 0 and a positive one here.
                return ComparisonsKt.compareValues(keyFunction.keyOf(((CinnamonApi) obj2).key), keyFunction.keyOf(((CinnamonApi) obj).key));
        }
    }
}
