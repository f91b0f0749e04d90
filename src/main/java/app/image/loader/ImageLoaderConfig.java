package app.image.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;

import requests.RequestQueue;

/**
 * Shared settings for image loading; lock is static, so every instance synchronises on the same
 * object.
 */
public final class ImageLoaderConfig
{
    public static final Object lock = new Object();
	
    public final String baseUrl;
    
    public final HashMap cache;
    
    public final Context context;
    
    public RequestQueue loader;
	
	public ImageLoaderConfig(Drawable.Callback caller, String baseUrl, RequestQueue loader, HashMap cache)
	{
	    // Non-empty base paths always end with a slash
	    if ( TextUtils.isEmpty( baseUrl) || ( baseUrl.charAt( baseUrl.length() - 1) == '/'))
	        this.baseUrl = baseUrl;
		else
		    this.baseUrl = baseUrl + "/";
		this.cache = cache;
		this.loader = loader;
		// A context is only available when the callback is a View
		if ( caller instanceof View)
			this.context = (( View) caller).getContext().getApplicationContext();
		else
		    this.context = null;
	}
}
