/*
 * Reports a user action to the behavior endpoint as an encoded form POST sent on the shared
 * handler thread. UploadToServer queues a task that builds the pairs with AssembleRequest and
 * posts them through DHttpClient. The reply, or null on failure, is discarded.
 */
package com.lorrotix.gamecenter.net;

import android.os.Handler;
import android.util.Log;

import com.lorrotix.des.DDes;
import com.lorrotix.gamecenter.event.DHandlerThread;
import com.lorrotix.gamecenter.featuregames.FeatureView;
import com.lorrotix.gamecenter.utils.DGlobalParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DUploadUserBehavior {

	public static String ACTION_CLICK = "CLICK";
	public static String ACTION_CANCEL = "CANCEL";

	public static int RESOURCE_FEATUREVIEW = 1;
	public static int RESOURCE_FULLSCREEN = 2;
	
	/**
	 * Always adds the api pair. RESOURCE_FEATUREVIEW (1) adds the current feature package, and any
	 * other value, such as RESOURCE_FULLSCREEN (2), adds a fixed placeholder pair. Each value
	 * passes through DDes.getEncString first.
	 */
	private static List<NameValuePair> AssembleRequest(String actionType, int resource) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("api", DDes.getEncString("UploadUserBehavior")));
		if(resource == RESOURCE_FEATUREVIEW){
			nameValuePairs.add(new BasicNameValuePair("featureview", DDes.getEncString(FeatureView.getFeaturePkg())));
		}else{
			nameValuePairs.add(new BasicNameValuePair("unknown", DDes.getEncString("unknown")));
		}
		
		Log.e("lmorgan", "request to Host: " + nameValuePairs.toString());

		return nameValuePairs;
	}
		
	/**
	 * Queues the upload on the shared handler thread's looper, so the request is sent off the
	 * caller's thread.
	 */
	public static void UploadToServer(final String actionType, final int resource) {
		// Each call makes a new Handler, but all are bound to one looper, so uploads run one at a
		// time in the order queued.
		Handler handler = new Handler(DHandlerThread.getInstance().getLooper());
		Runnable task = new Runnable() {
			public void run() {
				DHttpClient.post(DGlobalParams.SERVER_USER_BEHAVIOR_URL, AssembleRequest(actionType, resource));
			}
		};
		
		handler.post(task);

	}
}
