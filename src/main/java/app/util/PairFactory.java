/*
 * Wraps two untyped values in a Kotlin Pair, in the given order.
 */
package app.util;

import kotlin.Pair;

public abstract class PairFactory {

    public static final Pair newPair(Object first, Object second) {
        return new Pair<>(first, second);
    }
}
