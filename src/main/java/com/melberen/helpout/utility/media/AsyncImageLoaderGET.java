/*
 * Fetches an image from url with Volley on the queue from CredentialsProviderManager and returns
 * it through ImageCallback, tagged with customParam so one callback can tell several loads apart.
 * run() enqueues the request and returns at once. Errors trigger up to MAX_RETRY_COUNT replacement
 * requests that carry a digest Authorization header built from the WWW-Authenticate header. A
 * final failure reports a null Bitmap.
 */
package com.melberen.helpout.utility.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.melberen.helpout.resources.CredentialsProviderManager;

import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoaderGET extends Thread 
{
	
	private RequestQueue mQueue;
	
	public interface ImageCallback 
	{
		public void onImageReceived(int customParam, Bitmap b);
	}
	
	// Fields
	private String url;
	private ImageCallback callback;
	private int customParam;
	/**
	 * Maximum width and height in pixels given to ImageRequest, which scales the decoded image
	 * down to fit within them.
	 */
	private int dim;
	private Context context;
	
	// Current request, replaced on each authenticated retry
	private ImageRequest request;
	
	private final static int MAX_RETRY_COUNT = 5;
	
	public AsyncImageLoaderGET(String url,ImageCallback callback,int customParam,Context context) 
	{
		this.customParam = customParam;
		this.callback = callback;
		this.url = url;
		this.context = context;
		dim = 30; // Default dimension of the thumbnail
	}
	
	/**
	 * Read when run() builds the requests, so it must be set before start() to have any effect.
	 */
	public void setDim(int dim)
	{
		this.dim = dim;
	}
	
	@Override
	public void run() 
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
					callback.onImageReceived(customParam, response);
				}
						
			};
					
			// Error response
			Response.ErrorListener errorListener = new Response.ErrorListener() 
			{
					
				// Shared across retries because each retry passes this same listener instance;
				// every kind of error uses up a retry.
				int retryCount = 0;
				
				@Override
				public void onErrorResponse(VolleyError errorResponse) 
				{
							
					try 
					{
						
						if (retryCount<AsyncImageLoaderGET.MAX_RETRY_COUNT)
						{
							
							retryCount++;
							
							// Information to compute digest header
							int method = request.getMethod();
							String uri = request.getUrl();
							// A null networkResponse, meaning no HTTP reply, throws here, and the
							// catch then reports a null Bitmap.
							String authenticationHeader = errorResponse.networkResponse.headers.get("WWW-Authenticate");
							
							// Get digest header
							CredentialsProviderManager credentialsProviderManager = CredentialsProviderManager.getInstance(context);
							String digestHeader = credentialsProviderManager.createDigestHeader(method, uri, authenticationHeader, true).toString();
							
							request = new ImageRequest(url, listener, dim, dim, null, this) 
							{
								
								@Override
								public Map<String, String> getHeaders() throws AuthFailureError 
								{
									Map<String, String> headers = new HashMap<String, String>();
									headers.put("Authorization", digestHeader);
									return headers;
								}
								
							};
									
							// Enqueue the request
							CredentialsProviderManager.getInstance(context).enqueueRequest(request);
						}
						else
							callback.onImageReceived(customParam, null);
					} 
					catch (Exception e) 
					{
						callback.onImageReceived(customParam, null);
					}
				}

			};
					
			// A null decode config leaves decoding at BitmapFactory's default.
			request = new ImageRequest(url, listener, dim, dim, null, errorListener);
			
			// Enqueue the request
			CredentialsProviderManager.getInstance(context).enqueueRequest(request);
		} 
		catch (Exception e) 
		{
			// Failures before the request is enqueued, such as in handleAuthenticator, also report
			// a null Bitmap.
			callback.onImageReceived(customParam, null);
		}
	}
	
}
