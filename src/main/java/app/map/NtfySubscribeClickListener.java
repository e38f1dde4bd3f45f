package app.map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NtfySubscribeClickListener implements DialogInterface.OnClickListener {
    public final boolean useNtfyApp;
    public final Activity activity;
    public final String topic;
    public final Function0<Unit> callback;

    public NtfySubscribeClickListener(boolean useNtfyApp, Activity activity, String topic, Function0<Unit> callback) {
        this.useNtfyApp = useNtfyApp;
        this.activity = activity;
        this.topic = topic;
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        String topic = this.topic;
        boolean useNtfyApp = this.useNtfyApp;
        Activity activity = this.activity;
        if (useNtfyApp) {
            try {
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("ntfy://ntfy.sh/" + topic)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://ntfy.sh/" + topic)));
            }
            // The flag is set whichever of the two pages was opened.
            activity.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putBoolean("ntfy_subscribed", true).apply();
            this.callback.invoke();
            return;
        }
        // This branch records nothing and does not run the callback.
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=io.heckel.ntfy")));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://f-droid.org/packages/io.heckel.ntfy/")));
        }
    }
}
