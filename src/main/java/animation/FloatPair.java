/*
 * Two mutable floats; both constructors ignore their arguments and leave the values at 0.
 */
package animation;

public final class FloatPair {
    public float first;
    public float second;

    public FloatPair(int i) {
    }

    public FloatPair() {
    }
}
