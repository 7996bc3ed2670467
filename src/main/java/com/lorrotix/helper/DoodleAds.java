/*
 * Static entry point for an app's ad setup. onCreate builds one stored instance, which starts the
 * Google Mobile Ads and Audience Network SDKs by reflection, calls static dispose on three
 * optional network managers, and creates the interstitial, banner and video managers only for the
 * non-null config arrays the listener returns. The static show, reload and banner calls post their
 * work through mHandler, so the managers act later on that handler's thread. The ready and loaded
 * checks answer at once on the caller's thread. Every static call except the three getters catches
 * exceptions, so calls made before onCreate or after onDestroy only print a stack trace or return
 * false.
 */
package com.lorrotix.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DoodleAds {
    /**
     * Static, so the strategy is shared process-wide; setVideoShowStrategy replaces it for every
     * later read.
     */
    public static VideoShowStrategy videoShowStrategy = VideoShowStrategy.FirstFirst;
    public static void setVideoShowStrategy(VideoShowStrategy strategy){
        videoShowStrategy = strategy;
    }
    public enum VideoShowStrategy{
        FirstFirst,
        RoundRobin
    };
    public static int IMMERSIVE_MODE = -1;
    private static DoodleAds _instance;
    public static String LogMainTitle = "DoodleAds";
    /**
     * Gates both logInfo and logError; when false, neither writes anything.
     */
    public static boolean DEBUG = true;
    public static boolean DEBUG_TIME = false;//测试真机启动的速度
    /**
     * When true, InterstitialAdmob adds admobTestDeviceID as a test device to each ad request.
     */
    public static boolean TestMode = false;
    public static boolean DebugBiddingTestMode = false;
    public static boolean ForceBiddingEveryTime = true;
    public static boolean DELAY_CreateBanner = true;
    public static boolean DELAY_CreateIntestitial = true;
    public static boolean DELAY_CreateVideoAds = true;
    public static long TIME_BANNER_DELAY = 200;
    public static long TIME_INTERSTITIAL_DELAY = 300;
    public static long TIME_VIDEOADS_DELAY = 200;
    /**
     * Holds 9 until the constructor overwrites it with Build.VERSION.SDK_INT; the Audience Network
     * init is skipped below API 14.
     */
    public static int SDK_Version = 9;
    /**
     * Stays null until setTestDevicesId fills it; after that it is never recomputed.
     */
    public static String admobTestDeviceID = null;

    /**
     * Loaded only by name through reflectStaticCall, so if a class is absent the call just logs an
     * error and setup continues.
     */
    private final static String vungleName = "com.lorrotix.helper.VungleAdsManager";
    private final static String unityAdsName = "com.lorrotix.helper.UnityAdsManager";
    private final static String ironSourceName = "com.lorrotix.helper.IronSourceAdsManager";
    private InterstitialManager interstitialHelper;
    private VideoAdsManager videoAdsManager;
    private BannerManager bannerHelper;
    /**
     * Start timestamp for the DEBUG_TIME elapsed-time prints; it is set only when that flag is on.
     */
    private long time = 0;
    /**
     * Message codes handled by MyHandler: ON_LOADED carries the timeout in arg1, and ShowPlace
     * carries the place string in obj.
     */
    private static final int
            SHOW_INTERSTITIAL = 2,
            SHOW_INTERSTITIAL_ON_LOADED = 3,
            SHOW_INTERSTITIAL_ShowPlace = 4;

    /**
     * Runs queued interstitial messages. Any exception, including the NullPointerException raised
     * when interstitialHelper was never created, is printed and swallowed so the looper keeps
     * running.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SHOW_INTERSTITIAL:
                        interstitialHelper.show();
                        break;
                    case SHOW_INTERSTITIAL_ON_LOADED:
                        // arg1 holds the timeout after the (int) cast in
                        // _showInterstitialOnLoaded; for example, 3000L becomes arg1 3000 and
                        // widens back to 3000 here.
                        long timeout = msg.arg1;
                        interstitialHelper.showOnLoaded(timeout);
                        break;
                    case SHOW_INTERSTITIAL_ShowPlace:
                        String showPlace = (String) msg.obj;
                        interstitialHelper.show(showPlace);
                        break;
                    default:
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread constructing
     * DoodleAds. onCreate must therefore run on a Looper thread, normally the main thread, or this
     * field initializer throws.
     */
    private MyHandler mHandler = new MyHandler();

    /**
     * Setting _instance first means static calls made while the managers below are constructed
     * already reach this instance.
     */
    private DoodleAds(Activity activity, DoodleAdsListener listener) {
        _instance = this;
        if (DEBUG_TIME)
            time = System.currentTimeMillis();
        try{
            // If reading SDK_INT fails, SDK_Version keeps its default of 9.
            SDK_Version = Build.VERSION.SDK_INT;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Runs before the SDK init so that admobTestDeviceID is ready before any TestMode request
        // is built.
        setTestDevicesId(activity);
        //sdk初始化
        try{
            // Reflection lets this code run without Google Mobile Ads on the classpath; any
            // failure in lookup or invoke is logged with the same message and setup continues.
            Class admobClass = Class.forName("com.google.android.gms.ads.MobileAds");
            Method method = admobClass.getMethod("initialize",android.content.Context.class);
            if (DEBUG_TIME)
                System.out.println("time1:"+(System.currentTimeMillis()-time));
            method.invoke(null, activity);
        }
        catch (Exception e){
            DoodleAds.logError(LogMainTitle," MobileAds.initialize failed! ","MobileAds class not found");
        }

        // The Audience Network init runs only when SDK_Version is 14 or higher.
        if(DoodleAds.SDK_Version >= 14) {
            try {
                Class audienceNetworkClass = Class.forName("com.facebook.ads.AudienceNetworkAds");
                Method method = audienceNetworkClass.getMethod("initialize", Context.class);
                if (DEBUG_TIME)
                    System.out.println("time1:"+(System.currentTimeMillis()-time));
                method.invoke(null, activity);
            } catch (Exception e) {
                DoodleAds.logError(LogMainTitle," AudienceNetworkAds.initialize failed! ","AudienceNetworkAds class not found");
            }

        }

        // Calls each optional manager's static dispose before the new managers are built; a
        // missing class only logs an error.
        reflectStaticCall(vungleName,"dispose");
        reflectStaticCall(unityAdsName,"dispose");
        reflectStaticCall(ironSourceName,"dispose");
        if (DEBUG_TIME)
            System.out.println("time2:"+(System.currentTimeMillis()-time)+" "+System.currentTimeMillis());
        //创建管理器
        if (listener.getInterstitialConfigs() != null) {
            // Each manager exists only when its config array is non-null. Otherwise the field
            // stays null and the matching static calls end in their catch blocks, doing nothing or
            // returning false.
            interstitialHelper = new InterstitialManager(listener);
            if (DEBUG_TIME)
                System.out.println("time interstitial:"+(System.currentTimeMillis()-time));
        }
        if (listener.getAdmobBannerConfigs() != null) {
            bannerHelper = new BannerManager(listener);
            if (DEBUG_TIME)
                System.out.println("time banner:"+(System.currentTimeMillis()-time));
        }
        if (listener.getVideoAdsConfigs() != null) {
            videoAdsManager = new VideoAdsManager(listener);
            if (DEBUG_TIME)
                System.out.println("time video:"+(System.currentTimeMillis()-time));
        }
    }

    /**
     * Must be called on a thread with a Looper (see mHandler). A repeat call replaces the stored
     * instance, and onDestroy tears down only the current one.
     */
    public static void onCreate(Activity activity, DoodleAdsListener listener) {
        _instance = new DoodleAds(activity, listener);
    }

    /**
     * Calls ironSource's static onResume by reflection, then the video manager's; a null instance
     * or manager only prints a stack trace.
     */
    public static void onResume() {
        DoodleAds.reflectStaticCall(DoodleAds.ironSourceName,"onResume");
        try{
            _instance.videoAdsManager.onResume();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void onPause() {
        DoodleAds.reflectStaticCall(DoodleAds.ironSourceName,"onPause");
        try {
            _instance.videoAdsManager.onPause();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Disposes the reflective managers, destroys each manager that exists, then clears _instance
     * so that later static calls fall into their catch blocks.
     */
    public static void onDestroy() {
        DoodleAds.reflectStaticCall(DoodleAds.vungleName,"dispose");
        DoodleAds.reflectStaticCall(DoodleAds.unityAdsName,"dispose");
        DoodleAds.reflectStaticCall(DoodleAds.ironSourceName,"dispose");
        try {
            if (_instance != null) {
                if (_instance.interstitialHelper != null)
                    _instance.interstitialHelper.destroyInterstitial();
                if (_instance.bannerHelper != null)
                    _instance.bannerHelper.destroyBanner();
                if (_instance.videoAdsManager != null)
                    _instance.videoAdsManager.onDestroy();
                // Posted lambdas read these fields only when they run, so tasks still queued after
                // onDestroy find null and end in their own catch.
                _instance.videoAdsManager = null;
                _instance.interstitialHelper = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        _instance = null;
    }

    /**
     * If no banner manager exists, the listener is dropped and only a stack trace is printed.
     */
    public static void setBannerViewLoadedListener(BannerViewLoadedListener listener){
        try {
            _instance.bannerHelper.setBannerViewLoadedListener(listener);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * These three getters are not wrapped in try, so calling them before onCreate or after
     * onDestroy throws NullPointerException. They return null when the matching config array was
     * null.
     */
    public static BannerManager getBannerManager(){
        return _instance.bannerHelper;
    }

    public static InterstitialManager getInterstitialManager() {
        return _instance.interstitialHelper;
    }

    public static VideoAdsManager getVideoAdsManager(){
        return _instance.videoAdsManager;
    }

    /**
     * A null place is passed on to the video manager as the default.
     */
    public static void showVideoAds(){
        showVideoAds(null);
    }

    public static boolean isVideoAdsReady(){
       return isVideoAdsReady(null);
    }

    /**
     * Logs, then posts the show; the actual show runs later on the handler thread, where a failure
     * is only printed.
     */
    public static void showVideoAds(String place){
        DoodleAds.logInfo(DoodleAds.LogMainTitle,"DoodleAds"," showVideoAds is called");
        try {
            _instance._showVideoAds(place);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Answers at once on the calling thread: false when there is no instance or video manager, or
     * when the check throws.
     */
    public static boolean isVideoAdsReady(String place){
        try {
            return _instance.videoAdsManager.isVideoAdsReady(place);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private static void reloadAllVideoAds(){
        logInfo(LogMainTitle,"DoodleAds"," reloadAllVideoAds");
        try{
            _instance._reloadAllVideoAds();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * fromPriority goes straight to loadAllAdsCount, the same method
     * InterstitialBase.reloadAllHigherPriorityAds calls with its own depth.
     */
    public static void reloadAllInterstitials(int fromPriority){
        logInfo(LogMainTitle,"DoodleAds","reloadAllIntestitials");
        try {
            _instance._reloadAllInterstitials(fromPriority);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A synchronous check that returns false whenever no instance or interstitial manager exists.
     */
    public static boolean hasInterstitialAdsReady(){
        try{
            return _instance.interstitialHelper.hasAdsReady();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The visibility change is posted, so it takes effect only when the handler runs it, not when
     * this call returns.
     */
    public static void showBanner(boolean visible) {
        try{
            _instance._showBanner(visible);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showBanner(int priority, boolean visible) {
        try{
            _instance._showBanner(priority,visible);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The banner checks that follow answer immediately and return false on any failure, including
     * a missing banner manager.
     */
    public static boolean isBannerLoaded() {
        try{
            return _instance.bannerHelper.isBannerLoaded();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isBannerLoaded(int priority) {
        try{
            return _instance.bannerHelper.isBannerLoaded(priority);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isBannerShowing(){
        try{
            return _instance.bannerHelper.isBannerShowing();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isBannerShowing(int priority){
        try{
            return _instance.bannerHelper.isBannerShowing(priority);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * position is passed unchanged to the interstitial manager on the handler thread.
     */
    public static void showAdmobInterstitial(int position) {
        try{
            _instance._showAdmobInterstitial(position);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showFacebookInterstitial(int position) {
        try{
            _instance._showFacebookInterstitial(position);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showInterstitial() {
        try{
            _instance._showInterstitial();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * delay is in milliseconds; the wait starts once the posted runnable runs (see
     * _showInterstitial(long)).
     */
    public static void showInterstitial(long delay){
        try{
            _instance._showInterstitial(delay);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showInterstitial(String showPlace){
        try {
            _instance._showInterstitial(showPlace);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showInterstitialOnLoaded(long timeout) {
        try{
            _instance._showInterstitialOnLoaded(timeout);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * timeInMills delays the request, and timeout is passed on as an int; see the private overload
     * for a trace.
     */
    public static void showInterstitialOnLoaded(long timeInMills, long timeout) {
        try{
            _instance._showInterstitialOnLoaded(timeInMills, timeout);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posted, so the cancel runs after any work already posted to mHandler.
     */
    public static void cancelInterstitialOnLoaded() {
        try{
            _instance._cancelInterstitialOnLoaded();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Joins the three values with spaces into a single debug line; nothing is written when DEBUG
     * is false.
     */
    public static void logInfo(String tag, String title, String info){
        if(DEBUG) {
            Log.d(tag, " " + title + "  " + info);
        }
    }

    public static void logError(String tag, String title, String info){
        if(DEBUG) {
            Log.e(tag, " " + title + "  " + info);
        }
    }

    /**
     * The outer try covers the post itself, and the inner try covers the manager call when the
     * runnable later runs.
     */
    public void _showVideoAds(final String place) {
        try {
            mHandler.post(() -> {
                try {
                    videoAdsManager.showVideoAds(place);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void _reloadAllVideoAds() {
        try {
            mHandler.post(() -> {
                try{
                    videoAdsManager.reloadAllVideoAds();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * fromPriority is captured as a final value, so the reload uses the number passed in even
     * though it runs later.
     */
    public void _reloadAllInterstitials(final int fromPriority) {
        try {
            mHandler.post(() -> {
                try{
                    interstitialHelper.loadAllAdsCount(fromPriority);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _showBanner(final boolean visible) {
        try {
            mHandler.post(() -> {
                try{
                    bannerHelper.show(visible);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _showBanner(final int priority, final boolean visible) {
        try {
            mHandler.post(() -> {
                try{
                    bannerHelper.show(priority,visible);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _showAdmobInterstitial(final int position) {
        try {

            mHandler.post(() -> {
                try {
                    interstitialHelper.showAdmob(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _showFacebookInterstitial(final int position) {
        try {

            mHandler.post(() -> {
                try {
                    interstitialHelper.showFacebook(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _showInterstitial() {
        try {

            mHandler.post(() -> {
                try {
                    interstitialHelper.show();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Posts a runnable that in turn sends a ShowPlace message, so the show happens two queue
     * passes later and runs inside MyHandler's catch.
     */
    private void _showInterstitial(final String place) {
        try {

            mHandler.post(() -> {
                Message message = mHandler.obtainMessage(SHOW_INTERSTITIAL_ShowPlace);
                message.obj = place;
                mHandler.sendMessage(message);
            });
        }
        catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The delay is counted from when the posted runnable runs. For delay 500, MyHandler calls
     * interstitialHelper.show() about 500 ms after that.
     */
    private void _showInterstitial(final long delayTime) {
        try {

            mHandler.post(() -> mHandler.sendEmptyMessageDelayed(SHOW_INTERSTITIAL, delayTime));
        }
        catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Narrowing with (int) keeps the value unchanged for timeouts within int range, for example
     * 5000L becomes arg1 5000.
     */
    private void _showInterstitialOnLoaded(final long timeout) {
        try {

            mHandler.post(() -> mHandler.obtainMessage(SHOW_INTERSTITIAL_ON_LOADED, (int) timeout, 0).sendToTarget());
        }
        catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Example: timeInMills 1000 and timeout 5000 lead MyHandler to call showOnLoaded(5000) about
     * one second after the posted runnable runs.
     */
    private void _showInterstitialOnLoaded(final long timeInMills, final long timeout) {
        try {

            mHandler.post(() -> mHandler.sendMessageDelayed(mHandler.obtainMessage(SHOW_INTERSTITIAL_ON_LOADED, (int) timeout, 0), timeInMills));
        }
        catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void _cancelInterstitialOnLoaded() {
        try {

            mHandler.post(() -> {
                try {
                    interstitialHelper.cancelShowOnLoaded();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Needs an accessible no-arg constructor. Any failure, whether a missing class, a missing
     * constructor or a constructor that throws, is logged and yields null.
     */
    public static Object reflectCreate(String className){
        try{
            Class c = Class.forName(className);
            return c.newInstance();

        }
        catch (Exception e){
            DoodleAds.logError(LogMainTitle,className,"ClassNotFound");
        }
        return null;
    }

    /**
     * Invokes a public no-arg static method by name. Every failure is caught and logged, so this
     * never throws to the caller.
     */
    public static void reflectStaticCall(String className,String methodName){
        try{
            Class c = Class.forName(className);
            Method m = c.getMethod(methodName);
            m.invoke(null);
        }
        catch (Exception e){
            DoodleAds.logError(LogMainTitle,""+className+"  "+methodName+"  failed! ","ClassNotFound");
        }

    }

    /**
     * Only logs through logError, so nothing appears when DEBUG is false.
     */
    public static void toastError(String message){
        try {
            logError(LogMainTitle,"toast error: ",message);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The field is static, so after the first successful run this returns at once. If ANDROID_ID
     * is null, md5 throws NullPointerException here, which is printed and leaves the field null.
     */
    public static void setTestDevicesId(Activity activity){
        if(admobTestDeviceID != null)
            return;
        try{
            String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            admobTestDeviceID = md5(deviceId).toUpperCase();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and renders each digest byte as
     * two lowercase hex digits, so a 16-byte MD5 yields 32 characters.
     */
    public static String md5(String string) {
        try {
            byte[] hash;
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xFF drops the sign: byte -1 becomes 255 and prints "ff" rather
                // than "ffffffff".
                StringBuilder hexString = new StringBuilder(Integer.toHexString(0xFF & b));
                // Pads single digits: byte 5 gives "5", which becomes "05".
                while (hexString.length() < 2)
                    hexString.insert(0, "0");
                hex.append(hexString);
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 unavailable: fall through to the empty result
        }
        return "";
    }

}
