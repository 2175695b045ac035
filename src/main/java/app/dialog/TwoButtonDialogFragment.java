/*
 * Shows a dialog with a confirm and a cancel button. The callback arrives through the constructor
 * and is held only in a field; no arguments Bundle is used. onCreateView inflates
 * dialog_two_buttons, binds both buttons and then attaches their handlers, and onStart widens the
 * window to full width.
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

public final class TwoButtonDialogFragment extends DialogFragment {
    public static final Factory factory = new Factory();

    /**
     * Bound to primary_button; kept as a field so confirmOnClick can change its background.
     */
    private Button confirmButton;

    private Button cancelButton;

    /**
     * Not final, since the no-argument constructor leaves it null.
     */
    private Callback callback;

    public static final class Factory {
        private Factory() {
        }

        public final TwoButtonDialogFragment create(Callback callback) {
            // Each call builds a new fragment holding the given callback.
            return new TwoButtonDialogFragment(callback);
        }
    }

    /** Used by the system to re-create the dialog, which then has no callback. */
    public TwoButtonDialogFragment() {
    }

    public TwoButtonDialogFragment(Callback callback) {
        this.callback = callback;
    }

    private final void bindButtons(View view) {
        // Either lookup returns null if its ID is missing from the layout.
        this.confirmButton = view.findViewById(R.id.primary_button);
        this.cancelButton = view.findViewById(R.id.cancel_button);
    }

    private final void setButtonListeners() {
        // Each button is wired separately, so a missing one leaves the other working.
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TwoButtonDialogFragment.confirmOnClick(TwoButtonDialogFragment.this, view);
                }
            });
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TwoButtonDialogFragment.cancelOnClick(TwoButtonDialogFragment.this, view);
                }
            });
        }
    }

    private static final void confirmOnClick(TwoButtonDialogFragment twoButtonDialogFragment, View view) {
        // The background change is guarded on its own; a null button still lets dismiss and the
        // callback run.
        if (twoButtonDialogFragment.confirmButton != null) {
            // The selected background is set first, before dismiss() and the callback run.
            twoButtonDialogFragment.confirmButton.setBackgroundResource(R.drawable.button_selected_background);
        }
        // Dismissal happens before onConfirm, so the dialog is already closing when the callback
        // runs.
        twoButtonDialogFragment.dismiss();
        // onConfirm runs after dismiss(). Keep this order if the callback depends on it.
        if (twoButtonDialogFragment.callback != null) {
            twoButtonDialogFragment.callback.onConfirm();
        }
    }

    /**
     * The same static form as confirmOnClick, but it ignores the view and the callback.
     */
    private static final void cancelOnClick(TwoButtonDialogFragment twoButtonDialogFragment, View view) {
        // Cancel runs dismiss() only; the callback is never told.
        twoButtonDialogFragment.dismiss();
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
        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        View view = layoutInflater.inflate(R.layout.dialog_two_buttons, viewGroup, false);
        bindButtons(view);
        setButtonListeners();
        return view;
    }
}
