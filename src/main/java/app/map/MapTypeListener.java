package app.map;

import android.content.Context;
import android.widget.RadioGroup;

public final class MapTypeListener implements RadioGroup.OnCheckedChangeListener {

    public final Context context;
    public final m2.a_2 action;

    public MapTypeListener(Context context, m2.a_2 action) {
        this.context = context;
        this.action = action;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Context context = this.context;
        n2.g_2.e(context, "context");
        // The checked RadioButton's view id itself is stored under "map_type", so readers must
        // compare against those ids. The action runs after the save.
        context.getSharedPreferences("fortisi", 0).edit().putInt("map_type", checkedId).apply();
        action.a();
    }
}
