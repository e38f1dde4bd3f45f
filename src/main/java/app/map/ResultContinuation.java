/*
 * Carries resume state for HomeFragment.fetchCarStatus: m stores the value it is given, sets the
 * sign bit of label, and calls fetchCarStatus again with this object.
 */
package app.map;

public final class ResultContinuation extends g2.c_2 {
    public HomeFragment savedFragment;
    public final HomeFragment owner;
    public Object result;
    public int label;

    public ResultContinuation(HomeFragment owner, g2.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return HomeFragment.fetchCarStatus(this.owner, this);
    }
}
