/*
 * Implements many unrelated callback interfaces in one class, and each method casts target to the
 * object it serves, so an instance only works for the methods that match what it was built with.
 * The kind field picks the path only in d and g; in every other method the target's type alone
 * decides. Its jobs include list-diff checks over Station items, logging and reporting
 * profile-install results, menu presenter and submenu callbacks, routing toolbar and
 * bottom-navigation item clicks to MainActivity, and posting submenu updates 200 ms ahead on the
 * target's handler, which j can cancel.
 */
package animation;

import app.station.SortOrder;
import app.station.Station;
import station.StationRepository;

import app.map.MainMenuListener;
import app.map.StationAdapter;
import app.map.StationsMapFragment;
import app.map.DialogChoiceListener;
import app.map.DialogDismissListener;

import app.maps.AppState;

import tasks.MapRunnable;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import gr.evveren.fortisi.FortisiApp;
import gr.evveren.fortisi.ui.AboutActivity;
import gr.evveren.fortisi.ui.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import l.E_2;
import l.k_2;
import l.m_2;
import l.x_2;

import m.K0;
import m.a0_2;
import m.b1_2;
import m.f1_2;
import m.l_2;
import m.o_2;

import m0.A_2;
import m0.U_2;
import m0.s_2;
import m0.u_2;

public class CallbackAdapter implements K0, x_2, k_2, a0_2, W.b_2, r1.g_2, s0.e_2 {
    /**
     * Read only by d and g, where 6 means the ActionMenuView path; the TextView and EditText
     * constructors set 2 and 1.
     */
    public final int kind;
    /**
     * Each method casts this to the type it serves, so calling a method that does not match the
     * target throws ClassCastException.
     */
    public final Object target;

    public CallbackAdapter(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    public CallbackAdapter(TextView textView) {
        this.kind = 2;
        this.target = new k0.g_2(textView);
    }

    public CallbackAdapter(EditText editText) {
        this.kind = 1;
        this.target = new C.a_2(editText);
    }

    /**
     * Cancels only work posted with this menu as its token, which is the token e uses when it
     * schedules a delayed update.
     */
    @Override
    public void j(m_2 menuBuilder, l.o_2 menuUpdate) {
        ((l.g_2) this.target).f.removeCallbacksAndMessages(menuBuilder);
    }

    @Override
    public void k() {
        ((U_2) this.target).a();
    }

    private final void detachMenu(m_2 menuBuilder) {
    }

    @Override
    public void f() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Compares the items at the two positions of old list a and new list b. Two non-null items are
     * equal by Station.equals, two nulls count as the same, and exactly one null throws
     * AssertionError. The getClass call on differ.d.b throws NullPointerException when that field
     * is null.
     */
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        u0.c_2 differ = (u0.c_2) this.target;
        Object oldItem = differ.a.get(oldPosition);
        Object newItem = differ.b.get(newPosition);
        if (oldItem != null && newItem != null) {
            differ.d.b.getClass();
            return ((Station) oldItem).equals((Station) newItem);
        }
        if (oldItem != null || newItem != null) {
            throw new AssertionError();
        }
        return true;
    }

