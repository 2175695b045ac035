/*
 * Shows a dialog built from dialog_dismiss whose ok_button closes it. onCreateView wires that
 * button directly to dismiss, and onStart adjusts the window each time the fragment starts. No
 * state is kept, so the default constructor used by Factory.create is also what the system uses to
 * re-create it.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import com.sabpaisa.gateway.android.sdk.R;

/**
 * Centred dialog with a transparent background whose ok_button runs dismiss(). No callback is involved.
 */
public final class DismissDialogFragment extends DialogFragment {
    public static final Factory factory = new Factory();

    public static final class Factory {
        private Factory() {
        }

        /**
         * Each call returns a new fragment; nothing is shared between them.
         */
        public final DismissDialogFragment create() {
            return new DismissDialogFragment();
        }
    }

    /**
     * Static helper called from the listener, with the fragment passed in explicitly.
     */
    private static final void onButtonClick(DismissDialogFragment dismissDialogFragment, View view) {
        dismissDialogFragment.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background lets the layout's own shape show.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Centres the window on screen, which matters because its height only wraps the
                // content.
                window.setGravity(Gravity.CENTER);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_dismiss, viewGroup, false);
        // The button is not null-checked, so the layout must contain ok_button or
        // setOnClickListener throws NullPointerException.
        Button button = view.findViewById(R.id.ok_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DismissDialogFragment.onButtonClick(DismissDialogFragment.this, view);
            }
        });
        return view;
    }
}
