/*
 * Sends HTTP POST forms and GET downloads through one lazily built, pooled client shared by all
 * callers. The body comes back only for status 200, and null otherwise. getHttpClient builds the
 * client on first use with fixed timeouts and the http and https schemes, and post and
 * downloadImage both go through it. destroy shuts the pool down and clears the field, so the next
 * call builds a new client. Exceptions never leave post or downloadImage; each is printed or
 * logged and turned into null.
 */
package com.lorrotix.gamecenter.net;

import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络访问接口
 */
public class DHttpClient {

	private static final String CHARSET = "UTF-8";
	/**
	 * Longest wait in milliseconds to obtain a connection from the pool.
	 */
	private static final int FETCH_TIMEOUT = 1000;
	/**
	 * Longest wait in milliseconds to establish the connection.
	 */
	private static final int CON_TIMEOUT = 5000;
	/**
	 * Socket timeout, the longest wait in milliseconds for data while reading a response.
	 */
	private static final int REQUEST_TIMEOUT = 10000;
	private static HttpClient httpClient;

	private DHttpClient() {
	}

	/**
	 * Creates the shared client once; synchronized, so two threads calling first share one.
	 */
	private static synchronized HttpClient getHttpClient() {

		if ( null == httpClient) { 
			BasicHttpParams params = new BasicHttpParams(); 
			ConnManagerParams.setTimeout(params, FETCH_TIMEOUT);
			//获取连接超时
			HttpConnectionParams.setConnectionTimeout(params, CON_TIMEOUT);
			//获取请求超时
			HttpConnectionParams.setSoTimeout(params, REQUEST_TIMEOUT);
			//设置字符集
			HttpProtocolParams.setContentCharset(params, CHARSET);
	         SchemeRegistry schemeRegistry = new SchemeRegistry();

	         // Default ports 80 and 443 for the two schemes; a URL with any other scheme has no
	         // registered factory.
	         schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

	         schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

	        // The thread-safe manager lets several threads run requests on the one shared client
	        // at once.
	        ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);

	         httpClient= new DefaultHttpClient(conMgr, params); 
	         } 
		return httpClient;
	}

	public static String post(String url, NameValuePair... params) {
		// Calling post(url) with no pairs passes an empty array, not null, so an empty form body
		// is still attached; only an explicit null array skips the body.
		List<NameValuePair> paramList = (params != null ? Arrays.asList(params) : null);
		return post(url, paramList);
	}

	public static String post(String url, List<NameValuePair> params) {
		HttpPost request = null;
		try {
			request = new HttpPost(url);
			if (params != null) {
				request.setEntity(new UrlEncodedFormEntity(params, CHARSET));
			}
			HttpResponse response = getHttpClient().execute(request);
			// A 200 body is read in full, which consumes the entity; any other status aborts the
			// request so its connection returns to the pool, and null is returned.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			} else {
				request.abort();
				Log.w("Http Request", "Response error:" + url);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.w("Http Request", "Connection failed:" + url);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Uses the shared pooled client, so its timeouts apply and no client is left open per call.
	 */
	public static byte[] downloadImage(String url) {
		
		HttpGet request = null;
		try {
			Log.i("downloadImage:start", url);
			request = new HttpGet(url);
			HttpClient httpclient = getHttpClient();
			Log.i("downloadImage:excute get request", url);
			HttpResponse response = httpclient.execute(request);
			Log.i("downloadImage:wait response", url);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.i("downloadImage:get bytes", url);
				// The whole body is buffered into one array, so its size is bounded only by
				// available memory.
				byte[] gameData = EntityUtils.toByteArray(response.getEntity());
				Log.i("downloadImage:got bytes", url);
				return gameData;
			} else {
				request.abort();
				Log.w("Http Download Image", "getImageFromNet(url) failed... url = " + url);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.w("Http Download Image", "Connection failed:" + url);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public static void destroy() {
		if (httpClient != null) {
			ClientConnectionManager conm = httpClient.getConnectionManager();
			if (conm != null) {
				conm.shutdown();
			}
			// Cleared so getHttpClient builds a new client rather than reusing the shut-down pool.
			httpClient = null;
		}
	}

}
