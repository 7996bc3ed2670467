/*
 * Keeps one shared list of feature games whose packages are not installed, and a list of
 * registered FeatureView instances that cycle through those games. parse fills the game list from
 * a JSON response, taking each image from ImageCache or downloading and caching it. Views call
 * getNextUninstalledGame to step round-robin through the games with their own index. A message 1
 * on DMHandler is forwarded as message 2 to mainHandler, which resets every registered view.
 */
package com.lorrotix.gamecenter.featuregames;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lorrotix.gamecenter.cache.ImageCache;
import com.lorrotix.gamecenter.net.DHttpClient;
import com.lorrotix.gamecenter.utils.DGlobalParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DFeatureGamesFactory {
    public static DFeatureGamesFactory gInstance = new DFeatureGamesFactory();

    /**
     * Filled by parse and read by every view through getNextUninstalledGame.
     */
    public ArrayList<DFeatureGame> uninstalledFeatureGames;
    public ArrayList<FeatureView> mFeatureViewList;

    private static final String TAG = "DFeatureGamesFactory";
    private static DMHandler dmHandler = null;

    public DFeatureGamesFactory() {
        uninstalledFeatureGames = new ArrayList<DFeatureGame>();
        mFeatureViewList = new ArrayList<FeatureView>();
    }

    /**
     * Each view keeps its own index, which is advanced and wrapped by the list size: index 2 with
     * three games becomes 0. With an empty list the index still grows and null is returned, so
     * callers must handle null.
     */
    public DFeatureGame getNextUninstalledGame(FeatureView featureView) {
        if(uninstalledFeatureGames.size() <= 0){
            featureView.featureGameIndex++;
            return null;
        }
        featureView.featureGameIndex = (featureView.featureGameIndex + 1) % uninstalledFeatureGames.size();
        return uninstalledFeatureGames.get(featureView.featureGameIndex);
    }

    public void getGameList(final Context context) {
    }

    private boolean parse(String result ,Context context) {
        if (result == null) {
            Log.w(TAG, "result = null, httpResponse.getEntity() is null");
            return false;
        }

        try {
            // Old entries are dropped first, so a failure part-way leaves the list partly rebuilt
            // while parse returns false.
            uninstalledFeatureGames.clear();
            ImageCache cache = ImageCache.getInstance(context);

            // The data field is read as a string and then parsed a second time as an array.
            String instr = new JSONObject(result).getString("data");
            JSONArray list = new JSONArray(instr);
            for (int i = 0; i < list.length(); i++) {
                JSONObject jo = (JSONObject) list.get(i);
                // Fields are cast directly. A missing key throws JSONException and a value of
                // another type throws ClassCastException; both are caught below and make parse
                // return false.
                String pkg = (String) jo.get("pkgname");
                String title = (String) jo.get("description");
                String url = (String) jo.get("marketurl");
                String picurl = (String) jo.get("imageurl");
                int priority = (Integer) jo.get("priority");

                Bitmap bitmap = null;
                // On a cache miss the bytes are downloaded, decoded and stored under the image
                // URL. A null or empty download leaves bitmap null, so that game is skipped.
                if(!cache.isExist(picurl)){
                    byte[] data = DHttpClient.downloadImage(picurl);
                    if(data != null && data.length != 0){
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        cache.put(picurl, data);
                    }
                }else{
                    bitmap = cache.get(picurl);
                }

                // The package checked is derived from the market URL, not from the pkgname field.
                if( bitmap != null && isPackageUnInstall(context, DGlobalParams.getPackageName(url)) ){
                    DFeatureGame fg = new DFeatureGame(title, pkg, url, bitmap, priority);
                    uninstalledFeatureGames.add(fg);
                    // Parsing stops at the first game that is kept, so a successful parse leaves
                    // at most one entry.
                    return true;
                }
            }

            return true;
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns true only when the package manager does not know the name. GET_UNINSTALLED_PACKAGES
     * also matches packages removed with their data kept, so those count as installed.
     */
    public boolean isPackageUnInstall(Context context,String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * Runs on whatever looper it is given and passes message 1 on as message 2, so view resets run
     * on mainHandler's thread instead.
     */
    private class DMHandler extends Handler {
        public DMHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    mainHandler.sendEmptyMessage(2);
                }
                break;
            }
        }
    }

    /**
     * A Handler built without a looper binds to the constructing thread's looper. gInstance must
     * therefore first be touched on a thread that has one, or construction throws.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    int len = mFeatureViewList.size();
                    Log.i("main handler", "calling reset and feature view size = " + len);
                    // The size is read once before the loop, and reset() is called on each view in
                    // registration order.
                    for(int i = 0; i < len; i++){
                        mFeatureViewList.get(i).reset();
                    }
                    break;
            }
        }
    };

    /**
     * Replaces any view with the same id so each id appears once, and the new view goes to the
     * end. Registering id 5 again when it is first moves it last. Views without an id all share
     * NO_ID and so replace one another.
     */
    public void registerFeatureView(FeatureView featureView){
        try{
            int len = mFeatureViewList.size();
            for(int i = 0; i < len; i++){
                if(mFeatureViewList.get(i).getId() == featureView.getId()){
                    mFeatureViewList.remove(i);
                    break;
                }
            }
            mFeatureViewList.add(featureView);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
