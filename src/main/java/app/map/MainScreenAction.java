/*
 * Runs a home-screen shortcut chosen by kind, each time looking up the HomeFragment's current host
 * and acting only through MainActivity and shared repository state. Most shortcuts just switch the
 * bottom-navigation tab. The nearby and favorites shortcuts first change the filters, sort order
 * or favoritesOnly flag and then bring up the list tab. invoke returns Unit, so instances fit
 * wherever a Kotlin no-argument function is expected.
 */
package app.map;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.maps.AppState;
import app.station.FilterState;
import app.station.StationRepository;

import gr.evveren.fortisi.ui.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Home-screen shortcuts by kind: 0 route tab, 1 car code dialog, 2 nearby, 3 and 4 map tab,
 * and any other value the list with favorites only. Each one does nothing when the host is not a
 * MainActivity.
 */
public final class MainScreenAction implements Function0<Unit> {

    public final int kind;
    /**
     * The host activity is looked up at each call, not at construction, because getActivity can
     * return null while the fragment is detached.
     */
    public final HomeFragment owner;

    public MainScreenAction(HomeFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Unit invoke() {
        HomeFragment fragment = owner;
        switch (kind) {
            case 0: {
                // getActivity() may return another activity or null; the instanceof check handles both.
                FragmentActivity hostActivity = fragment.getActivity();
                MainActivity mainActivity = hostActivity instanceof MainActivity ? (MainActivity) hostActivity : null;
                if (mainActivity != null) {
                    // tabRoute is the bottom-navigation item id passed to selectTab; kinds 3 and 4
                    // pass the same tabMap id.
                    int tabRoute = 2131296676;
                    mainActivity.selectTab(tabRoute);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                FragmentActivity hostActivity2 = fragment.getActivity();
                MainActivity mainActivity2 = hostActivity2 instanceof MainActivity ? (MainActivity) hostActivity2 : null;
                if (mainActivity2 != null) {
                    mainActivity2.showCarCodeDialog();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                FragmentActivity hostActivity3 = fragment.getActivity();
                MainActivity mainActivity3 = hostActivity3 instanceof MainActivity ? (MainActivity) hostActivity3 : null;
                if (mainActivity3 != null) {
                    // Without a known location the user is warned with a long toast, but the
                    // filters and sort below are still applied.
                    if (AppState.repository().location == null) {
                        android.content.Context context = mainActivity3;
                        Toast.makeText(context, 2131886330 /* R.string.nearby_needs_location */, Toast.LENGTH_LONG).show();
                    }
                    // Copies the saved filters with the listed fields replaced; one of them is 10
                    // when a location is known and 0 otherwise, and the rest are the same either
                    // way.
                    AppState.repository().saveFilters(FilterState.copy(AppState.repository().loadFilters(), false, true, 0, true, AppState.repository().location != null ? 10 : 0, 1756));
                    StationRepository repository = AppState.repository();
                    // Distance sorting is written straight to the repository's preferences under
                    // the same sort_order key that DialogChoiceListener kind 1 uses, then
                    // listeners are notified.
                    repository.prefs.edit().putString("sort_order", "DISTANCE").apply();
                    repository.notifyListeners();
                    // Chips are updated only after the filters and sort order are saved.
                    mainActivity3.updateChips();
                    int tabList = 2131296673;
                    mainActivity3.selectTab(tabList);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                FragmentActivity hostActivity4 = fragment.getActivity();
                MainActivity mainActivity4 = hostActivity4 instanceof MainActivity ? (MainActivity) hostActivity4 : null;
                if (mainActivity4 != null) {
                    int tabMap = 2131296674;
                    mainActivity4.selectTab(tabMap);
                }
                return Unit.INSTANCE;
            }
            case 4: {
                FragmentActivity hostActivity5 = fragment.getActivity();
                MainActivity mainActivity5 = hostActivity5 instanceof MainActivity ? (MainActivity) hostActivity5 : null;
                if (mainActivity5 != null) {
                    int tabMap2 = 2131296674;
                    mainActivity5.selectTab(tabMap2);
                }
                return Unit.INSTANCE;
            }
            default: {
                FragmentActivity hostActivity6 = fragment.getActivity();
                MainActivity mainActivity6 = hostActivity6 instanceof MainActivity ? (MainActivity) hostActivity6 : null;
                if (mainActivity6 != null) {
                    // The flag is set before the tab change, so either path that shows the list
                    // runs after it is set.
                    mainActivity6.favoritesOnly = true;
                    BottomNavigationView bottomNav2 = mainActivity6.bottomNav;
                    if (bottomNav2 != null) {
                        // When the list is already selected, showTab is called directly instead of
                        // selecting it again.
                        if (bottomNav2.getSelectedItemId() != 2131296673) {
                            int tabList2 = 2131296673;
                            BottomNavigationView bottomNav3 = mainActivity6.bottomNav;
                            if (bottomNav3 != null) {
                                bottomNav3.setSelectedItemId(tabList2);
                            } else {
                                // bottomNav follows Kotlin's late-initialization pattern: reaching
                                // it unset throws UninitializedPropertyAccessException, so the
                                // following throw null is never reached.
                                Intrinsics.throwUninitializedPropertyAccessException("bottomNav");
                                throw null;
                            }
                        } else {
                            int tabList3 = 2131296673;
                            mainActivity6.showTab(tabList3);
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("bottomNav");
                        throw null;
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
