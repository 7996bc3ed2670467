/*
 * Shared static slots through which the fullscreen code passes its overlays, bitmaps and host
 * callbacks between the task, the layouts and the rest of the app. FullScreenTask fills the image
 * and layout fields, and the layouts and task call whichever listeners are set. Each call to a
 * listener in this code checks it for null first.
 */
package com.lorrotix.gamecenter.fullscreen;

import android.graphics.Bitmap;
import android.view.View;

import com.lorrotix.gamecenter.billing.util.IabHelper;
import com.lorrotix.gamecenter.billing.util.Purchase;

public class Resources {
	public static View featureView;
	public static int featureViewR;
	public static int admobViewR;
	public static FullScreenLayout fullScreen;
	public static FullScreenLayoutSmall fullScreen_small;
	/**
	 * The large and small overlays hold separate bitmaps; fullScreenImage_small is a copy made by
	 * FullScreenTask.
	 */
	public static Bitmap fullScreenImage;
	public static Bitmap fullScreenImage_small;
	public static FullScreenTaskBeginListener fullScreenTaskBeginListener;
	public static FullScreenClickListener fullScreenClisckListener;
	public static AdmobFullCloseListener admobFullCloseListener;
	public static GetFullScreenResultListener getFullScreenResultListener;
	public static FullScreenCloseListener fullScreenCloseListener;
	public static GetServerTimeListener getTimeListener;
	public static InAppBillingStartConsumeListener inappbillingStartListener;
	public static String name;
	
	public interface FullScreenClickListener{
		public void onFullScreenClicked();
	};
	
	public interface FullScreenTaskBeginListener{
		public void onFullScreenTaskBegined();
	}
	
	public interface AdmobFullCloseListener{
		public void onAdmobFullClosed();
	}
	
	/**
	 * FullScreenTask sends resultCode 0 with "FullScreenReady", or -1 with a cancellation message.
	 */
	public interface GetFullScreenResultListener{
		public void onFullScreenResultRecived(String resultStr, int resultCode);
	};
	
	public interface FullScreenCloseListener{
		public void onFullSCreenClosed();
	};
	
	public interface GetServerTimeListener{
		public void onServerTimeRecived(long time);
	}

	public interface InAppBillingStartConsumeListener{
		public void onInAppBillingStartConsume(IabHelper helper, Purchase purchase, IabHelper.OnConsumeFinishedListener listener);
	}
}
