package app.map;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Iterator;
import java.util.List;

public abstract class MapSettings {
    public static final List mapTypeOptions;

    static {
        // The first value of each pair is the stored "map_type" value and also becomes the radio
        // button id. Array order is dialog order, so type 3 is listed after type 4.
        b2.b_2[] pairArr = new b2.b_2[4];
        pairArr[0] = new b2.b_2(1, Integer.valueOf(2131886428));
        pairArr[1] = new b2.b_2(2, Integer.valueOf(2131886429));
        pairArr[2] = new b2.b_2(4, Integer.valueOf(2131886427));
        pairArr[3] = new b2.b_2(3, Integer.valueOf(2131886430));
        mapTypeOptions = c2.g_2.N(pairArr);
    }

    public static void applyMapPrefs(Context context, C.a_2 map) {
        n2.g_2.e(context, "context");
        n2.g_2.e(map, "map");
        P0.a_2 delegate = (T0.f_2) map.b;
        // Unset means type 1. The dialog's checked button and the dark-style test below rely on
        // that same default.
        int mapType = context.getSharedPreferences("fortisi", 0).getInt("map_type", 1);
        // map type
        try {
            if (false) {
                throw (RemoteException) null;
            }
            Parcel parcel = delegate.c();
            parcel.writeInt(mapType);
            delegate.d(parcel, 16);
        } catch (RemoteException e) {
            throw new H0.b_2(e);
        }
        // Traffic defaults to off and buildings to on. The dialog switches use the same defaults,
        // so they match what is applied here.
        int traffic = context.getSharedPreferences("fortisi", 0).getBoolean("map_traffic", false) ? 1 : 0;
        // traffic layer
        try {
            if (false) {
                throw (RemoteException) null;
            }
            Parcel parcel = delegate.c();
            int value = Q0.g_2.a;
            parcel.writeInt(traffic);
            delegate.d(parcel, 18);
        } catch (RemoteException e) {
            throw new H0.b_2(e);
        }
        int buildings = context.getSharedPreferences("fortisi", 0).getBoolean("map_buildings", true) ? 1 : 0;
        // 3D buildings
        try {
            if (false) {
                throw (RemoteException) null;
            }
            Parcel parcel = delegate.c();
            parcel.writeInt(buildings);
            delegate.d(parcel, 41);
        } catch (RemoteException e) {
            throw new H0.b_2(e);
        }
        // This masks uiMode with UI_MODE_NIGHT_MASK (48); 32 is UI_MODE_NIGHT_YES.
        int nightMode = context.getResources().getConfiguration().uiMode & 48;
        // dark style only for the normal map type in night mode
        try {
            // Null is sent in every other case, so switching to day mode or another map type
            // replaces an earlier dark style.
            U0.g_2 style = nightMode == 32 && mapType == 1 ? U0.g_2.a(context) : null;
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                Parcel parcel = delegate.c();
                Q0.g_2.c(parcel, style);
                Parcel reply = delegate.b(parcel, 91);
                reply.readInt();
                reply.recycle();
            } catch (RemoteException e) {
                throw new H0.b_2(e);
            }
        } catch (Throwable e) {
            android.support.v4.media.session.b_2.l(e);
        }
    }

    /**
     * The dialog reads the current preferences to set its initial state and reports each change
     * through clickHandler.
     */
    public static void showMapSettingsDialog(Context context, m2.a_2 clickHandler) {
        n2.g_2.e(context, "context");
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(UiHelper.dp(context, 24), UiHelper.dp(context, 8), UiHelper.dp(context, 24), UiHelper.dp(context, 8));
        RadioGroup radioGroup = new RadioGroup(context);
        Iterator it = mapTypeOptions.iterator();
        while (it.hasNext()) {
            b2.b_2 pair = (b2.b_2) it.next();
            int intValue = ((Number) pair.a).intValue();
            int intValue2 = ((Number) pair.b).intValue();
            RadioButton radioButton = new RadioButton(context);
            radioButton.setId(intValue);
            radioButton.setText(context.getString(intValue2));
            // The button whose id equals the stored type starts checked, with 1 as the default.
            radioButton.setChecked(context.getSharedPreferences("fortisi", 0).getInt("map_type", 1) == intValue);
            radioGroup.addView(radioButton);
        }
        // The listener is attached only after the buttons are added and checked, so restoring the
        // saved choice doesn't fire it.
        radioGroup.setOnCheckedChangeListener(new MapTypeListener(context, clickHandler));
        linearLayout.addView(radioGroup);
        s1.a_2 switchView = new s1.a_2(context);
        switchView.setText(context.getString(2131886420));
        switchView.setChecked(context.getSharedPreferences("fortisi", 0).getBoolean("map_traffic", false));
        // Like the radio listener, this is attached after setChecked so the initial value isn't
        // reported as a change.
        switchView.setOnCheckedChangeListener(new SwitchListener(0, context, clickHandler));
        linearLayout.addView(switchView);
        s1.a_2 switchView2 = new s1.a_2(context);
        switchView2.setText(context.getString(2131886419));
        switchView2.setChecked(context.getSharedPreferences("fortisi", 0).getBoolean("map_buildings", true));
        switchView2.setOnCheckedChangeListener(new SwitchListener(1, context, clickHandler));
        linearLayout.addView(switchView2);
        m1.b_2 alertDialogBuilder = new m1.b_2(context);
        alertDialogBuilder.f(2131886421);
        ((g.b_2) alertDialogBuilder.c).q = linearLayout;
        alertDialogBuilder.e(2131886590, null);
        alertDialogBuilder.c();
    }
}
