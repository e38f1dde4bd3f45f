/*
 * Builds androidx fragment and dialog calls by hand. One method removes map fragments by running
 * an empty transaction at once with state loss allowed. Another shows the filters dialog through a
 * queued commit. A third switches tabs by hiding the old fragment and then adding and showing the
 * new one in one transaction. The others register a lifecycle-bound listener under the key
 * "filters_applied" and fill an alert builder's view and negative button. Each transaction method
 * builds its own BackStackRecord and hands it to that record's manager.
 */
package gr.evveren.fortisi.ui;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import appcompat.AlertParams;

import fragment.BackStackRecord;
import fragment.DialogFragment;
import fragment.FragmentManager;
import fragment.LifecycleAwareResultListener;
import fragment.Op;
import fragment.ResultLifecycleObserver;

// Library code (androidx.fragment FragmentManager/BackStackRecord/DialogFragment.show/setFragmentResultListener, appcompat AlertParams) that R8 inlined into MainActivity; kept unchanged, out of the build.
final class MainActivityLibraryCopy {

    // removeMapFragments: beginTransaction() and commitNowAllowingStateLoss()
    void removeMapFragments(FragmentManager fragmentManager) {
        BackStackRecord transaction = new BackStackRecord(fragmentManager);
        // A record headed for the back stack cannot be committed immediately, so this check comes
        // before the synchronous run.
        if (transaction.mAddToBackStack) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        // The true argument allows state loss, so the commit still runs after the activity state
        // is saved.
        transaction.mManager.execSingleAction(transaction, true);
    }

    // showFilters: DialogFragment.show(fragmentManager, "filters")
    void showFilters(DialogFragment dialogFragment, FragmentManager fragmentManager) {
        // Same steps as showing the dialog with the tag "filters"
        dialogFragment.mDismissed = false;
        dialogFragment.mShownByMe = true;
        // Throws NullPointerException on a null manager before any transaction exists.
        fragmentManager.getClass();
        BackStackRecord transaction = new BackStackRecord(fragmentManager);
        transaction.mReorderingAllowed = true;
        // Container id 0 adds the dialog with no parent view; command 1 is an add op tagged
        // "filters".
        transaction.doAddOp(0, dialogFragment, "filters", 1);
        // The false argument keeps state loss disallowed; the commit is queued rather than run
        // now.
        transaction.commitInternal(false);
    }

    // showTab: getFragments(), hide(), add(), show() and commitNow()
    void showTab(FragmentManager fragmentManager, Fragment other, Fragment fragment, String tag) {
        BackStackRecord transaction = new BackStackRecord(fragmentManager);
        Iterator it = fragmentManager.mFragmentStore.getFragments().iterator();
        FragmentManager transactionManager;
            // Read on every pass, including the last one, so transactionManager is set even when
            // the fragment store is empty.
            transactionManager = transaction.mManager;
                FragmentManager fragmentManager2 = other.mFragmentManager;
                // A fragment may be hidden only when it is unattached or owned by this
                // transaction's manager.
                if (fragmentManager2 != null && fragmentManager2 != transactionManager) {
                    throw new IllegalStateException("Cannot hide Fragment attached to a different FragmentManager. Fragment " + other.toString() + " is already attached to a FragmentManager.");
                }
                // Op command 4 hides the previous tab.
                transaction.addOp(new Op(4, other));
            transaction.doAddOp(R.id.fragmentContainer, fragment, tag, 1);
        FragmentManager fragmentManager3 = fragment.mFragmentManager;
        if (fragmentManager3 != null && fragmentManager3 != transactionManager) {
            throw new IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment " + fragment.toString() + " is already attached to a FragmentManager.");
        }
        // Op command 5 shows the new fragment after its add, in the same transaction.
        transaction.addOp(new Op(5, fragment));
        if (transaction.mAddToBackStack) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        // Runs at once, like commitNow, with state loss not allowed.
        transactionManager.execSingleAction(transaction, false);
    }

    // onCreate: setFragmentResultListener("filters_applied", this, callback)
    void onCreate(FragmentManager fragmentManager, Object callback) {
        LifecycleRegistry lifecycle = this.mLifecycleRegistry;
        // A destroyed lifecycle registers nothing.
        if (lifecycle.mState != Lifecycle.State.DESTROYED) {
            ResultLifecycleObserver observer = new ResultLifecycleObserver(fragmentManager, callback, lifecycle);
            lifecycle.addObserver(observer);
            LifecycleAwareResultListener lifecycleResultListener = new LifecycleAwareResultListener(lifecycle, callback, observer);
            // Storing under the same key replaces the earlier listener for "filters_applied".
            LifecycleAwareResultListener previous = (LifecycleAwareResultListener) fragmentManager.mResultListeners.put("filters_applied", lifecycleResultListener);
            if (previous != null) {
                // Detaching the replaced observer stops its lifecycle from still driving the old
                // callback.
                previous.mLifecycle.removeObserver(previous.mObserver);
            }
            // Level 2 is Log.VERBOSE, so the message is built only when verbose logging is on.
            if (Log.isLoggable("FragmentManager", 2)) {
                Log.v("FragmentManager", "Setting FragmentResultListener with key filters_applied lifecycleOwner " + lifecycle + " and listener " + callback);
            }
        }
    }

    // showCarCodeDialog: builder.setView(layout) and builder.setNegativeButton(buttonText, buttonListener)
    void showCarCodeDialog(Object builder, Object layout, int buttonText, Object buttonListener) {
        AlertParams params = (AlertParams) builder.P;
        params.mView = layout;
        // Sets the negative button on the builder's params directly, with its label resolved
        // through the dialog context.
        params.mNegativeButtonText = params.mContext.getText(buttonText);
        params.mNegativeButtonListener = buttonListener;
    }
}
