/*
 * Shows one web page in a WebView under a header bar with a back icon and a text button, taking
 * the page address and title from Intent extras. initView binds the views. initData configures the
 * WebView through initWeb, reads the "title" and "path" extras and loads the page. initStyle
 * colors the header. Both initData and initStyle dereference fields that initView sets, so
 * initView must run before them. Both back controls go through treatClickEvent to finish(), and
 * onDestroy detaches and destroys the WebView.
 */
package com.elvatia.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatia.app.R;

/**
 * WebView页面
 *
 */
public class WebActivity extends EsBaseActivity {

    private Context mContext;
    RelativeLayout headLay;
    TextView title_tv;
    ImageView left_btn;
    TextView txt_left;
    WebView mWebView;

    /**
     * Filled from the "path" and "title" Intent extras in initData; getStringExtra yields null
     * when the extra is absent.
     */
    String url;
    String title;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Binds every view field; later lifecycle hooks use these references without null checks.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        mContext = this;
        setContentView(R.layout.layout_webview);

        headLay = (RelativeLayout) findViewById(R.id.lay_head);
        title_tv = (TextView) findViewById(R.id.title_tv);
        txt_left = (TextView) findViewById(R.id.txt_left);
        mWebView = (WebView) findViewById(R.id.webview);
        left_btn = (ImageView) findViewById(R.id.left_btn);

    }

    /**
     * Registers both back controls by id; treatClickEvent then closes the activity when either is
     * tapped.
     */
    @Override
    protected void initLisitener() {

        setOnClickListener(R.id.left_btn);
        setOnClickListener(R.id.txt_left);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {


        // Settings are applied before loadUrl so that JavaScript and DOM storage are already on
        // for the first page.
        initWeb();
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("path");

        mWebView.loadUrl(url);

        title_tv.setText(title);
        left_btn.setImageResource(R.mipmap.topbar_back);

        txt_left.setText(getString(R.string.play));

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loads each followed link into this same WebView instead of handing it to another
                // app.
                view.loadUrl(url);

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


        });


    }


    @Override
    public void onSuccess(String content, Object entity, String reqType) {
        super.onSuccess(content, entity, reqType);
    }


    /**
     * Uses headLay, so initView must already have run.
     */
    @Override
    protected void initStyle() {
        headLay.setBackgroundColor(getResources().getColor(R.color.live_head_bc));


    }


    void initWeb() {

        // Configures the WebView that initView bound; initData calls this before loading any URL.
        android.webkit.WebSettings ws = mWebView.getSettings();
        //构建Zoom控制
        ws.setBuiltInZoomControls(true);

        ws.setSupportZoom(true);

        //能打开js
        ws.setJavaScriptEnabled(true);

        //允许访问文件
        ws.setAllowFileAccess(true);
        // File access stays on, but pages loaded from file URLs cannot read other files or content
        // from other origins.
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);

        //支持通过JS打开新窗口
        ws.setSupportMultipleWindows(true);

        // webView优先级
        ws.setRenderPriority(WebSettings.RenderPriority.NORMAL);

        //允许JS自动打开新窗口
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        //启用或禁止WebView加载图像资源。
        ws.setLoadsImagesAutomatically(true);

        // Lets pages use localStorage and sessionStorage.
        ws.setDomStorageEnabled(true);

    }

    /**
     * The base class handles the click first; only the two back controls are acted on here.
     */
    @Override
    public void treatClickEvent(View v) {
        super.treatClickEvent(v);
        switch (v.getId()) {

            case R.id.left_btn:
            case R.id.txt_left:
                finish();
                break;

        }
    }


    /**
     * 在 mWebView destory 的时候把网页彻底销毁
     */
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Swaps in an empty layout so the WebView is detached from the window before it is
            // destroyed.
            setContentView(new FrameLayout(this));
            mWebView.stopLoading();// 停止加载
            mWebView.clearHistory();// 清除历史记录
            mWebView.setVisibility(View.GONE);

            mWebView.destroy();// 删除相关资源
            // Clearing the reference makes the null check skip this block if onDestroy runs again;
            // super.onDestroy() is called last, after cleanup.
            mWebView = null;
        }
        super.onDestroy();
    }

}
