/*
 * POSTs the string in data to URL on a Volley queue from CredentialsProviderManager and hands the
 * response, parsed into a DOM Document, to the XmlCallback. run() only builds and enqueues the
 * request, then returns; results arrive later through the listeners. When a request fails, the
 * error listener builds a digest Authorization header from the server's WWW-Authenticate header
 * and enqueues a replacement request, up to MAX_RETRY_COUNT times. A final failure reaches the
 * callback as a null Document.
 */
package com.melberen.helpout.utility;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melberen.helpout.resources.CredentialsProviderManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlLoader extends Thread
{
	
	public interface XmlCallback {
		public void onXmlReceived(String URL, Document doc);
	}
	
	private Context context;
	private String URL;
	private String data;
	private XmlCallback callback;
	/**
	 * The latest request; it is replaced on each retry, so abort() and the next retry's digest
	 * both use the live one.
	 */
	private StringRequest request;
	
	private final static int MAX_RETRY_COUNT = 5;

	public XmlLoader(String URL,String data,XmlCallback callback,Context context) 
	{
		this.URL = URL;
		this.callback = callback;
		this.data = data;
		this.context = context;
	}
	
	/**
	 * Both getBody overrides read this field when Volley builds the body, so a change made before
	 * sending alters what is sent.
	 */
	public void setData(String data)
	{
		this.data = data;
	}
	
	public void abort()
	{
		// Null until run() has created a request; a cancelled Volley request delivers to neither
		// listener.
		if (request!=null)
			request.cancel();
	}

	@Override
	public void run() 
	{
		try 
		{
			CredentialsProviderManager.getInstance(context).handleAuthenticator();
			
			Response.Listener<String> listener = new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) 
				{
					try 
					{
						// Parse failures reach the callback as a null Document instead of being
						// thrown.
						callback.onXmlReceived(URL,DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource( new StringReader( response )) ));
					} 
					catch (ParserConfigurationException
							| IOException | SAXException e) 
					{
						e.printStackTrace();
						callback.onXmlReceived(URL,null);
					}
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() 
			{
				
				// The count lives in this listener instance, which each retry passes on as this,
				// so it spans all retries; any error, not only an authentication challenge, uses
				// up a retry.
				int retryCount = 0;
				
				@Override
				public void onErrorResponse(VolleyError errorResponse) 
				{
					
					try 
					{
						if (retryCount<XmlLoader.MAX_RETRY_COUNT)
						{
							
							retryCount++;
							
							// Information to compute digest header
							int method = request.getMethod();
							String uri = request.getUrl();
							// An error without a network response, such as a timeout, throws here
							// and falls to the catch below, which reports null.
							String authenticationHeader = errorResponse.networkResponse.headers.get("WWW-Authenticate");

							// Get digest header
							CredentialsProviderManager credentialsProviderManager = CredentialsProviderManager.getInstance(context);
							String digestHeader = credentialsProviderManager.createDigestHeader(method, uri, authenticationHeader, false).toString();

							request = new StringRequest(Request.Method.POST, URL, listener, this)
							{
								@Override
								public Map<String, String> getHeaders() throws AuthFailureError 
								{
									Map<String, String> headers = new HashMap<String, String>();
									headers.put("Authorization", digestHeader);
									headers.put("Content-Type", "application/xml");
									return headers;
								}

								@Override
								public byte[] getBody() throws AuthFailureError 
								{
									try 
									{
										// Retries send the body as ISO-8859-1 with an XML content
										// type, while the first request uses the platform default
										// charset and Volley's default content type.
										return data.getBytes("iso-8859-1");
									} 
									catch (UnsupportedEncodingException e) 
									{
										e.printStackTrace();
										return null;
									}
								}
							};

							// Enqueue the request
							CredentialsProviderManager.getInstance(context).enqueueRequest(request);
						}
						else
							callback.onXmlReceived(URL,null);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						callback.onXmlReceived(URL,null);
					}
				}

			};
			
			request = new StringRequest(Request.Method.POST, URL, listener, errorListener)
			{
				@Override
				public byte[] getBody() throws AuthFailureError 
				{
					return data.getBytes();
				}
			};
			
			// Enqueue the request
			CredentialsProviderManager.getInstance(context).enqueueRequest(request);
		}
		catch (Exception e)
		{
			// Failures before the request is enqueued, including in handleAuthenticator, are
			// reported as a null Document.
			callback.onXmlReceived(URL,null);
		}
	}
}
