/*
 * Shows a full-screen loading screen with a caption and a repeating animation. The one-argument
 * constructor writes the caption into the arguments Bundle, onCreate reads it back into text, and
 * onCreateView sets it on loading_text, so the caption is still there when the system re-creates
 * the fragment through the no-argument constructor. onStart then sizes the window to the whole
 * screen.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.sabpaisa.gateway.android.sdk.R;

public final class LoadingTextDialogFragment extends DialogFragment {
    public static final Factory factory = new Factory();

    /**
     * Filled in onCreate; onCreateView relies on onCreate having run first.
     */
    private String text;

    public static final class Factory {
        private Factory() {
        }

        public final LoadingTextDialogFragment create(String text) {
            return new LoadingTextDialogFragment(text);
        }
    }

    /** Used by the system to re-create the dialog; the caption comes back from its arguments. */
    public LoadingTextDialogFragment() {
    }

    public LoadingTextDialogFragment(String text) {
        Bundle arguments = new Bundle();
        // The key "text" must match the key read back in onCreate.
        arguments.putString("text", text);
        setArguments(arguments);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // MATCH_PARENT in both directions, so the window covers the full screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The FullScreenDialog theme is set before super.onCreate runs.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        super.onCreate(bundle);
        // requireArguments throws IllegalStateException when no arguments were set; if the key is
        // missing getString returns null and the caption shows empty.
        this.text = requireArguments().getString("text");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_loading_text, viewGroup, false);
        ((TextView) view.findViewById(R.id.loading_text)).setText(this.text);
        LottieAnimationView lottieAnimationView = view.findViewById(R.id.loading_animation);
        // The animation file is loaded by name from the app's assets.
        lottieAnimationView.setAnimation("load_lottie.json");
        // The animation repeats 100 times and then stops. playAnimation() is called only after animation,
        // count and speed are set.
        lottieAnimationView.setRepeatCount(100);
        lottieAnimationView.setSpeed(1.0f);
        lottieAnimationView.playAnimation();
        return view;
    }
}
