/*
 * Web screen on BaseActivity. initUi sets the result and title and turns on JavaScript and DOM
 * storage. initData loads the url, and initLiveData installs a plain WebViewClient.
 */
package com.velrivik.base;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrivik.base.constant.Constant;

/** The url extra's web page under the title extra; Back walks the page history first; gives RESULT_OK however it closes. */
public class CommonWebPageActivity extends BaseActivity<BaseViewModel> {
    private WebView mWebView;

    @Override
    public int getCenterLayoutId() {
        return R.layout.base_activity_web_page;
    }

    @Override
    public void initUi() {
        setResult(RESULT_OK);
        setTitle(getIntent().getStringExtra(Constant.KEY_FOR_WEB_PAGE_TITLE));
        mWebView = findViewById(R.id.base_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public void initData() {
        String url = getIntent().getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL);
        // A missing or empty url leaves the view blank.
        if (!TextUtils.isEmpty(url)) mWebView.loadUrl(url);
    }

    @Override
    public void initLiveData() {
        // A plain WebViewClient keeps link navigation inside this WebView, which builds the
        // history that onBackPressed walks.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) mWebView.goBack();
        else super.onBackPressed();
    }
}
