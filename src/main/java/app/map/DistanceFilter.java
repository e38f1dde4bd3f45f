/*
 * Returns Boolean true when the pair's second element, read as a number, is at most maxDistance,
 * so a pair exactly at the limit is kept.
 */
package app.map;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public final class DistanceFilter implements Function1 {
    public final double maxDistance;

    public DistanceFilter(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    @Override
    public final Object invoke(Object obj) {
        Pair pair = (Pair) obj;
        return Boolean.valueOf(((Number) pair.getSecond()).doubleValue() <= this.maxDistance);
    }
}
