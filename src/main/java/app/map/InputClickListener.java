/*
 * Handles clicks on the route screen of a RouteFragment, with the kind fixed at construction
 * deciding the action. Kind 0 builds a dialog around one text field, sending the positive button
 * to DialogChoiceListener with that field and the neutral button to AlertActionListener. Kind 1
 * runs onSearchClick directly. Every other kind starts RangeEstimateLoader when a destination
 * place is already chosen, and otherwise searches the typed text or shows a toast.
 */
package app.map;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.charge.Place;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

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
                final RouteFragment fragment = this.owner;
                final Context context = fragment.requireContext();
        
                // The field is wrapped in a vertical LinearLayout so the padding of 24 dp at the
                // sides and 8 dp above and below insets it inside the dialog.
                TextInputEditText input = new TextInputEditText(context, null);
                input.setHint(fragment.getString(2131886672));
                final LinearLayout contentView = new LinearLayout(context);
                contentView.setOrientation(LinearLayout.VERTICAL);
                contentView.setPadding(UiHelper.dp(context, 24), UiHelper.dp(context, 8), UiHelper.dp(context, 24), UiHelper.dp(context, 8));
                contentView.addView(input);
                final MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context);
                alertDialogBuilder.setTitle(2131886673);
                alertDialogBuilder.setView(contentView);
                // DialogChoiceListener receives kind 3 and the input view itself rather than a
                // copy of its text.
                alertDialogBuilder.setPositiveButton(2131886458, new DialogChoiceListener(fragment, 3, input));
                final AlertActionListener alertActionListener = new AlertActionListener(2, fragment);
                alertDialogBuilder.setNeutralButton(2131886677, alertActionListener);
                // A null listener on the negative button means that button only dismisses the
                // dialog.
                alertDialogBuilder.setNegativeButton(2131886167, null);
                alertDialogBuilder.show();
                break;
            }
            case 1: {
                this.owner.onSearchClick();
                break;
            }
            default: {
                final RouteFragment routeFragment = this.owner;
                final Context context = routeFragment.requireContext();
                final Place toPlace = routeFragment.toPlace;
                // A chosen destination place takes priority over any typed text: the loader is
                // launched and the input field is not read.
                if (toPlace != null) {
                    new RangeEstimateLoader(routeFragment, context, toPlace).launch();
                }
                else {
                    final TextInputEditText toInput = routeFragment.toInput;
                    if (toInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("toInput");
                        throw null;
                    }
                    final Editable text = toInput.getText();
                    // Text for which isBlank returns false starts a search and returns early.
                    // Null text or text it rejects reaches the toast.
                    if (text != null && !StringsKt.isBlank(text)) {
                        routeFragment.onSearchClick();
                        return;
                    }
                    // Reached only when no place is chosen and the field holds no non-blank text.
                    Toast.makeText(context, 2131886678, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
    
}
