/*
 * Shows a promotion page in a WebView, loading a default address unless the launching intent
 * carries a "message" extra that, after replacing plus signs with spaces and removing backslashes,
 * has an http or https scheme. The WebView client keeps only the promotion address inside the view
 * and hands every other link to a browsable view intent. A progress dialog is created on each page
 * start and dismissed when the page finishes or fails, so the dialog field is shared between those
 * callbacks.
 */
package com.quaretro.dinosaursoundslivelallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class About extends Activity 
{
	private String promotion_url;
	private ProgressDialog dialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		promotion_url = "http://promo-host.example/resources/promotion/";
		
		Bundle extras = getIntent().getExtras();
		
		final WebView web_view = (WebView) findViewById(R.id.promotion_web_view);
		web_view.getSettings().setJavaScriptEnabled(true);	
		
		if (extras != null)
		{			
			String urls = extras.getString("message");
			
			if ((urls != null) && (!urls.isEmpty()))
			{				
				// For example, the extra a+b\c becomes "a bc".
				String requested_url = urls.replace('+', ' ').replace("\\", "");
				
				// Any string without an http or https scheme is ignored, and the default address
				// stays in place.
				if (isWebUrl(requested_url))
				{
					promotion_url = requested_url;
				}
			}
		}	
		
		web_view.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{		
				super.shouldOverrideUrlLoading(view, url);

				boolean flag_loading = true;
				
				// Returning false lets the WebView load the promotion page itself; returning true
				// tells it the link was handled, since it went to the browser instead.
				if (url.equals(promotion_url))
				{
					flag_loading = false;
				}
				else
				{
					// links other than the promotion page open in the browser
					Intent browserIntent = new Intent();
	                browserIntent.setAction(Intent.ACTION_VIEW);
	                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
	                browserIntent.setData(Uri.parse(url));
	                startActivity(browserIntent);	        
					flag_loading = true;
				}

				return flag_loading;
			}
			
		    @Override
		    public void onPageFinished(WebView view, String url) 
		    {		    	
		        super.onPageFinished(view, url);		
		        web_view.requestLayout();
		        
		        // Dismisses the dialog stored by the most recent onPageStarted, so it depends on
		        // that callback having run first.
		        dialog.dismiss();
		    }
		    
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon)
		    {
		    	// Cancelable by the user; a new dialog replaces the field on every page start,
		    	// including redirects.
		    	dialog = ProgressDialog.show(About.this, "Loading...",
		                "Please wait while content is loading", true, true);
		    	
		    	super.onPageStarted(view, url, favicon);
		    }
		    
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		    {
		    	super.onReceivedError(view, errorCode, description, failingUrl);
		    	try
				{
					dialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
		    }
		 });

		web_view.loadUrl(promotion_url);
    }
	
	private static boolean isWebUrl(String url)
	{
		// Trimming first keeps leading spaces from hiding the scheme; a string with no scheme
		// gives null, which equalsIgnoreCase treats as no match.
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
    


}
