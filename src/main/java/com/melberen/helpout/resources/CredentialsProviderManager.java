package com.melberen.helpout.resources;

import android.content.Context;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class CredentialsProviderManager {
	private RequestQueue queue;
	private boolean authenticationSet = false;

	/**
	 * Every call returns the same instance; only the first context starts the queue.
	 */
	public static CredentialsProviderManager getInstance(Context context) {
		CredentialsProviderManager requestManager = CredentialsProviderManagerHolder.INSTANCE;
		requestManager.setupRequestQueue(context);
		return requestManager;
	}

	/**
	 * The queue is created only once, so later contexts are ignored.
	 */
	private void setupRequestQueue(Context context) {
		if (queue != null)
			return;
		// Replies are delivered on worker threads, not the UI thread: the listeners may wait for
		// further replies, and hand their results to the UI thread themselves.
		queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
				new BasicNetwork(new HurlStack()), 4, new ExecutorDelivery(Executors.newCachedThreadPool()));
		queue.start();
	}

	public void enqueueRequest(Request<?> request) {
		queue.add(request);
	}

	/**
	 * Installs a process-wide default Authenticator once; later calls do nothing.
	 */
	public void handleAuthenticator() {
		if (authenticationSet)
			return;

		Authenticator.setDefault(new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(
						"YOUR_USERNAME",
						"YOUR_PASSWORD"
								.toCharArray());
			}
		});

		authenticationSet = true;
	}

	/**
	 * Builds an HTTP Digest Authorization header (username, realm, nonce, uri
	 * and response) from a "Digest " challenge.
	 * 
	 * @param method
	 *            0 for "GET", 1 for "POST"; any other value uses an empty
	 *            method name.
	 * @param urlString
	 *            The requested URL.
	 * @param authHeader
	 *            The challenge received from the server.
	 * @param useRequest
	 *            When {@code true}, the query is included in the URI used for
	 *            the digest calculation.
	 * @return the header, or {@code null} if the challenge is not a Digest
	 *         challenge or the digest could not be computed.
	 * @throws URISyntaxException
	 */
	public StringBuilder createDigestHeader(
			int method, String urlString,
			String authHeader, boolean useRequest) throws URISyntaxException {
		String methodString;
		switch (method) {
		case 0:
			methodString = "GET";
			break;
		case 1:
			methodString = "POST";
			break;
		default:
			methodString = "";
			break;
		}

		URI uri = new URI(urlString);
		String digestURI = uri.getPath();
		// The URI hashed into the response, and named in the header's uri field, drops the query
		// unless useRequest is set.
		if (useRequest && uri.getQuery() != null)
			digestURI = digestURI + "?" + uri.getQuery();
		// Checked only after URI parsing, so a malformed URL throws even when the challenge is
		// missing or not Digest.
		if (authHeader == null || !authHeader.startsWith("Digest "))
			return null;

		HashMap<String, String> fields = splitAuthFields(authHeader
				.substring("Digest ".length()));

		MessageDigest hash;
		try {
			hash = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException ex) {
			return null; // Should never happy
		}

		Joiner join = Joiner.on(':');
		byte[] token, credentials, a2, digest, uriHash;
		try {
			hash.reset();
			// HA1 = MD5(username:realm:password); a challenge without a realm joins the string
			// "null" here, since Joiner throws on null and that would also end in a null return.
			token = join.join("YOUR_USERNAME",
					fields.get("realm"),
					"YOUR_PASSWORD").getBytes(
					"iso-8859-1");
			hash.update(token);
			credentials = hash.digest();
		} catch (Exception ex) {
			return null;
		}

		try {
			hash.reset();
			// HA2 = MD5(method:uri); an unknown method code leaves an empty name, giving ":/path".
			a2 = join.join(methodString, digestURI).getBytes("iso-8859-1");
			hash.update(a2);
			a2 = hash.digest();
		} catch (Exception ex) {
			return null;
		}

		try {
			hash.reset();
			// response = MD5(HA1:nonce:HA2) with both hashes in lowercase hex; no qop, cnonce or
			// nc is used.
			digest = join.join(bytesToHexString(credentials),
					fields.get("nonce"), bytesToHexString(a2)).getBytes(
					"iso-8859-1");
			hash.update(digest);
			digest = hash.digest();
		} catch (Exception ex) {
			return null;
		}

		try {
			hash.reset();
			// This host hash is not put into the header.
			uriHash = uri.getHost().getBytes("iso-8859-1");
			hash.update(uriHash);
			uriHash = hash.digest();
		} catch (Exception ex) {
			return null;
		}

		StringBuilder headerBuffer = new StringBuilder(256);
		headerBuffer.append("Digest ");
		headerBuffer.append("username" + "=\"" + "YOUR_USERNAME" + "\",");
		headerBuffer.append("realm" + "=\"" + fields.get("realm") + "\",");
		headerBuffer.append("nonce" + "=\"" + fields.get("nonce") + "\",");
		headerBuffer.append("uri" + "=\"" + digestURI + "\",");
		headerBuffer.append("response" + "=\"" + bytesToHexString(digest) + "\",");

		return headerBuffer;
	}

	/**
	 * Splits a challenge such as realm="r", nonce="n" into {realm=r, nonce=n}; a later duplicate
	 * key replaces an earlier one.
	 */
	private static HashMap<String, String> splitAuthFields(String authFields) {
		HashMap<String, String> params = Maps.newHashMap();

		// Quotes, tabs and spaces are trimmed only at the ends of each key and value.
		CharMatcher matcher = CharMatcher.anyOf("\"\t ");

		// Only commas outside quotes part fields, so a quoted list such as qop="auth,auth-int"
		// stays whole.
		Splitter comma = Splitter.onPattern(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)").trimResults().omitEmptyStrings();
		// Limit 2 keeps any '=' inside a value, such as base64 padding in a nonce.
		Splitter equal = Splitter.on('=').trimResults(matcher).limit(2);

		for (String field : comma.split(authFields)) {
			String[] split = Iterables.toArray(equal.split(field),
					String.class);

			// A field without '=' yields one element and throws ArrayIndexOutOfBoundsException.
			params.put(split[0], split[1]);
		}

		return params;
	}

	private static String bytesToHexString(byte[] bytes) {
		StringBuilder buffer = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xf0 before the shift avoids sign extension, so byte 0xAB gives "ab".
			buffer.append("0123456789abcdef".charAt((bytes[i] & 0xf0) >> 4));
			buffer.append("0123456789abcdef".charAt((bytes[i] & 0x0f) >> 0));
		}
		return buffer.toString();
	}

	private static class CredentialsProviderManagerHolder {
		private static final CredentialsProviderManager INSTANCE = new CredentialsProviderManager();
	}
}
