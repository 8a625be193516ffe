/*
 * Shows the terms page, a bundled HTML asset, full screen in a WebView with the action bar hidden
 * and pinch zoom on. JavaScript is turned on, and a plain WebViewClient keeps followed links
 * inside this view.
 */
package com.eltara.app.activities.UserOnboarding;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.eltara.app.R;

public class TermsAgreement extends AppCompatActivity
{
	private WebView _termsView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing_terms);
		
		ActionBar actionBar = getSupportActionBar();
		    
		if (null != actionBar)
		{
		    actionBar.hide();
		}
		
		_termsView = findViewById(R.id.termsView);
		
		WebSettings ws = _termsView.getSettings();
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptEnabled(true);
		
		_termsView .setWebViewClient(new WebViewClient());
		
		_termsView.loadUrl("file:///android_asset/terms.htm");
	}
}
