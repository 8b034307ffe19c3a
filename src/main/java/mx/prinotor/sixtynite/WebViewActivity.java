/*
 * Resolves one page from the intent extras and shows it in a WebView. When page_resource is set it
 * overrides page_data. The config parameter of that name is tried first, then the string resource
 * of that name.
 */
package mx.prinotor.sixtynite;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mx.prinotor.sixtynite.config.ConfigParameter;

/**
 * Shows a page: "page_resource" names a config key or a string resource holding its URL (e.g.
 * "url_faqs"); otherwise "page_data" is shown (a URL, or HTML/text) under the "page_title" title.
 */
public class WebViewActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeContentView(R.layout.activity_info, false);
        Intent intent = getIntent();
        // The title comes from the caller's "page_title" extra.
        if (intent.getStringExtra("page_title") != null)
            setTitle(intent.getStringExtra("page_title"));

        WebView wvPage = (WebView) findViewById(R.id.wvPage);
        // Links open inside this screen.
        wvPage.setWebViewClient(new WebViewClient());

        String resource = intent.getStringExtra("page_resource");
        String page = intent.getStringExtra("page_data");
        if (resource != null) {
            page = ConfigParameter.getParameterValue(getResources(), resource);
            if (page == null)
                page = getString(getResources().getIdentifier(resource, "string", getPackageName()));
        }
        // isNetworkUrl is true only for http and https URLs. Anything else, including a null page,
        // goes to the inline branch as HTML.
        if (URLUtil.isNetworkUrl(page))
            wvPage.loadUrl(page);
        else
            wvPage.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("InfoActivity");

    }
}