    /**
     * Identity is the Station id compared with equals, so two stations with the same id match even
     * if their other fields differ. Two nulls match, but exactly one null returns false instead of
     * throwing.
     */
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        u0.c_2 differ = (u0.c_2) this.target;
        Object oldItem = differ.a.get(oldPosition);
        Object newItem = differ.b.get(newPosition);
        if (oldItem != null && newItem != null) {
            differ.d.b.getClass();
            Station oldStation = (Station) oldItem;
            Station newStation = (Station) newItem;
            return oldStation.id.equals(newStation.id);
        }
        return oldItem == null && newItem == null;
    }

    /**
     * Gives no payload; it only asserts that both positions hold an item.
     */
    public void checkChangePayload(int oldPosition, int newPosition) {
        u0.c_2 differ = (u0.c_2) this.target;
        Object oldItem = differ.a.get(oldPosition);
        Object newItem = differ.b.get(newPosition);
        if (oldItem == null || newItem == null) {
            throw new AssertionError();
        }
        differ.d.b.getClass();
    }

    public void notifyScrolled() {
        ((u_2) this.target).l.M();
    }

    @Override
    public void h(int i) {
    }

    /**
     * Turns the result code into its name and logs it: codes 6, 7 and 8 at error level with
     * serializable cast to Throwable, all others at debug level. For example, 7 logs
     * RESULT_IO_EXCEPTION with the attached exception. Code 9 and unknown codes log an empty
     * message. The raw code is then set as the receiver's result code.
     */
    @Override
    public void a(int i, Serializable serializable) {
        String str;
        switch (i) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 9:
            default:
                str = "";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        if (i != 6 && i != 7 && i != 8) {
            Log.d("ProfileInstaller", str);
        } else {
            Log.e("ProfileInstaller", str, (Throwable) serializable);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(i);
    }

    /**
     * Forwards both arguments unchanged to d on the adapter's a field.
     */
    public void onItemsInserted(int i, int i2) {
        ((StationAdapter) this.target).a.d(i, i2);
    }

    /**
     * For an E_2 menu it first calls c(false) on the object from z.k(); then, for any menu, it
     * passes the close on to the presenter's callback e when one is set.
     */
    @Override
    public void b(m_2 menuBuilder, boolean closeAll) {
        if (menuBuilder instanceof E_2) {
            ((E_2) menuBuilder).z.k().c(false);
        }
        x_2 menuPresenterCallback = ((l_2) this.target).e;
        if (menuPresenterCallback != null) {
            menuPresenterCallback.b(menuBuilder, closeAll);
        }
    }

    /**
     * With kind 6 the click is offered first to the toolbar's listeners and then to MainActivity.
     * It returns true once handled, and false when there is no listener or the id is unknown. Any
     * other kind forwards the item id to showTab on the bottom navigation's activity.
     */
    @Override
    public boolean d(m_2 menuBuilder, MenuItem menuItem) {
        StationsMapFragment stationsMapFragment;
        switch (this.kind) {
            case 6: {
                o_2 itemClickListener = ((ActionMenuView) this.target).z;
                if (itemClickListener == null) {
                    return false;
                }
                Toolbar toolbar = ((b1_2) itemClickListener).a;
                // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed
                // meanwhile do not affect this pass. The first listener whose a.o() returns true
                // stops the loop and consumes the click.
                Iterator iterator = ((CopyOnWriteArrayList) toolbar.G_3.c).iterator();
                boolean handled = false;
                while (true) {
                    if (iterator.hasNext()) {
                        if (((A_2) iterator.next()).a.o()) {
                            handled = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!handled) {
                    f1_2 menuItemClickListener = toolbar.I;
                    if (menuItemClickListener == null) {
                        return false;
                    }
                    MainMenuListener menuCallback = (MainMenuListener) menuItemClickListener;
                    int sentinel = MainActivity.defaultSentinel;
                    n2.g_2.b(menuItem);
                    MainActivity mainActivity = menuCallback.activity;
                    mainActivity.getClass();
                    int itemId = menuItem.getItemId();
                    // Branches on item id: 2131296321 opens the filters sheet, 2131296329 the sort
                    // dialog, 2131296310 the map action, 2131296328 turns loading on and
                    // 2131296309 opens AboutActivity; any other id returns false.
                    if (itemId != 2131296321) {
                        if (itemId == 2131296329) {
                            String[] labels = {mainActivity.getString(2131886724), mainActivity.getString(2131886725), mainActivity.getString(2131886727), mainActivity.getString(2131886728), mainActivity.getString(2131886726)};
                            // Parallel to labels: label i is shown for orders[i], so both arrays
                            // must keep the same order and length.
                            final SortOrder[] orders = {SortOrder.DC_DISTANCE, SortOrder.DISTANCE, SortOrder.POWER, SortOrder.PRICE, SortOrder.NAME};
                            StationRepository stationRepository = FortisiApp.repository;
                            // Preselects the position of the stored sort order; a negative result
                            // falls back to index 0, which is DC_DISTANCE.
                            int checkedIndex = c2.e_2.R(orders, AppState.repository().loadSortOrder());
                            if (checkedIndex < 0) {
                                checkedIndex = 0;
                            }
                            m1.b_2 dialogBuilder = new m1.b_2(mainActivity);
                            dialogBuilder.f(2131886729);
                            DialogChoiceListener dialogChoiceListener = new DialogChoiceListener(mainActivity, 1, orders);
                            g.b_2 alertParams = (g.b_2) dialogBuilder.c;
                            alertParams.n = labels;
                            alertParams.p = dialogChoiceListener;
                            alertParams.s = checkedIndex;
                            alertParams.r = true;
                            dialogBuilder.d(2131886167, new DialogDismissListener(2));
                            dialogBuilder.c();
                        } else if (itemId != 2131296310) {
                            if (itemId == 2131296328) {
                                mainActivity.setLoading(true);
                            } else if (itemId == 2131296309) {
                                mainActivity.startActivity(new Intent(mainActivity, AboutActivity.class));
                            } else {
                                return false;
                            }
                        } else {
                            // Switches to the map tab, then looks up the fragment tagged "map". If
                            // it is missing, is not a StationsMapFragment or is not ready, a toast
                            // is shown instead.
                            mainActivity.selectNavItem(2131296674);
                            s_2 fragment = mainActivity.o().C("map");
                            if (fragment instanceof StationsMapFragment) {
                                stationsMapFragment = (StationsMapFragment) fragment;
                            } else {
                                stationsMapFragment = null;
                            }
                            if (stationsMapFragment == null || !stationsMapFragment.isReady()) {
                                Toast.makeText(mainActivity, 2131886133, 0).show();
                            } else {
                                View view = stationsMapFragment.U;
                                if (view != null) {
                                    // Posting runs MapRunnable later on the view's message queue;
                                    // with no view, nothing is posted.
                                    view.post(new MapRunnable(stationsMapFragment, 1, view));
                                }
                            }
                        }
                    } else {
                        mainActivity.showFiltersSheet();
                    }
                }
                // Reached by every handled path, including a click consumed by a toolbar listener.
                return true;
            }
            default: {
                v1.n_2 navItemSelectedListener = ((BottomNavigationView) this.target).e;
                if (navItemSelectedListener != null) {
                    MainMenuListener navCallback = (MainMenuListener) navItemSelectedListener;
                    int navSentinel = MainActivity.defaultSentinel;
                    n2.g_2.e(menuItem, "item");
                    navCallback.activity.showTab(menuItem.getItemId());
                }
                // The result is false whether or not the listener ran.
                return false;
            }
        }
    }

    /**
     * Returns false for the presenter's own menu c. Any other menu is cast to E_2, its A.a value
     * is stored in presenter.y, and the decision is passed to callback e, or false if there is
     * none.
     */
    @Override
    public boolean c(m_2 menuBuilder) {
        l_2 presenter = (l_2) this.target;
        m_2 rootMenu = presenter.c;
        if (menuBuilder == rootMenu) {
            return false;
        }
        presenter.y = ((E_2) menuBuilder).A.a;
        x_2 menuPresenterCallback = presenter.e;
        if (menuPresenterCallback != null) {
            return menuPresenterCallback.c(menuBuilder);
        }
        return false;
    }

    /**
     * Only kind 6 forwards to the ActionMenuView's u callback; every other kind ignores the call.
     */
    @Override
    public void g(m_2 menuBuilder) {
        switch (this.kind) {
            case 6:
                b1_2 menuCallback = ((ActionMenuView) this.target).u;
                if (menuCallback != null) {
                    menuCallback.g(menuBuilder);
                }
                break;
        }
    }

    @Override
    public void l(int i, float f) {
    }

    @Override
    public void i(int i) {
    }

    /**
     * Clears every pending message on handler f, since a null token matches all of them, then
     * finds menuBuilder in h by identity on each entry's b. If it is absent, nothing is scheduled.
     * Otherwise an l.e_2 carrying the next entry is posted 200 ms ahead with menuBuilder as its
     * token, so j can cancel it. With entries [A, B, C] and menu C, the next entry is null.
     */
    @Override
    public void e(m_2 menuBuilder, l.o_2 menuUpdate) {
        l.g_2 menuScheduler = (l.g_2) this.target;
        menuScheduler.f.removeCallbacksAndMessages(null);
        ArrayList entries = menuScheduler.h;
        int size = entries.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            if (menuBuilder == ((l.f_2) entries.get(index)).b) {
                break;
            } else {
                index++;
            }
        }
        if (index == -1) {
            return;
        }
        int nextIndex = index + 1;
        l.f_2 nextEntry = nextIndex < entries.size() ? (l.f_2) entries.get(nextIndex) : null;
        long uptime = SystemClock.uptimeMillis() + 200;
        menuScheduler.f.postAtTime(new l.e_2(this, nextEntry, menuUpdate, menuBuilder), menuBuilder, uptime);
    }
}
