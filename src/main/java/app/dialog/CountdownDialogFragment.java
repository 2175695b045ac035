/*
 * Shows a full-screen dialog with an image decoded from a Base64 string and a mm:ss countdown in
 * its title view. The countdown starts when the view is built: onCreateView fixes the end time and
 * calls showTimeLeft. showTimeLeft renders the time and schedules the countdown runnable on a
 * main-thread handler, and that runnable lowers totalSeconds and calls showTimeLeft again until
 * zero, which calls callback.onDone. A system back press goes to callback.onBack, while the
 * on-screen back button goes to the activity. onDestroyView removes any pending tick.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.DialogFragment;

import com.sabpaisa.gateway.android.sdk.R;

import listener.Callback;

import java.util.Locale;
import java.util.Objects;

public final class CountdownDialogFragment extends DialogFragment
{
    /**
     * Factory's constructor is private, so this is its only instance.
     */
    public static final Factory FACTORY = new Factory();
    private final Callback callback;
    private final String base64Image;
    private int minutes;
    private int seconds;
    /**
     * Remaining whole seconds, and the only count the timer changes. The minutes and seconds
     * fields are recomputed from it on every tick, so the constructor values only seed it: 2 and
     * 30 give 150.
     */
    private int totalSeconds;
    private TextView titleText;
    private ImageView qrImage;
    private ImageView backButton;
    /**
     * Bound to the main looper so the countdown runnable, which writes titleText, runs on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Uptime in milliseconds at which the count reaches zero, on the same clock that
     * Handler.postAtTime uses.
     */
    private long endsAt;
    /**
     * Each run stands for one elapsed second. Decrementing first makes showTimeLeft show the new
     * value and schedule the following tick.
     */
    private final Runnable countdown = () -> { totalSeconds--; showTimeLeft(); };

    public CountdownDialogFragment(String base64Image, int minutes, int seconds, Callback callback)
    {
        super();
        this.callback = callback;
        this.base64Image = base64Image;
        this.minutes = minutes;
        this.seconds = seconds;
        this.totalSeconds = minutes * 60 + seconds;
    }

    /**
     * An empty string leaves the view untouched. Text that is not valid Base64 makes Base64.decode
     * throw IllegalArgumentException.
     */
    private final void showBase64Image(ImageView imageView, String base64String)
    {
        if (base64String.length() > 0)
        {
            // If the bytes are not a decodable image, decodeByteArray returns null and the view
            // gets no bitmap.
            byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
    }

    /**
     * Forwards to the activity's own back handling rather than the dialog's onBackPressed, so
     * callback.onBack is not called from here. Once the fragment is detached, getActivity returns
     * null and nothing happens.
     */
    private static final void onBackClick(CountdownDialogFragment fragment, View it)
    {
        ComponentActivity activity = fragment.getActivity();
        if (activity != null)
        {
            activity.onBackPressed();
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
                // Done in onStart because the dialog window exists by then; it is stretched again
                // on every start.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    // Hands the system back press to the callback instead of closing the dialog.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // getTheme returns the FullScreenDialog style set in onCreate.
        return new Dialog(requireActivity(), getTheme())
        {
            @Override
            public void onBackPressed()
            {
                CountdownDialogFragment.this.getCallback().onBack();
            }
        };
    }

    public final Callback getCallback()
    {
        return callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // setStyle has to run before onCreateDialog builds the dialog, or the theme is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_qr, container, false);
        titleText = view.findViewById(R.id.qr_title);
        qrImage = view.findViewById(R.id.qr_image);
        backButton = view.findViewById(R.id.back_button);
        if (backButton != null)
        {
            backButton.setOnClickListener((v) -> onBackClick(CountdownDialogFragment.this, v));
        }

        // Throws NullPointerException before decoding when the layout lacks qr_image.
        Objects.requireNonNull(qrImage);
        showBase64Image(qrImage, base64Image);
        // For example, 150 seconds left at uptime 10,000 gives endsAt 160,000. A rebuilt view
        // restarts from whatever count is left, because totalSeconds lives in the fragment.
        endsAt = SystemClock.uptimeMillis() + totalSeconds * 1000L;
        showTimeLeft();
        return view;
    }

    // Shows the time left as mm:ss, ticking at whole seconds before endsAt; at zero tells the callback.
    private void showTimeLeft()
    {
        minutes = totalSeconds / 60;
        seconds = totalSeconds % 60;
        titleText.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
        if (totalSeconds > 0)
        {
            // The next tick time comes from endsAt, not from the current time, so handler delays
            // do not add up. With endsAt 160,000 and 150 left it posts at 11,000, and with 149
            // left it posts at 12,000.
            handler.postAtTime(countdown, endsAt - (totalSeconds - 1) * 1000L);
        }
        else
        {
            // Reached after 00:00 is shown. A total of zero or less calls it straight from
            // onCreateView.
            callback.onDone();
        }
    }

    // The countdown stops with the view.
    @Override
    public void onDestroyView()
    {
        handler.removeCallbacks(countdown);
        super.onDestroyView();
    }

    /**
     * create only forwards its arguments to the constructor in the same order.
     */
    public static final class Factory
    {
        private Factory()
        {
        }

        public final CountdownDialogFragment create(String base64Image, int minutes, int seconds, Callback callback)
        {
            return new CountdownDialogFragment(base64Image, minutes, seconds, callback);
        }
    }
}
