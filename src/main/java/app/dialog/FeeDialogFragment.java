/*
 * Shows a fee confirmation dialog with the client name, a total made of the slab fee plus the
 * donation, and a timer bar advanced by a background thread. onCreateView binds the views first,
 * then setupViews wires the buttons, starts the ticker and fills the texts. For the total,
 * computeTotal chooses the slab that holds the request amount and prices it through FeeCalculator.
 * The ticker sleeps 100 ms, posts a progress update to the UI thread and counts elapsedTicks,
 * until onDestroy interrupts it. Both buttons end in dismiss(); pay changes its background first.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sabpaisa.gateway.android.sdk.R;
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping;
import com.sabpaisa.gateway.android.sdk.models.FeeList;
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel;

import utils.FeeCalculator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

public final class FeeDialogFragment extends DialogFragment
{
    /**
     * Factory's constructor is private, so this is its only instance.
     */
    public static final Factory FACTORY = new Factory();
    private final ActiveMapping mapping;
    private final PaymentDetailsModel paymentDetails;
    private Button payButton;
    private Button cancelButton;
    private ProgressBar loadingBar;
    private ProgressBar timerBar;
    private TextView clientNameText;
    private TextView amountText;
    /**
     * Raised by the ticker thread and read on the UI thread by updateProgress. Each tick is 100
     * ms, so 10 ticks make one second.
     */
    private int elapsedTicks;
    /**
     * Holds the most recently started ticker; onDestroy interrupts only this one.
     */
    private Thread ticker;

    public FeeDialogFragment(PaymentDetailsModel paymentDetailsModel, ActiveMapping activeMapping)
    {
        this.paymentDetails = paymentDetailsModel;
        this.mapping = activeMapping;
    }

    // Picks the fee slab that contains the request amount and adds the donation amount to its fee.
    private final BigDecimal computeTotal(ActiveMapping mapping)
    {
        ArrayList<FeeList> feeList = mapping.getFeeList();
        Objects.requireNonNull(feeList);
        Float donationAmount = null;
        FeeList selectedFee = null;

        // Both slab bounds are inclusive and the loop never breaks, so where slabs overlap the
        // last match wins. With slabs 0–1000 and 1000–5000, an amount of 1000 picks the second.
        for (FeeList fee : feeList)
        {
            Double requestAmount = paymentDetails != null ? paymentDetails.getRequestAmount() : null;
            // Null payment details or a null request amount throw here on the first slab. An empty
            // list skips the loop and fails at the fee check below.
            Objects.requireNonNull(requestAmount);
            if (requestAmount >= fee.getSlabFloor())
            {
                if (requestAmount <= fee.getSlabCeiling())
                {
                    selectedFee = fee;
                }
            }
        }

        BigDecimal feeAmount;
        if (selectedFee != null)
        {
            feeAmount = FeeCalculator.Companion.calculateFee(selectedFee, this.paymentDetails, mapping);
        }
        else
        {
            feeAmount = null;
        }
        // When no slab holds the amount, feeAmount stays null and this throws
        // NullPointerException.
        Objects.requireNonNull(feeAmount);

        if (paymentDetails != null)
        {
            donationAmount = paymentDetails.getDonationAmount();
        }
        Objects.requireNonNull(donationAmount);
        // String.valueOf keeps the float's short decimal form, so a donation of 2.5f adds exactly
        // 2.5. BigDecimal addition keeps the larger scale: a fee of 12.30 plus 2.5 gives 14.80.
        return feeAmount.add(new BigDecimal(String.valueOf(donationAmount)));
    }

    private final void bindViews(View view)
    {
        payButton = view.findViewById(R.id.pay_button);
        cancelButton = view.findViewById(R.id.cancel_button);
        loadingBar = view.findViewById(R.id.loading_progress);
        timerBar = view.findViewById(R.id.timer_progress);
        clientNameText = view.findViewById(R.id.client_name);
        amountText = view.findViewById(R.id.total_amount);
    }

    private final void setupViews()
    {
        if (payButton != null)
        {
            payButton.setOnClickListener((v) ->
            {
                onPayClick(FeeDialogFragment.this, v);
            });
        }

        if (cancelButton != null)
        {
            cancelButton.setOnClickListener((v) ->
            {
                onCancelClick(FeeDialogFragment.this, v);
            });
        }

        if (timerBar != null)
        {
            // The tint comes from a color resource, resolved against the host activity.
            timerBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.progress_tint)));
        }

        // A new ticker thread starts on every view creation. This class stops it only through the
        // interrupt in onDestroy.
        startTicker(getActivity());

        if (clientNameText != null)
        {
            // A null name shows as empty text.
            clientNameText.setText(paymentDetails != null ? paymentDetails.getClientName() : null);
        }

        if (amountText != null)
        {
            // Two decimals in the default locale, so the decimal separator follows the device; a
            // total of 14.80 shows as "14.80" in a US locale.
            amountText.setText(String.format("%.02f", mapping != null ? computeTotal(mapping) : null));
        }
    }

    private static final void onPayClick(FeeDialogFragment fragment, View it)
    {
        if (fragment.payButton != null)
        {
            // The pressed background is set before dismiss() runs. Cancel calls dismiss() without changing any
            // button.
            fragment.payButton.setBackgroundResource(R.drawable.pay_button_clicked);
        }
        fragment.dismiss();
    }

    private static final void onCancelClick(FeeDialogFragment fragment, View it)
    {
        fragment.dismiss();
    }

    // Advances the timer bar every 100 ms until the thread is interrupted.
    private final void startTicker(FragmentActivity activity)
    {
        // The thread keeps the activity passed in at setup. If getActivity() was null then, the
        // loop still counts but never updates the bar.
        ticker = new Thread(() -> tickLoop(activity, FeeDialogFragment.this));
        ticker.start();
    }

    private static final void tickLoop(FragmentActivity activity, FeeDialogFragment fragment)
    {
        while(true)
        {
            try
            {
                // An interrupt during the sleep, or one already pending when it starts, makes
                // sleep throw, and the return below is the loop's only way out.
                Thread.sleep(100L);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
                return;
            }

            if (activity != null)
            {
                // The queued update reads elapsedTicks when it runs on the UI thread, not when it
                // is posted.
                activity.runOnUiThread(() -> updateProgress(fragment));
            }

            ++fragment.elapsedTicks;
        }
    }

    private static final void updateProgress(FeeDialogFragment fragment)
    {
        if (fragment.timerBar != null)
        {
            // Progress equals the tick count, so a bar with a maximum of 100 fills after about 10
            // seconds.
            fragment.timerBar.setProgress(fragment.elapsedTicks);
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
                // A transparent window background means only the inflated layout is drawn, without
                // the default dialog background.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }

            window = dialog.getWindow();
            // The window is fetched again because the first null check only covered the previous
            // block.
            if (window != null)
            {
                // Full width, with the height fitted to the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_fee, container, false);
        bindViews(view);
        setupViews();
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (ticker != null)
        {
            // Stops the loop through the InterruptedException thrown by its sleep.
            ticker.interrupt();
        }

    }

    public static final class Factory
    {
        private Factory()
        {
        }

        /**
         * create only forwards its arguments to the constructor in the same order.
         */
        public final FeeDialogFragment create(PaymentDetailsModel paymentDetails, ActiveMapping mapping)
        {
            return new FeeDialogFragment(paymentDetails, mapping);
        }
    }
}
