package app.map;

/**
 * Does nothing and returns b2.h.a, like the other actions.
 */
public final class NoOpAction implements m2.a_2 {
    @Override
    public final Object a() {
        return b2.h.a;
    }
}
