/*
 * Shows a full-screen success dialog with the transaction's client code, amount and date, and a
 * Lottie animation played once and left at 70%. Its close button calls the callback's onDone. The
 * response travels in the fragment arguments, so it survives re-creation by the system and is read
 * back in onCreate; the callback lives only in a field and is lost on re-creation. Each onStart
 * also tells a hosting PaymentActivity that the dialog is shown.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.sabpaisa.gateway.android.sdk.R;
import com.sabpaisa.gateway.android.sdk.activity.PaymentActivity;
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel;

import listener.Callback;

public final class SuccessDialogFragment extends DialogFragment
{
    /**
     * Factory's constructor is private, so this is its only instance.
     */
    public static final Factory FACTORY = new Factory();
    private Callback callback;
    /**
     * Filled in onCreate from the arguments rather than in the constructor, so both constructors
     * end up setting it the same way.
     */
    private TransactionResponsesModel transactionResponse;
    private Button closeButton;

    /** Used by the system to re-create the dialog; the response comes back from its arguments. */
    public SuccessDialogFragment()
    {
    }

    public SuccessDialogFragment(Callback callback, TransactionResponsesModel transactionResponse)
    {
        super();
        this.callback = callback;
        Bundle arguments = new Bundle();
        // The key has to match the one read in onCreate, and putParcelable needs the model to be
        // Parcelable.
        arguments.putParcelable("transaction_response", transactionResponse);
        setArguments(arguments);
    }
    private static final void onCloseClick(SuccessDialogFragment fragment, View it)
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
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        // Runs on every start, so a dialog that comes back to the foreground sends the notice
        // again. Any other host activity gets no notice.
        if (getActivity() instanceof PaymentActivity)
        {
            ((PaymentActivity) getActivity()).onSuccessDialogShown();
        }
    }

    public final Callback getCallback()
    {
        return callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when there are no arguments; system
        // re-creation restores the saved ones.
        transactionResponse = requireArguments().getParcelable("transaction_response");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_success, container, false);

        closeButton = view.findViewById(R.id.success_button);
        if(closeButton != null)
        {
            closeButton.setOnClickListener(v -> onCloseClick(SuccessDialogFragment.this, v));
        }

        TextView clientCode = view.findViewById(R.id.client_code);
        // The client code fills the client_code_label format string, and null is passed when there
        // is no response.
        clientCode.setText(getString(R.string.client_code_label, transactionResponse != null ? transactionResponse.getClientCode() : null));

        TextView amountText = view.findViewById(R.id.transaction_amount);
        // A null response or amount leaves the text empty.
        amountText.setText(transactionResponse != null ? transactionResponse.getAmount() : null);

        TextView transDateText = view.findViewById(R.id.transaction_date);
        transDateText.setText(transactionResponse != null ? transactionResponse.getTransDate() : null);

        LottieAnimationView animationView = view.findViewById(R.id.lottie_animation);
        animationView.setAnimation("success_lottie.json");
        animationView.setRepeatCount(0);
        animationView.setSpeed(1.0f);
        animationView.playAnimation();
        // The listener keeps the view so it can set the resting frame once the single playback
        // ends.
        animationView.addAnimatorListener(new AnimationListener(animationView));

        return view;
    }

    public static final class Factory
    {
        private Factory()
        {
        }

        /**
         * The parameter order is swapped relative to the constructor: the response comes first
         * here and the callback first there.
         */
        public final SuccessDialogFragment create(TransactionResponsesModel transactionResponse, Callback callback)
        {
            return new SuccessDialogFragment(callback, transactionResponse);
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
