/*
 * Continuation for UiHelper.findLastKnownLocation. On resume it stores the result, sets the top
 * bit of flags and calls that method again, passing itself as the continuation and null as the
 * first argument.
 */
package app.map;

import android.content.Context;

import coroutines.ContinuationBase;

public final class SuspendContinuation extends ContinuationBase {
    public Context context;
    public Object result;
    public int flags;

    public final UiHelper owner;

    public SuspendContinuation(UiHelper uiHelper, ContinuationBase completion) {
        super(completion);
        this.owner = uiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.flags |= Integer.MIN_VALUE;
        return owner.findLastKnownLocation(null, this);
    }
}
