/*
 * Forwards WebView page start, finish and link clicks to the owning WebFragment. It logs load
 * errors, and on a host-lookup failure it shows the generic error with the no-data image and hides
 * the content view. The two onReceivedError overloads cover the older callback and the
 * request-based one added in API 23.
 */
package app.home;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.mvgc.monavale.R;

import app.common.AppLog;
import app.common.SessionState;

/**
 * Base webviewclient for app - used to handle status
 */
class ErrorWebViewClient extends WebViewClient
{
    final WebFragment fragment;

    ErrorWebViewClient(WebFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView webView, String url)
    {
        fragment.onPageLoaded(webView);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        fragment.onPageLoading();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returns true when the fragment handles the URL itself; otherwise the default client
        // behaviour decides.
        return fragment.handleUrl(url) || super.shouldOverrideUrlLoading(view, url);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // The legacy callback has no request object, so any host-lookup error here is treated as a
        // failure of the whole page.
        AppLog.error("WebView error legacy code: " + errorCode);
        AppLog.error("WebView error legacy msg: " + description);

        // network unavailable?
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP)
        {
            // if we are sure its failed, then disable anything for the widget
            fragment.showError(null,
                    SessionState.get(fragment.requireActivity()).getString(AppLog.GENERIC_ERROR),
                    R.drawable.no_data);

            fragment.contentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only main-frame host-lookup errors show the error screen; failures of images, scripts and
     * other sub-resources are just logged.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        AppLog.error("WebView error code: " + error.getErrorCode());
        AppLog.error("WebView error msg: " + error.getDescription());

        // network unavailable for the page itself?
        if (request.isForMainFrame() && error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP)
        {
            // if we are sure its failed, then disable anything for the widget
            fragment.showError(null,
                    SessionState.get(fragment.requireActivity()).getString(AppLog.GENERIC_ERROR),
                    R.drawable.no_data);

            // The content is hidden, not removed, so it keeps its layout space while the error is
            // shown.
            fragment.contentView.setVisibility(View.INVISIBLE);
        }
    }
}
