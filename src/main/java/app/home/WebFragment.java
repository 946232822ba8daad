/*
 * Builds a module page in code: a frame that stacks a web view, a centered progress spinner and a
 * hidden error panel, then loads the module's field 2 into the web view. The fragment passes
 * itself to its ErrorWebViewClient. The hooks below only toggle the spinner and the panel, and
 * they read the view fields set in onCreateView, so that method must have run first.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.Navigator;

/**
 * Shows the module's link (field 2) in a web view, with its loading and error states
 */
public class WebFragment extends ModulePage
{
    View contentView;
    ProgressBar progress;
    LinearLayout errorView;
    ImageView errorImage;
    TextView errorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Children of a FrameLayout draw in the order they are added, so the spinner and the error
        // panel lie over the web view.
        FrameLayout view = new FrameLayout(requireContext());
        WebView webView = new WebView(requireContext());
        webView.setWebViewClient(new ErrorWebViewClient(this));
        contentView = webView;
        view.addView(webView);

        progress = new ProgressBar(requireContext());
        view.addView(progress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));

        errorView = new LinearLayout(requireContext());
        errorView.setOrientation(LinearLayout.VERTICAL);
        // The panel starts hidden; showError is the only code here that makes it visible, and
        // nothing here hides it again.
        errorView.setVisibility(View.GONE);
        errorImage = new ImageView(requireContext());
        errorText = new TextView(requireContext());
        errorView.addView(errorImage);
        errorView.addView(errorText);
        view.addView(errorView);

        // Loading starts before the view is returned.
        webView.loadUrl(getField(2));
        return view;
    }

    void onPageLoading()
    {
        progress.setVisibility(View.VISIBLE);
    }

    void onPageLoaded(WebView webView)
    {
        progress.setVisibility(View.GONE);
    }

    // mail and phone links open outside the page
    boolean handleUrl(String url)
    {
        // Returning true tells the caller the link was handled here; any other URL returns false
        // and is left to the web view.
        if (!url.startsWith("mailto:") && !url.startsWith("tel:")) return false;
        Navigator.openLink(requireContext(), url);
        return true;
    }

    void showError(String title, String message, int iconRes)
    {
        progress.setVisibility(View.GONE);
        // With a null title only the message shows; otherwise the title and the message go on two
        // lines.
        errorText.setText(title == null ? message : title + "\n" + message);
        errorImage.setImageResource(iconRes);
        errorView.setVisibility(View.VISIBLE);
    }
}
