/*
 * Builds an AlertDialog around an inflated WebView and loads the address cached under
 * DIALOG_WEBVIEW_URL; with no cached address, the view stays blank. JavaScript is enabled. The
 * single confirm button has no listener.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.webview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;

/**
 * Shows the web page whose address is cached under DIALOG_WEBVIEW_URL in a dialog. Links open in
 * the dialog too.
 */
public class WebViewDialogFragment extends DialogFragment {

    @SuppressLint("SetJavaScriptEnabled")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, since setView on the builder attaches it to the dialog.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_fragment_web_view, null);
        WebView webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes the WebView load links itself instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        // Read once, when the dialog is built; a later change to the cache does not reload the
        // page.
        String url = Cache.get(Key.DIALOG_WEBVIEW_URL);
        if (url != null) {
            webView.loadUrl(url);
        }

        // With a null listener, the confirm button just closes the dialog.
        return new AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog)
                .setView(view)
                .setPositiveButton(R.string.action_label_confirm, null)
                .create();
    }
}
