/*
 * Holds the process-wide state that the game-center library shares between its screens: the host
 * activity, a message handler, the display orientation and metrics, ad ids and the listeners kept
 * in Resources. The host activity calls onCreate first. That call records the activity, measures
 * the display, starts a background server-time request and schedules a CREATE_ADMOB message.
 * onPause, onResume and onDestroy then pause, resume or destroy the ad view nested inside
 * Resources.featureView. Every field is static, so one activity at a time owns this state, and
 * onDestroy clears it so a later onCreate starts afresh. Server-time results reach
 * Resources.getTimeListener, with -1 meaning no activity, no network or an unreadable reply.
 */
package com.lorrotix.gamecenter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.lorrotix.gamecenter.event.ExitAppUtils;
import com.lorrotix.gamecenter.event.PlatformHandler;
import com.lorrotix.gamecenter.featuregames.FeatureView;
import com.lorrotix.gamecenter.fullscreen.Resources;
import com.lorrotix.gamecenter.net.DHttpClient;
import com.lorrotix.gamecenter.net.DNetworkStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class Platform {
    public final static long DEFAULT_FULLSCREEN_LAST_TIME = 10 * 1000;
    /**
     * Message codes used as the 'what' value for the handler from getHandler. onCreate posts
     * CREATE_ADMOB, and clearMessage removes seven of the others. The numbering jumps from 9 to
     * 16, so a new code must not reuse an existing value.
     */
    public final static int CREATE_FULLSCREEN = 0;
    public final static int CLOSE_FULLSCREEN = 1;
    public final static int START_MOREGAMES_ACTIVITY = 2;
    public final static int SHOW_MOREGAMES_LAYOUT = 3;
    public final static int CREATE_FEATURE_VIEW = 4;
    public final static int SHOW_FEATURE_VIEW = 5;
    public final static int CLOSE_FEATURE_VIEW = 6;
    public final static int RELEASE_FEATURE_VIEW = 7;
    public final static int GOTO_RATE = 8;
    public final static int SHOW_FULLSCREEN_SMALL = 9;
    public final static int CLOSE_FULLSCREEN_SMALL = 16;
    public final static int SHOW_FULLSCREEN_SMALLEXIT = 17;
    public final static int CREATE_ADMOB = 18;
    private static Activity activity;
    // Whether the feature view should be shown
    public static boolean fvShouldShow = false;
    /**
     * Reset to 0 on every onCreate.
     */
    public static int ShowFullScreenTimes = 0;
    /**
     * Set from onCreate's landscape argument. When true, getOrientation and getMetrics report
     * landscape whatever the device reported.
     */
    private static boolean isLandSacpe = false;
    /**
     * Created in onCreate and again lazily by getHandler. onDestroy sets it to null.
     */
    private static Handler handler;
    //admob ad id
    public static String MY_AD_UNIT_ID = null;
    public static String MY_FACEBOOK_ADID = null;
    /**
     * Read once in onCreate; getOrientation may later overwrite it with ORIENTATION_LANDSCAPE.
     */
    private static int orientation;
    /**
     * Filled once in onCreate. getMetrics may swap its width and height in place.
     */
    private static DisplayMetrics metrics;

    /**
     * Must run before the other methods, since they read the activity, handler and metrics set
     * here; a null activity is rejected with a RuntimeException. timeOk picks the server-time
     * request: true uses InitServerTime, and false uses InitTestServerTime, which also posts
     * CREATE_ADMOB itself once its request ends.
     */
    public static void onCreate(Activity activity, boolean landscape, boolean timeOk) {
        if (activity == null) {
            throw new RuntimeException("Platform init failed: activity can't be null");
        }
        // The activity is stored before the server-time call because both time requests report -1
        // at once when activity is null.
        Platform.activity = activity;
        isLandSacpe = landscape;
        // Registers the activity with ExitAppUtils; onDestroy removes it again with delActivity
        // before clearing the reference.
        ExitAppUtils.getInstance().addActivity(Platform.activity);
        orientation = Platform.activity.getResources().getConfiguration().orientation;
        metrics = new DisplayMetrics();
        Platform.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        handler = new PlatformHandler(Platform.activity);

        Log.w("FullScreen", "Platform init wp1: " + metrics.widthPixels + ", Platform hp: " + metrics.heightPixels);

        if (timeOk)
            InitServerTime();
        else{//for test
             InitTestServerTime();
        }

        Log.w("FullScreen", "Platform init wp2: " + metrics.widthPixels + ", Platform hp: " + metrics.heightPixels);

        // Resets the shared feature-view index and the fullscreen counter, so a recreated activity
        // starts counting from zero.
        FeatureView.index = 0;
        ShowFullScreenTimes = 0;

        DoodleMobileAnaylise.onCreate(Platform.activity);
        String packageName = Platform.activity.getPackageName();
        // getIdentifier returns 0 when the package has no such layout, so a missing dm_admob
        // layout falls back to the feature-view layout id.
        Resources.featureViewR = Platform.activity.getResources().getIdentifier("dm_featureview", "layout", packageName);
        Resources.admobViewR = Platform.activity.getResources().getIdentifier("dm_admob", "layout", packageName);
        if (Resources.admobViewR == 0)
            Resources.admobViewR = Resources.featureViewR;
        // CREATE_ADMOB is delivered 1500 ms later through the handler, after the rest of onCreate
        // has finished.
        getHandler(Platform.activity).sendEmptyMessageDelayed(Platform.CREATE_ADMOB,1500);
    }

    public static void onStart() {

    }

    /**
     * Expects featureView to be a RelativeLayout whose first child is a RelativeLayout holding the
     * ad view as its own first child. If that slot holds another kind of view, nothing is paused.
     */
    public static void onPause() {
        if (Resources.featureView != null) {
            RelativeLayout rel = (RelativeLayout) ((RelativeLayout) Resources.featureView).getChildAt(0);
            View v = rel.getChildAt(0);
            if (v instanceof AdView) {
                AdView ad = (AdView) v;
                ad.pause();
            }
        }
    }

    /**
     * Mirrors onPause on the same view path, resuming the ad view if it sits in that slot.
     */
    public static void onResume() {

        if (Resources.featureView != null) {
            RelativeLayout rel = (RelativeLayout) ((RelativeLayout) Resources.featureView).getChildAt(0);
            View v = rel.getChildAt(0);
            if (v instanceof AdView) {
                AdView ad = (AdView) v;
                ad.resume();
            }
        }
    }

    public static void onStop() {
        DoodleMobileAnaylise.onStop(activity);
    }

    /**
     * Clears shared state in a set order. Pending messages are removed while handler and activity
     * are still set, because clearMessage goes through getHandler, which would otherwise build a
     * new handler around a null activity. The ad view is destroyed and the feature view detached
     * from its parent before its reference is dropped. Any exception is printed and swallowed, so
     * the steps after the one that threw do not run.
     */
    public static void onDestroy() {
        try {
            fvShouldShow = false;
            clearMessage();
            ExitAppUtils.getInstance().delActivity(activity);
            handler = null;
            activity = null;

            if (Resources.featureView != null) {
                RelativeLayout rel = (RelativeLayout) ((RelativeLayout) Resources.featureView).getChildAt(0);
                View v = rel.getChildAt(0);
                if (v instanceof AdView) {
                    AdView ad = (AdView) v;
                    ad.destroy();
                }
                ViewManager vp = (ViewManager) Resources.featureView.getParent();
                vp.removeView(Resources.featureView);
                Resources.featureView = null;
            }

            // Only getTimeListener and fullScreenCloseListener are cleared here; the listeners set
            // through the other setters keep their values.
            Resources.featureViewR = 0;
            Resources.admobViewR = 0;
            Resources.getTimeListener = null;
            Resources.fullScreenCloseListener = null;
            Resources.fullScreen = null;
            Resources.fullScreen_small = null;
            // Each bitmap is recycled only if it is not already recycled, and both references are
            // dropped afterwards.
            if (Resources.fullScreenImage != null) {
                if (!Resources.fullScreenImage.isRecycled())
                    Resources.fullScreenImage.recycle();
            }
            if (Resources.fullScreenImage_small != null) {
                if (!Resources.fullScreenImage_small.isRecycled())
                    Resources.fullScreenImage_small.recycle();
            }

            Resources.fullScreenImage = null;
            Resources.fullScreenImage_small = null;
            Resources.name = null;

            DHttpClient.destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Removes pending messages for seven codes. GOTO_RATE, RELEASE_FEATURE_VIEW, the three
     * small-fullscreen codes and CREATE_ADMOB are not in the list and stay queued.
     */
    private static void clearMessage() {
        int[] keys = {CREATE_FULLSCREEN, CLOSE_FULLSCREEN, CREATE_FEATURE_VIEW, SHOW_FEATURE_VIEW, CLOSE_FEATURE_VIEW,
                SHOW_MOREGAMES_LAYOUT, START_MOREGAMES_ACTIVITY};
        for (int i = 0; i < keys.length; i++) {
            if (Platform.getHandler(Platform.getActivity()) != null)
                Platform.getHandler(Platform.getActivity()).removeMessages(keys[i]);
        }
    }

    public static void setActivity(Activity a) {
        activity = a;
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Lazily builds the handler around the given activity when none exists. The argument is
     * ignored once a handler is set, so the activity passed on first creation is the one the
     * handler keeps.
     */
    public static Handler getHandler(Activity activity) {
        if (handler == null)
            handler = new PlatformHandler(activity);

        return handler;
    }

    public static boolean isFullScreenShowing() {
        if (Resources.fullScreen != null && Resources.fullScreen.isShowing())
            return true;
        else
            return false;
    }

    public static boolean isFullScreenSmallShowing() {
        if (Resources.fullScreen_small != null && Resources.fullScreen_small.isShowing())
            return true;
        else
            return false;
    }

    /**
     * True as soon as the small fullscreen object exists, whether or not it is showing.
     */
    public static boolean isFullScreenSmallIsReady() {
        if (Resources.fullScreen_small != null)
            return true;
        else
            return false;
    }

    /**
     * Must be set before onCreate to receive the -1 that onCreate reports at once when there is no
     * network.
     */
    public static void setGetServerTimeListener(Resources.GetServerTimeListener l) {
        Resources.getTimeListener = l;
    }

    public static void setGetFullScreenResultListener(Resources.GetFullScreenResultListener l) {
        Resources.getFullScreenResultListener = l;
    }

    public static void setFullScreenTaskBeginListener(Resources.FullScreenTaskBeginListener l) {
        Resources.fullScreenTaskBeginListener = l;
    }

    public static void setFullScreenCloseListener(Resources.FullScreenCloseListener l) {
        Resources.fullScreenCloseListener = l;
    }

    public static void setFullScreenClickListener(Resources.FullScreenClickListener l) {
        Resources.fullScreenClisckListener = l;
    }

    public static void setAdmobFullCloseListener(Resources.AdmobFullCloseListener l) {
        Resources.admobFullCloseListener = l;
    }

    public static void setInAppBillingStartConsumeListener(Resources.InAppBillingStartConsumeListener l) {
        Resources.inappbillingStartListener = l;
    }

    /**
     * Reports -1 synchronously when there is no activity or no network. Otherwise it posts an
     * empty body on a new thread and reads the long 'date' field from the JSON reply. A reply that
     * is not JSON, or lacks 'date', reports -1, and a null reply reports nothing. The listener is
     * called on that worker thread, not the main thread, so it must not touch views directly.
     */
    private static void InitServerTime() {

        if (activity == null || !DNetworkStatus.isNetworkAvailable(activity)) {
            if (Resources.getTimeListener != null)
                Resources.getTimeListener.onServerTimeRecived(-1);
            return;
        }
        Thread t = new Thread(new Runnable() {
            // Starts at -1 and is replaced only by a parsed 'date'.
            long value = -1;

            @Override
            public void run() {

                JSONObject serverTime = null;
                Log.w("FullScreen", "Platform init wp3: ");
                String response = DHttpClient.post("");
                Log.w("FullScreen", "Platform init wp4: " + response);
                if (response != null) {
                    try {
                        serverTime = new JSONObject(response);
                        value = serverTime.getLong("date");

                        if (Resources.getTimeListener != null)
                            Resources.getTimeListener.onServerTimeRecived(value);
                    } catch (Exception e) {
                        if (Resources.getTimeListener != null)
                            Resources.getTimeListener.onServerTimeRecived(-1);
                        e.printStackTrace();
                    }
                }

            }

        });
        t.start();
    }

    /**
     * Public counterpart of InitServerTime, with the same request, the same result rules and the
     * same worker-thread callback.
     */
    public static void getServerTime() {
        if (activity == null || !DNetworkStatus.isNetworkAvailable(activity)) {
            if (Resources.getTimeListener != null)
                Resources.getTimeListener.onServerTimeRecived(-1);
            return;
        }

        Thread t = new Thread(new Runnable() {
            long value = -1;

            @Override
            public void run() {

                JSONObject serverTime = null;
                String response = DHttpClient.post("");
                if (response != null) {
                    try {
                        serverTime = new JSONObject(response);
                        value = serverTime.getLong("date");

                        if (Resources.getTimeListener != null)
                            Resources.getTimeListener.onServerTimeRecived(value);
                    } catch (Exception e) {
                        if (Resources.getTimeListener != null)
                            Resources.getTimeListener.onServerTimeRecived(-1);
                        e.printStackTrace();
                    }
                }

            }

        });
        t.start();
    }

    /**
     * Once the landscape flag is set, this overwrites the stored orientation with
     * ORIENTATION_LANDSCAPE, so later calls keep returning it. Otherwise it returns the value read
     * in onCreate.
     */
    public static int getOrientation() {
        if (isLandSacpe)
            orientation = Configuration.ORIENTATION_LANDSCAPE;

        return orientation;
    }

    /**
     * With the landscape flag set, width and height are swapped when width is the smaller, so 1080
     * x 1920 becomes 1920 x 1080. The swap happens in the shared object, so every caller sees the
     * same instance and repeat calls leave it unchanged.
     */
    public static DisplayMetrics getMetrics() {

        if (isLandSacpe) {
            if (metrics.widthPixels < metrics.heightPixels) {
                int tmp = metrics.widthPixels;
                metrics.widthPixels = metrics.heightPixels;
                metrics.heightPixels = tmp;
            }
        }
        return metrics;
    }

    /**
     * Unlike InitServerTime, only JSONException is caught, and a bad reply reports nothing. After
     * the request, whether the reply was null or not, the thread posts CREATE_ADMOB at once.
     */
    private static void InitTestServerTime() {

        if (activity == null || !DNetworkStatus.isNetworkAvailable(activity)) {
            if (Resources.getTimeListener != null)
                Resources.getTimeListener.onServerTimeRecived(-1);
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {

                JSONObject serverTime = null;
                String response = DHttpClient.post("");
                if (response != null) {
                    try {
                        serverTime = new JSONObject(response);
                        if (Resources.getTimeListener != null)
                            Resources.getTimeListener.onServerTimeRecived(serverTime.getLong("date"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // getHandler builds a new handler around Platform.activity if onDestroy has
                // cleared the old one in the meantime.
                Platform.getHandler(Platform.activity).sendEmptyMessage(CREATE_ADMOB);
            }

        }).start();
    }

    /**
     * Public counterpart of InitTestServerTime, without the CREATE_ADMOB post.
     */
    public static void getTestServerTime() {

        if (activity == null || !DNetworkStatus.isNetworkAvailable(activity)) {
            if (Resources.getTimeListener != null)
                Resources.getTimeListener.onServerTimeRecived(-1);
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {

                JSONObject serverTime = null;
                String response = DHttpClient.post("");
                if (response != null) {
                    try {
                        serverTime = new JSONObject(response);
                        if (Resources.getTimeListener != null)
                            Resources.getTimeListener.onServerTimeRecived(serverTime.getLong("date"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }).start();
    }

    /**
     * Stored in a public static field that stays null until this runs.
     */
    public static void setFull_Admob_ID(String pid) {
        MY_AD_UNIT_ID = pid;
    }

    public static void setFaceBookADID(String adid){
        MY_FACEBOOK_ADID=adid;
    }
}
