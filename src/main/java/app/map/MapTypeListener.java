/*
 * Saves the checked radio button's view id as map_type in the app preferences, then runs the
 * supplied action. The id itself is stored, so the saved value depends on the layout's ids.
 */
package app.map;

import android.content.Context;
import android.widget.RadioGroup;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class MapTypeListener implements RadioGroup.OnCheckedChangeListener {

    public final Context context;
    public final Function0 action;

    public MapTypeListener(Context context, Function0 action) {
        this.context = context;
        this.action = action;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Context context = this.context;
        Intrinsics.checkNotNullParameter(context, "context");
        context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putInt("map_type", checkedId).apply();
        action.invoke();
    }
}
