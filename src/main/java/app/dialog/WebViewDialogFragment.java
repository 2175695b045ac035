package app.dialog;

import callback.Callback;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import com.sabpaisa.gateway.android.sdk.R;

/**
 * Full-screen dialog that shows the given URL in a WebView. Back presses go to the callback, and
 * the close button runs dismiss().
 */
public final class WebViewDialogFragment extends DialogFragment {
    public static final Factory factory = new Factory();

    private String url;

    private Callback callback;

    private WebView webView;

    public static final class Factory {
        private Factory() {
        }

        public final WebViewDialogFragment create(String url, Callback callback) {
            return new WebViewDialogFragment(url, callback);
        }
    }

    /** Used by the system to re-create the dialog; the URL comes back from its arguments. */
    public WebViewDialogFragment() {
    }

    public WebViewDialogFragment(String url, Callback callback) {
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        setArguments(arguments);
        this.callback = callback;
    }

    private static final void dismissOnClick(WebViewDialogFragment webViewDialogFragment, View view) {
        webViewDialogFragment.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only the layout's own drawing.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        return new Dialog(requireActivity(), getTheme()) {
            // Back presses go to the callback instead of closing the dialog. A re-created dialog
            // has no callback; its close button still works.
            @Override
            public void onBackPressed() {
                if (WebViewDialogFragment.this.getCallback() != null) {
                    WebViewDialogFragment.this.getCallback().onBack();
                }
            }
        };
    }

    public final Callback getCallback() {
        return this.callback;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The FullScreenDialog theme is set before super.onCreate runs.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        super.onCreate(bundle);
        this.url = requireArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.dialog_web_view, viewGroup, false);
        this.webView = view.findViewById(R.id.web_view);
        // If the layout has no web_view, settings and loading are skipped. The close_button lookup
        // below has no such guard.
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            if (settings != null) {
                settings.setJavaScriptEnabled(true);
                settings.setBuiltInZoomControls(true);
                settings.setLoadsImagesAutomatically(true);
                settings.setSupportZoom(true);
                settings.setDomStorageEnabled(true);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                // Every load goes to the network. JavaScript, DOM storage and multiple windows are
                // turned on for the page.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setSupportMultipleWindows(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
            }
        }
        // The URL loads only after the settings are applied, so the first page already runs with
        // JavaScript and DOM storage.
        if (webView != null) {
            webView.loadUrl(this.url);
        }
        ImageView imageView = view.findViewById(R.id.close_button);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WebViewDialogFragment.dismissOnClick(WebViewDialogFragment.this, view);
            }
        });
        return view;
    }
}
