package ru.ag.mobilewebv3common;

import ag.a24h.Managers.DeepLinkManger;
import ag.common.tools.WinTools;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The main screen: a WebView with the web app, whose address is the string web_app_url. The launch
 * intent's deep link picks the page; without one the start page opens.
 */
public class MainActivity extends Activity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        DeepLinkManger.run(getIntent(), this, () -> webView.loadUrl(getString(R.string.web_app_url)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        WinTools.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        if (WinTools.CurrentActivity() == this)
            WinTools.setCurrentActivity(null);
        super.onPause();
    }

    /**
     * Opens the web app's page with the given id.
     */
    public void openPage(String page, long id) {
        webView.loadUrl(getString(R.string.web_app_url) + page + "/" + id);
    }

    public void hideWeb() {
        webView.setVisibility(View.INVISIBLE);
    }

    public void reloadWeb() {
        webView.setVisibility(View.VISIBLE);
        webView.reload();
    }

    /**
     * Runs a script in the web app of the main screen now shown, if one is.
     */
    public static void callWeb(String script) {
        if (WinTools.CurrentActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) WinTools.CurrentActivity();
            activity.runOnUiThread(() -> activity.webView.evaluateJavascript(script, null));
        }
    }
}
