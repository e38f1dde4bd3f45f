/*
 * Maps a free-text charging network name to an Android package and opens that app, falling back to
 * its store page or to a store search. findNetworkPackage scans the shared networks list for the
 * first keyword contained in the lowercased name. openChargingApp uses that result to try a launch
 * intent first, then a market: URI, then an https store URI if no activity handles market:.
 * isAppInstalled applies the same launch-intent test on its own. All members are static and the
 * list is read-only, so no call order is needed.
 */
package app.charge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class ChargingNetworks {
    // Keyword found in a network name, paired with the package of that network's app.
    public static final List networks = CollectionsKt.listOf(new Pair[]{new Pair("dei blue", "com.dei.blue.app"), new Pair("δεη", "com.dei.blue.app"), new Pair("joltie", "com.joltie.way"), new Pair("blink", "com.blinknetwork.hellas"), new Pair("ev loader", "com.parityplatform.evloader"), new Pair("eko", "com.ekoapp.eko.gr"), new Pair("electrip", "com.electrip.app"), new Pair("evziiin", "gr.evziiin.cp.app"), new Pair("fortisis", "eu.fortisis.FORTIZO"), new Pair("chargeplus", "gr.eneres.chargeplus"), new Pair("charge plus", "gr.eneres.chargeplus"), new Pair("chargespot", "gr.chargespot.app"), new Pair("plugit", "gr.plugit.app"), new Pair("nrg", "com.driivz.nrg"), new Pair("freshmile", "com.freshmile.charge"), new Pair("virta", "fi.virta"), new Pair("chargepoint", "com.coulombtech")});

    /**
     * Counts a package as installed only when the package manager returns a launch intent for it,
     * so an installed package without a launcher activity counts as not installed. A null context
     * makes checkNotNullParameter throw.
     */
    public static final boolean isAppInstalled(Context context, String packageName) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    public static final void openChargingApp(Context context, String networkName) {
        Uri marketUri;
        Uri webUri;
        Intrinsics.checkNotNullParameter(context, "context");
        // A null or unmatched name gives a null package, which skips the launch attempt and goes
        // straight to a store search.
        String packageName = findNetworkPackage(networkName);
        if (packageName != null) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // A known package with no launch intent, meaning it is not installed, falls through to
            // its store details page instead.
            if (launchIntent != null) {
                // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity,
                // such as an application context.
                context.startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        if (packageName != null) {
            marketUri = Uri.parse("market://details?id=".concat(packageName));
        } else {
            // With no package, the store is searched for the name plus a fixed search term; a null
            // name becomes empty, leaving just that term. Uri.encode escapes spaces and non-ASCII
            // text for the query.
            marketUri = Uri.parse("market://search?q=" + Uri.encode((networkName == null ? "" : networkName) + " φόρτιση"));
        }
        if (packageName != null) {
            webUri = Uri.parse("https://play.google.com/store/apps/details?id=".concat(packageName));
        } else {
            webUri = Uri.parse("https://play.google.com/store/search?q=" + Uri.encode((networkName == null ? "" : networkName) + " φόρτιση") + "&c=apps");
        }
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", marketUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // No store app installed: open the store in the browser instead.
            context.startActivity(new Intent("android.intent.action.VIEW", webUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static final String findNetworkPackage(String networkName) {
        Object next;
        if (networkName == null) {
            return null;
        }
        // Locale.ROOT keeps the lowercasing independent of the device language, so matching does
        // not change with locale-specific case rules.
        String lowerName = networkName.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
        Iterator iterator = networks.iterator();
        while (true) {
            if (iterator.hasNext()) {
                next = iterator.next();
                // The keywords are lowercase and the name has been lowercased, so a case-sensitive
                // contains is enough. The first keyword in list order that occurs anywhere in the
                // name wins, so a name holding two keywords maps to the earlier entry.
                if (StringsKt.contains(lowerName, (CharSequence) ((Pair) next).getFirst(), false)) {
                    break;
                }
            } else {
                next = null;
                break;
            }
        }
        Pair network = (Pair) next;
        if (network != null) {
            return (String) network.getSecond();
        }
        return null;
    }
}
