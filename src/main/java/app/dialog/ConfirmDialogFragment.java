/*
 * Shows a dialog whose confirm_button reports clicks to a callback given to the constructor.
 * onCreateView inflates dialog_confirm, finds the button and attaches the handler, and onStart
 * widens the window to full width. The dialog stays open after a click, so closing it is left to
 * whoever holds the callback.
 */
package app.dialog;

import callback.Callback;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import com.sabpaisa.gateway.android.sdk.R;

public final class ConfirmDialogFragment extends DialogFragment {
    public static final Factory factory = new Factory();

    private Button button;

    /**
     * Final and set only in the constructor; there is no setter and no no-argument constructor.
     */
    private final Callback callback;

    public static final class Factory {
        private Factory() {
        }

        public final ConfirmDialogFragment create(Callback callback) {
            return new ConfirmDialogFragment(callback);
        }
    }

    /**
     * Nothing is written to an arguments Bundle; the callback lives only in this field.
     */
    public ConfirmDialogFragment(Callback callback) {
        this.callback = callback;
    }

    private final void bindButton(View view) {
        this.button = view.findViewById(R.id.confirm_button);
    }

    private final void setButtonListener() {
        // Null when the layout has no confirm_button; clicks then do nothing.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ConfirmDialogFragment.confirmOnClick(ConfirmDialogFragment.this, view);
                }
            });
        }
    }

    // Notifies the callback without closing the dialog
    private static final void confirmOnClick(ConfirmDialogFragment confirmDialogFragment, View view) {
        // There is no null check here: a null callback passed to create would throw
        // NullPointerException on the first click.
        confirmDialogFragment.callback.onConfirm();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Full width, height wrapping the content, applied each time the fragment starts.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_confirm, viewGroup, false);
        bindButton(view);
        setButtonListener();
        return view;
    }
}
