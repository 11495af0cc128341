/*
 * Displays web content in a WebView, loading either a page from the app's asset folder named by an
 * intent extra, a saved WebView state, or a URL from a string resource. onCreate configures the
 * WebView and attaches ArchiveWebViewClient, which decides for each link whether it loads in place
 * or goes to another app, and ArchiveChromeClient, which answers geolocation prompts and storage
 * quota requests. Both clients share activity fields: currentUrl, pageLoading, refreshMenuItem,
 * resumed and the pending geolocation callback and origin. A geolocation request that needs
 * runtime permission is stored by the chrome client and finished in onRequestPermissionsResult.
 * Lifecycle callbacks pause and resume the WebView and cookie syncing.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Htmlarchive_1599014208_bdbd62f078 extends AndromoActivity {
    private final static String NAVIGATION_PAGE="com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.NAVIGATION_PAGE";
    /**
     * Shared by all instances; isParentReachable only asks it whether the current theme is
     * "material".
     */
    private static AndromoActivity.ThemeChecker helper=new AndromoActivity.ThemeChecker();
    /**
     * Only assigned here, so routeUrlLoad always takes the sms/smsto branch and never reaches the
     * branch that sends non-internal URLs outside the app.
     */
    private boolean externalSchemesHandled=false;
    protected boolean isParentReachable() { return helper.isTheme(this, "material"); }
    public String[] getParentClassNamesArray() {return this.getResources().getStringArray(R.array.activity_000_classes);}
    protected boolean isDetailActivity()
    	{
    	return false;
    	}
    protected boolean isToolbarEnabled() { return true; }
    protected String getActivityTitleForAnalytics() { return getString(R.string.Htmlarchive_1599014208_bdbd62f078_activity_title); }
    protected String getActivityTypeForAnalytics() { return "HTML Archive"; }
    protected void setContentView() { setContentView(R.layout.webview_main); }
    protected boolean getHandleCustomWindowColor() { return false;}
    private int lastIndex=-1;
    /**
     * Routes each navigation through routeUrlLoad, keeps currentUrl and the loading flag up to
     * date, and replaces a failed main page with about:blank plus a retry dialog.
     */
    private class ArchiveWebViewClient extends WebViewClient
    	{
	    /**
	     * The last URL routed or handed off. It starts empty, and the about:blank branch of
	     * routeUrlLoad replays it.
	     */
	    String lastRequestedUrl="";
	    
	    @Override
	    public WebResourceResponse shouldInterceptRequest (final WebView view, String url)
	    	{
	    	return super.shouldInterceptRequest (view, url);
	    	}
	    	
	    @Override
        public void onLoadResource (WebView view, String url)
	    	{
	    	}
	    	
	    /**
	     * Destroys and clears the activity's WebView. Returning true tells the framework the crash
	     * was handled, so the app process is not killed. The null checks in onSaveInstanceState,
	     * onOptionsItemSelected, onKeyDown and invokeWebViewMethod cover the cleared field
	     * afterwards.
	     */
	    @Override
	    public boolean onRenderProcessGone (WebView view, RenderProcessGoneDetail detail)
	    	{
	    	if(webView!=null)
	    		{
	    		webView.destroy();
	    		webView=null;
	    		}
			return true;
	    	}
	    	
	    @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
            // A null or empty URL is consumed (true), so the WebView loads nothing;
            // lastRequestedUrl still records that value.
            if(url==null||url.equals(""))
                {
                lastRequestedUrl=url;
                return true;
                }      
                
            return routeUrlLoad(view, Uri.parse(url));
            }
  
	    /**
	     * API 24+ overload that gets the Uri straight from the request; both overloads end in
	     * routeUrlLoad.
	     */
	    @TargetApi(Build.VERSION_CODES.N)
    	@Override
        public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request)
        	{
        	return routeUrlLoad (view, request.getUrl ());
        	}
	    	
    	
    	/**
    	 * Records the URI, then starts an Intent with the given action. On any exception it shows
    	 * the message if errorMessageRes is non-zero and returns false. Callers ignore the result
    	 * and still consume the URL.
    	 */
    	private boolean launchIntentForAction (final String action, Uri uri, int errorMessageRes)
    		{
    		lastRequestedUrl=uri.toString ();
    		try {
                    Intent i=new Intent(action, uri);
                    startActivity(i);
                    return true;
	       		}
	       	catch (Exception e) {
	       		if(errorMessageRes!=0)Toast.makeText(getApplicationContext(), errorMessageRes, Toast.LENGTH_SHORT).show();
	       		}	
	       	return false;
    		}
    	/**
    	 * Same pattern, but the Intent comes from MarketLauncher.createIntent and a failure always
    	 * shows the no-app toast.
    	 */
    	private boolean launchIntentForScheme (Uri uri, final String scheme)
    		{
    		lastRequestedUrl=uri.toString ();
    	    try {
                    Intent i=MarketLauncher.createIntent(uri, scheme);
                    startActivity(i);
                    return true;
	    		}
	    	catch (Exception e) {
	    		Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
	    		}	
        	return false;
    		}
    	/**
    	 * Returning true keeps the WebView from loading the URI; returning false lets it load in
    	 * place. The checks run in a fixed order: app links first, then specific schemes, then
    	 * external handling, then the asset and about:blank cases, and finally an ordinary
    	 * in-place load.
    	 */
    	private boolean routeUrlLoad (WebView view, Uri uri)
	    	{
        	final String scheme=uri.getScheme ();
        	final String url=uri.toString();
        	// App links are always consumed. If opening fails, only a toast with the display URL
        	// is shown.
        	if(LinkUtils.isAppLink(uri))
        		{
        		if(!MarketLauncher.openAppLink(Htmlarchive_1599014208_bdbd62f078.this, uri))Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, LinkUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
        		lastRequestedUrl=uri.toString ();
        		return true;
        		}
        	if("tel".equals(scheme))
            	{
            	// ACTION_DIAL opens the dialer with the number filled in and places no call.
            	launchIntentForAction(Intent.ACTION_DIAL, UriRewriter.withFlags(LinkUtils.getDialUri(uri), 5432), R.string.dialer_not_available);
            	return true;
            	}
	        else if(!externalSchemesHandled&&("sms".equals(scheme)||"smsto".equals(scheme)))
	        	{
        	  	 launchIntentForScheme(UriRewriter.withFlags(uri, 5432), scheme);
        	  	 return true;
                }
            else if("mailto".equals(scheme))
                {
                launchIntentForAction(Intent.ACTION_VIEW, UriRewriter.withFlags(uri, 5418), R.string.no_email_clients_configured);
                return true;
	        	}
	        else if("geo".equals(scheme))
	        	{
                launchIntentForAction(Intent.ACTION_VIEW, UriRewriter.withFlags(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
	        	}
        	else if("market".equals(scheme))
            	{
                launchIntentForAction(Intent.ACTION_VIEW, UriRewriter.withFlags(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
	        	}
        	else if("vnd.youtube".equals(scheme))
            	{
                launchIntentForAction(Intent.ACTION_VIEW, UriRewriter.withFlags(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
	        	}
        	else if(externalSchemesHandled)
        		{
        		String queryUrl=null;
        		Uri queryUri=null;
        		try{
        			if(LinkUtils.isInternalUrl(uri))
		        		{
		        		lastRequestedUrl=url;
		        		return false;
		        		}
				queryUri=UriRewriter.toExternalUri(uri);
				queryUrl=queryUri.toString();
				
	            try
	            	{
	            	MarketLauncher.openUrl(view.getContext(), queryUrl);
	            	}
	        	catch(ActivityNotFoundException e)
	            	{
	        		Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
	        		}
	        	lastRequestedUrl=queryUrl;
	        	return true;
	            }
	        	catch(Exception e1)
		        	{
		        	//Show alert
					if (LinkUtils.isInternalUrl(uri)) 
						{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, LinkUtils.formatDisplayUrl(LinkUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						lastRequestedUrl=url;
						}
					else if	(queryUri!=null)
						{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, LinkUtils.getDisplayUrl(queryUri)), Toast.LENGTH_SHORT).show();
						lastRequestedUrl=queryUrl;
						}
					else
						{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, LinkUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						lastRequestedUrl=url;
						}
		        	
		        	}
		        return true;
        		}
	         else if("file:///android_asset/webkit/".equals(url))
	            {
	            return false;
		    	}
		    else if("about:blank".equalsIgnoreCase(url))
	         	{
	         	//redirect to last uri
	         	Uri lastUri=Uri.parse(lastRequestedUrl);
	         	boolean isAppScheme=false;
	         	if(lastUri!=null)
		         	{
		         	final String lastScheme=lastUri.getScheme ();
		         	// The same schemes routeUrlLoad sends to other apps, plus one more.
		         	isAppScheme=("andromo".equals(lastScheme)||"tel".equals(lastScheme)||"mailto".equals(lastScheme)||"geo".equals(lastScheme)||"market".equals(lastScheme)||"vnd.youtube".equals(lastScheme)||"sms".equals(lastScheme)||"smsto".equals(lastScheme));
		         	}
		         
			    
		        if(isAppScheme)
		        	{
		        	routeUrlLoad(view, lastUri);
		    		}
		        else
		        	{
		        	view.loadUrl(lastRequestedUrl);
		        	}
	            return true;
		    	}
            // Ordinary URLs such as http and https load in place and are recorded.
            lastRequestedUrl=url;
            return false;
        	}
        
	    /**
	     * Acts only when the failing URL is the current page, so errors for other resources are
	     * ignored. The page is swapped for about:blank, and the dialog is built only while the
	     * activity is resumed and not finishing.
	     */
	    private void showConnectionErrorDialog(final WebView view, String href)
	        {
			if(currentUrl!=null&&currentUrl.equals(href))
				{	
				view.loadUrl("about:blank");
	            if(resumed&&!isFinishing())
	            	{
            		// Show a dialog to warn the user of the error.
            		android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1599014208_bdbd62f078.this);
            		builder.setTitle("No Internet connection");
            		builder.setMessage("Please check your connection and try again.");
            		builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which){
            				// Retry uses currentUrl, which onPageStarted never overwrites with
            				// about:blank, so the failed page is fetched again.
            				if(currentUrl!=null)view.loadUrl(currentUrl);
            				}
	            		});
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which){dialog.dismiss();}});
                    android.support.v7.app.AlertDialog dialog=builder.create();
                    dialog.show();
	            	}
	            }
            }
	    @Override
        public void onPageFinished (WebView view, String url)
        	{
        	// Clears the loading flag and collapses the refresh action view that updateRefreshItem
        	// expanded.
        	pageLoading=false;
        	if(refreshMenuItem!=null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            CookieSyncManager.getInstance().sync();
        	// Dropping the back/forward list on the blank error page makes canGoBack false there,
        	// so onKeyDown passes Back to the activity.
        	if(url.equals("about:blank"))view.clearHistory();
        	}
	   
        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon)
        	{
        	// Excluding about:blank keeps currentUrl on the failed page for Retry and the refresh
        	// item.
        	if(!url.equals("about:blank"))currentUrl=url;
        	pageLoading=true;
    		updateRefreshItem();
        	}
        	
        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
        	{
        	showConnectionErrorDialog(view, failingUrl);
        	}

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error)
            {
            error.getErrorCode();
            // Both onReceivedError overloads pass the failing URL to the same dialog logic.
            showConnectionErrorDialog(view, request.getUrl ().toString ());
            }
        }


    /**
     * Only assigned here, so geolocation is never switched on in the settings and
     * ArchiveChromeClient denies every prompt.
     */
    private boolean geolocationEnabled=false;
    /**
     * Drives the five zoom and viewport settings set in onCreate.
     */
    private boolean zoomEnabled=true;
    /**
     * Hold a geolocation prompt while runtime permission is asked for; onRequestPermissionsResult
     * answers it and clears both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback=null;
    private String pendingGeoOrigin=null;
    /**
     * Requested together with request code 1, the code onRequestPermissionsResult checks.
     */
    private static String[] locationPermissions=new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Computed only if no value has been set yet.
    	if(themeId==-1)themeId=ThemeUtils.getThemeId(this);
        
		setToolbarTitle(R.string.Htmlarchive_1599014208_bdbd62f078_activity_title);
            
       	// getInstance is called later in onPageFinished, onPause and onResume, so this instance
       	// has to exist first.
       	android.webkit.CookieSyncManager.createInstance(this);	// Required by webkit
        webView=(WebView) findViewById(R.id.webView1);

		// Both clients are attached before any loadUrl, so the first navigation already goes
		// through them.
		webView.setWebChromeClient(new ArchiveChromeClient()); 
		if(geolocationEnabled)webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new ArchiveWebViewClient());
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        	{
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        	android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        	}
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR_MR1)webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
	    
        
	    // Downloads go to whatever app handles the URL and MIME type. If none exists,
	    // MarketLauncher.openUrl is tried with the same URL.
	    webView.setDownloadListener(new DownloadListener() {
		    // Launch an intent with action = ACTION_VIEW
		    // This handles .apk or any other file for applications itself
		    // The web activity will not handle these
		    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    
			    intent.setDataAndType(Uri.parse(url), mimetype);
			    try{startActivity(intent);}
			    catch(ActivityNotFoundException e){MarketLauncher.openUrl(webView.getContext(), url);}
			    }
		    });
        final String HTML_FOLDER_ASSETS="Htmlarchive_1599014208_bdbd62f078";
        String navPage="";
        final Intent intent=getIntent();
        if(intent!=null)
        	{
        	navPage=intent.getStringExtra(NAVIGATION_PAGE);
        	}
        // Precedence: a non-empty navigation page extra wins over saved state, and saved state
        // wins over the default URL resource. A recreated activity whose intent still carries the
        // extra therefore reloads that asset page instead of restoring its history.
        if(navPage!=null&&!navPage.equals(""))
        	webView.loadUrl("file:///android_asset/"+HTML_FOLDER_ASSETS+navPage);
		else if(savedInstanceState!=null)webView.restoreState(savedInstanceState);
        else
        	webView.loadUrl(getString(R.string.Htmlarchive_1599014208_bdbd62f078_webview_content));
       
        // The same ad placement is loaded again in onDelayedAdLoad.
        AdLoader2.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
        
        }

    @Override
    public void onSaveInstanceState(Bundle outState)
    	{
    	super.onSaveInstanceState(outState);
    	// Lets the restoreState branch in onCreate rebuild history; skipped when the WebView was
    	// destroyed after a renderer crash.
    	if(webView!=null)webView.saveState(outState);
    	}

    /**
     * Answers a stored geolocation prompt only for request code 1 with both pending fields set;
     * any other result goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    	{
		//Ensure permissions are granted
		if(requestCode==1&&pendingGeoCallback!=null&&pendingGeoOrigin!=null)
			{
			// Access is granted only if results are non-empty and every entry is granted, so an
			// interrupted request with no results counts as denied. For example, [GRANTED, DENIED]
			// gives false.
			boolean granted=grantResults.length > 0;
			if(grantResults.length > 0) 
				{
				for (int grantResult : grantResults) 
					{
					if(grantResult!=PackageManager.PERMISSION_GRANTED)
						{
						granted=false;
						break;
						}
					}
				}
			// The final false asks WebView not to remember the decision, so the origin is asked
			// again next time.
			pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
			// Clearing both fields makes a late or repeated result fall through to the superclass.
			pendingGeoCallback=null;
			pendingGeoOrigin=null;
			}
		else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	}
	    	
	/**
	 * Inner class so it can read geolocationEnabled and store the pending callback and origin on
	 * the activity.
	 */
	final class ArchiveChromeClient extends WebChromeClient
    	{
		@Override
		public void onGeolocationPermissionsShowPrompt (final String origin, final GeolocationPermissions.Callback callback)
			{
			// With geolocation off, every origin is denied at once.
			if(geolocationEnabled)
				{
				//Check whether location permissions are already granted
				if(android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1599014208_bdbd62f078.this, android.Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED&&
					   android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1599014208_bdbd62f078.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED)
					{
					// Geolocation already enabled
					callback.invoke(origin, true, false);
					}
				else
					{
					// Need to request Geolocation
					// The callback must be stored until the permission result arrives
					pendingGeoCallback=callback;
					pendingGeoOrigin=origin;
					
	    			// The system dialog is requested directly unless a rationale should be shown
	    			// for either permission. In that case an in-app explanation comes first.
	    			if(!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1599014208_bdbd62f078.this, android.Manifest.permission.ACCESS_FINE_LOCATION)&&
	    				   !ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1599014208_bdbd62f078.this, android.Manifest.permission.ACCESS_COARSE_LOCATION))
	    				{
	    				//Show system permissions prompt	
						ActivityCompat.requestPermissions(Htmlarchive_1599014208_bdbd62f078.this, locationPermissions, 1);
						}
					else
						{
						//Show in-app prompt for permission
		            	String message=getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener locationPermissionListener=new DialogInterface.OnClickListener() {
                            @Override
		        			public void onClick(DialogInterface dialog, int which) 
			        			{
		        				switch (which)
		        					{
	                    			case DialogInterface.BUTTON_NEGATIVE:
	        		        			// Cancel, or dismissing the dialog, denies the origin. OK
	        		        			// goes on to the system request, whose answer arrives in
	        		        			// onRequestPermissionsResult.
	        		        			pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
	                        			break;
	                        		case DialogInterface.BUTTON_POSITIVE:
	                                    ActivityCompat.requestPermissions(Htmlarchive_1599014208_bdbd62f078.this, locationPermissions, 1);
			        					break;
			        				}
	        					}	
	        			};
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1599014208_bdbd62f078.this);
                        builder.setMessage(message).setPositiveButton(android.R.string.ok, locationPermissionListener).setNegativeButton(android.R.string.cancel, locationPermissionListener).setOnCancelListener(new DialogInterface.OnCancelListener(){
							public void onCancel(DialogInterface dialog){pendingGeoCallback.invoke(pendingGeoOrigin, false, false);}});
                    	builder.create().show();
                    	}
					}
				}
			else
				{    									
				callback.invoke(origin, false, false);
				}
			}
            @Override
	    public void onExceededDatabaseQuota (String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
	        {
	        // Grants twice the size the page asked for; an estimate of 5 MB gives a quota of 10
	        // MB.
	        quotaUpdater.updateQuota (estimatedSize*2);
	        }
    	}

    
    /**
     * Set in onResume and cleared in onPause; it gates the connection error dialog.
     */
    private boolean resumed;
    /**
     * Can become null after a renderer crash, so every later use checks it first.
     */
    WebView webView;
    /**
     * URL of the last page that started loading, other than about:blank; used by Retry and
     * refresh.
     */
    private String currentUrl;
    
	int themeId=-1;
    /**
     * A load can start before the menu exists, so onCreateOptionsMenu checks this flag to expand
     * the refresh item late.
     */
    private boolean pageLoading=false;
    MenuItem refreshMenuItem;
    
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
       	refreshMenuItem=menu.findItem(R.id.refresh);
   		if(pageLoading)updateRefreshItem();
        return super.onCreateOptionsMenu(menu);
    	}

    /**
     * Expands the refresh action view while a page loads; onPageFinished collapses it again.
     */
    protected final void updateRefreshItem()
    	{
		if(refreshMenuItem!=null)android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
    	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
       	if(id==R.id.refresh) 
       		{
       		if(webView!=null)
       			{
       			// Loading currentUrl rather than calling reload() fetches the failed page again
       			// instead of the about:blank placeholder. reload() runs only when no page has
       			// started yet.
       			if(currentUrl!=null)webView.loadUrl(currentUrl);
       			else webView.reload();
       			}
       		return true;
       		}

        return super.onOptionsItemSelected(item);
    	}
    

    
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // handle back button to allow browsing web pages back again
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView!=null && webView.canGoBack())
			{
			webView.goBack();
			return true;
			}
        // pass to parent
        return super.onKeyDown(keyCode, event);
    	}
    @Override
    public void onStart() {
        super.onStart();
    	}

	@Override
	public void onStop(){
		super.onStop();
		}
	/**
	 * Looks up a public no-argument WebView method by name and calls it. A missing method or a
	 * failed call is silently ignored.
	 */
	private void invokeWebViewMethod(String method)
    	{
    	if(webView!=null)
        	{
        	try
	        	{
                Method m = WebView.class.getMethod(method);
	        	m.invoke(webView);
				}
	        catch(NoSuchMethodException e){} 
	        catch(IllegalAccessException e){} 
	        catch(InvocationTargetException e){}
			}
    	}
    @Override
    public void onPause() {
    	super.onPause();
        // Pauses the WebView, stops cookie syncing, and clears resumed so no error dialog is shown
        // while the activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync ();
        resumed=false;
    	}
    @Override
    public void onDestroy() {
      	super.onDestroy();
    	}
    
    @Override
    public void onResume() {
    	super.onResume();
        // Mirrors onPause: the WebView resumes, cookie syncing restarts, and error dialogs are
        // allowed again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance ().startSync ();
        resumed=true;
        }
    
    @Override
    public void onBackPressed()
    	{
    	super.onBackPressed();
    	return;
    	}

    @Override
    public void onDelayedAdLoad()
    	{
		super.onDelayedAdLoad();
		// Reloads the content ad into the same layout used in onCreate.
		AdLoader2.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    	}
    
    
   
    
    }
