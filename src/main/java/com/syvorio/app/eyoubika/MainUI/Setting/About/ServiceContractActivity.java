/*
 * Shows the service terms in a WebView with the same link routing as the privacy screen. The two
 * terms pages load in place and retitle the bar, the site link starts an external viewer, the mail
 * link opens a chooser of mail apps, and any other URL is dropped.
 */
package com.syvorio.app.eyoubika.MainUI.Setting.About;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvorio.app.eyoubika.Lib.Helper.BaseActivity;
import com.syvorio.app.eyoubika.R;

public class ServiceContractActivity extends BaseActivity {

    private WebView webView;
    private String serviceContractUrl = "http://www.quotes-app.example/web/app-html/service.html";
    private String privateContractUrl = "http://www.quotes-app.example/web/app-html/private.html";
    private String websiteUrl = "http://www.quotes-app.example/";
    private String emailUrl = "mailto:help@quotes-app.example";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);
        // The starting title matches the page loaded at the end of onCreate.
        getSupportActionBar().setTitle("服务条款");
        webView = (WebView) findViewById(R.id.contract_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Only an exact string match counts, and false hands the load back to the WebView
                // so it stays on this screen.
                if(url.equals(serviceContractUrl)){
                    getSupportActionBar().setTitle("服务条款");
                    return false;
                }else if(url.equals(privateContractUrl)){
                    getSupportActionBar().setTitle("隐私条款");
                    return false;
                }else if(url.equals(websiteUrl)){
                    Intent intent=new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url=Uri.parse(websiteUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                }else if(url.equals(emailUrl)){
                    // ACTION_SENDTO with a mailto URI targets mail apps, and the chooser lets the
                    // user pick one.
                    Uri uri=Uri.parse(emailUrl);
                    Intent intent=new Intent(Intent.ACTION_SENDTO,uri);
                    startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
                    return true;
                }else {
                    // Any unlisted URL, including a matching one with extra query text, is
                    // consumed without loading.
                    return true;
                }
            }
        });
        // The screen opens on the service terms page.
        webView.loadUrl(serviceContractUrl);
    }
}
