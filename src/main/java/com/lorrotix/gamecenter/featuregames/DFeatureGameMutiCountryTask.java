/*
 * Inflates an ad layout on the UI thread once the background step finishes, starts loading a
 * banner ad into it, and adds it over the activity's content. The activity is taken from Platform
 * when the task is constructed, so the task must be created after Platform holds one. The inflated
 * view is stored in the shared Resources.featureView field. The ad listener reads that field and
 * Platform.fvShouldShow again when an ad arrives.
 */
package com.lorrotix.gamecenter.featuregames;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorrotix.gamecenter.Platform;
import com.lorrotix.gamecenter.fullscreen.Resources;

import org.apache.http.NameValuePair;

public class DFeatureGameMutiCountryTask extends AsyncTask<NameValuePair, Integer, String> {
    private static final String MutiCountryURL="";
	private boolean ShowAdmob=false;   
	//添加Admob
	private Activity activity=null; 
	
	public DFeatureGameMutiCountryTask(){
		activity=Platform.getActivity();
	}

    @Override
    protected String doInBackground(NameValuePair... params) {
        return null;
    }
    
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Nothing is built when no activity was available at construction time.
		if(activity == null)
			return;
		
		try{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Resources.featureView = inflater.inflate(Resources.admobViewR, null);
			if(Resources.featureView != null){
				// The inflated root must be a RelativeLayout whose first child is also a
				// RelativeLayout with the AdView as its first child. Any other shape throws
				// ClassCastException, which is caught below.
				RelativeLayout view=(RelativeLayout)Resources.featureView;
				// the AdView sits inside the first child layout
				View adv=((RelativeLayout)view.getChildAt(0)).getChildAt(0);
				if(adv!=null){
					AdRequest adRequest=new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
					((AdView) adv).setAdListener(new AdListener() {
						
						@Override
						public void onAdLoaded() {
							super.onAdLoaded();

                            if(Resources.featureView != null){
                                // Visibility is set only on a successful load. It uses the shared
                                // view and flag as they are at that moment, not as they were when
                                // the request was made.
                                Resources.featureView.setVisibility(Platform.fvShouldShow ? View.VISIBLE : View.GONE);
                            }

						}
					});
					((AdView) adv).loadAd(adRequest);
				}
			}
			activity.addContentView(Resources.featureView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}catch(Exception e){
			// Any failure, including a bad cast, is only printed, and Resources.featureView may be
			// left inflated but not attached.
			e.printStackTrace();
		}		
	}	
}
