/*
 * Handles the About screen's buttons, with kind choosing the action: 0 closes the activity, 1 and
 * 2 open web pages in a browser, 3 starts an update check, 4 shows the bundled changelog, and any
 * other value opens the theme chooser. All branches act on the AboutActivity passed in. The theme
 * chooser hands its mode array to DialogChoiceListener kind 0, which writes the chosen mode back
 * to the same theme_mode key that this class reads to preselect the current entry.
 */
package app.map;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import gr.evveren.fortisi.ui.AboutActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

/**
 * One instance serves one button; kind is fixed at construction, so the same class covers every
 * About-screen control.
 */
public final class AboutClickListener implements View.OnClickListener {

    public final int kind;
    public final AboutActivity activity;

    public AboutClickListener(AboutActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public void onClick(View v) {
        AboutActivity activity = this.activity;
        switch (kind) {
            case 0: {
                activity.finish(); return;
            }
            case 1: {
                try {
                    // A VIEW intent with a web URI is resolved by the system to a handler; when
                    // none exists, startActivity throws ActivityNotFoundException, which becomes a
                    // short toast instead of a crash.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://electrokinisi.yme.gov.gr/public/ChargingPoints/"));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, 2131886113 /* R.string.error_no_browser */, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(activity, 2131886113 /* R.string.error_no_browser */, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 2: {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://electrokinisi.yme.gov.gr/public/HelpMyfah/PublicData/"));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, 2131886113 /* R.string.error_no_browser */, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(activity, 2131886113 /* R.string.error_no_browser */, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 3: {
                AboutActivity context = activity;
                // The same "fortisi" preferences file also holds theme_mode and
                // the other settings.
                SharedPreferences prefs = context.getSharedPreferences("fortisi", Context.MODE_PRIVATE);
                // The click time is handed to the update check together with the preferences it
                // uses.
                long now = System.currentTimeMillis();
                StartupUpdateCheckKt.launchUpdateCheck(context, prefs, now, false); return;
            }
            case 4: {
                String changelog;
                try {
                    InputStream open = activity.getAssets().open("CHANGELOG.md");
                    InputStreamReader inputStreamReader = new InputStreamReader(open, StandardCharsets.UTF_8);
                    BufferedReader reader = new BufferedReader(inputStreamReader, 8192);
                    String text;
                    try {
                        // readText reads the whole asset into one string; if it throws, the reader
                        // is closed with that exception attached and the exception is rethrown,
                        // and on success the reader is closed with no cause.
                        text = TextStreamsKt.readText(reader);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } catch (Throwable th2) {
                            CloseableKt.closeFinally(reader, th);
                            throw th2;
                        }
                    }
                    CloseableKt.closeFinally(reader, null);
                    changelog = text;
                } catch (Exception e) {
                    // A missing asset or a read error leaves the dialog showing a fallback string
                    // resource instead of failing.
                    changelog = activity.getString(2131886199);
                }
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setTitle(2131886198);
                builder.setMessage(changelog);
                // The only button just dismisses the dialog.
                builder.setPositiveButton(2131886217, new DialogDismissListener(0));
                builder.show();
                return;
            }
            default: {
                Context context = activity;
                // These are the stored theme_mode values. Entry i must match label i in labels,
                // because DialogChoiceListener kind 0 saves values[which].
                int[] values = {0, 1, 2};
                String string = context.getString(2131886767);
                String[] labels = {string, context.getString(2131886766), context.getString(2131886768)};
                // A missing theme_mode key reads as 0, which selects the first label.
                int savedMode = context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getInt("theme_mode", 0);
                int checked = 0;
                // Maps the stored mode to its list index; a stored value not in values leaves
                // checked at 0, so the first entry is preselected. Example: saved mode 2 gives
                // index 2.
                for (int i = 0; i < values.length; i++) {
                    if (savedMode == values[i]) {
                        checked = i;
                        break;
                    }
                }
                if (checked < 0) {
                    checked = 0;
                }
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle(2131886769);
                // Tapping an entry saves the mode and recreates the activity, while the negative
                // button only dismisses.
                builder.setSingleChoiceItems(labels, checked, new DialogChoiceListener(context, 0, values));
                builder.setNegativeButton(2131886167, new DialogDismissListener(1));
                builder.show();
            }
        }
    }
}
