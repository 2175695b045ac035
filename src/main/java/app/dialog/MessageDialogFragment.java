/*
 * Shows a dialog with a title, a message and an OK button. Title and message travel through the
 * arguments Bundle so they come back after re-creation, while the callback is held only in a
 * field. The constructor writes the Bundle, onCreate reads it into title and message, and
 * onCreateView binds the views and then fills them, so onCreate must have run first. onStart
 * widens the window.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import com.sabpaisa.gateway.android.sdk.R;

/**
 * Dialog with a title, a message and an OK button. OK runs dismiss() and then callback.onConfirm.
 */
public final class MessageDialogFragment extends DialogFragment {
    public static final Factory factory = new Factory();

    private Callback callback;

    private String title;

    private String message;

    private boolean cancelable;

    private TextView titleView;

    private TextView messageView;

    private Button confirmButton;

    public static final class Factory {
        private Factory() {
        }

        /**
         * Passes its four values straight to the constructor; there is no other setup.
         */
        public final MessageDialogFragment create(Callback callback, String title, String message, boolean cancelable) {
            return new MessageDialogFragment(callback, title, message, cancelable);
        }
    }

    /** Used by the system to re-create the dialog; the texts come back from its arguments. */
    public MessageDialogFragment() {
    }

    /**
     * cancelable is applied at once through setCancelable, not through the arguments Bundle.
     */
    public MessageDialogFragment(Callback callback, String title, String message, boolean cancelable) {
        this.callback = callback;
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        setArguments(arguments);
        this.cancelable = cancelable;
        // With false, back presses and touches outside the dialog no longer close it, leaving OK
        // as the way out.
        setCancelable(cancelable);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both texts are read from the Bundle written by the constructor; a missing key gives null
        // and an empty TextView.
        this.title = requireArguments().getString("title");
        this.message = requireArguments().getString("message");
    }

    private final void bindViews(View view) {
        // Any of the three IDs may be missing from the layout; populateViews checks each one for
        // null.
        this.titleView = view.findViewById(R.id.title_text);
        this.messageView = view.findViewById(R.id.message_text);
        this.confirmButton = view.findViewById(R.id.ok_button);
    }

    private final void populateViews() {
        // The listener is attached before the texts are set, so a missing text view never stops OK
        // from working.
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    MessageDialogFragment.confirmOnClick(MessageDialogFragment.this, view);
                }
            });
        }
        if (titleView != null) {
            titleView.setText(this.title);
        }
        // A missing message_text ends the method early; since nothing follows, it has the same
        // effect as the other null checks.
        if (messageView == null) {
            return;
        }
        messageView.setText(this.message);
    }

    private static final void confirmOnClick(MessageDialogFragment messageDialogFragment, View view) {
        messageDialogFragment.dismiss();
        // onConfirm runs after dismiss(), so the callback comes second. A re-created dialog has
        // no callback.
        if (messageDialogFragment.callback != null) {
            messageDialogFragment.callback.onConfirm();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_message, viewGroup, false);
        bindViews(view);
        populateViews();
        return view;
    }
}
