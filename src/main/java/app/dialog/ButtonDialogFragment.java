/*
 * Shows a dialog holding one button. Factory.create builds the fragment and sets its callback;
 * onCreateView inflates dialog_button, looks up primary_button and attaches the click handler, and
 * onStart then widens the window. bindButton must run before setButtonListener, because the
 * listener is attached to the field that bindButton fills.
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

public final class ButtonDialogFragment extends DialogFragment {
    /**
     * Single shared instance; the private constructor makes this the only way to reach create.
     */
    public static final Factory factory = new Factory();

    private Button button;

    private Callback callback;

    public static final class Factory {
        private Factory() {
        }

        public final ButtonDialogFragment create(Callback callback) {
            ButtonDialogFragment fragment = new ButtonDialogFragment();
            // The callback is assigned to the field rather than put in the arguments Bundle, so
            // only this instance holds it.
            fragment.callback = callback;
            return fragment;
        }
    }

    private final void bindButton(View view) {
        this.button = view.findViewById(R.id.primary_button);
    }

    private final void setButtonListener() {
        // If the layout has no primary_button, findViewById returns null and the dialog shows with
        // no click handling.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ButtonDialogFragment.dismissOnClick(ButtonDialogFragment.this, view);
                }
            });
        }
    }

    /**
     * The click runs dismiss() and then callback.onConfirm, when the dialog still has its callback
     * (one re-created by the system has none).
     */
    private static final void dismissOnClick(ButtonDialogFragment buttonDialogFragment, View view) {
        buttonDialogFragment.dismiss();
        if (buttonDialogFragment.callback != null) {
            buttonDialogFragment.callback.onConfirm();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Width fills the screen and height follows the content; getDialog and getWindow
                // can both be null, hence the two checks.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the DialogFragment adds the returned view to its dialog
        // itself.
        View view = layoutInflater.inflate(R.layout.dialog_button, viewGroup, false);
        bindButton(view);
        setButtonListener();
        return view;
    }
}
