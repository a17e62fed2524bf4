/*
 * Loads one image synchronously. load() enqueues a Volley ImageRequest through
 * CredentialsProviderManager, then polls the volatile completed flag every 10 ms until a listener
 * sets it; after that, getBitmap() holds the image or null. Failed requests are retried up to
 * MAX_RETRY_COUNT times with a digest Authorization header built from the WWW-Authenticate
 * challenge. The size setters and setScale must be called before load(), because their values are
 * read only when requests are built.
 */
package com.melberen.helpout.utility.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.melberen.helpout.resources.CredentialsProviderManager;

import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
	
	// Fields
	private String url;
	private int customParam;
	/**
	 * Result of load(); null after any failure.
	 */
	private Bitmap bitmap;
	private int scaledXSize;
	private int scaledYSize;
	/**
	 * When false, requests allow up to 4096 by 4096 pixels instead of the scaled size.
	 */
	private boolean scale;
	private Context context;
	
	// Set on Volley's delivery thread, read by the thread waiting in load()
	private volatile boolean completed = false;
	
	// Current request, replaced on each authenticated retry
	private ImageRequest request;

	private final static int MAX_RETRY_COUNT = 5;
	
	public ImageLoader(String url,int customParam,Context context) 
	{
		this.url = url;
		this.customParam = customParam;
		scaledXSize = 40;
		scaledYSize = 40;
		scale = true;
		this.context = context;
	}
	
	public ImageLoader(int customParam,Context context)
	{
		this(null,customParam,context);
	}
	
	public Bitmap getBitmap() 
	{
		return bitmap;
	}

	public int getCustomParam() 
	{
		return customParam;
	}
	
	public void load() 
	{
		try 
		{
			CredentialsProviderManager.getInstance(context).handleAuthenticator();
				
			// Image received
			Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() 
			{
						
				@Override
				public void onResponse(Bitmap response) 
				{
					bitmap = response;
					completed = true;
				}
						
			};
					
			// Error response
			Response.ErrorListener errorListener = new Response.ErrorListener() 
			{
				// Kept in this listener, which every retry reuses, so at most MAX_RETRY_COUNT
				// retries follow the first attempt.
				int retryCount = 0;
				
				@Override
				public void onErrorResponse(VolleyError errorResponse) 
				{
							
					try 
					{	
						if (retryCount<ImageLoader.MAX_RETRY_COUNT)
						{
						
							retryCount++;
							
							// Information to compute digest header
							int method = request.getMethod();
							String uri = request.getUrl();
							// Throws when there is no network response; the catch then ends the
							// wait with a null bitmap.
							String authenticationHeader = errorResponse.networkResponse.headers.get("WWW-Authenticate");
							
							// Get digest header
							CredentialsProviderManager credentialsProviderManager = CredentialsProviderManager.getInstance(context);
							String digestHeader = credentialsProviderManager.createDigestHeader(method, uri, authenticationHeader, true).toString();
							
							request = new ImageRequest(url, listener, scale?scaledXSize:4096, scale?scaledYSize:4096, null, this) 
							{
								
								@Override
								public Map<String, String> getHeaders() throws AuthFailureError 
								{
									Map<String, String> headers = new HashMap<String, String>();
									headers.put("Authorization", digestHeader);
									return headers;
								}
								
							};
									
							CredentialsProviderManager.getInstance(context).enqueueRequest(request);	
						}
						else
						{
							// With retries used up, completed must still be set, or load() would
							// keep polling.
							bitmap = null;
							completed = true;
						}
						
					} 
					catch (Exception e) 
					{
						bitmap = null;
						completed = true;
					}
				}

			};
					
			// With default settings the image is limited to 40 by 40 pixels; setScale(false)
			// raises the limit to 4096 on each side.
			request = new ImageRequest(url, listener, scale?scaledXSize:4096, scale?scaledYSize:4096, null, errorListener);
			
			// Enqueue the request
			CredentialsProviderManager.getInstance(context).enqueueRequest(request);

			// Wait until the request succeeds or fails definitively
			while (!completed)
			{
				Thread.sleep(10);
			}
		} 
		catch (Exception e) 
		{
			bitmap = null;
			// On interruption, the pending request is cancelled so its listeners never fire, and
			// the interrupt flag is restored for the caller; any other exception just leaves the
			// bitmap null.
			if (e instanceof InterruptedException)
			{
				request.cancel();
				Thread.currentThread().interrupt();
			}
		}
	}
	
	public void setScaledXSize(int scaledXSize) 
	{
		this.scaledXSize = scaledXSize;
	}

	public void setScaledYSize(int scaledYSize) 
	{
		this.scaledYSize = scaledYSize;
	}

	public void setScale(boolean scale) 
	{
		this.scale = scale;
	}
	
}
