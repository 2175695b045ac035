/*
 * Shows a full-screen failure dialog that plays a Lottie animation once from an asset file, rests
 * it at 70%, and offers a close button that calls the callback's onDone. The callback is kept only
 * in a field set through the factory, so an instance re-created by the system has none and its
 * close button does nothing. Closing never dismisses the dialog here; whoever receives onDone has
 * to do that.
 */
package app.dialog;

import android.animation.Animator;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.sabpaisa.gateway.android.sdk.R;

import listener.Callback;

public final class FailureDialogFragment extends DialogFragment
{
    /**
     * Factory's constructor is private, so this is its only instance.
     */
    public static final Factory FACTORY = new Factory();
    /**
     * Not written to any bundle, so only an instance built with this constructor holds it.
     */
    private Callback callback;
    private Button closeButton;

    /** Used by the system to re-create the dialog, which then has no callback. */
    public FailureDialogFragment()
    {
    }

    public FailureDialogFragment(Callback callback)
    {
        super();
        this.callback = callback;
    }

    private static final void onCloseClick(FailureDialogFragment fragment, View it)
    {
        // A dialog re-created by the system has no callback.
        if (fragment.callback != null)
        {
            fragment.callback.onDone();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null)
        {
            Window window = dialog.getWindow();
            if (window != null)
            {
                // Done in onStart because the dialog window exists by then; it fills the screen on
                // every start.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The full-screen theme is set ahead of the super call.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_failure, container, false);

        closeButton = view.findViewById(R.id.failure_button);
        if(closeButton != null)
        {
            // A listener is attached only when the layout has failure_button.
            closeButton.setOnClickListener(v -> onCloseClick(FailureDialogFragment.this, v));
        }

        LottieAnimationView animationView = view.findViewById(R.id.lottie_animation);
        // The animation file is loaded by name from the app's assets.
        animationView.setAnimation("faliure_lottie.json");
        // A repeat count of 0 plays the animation once, so onAnimationEnd fires a single time.
        animationView.setRepeatCount(0);
        animationView.setSpeed(1.0f);
        animationView.playAnimation();
        // The listener keeps the view so it can set the resting frame after playback ends.
        animationView.addAnimatorListener(new AnimationListener(animationView));

        return view;
    }

    public static final class Factory
    {
        private Factory()
        {
        }

        public final FailureDialogFragment create(Callback callback)
        {
            return new FailureDialogFragment(callback);
        }
    }

    /**
     * Only the end event does any work; the other three callbacks are empty.
     */
    public static final class AnimationListener implements Animator.AnimatorListener
    {
        final LottieAnimationView animationView;

        AnimationListener(LottieAnimationView animationView)
        {
            this.animationView = animationView;
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
        }

        // Leaves the animation resting at 70% once it has played.
        @Override
        public void onAnimationEnd(Animator animation)
        {
            if (animationView != null)
            {
                animationView.setProgress(0.7F);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }

        @Override
        public void onAnimationStart(Animator animation)
        {
        }
    }
}
