package app.map;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.charge.Place;
import com.google.android.material.textfield.TextInputEditText;
import n2.Intrinsics;

/**
 * Route screen click handler: kind 0 opens the text input dialog, kind 1 starts the search,
 * any other kind continues with the chosen destination or searches the typed text.
 */
public final class InputClickListener implements View.OnClickListener {
    public final int kind;
    public final RouteFragment owner;

    public InputClickListener(RouteFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch(kind) {
            case 0: {
                final m0.s_2 fragment = this.owner;
                final Context context = fragment.O();
        
                TextInputEditText hint = new TextInputEditText(context, null);
                hint.setHint((CharSequence)fragment.n(2131886672));
                final LinearLayout contentView = new LinearLayout(context);
                // 1 is LinearLayout.VERTICAL.
                contentView.setOrientation(1);
                contentView.setPadding(UiHelper.dp(context, 24), UiHelper.dp(context, 8), UiHelper.dp(context, 24), UiHelper.dp(context, 8));
                contentView.addView((View)hint);
                final m1.b_2 alertDialogBuilder = new m1.b_2(context);
                alertDialogBuilder.f(2131886673);
                final g.b_2 params = ((g.b_2)alertDialogBuilder.c);
                params.q = (View)contentView;
                // The field named hint is the text input itself, not only its hint.
                alertDialogBuilder.e(2131886458, new DialogChoiceListener(fragment, 3, hint));
                final AlertActionListener alertActionListener = new AlertActionListener(2, fragment);
                params.k = params.a.getText(2131886677);
                params.l = alertActionListener;
                alertDialogBuilder.d(2131886167, null);
                alertDialogBuilder.c();
                break;
            }
            case 1: {
                this.owner.onSearchClick();
                break;
            }
            default: {
                final RouteFragment routeFragment = this.owner;
                final Context context = routeFragment.O();
                final Place toPlace = routeFragment.toPlace;
                // With a chosen destination the typed text is not checked at all.
                if (toPlace != null) {
                    v2.s_2.h(androidx.lifecycle.N_2.d(routeFragment.p()), null, new RangeEstimateLoader(routeFragment, context, toPlace, null), 3);
                }
                else {
                    final m.y_2 toInput = routeFragment.toInput;
                    // A missing toInput throws here, before any search or toast.
                    if (toInput == null) {
                        Intrinsics.g("toInput");
                        throw null;
                    }
                    final Editable text = toInput.getText();
                    // Text for which u2.l_2.S returns false starts a search and returns early.
                    // Null text or text it rejects reaches the toast.
                    if (text != null && !u2.l_2.S(text)) {
                        routeFragment.onSearchClick();
                        return;
                    }
                    // 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(context, 2131886678, 0).show();
                }
                break;
            }
        }
    }
    
}
