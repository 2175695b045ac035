package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.sabpaisa.gateway.android.sdk.R;

/**
 * Loading strip at the top of the screen that plays the bundled load_lottie.json animation.
 */
public final class LoadingDialogFragment extends DialogFragment {
    public static final Factory factory = new Factory();

    public static final class Factory {
        private Factory() {
        }

        public final LoadingDialogFragment create() {
            return new LoadingDialogFragment();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // At the top, full width and as high as its content, the dialog becomes a strip.
                window.setGravity(Gravity.TOP);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_loading, viewGroup, false);
        LottieAnimationView lottieAnimationView = view.findViewById(R.id.loading_animation);
        lottieAnimationView.setAnimation("load_lottie.json");
        // The animation repeats 100 times and then stops; it does not loop forever. playAnimation() is called
        // only after animation, count and speed are set.
        lottieAnimationView.setRepeatCount(100);
        lottieAnimationView.setSpeed(1.0f);
        lottieAnimationView.playAnimation();
        return view;
    }
}
