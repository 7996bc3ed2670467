package com.lorrotix.helper;

import java.util.Comparator;

/**
 * Base for ad units ordered by config.ecpm, highest first.
 */
public abstract class AdsBase implements Comparable<AdsBase> {
	public final static int STATE_NONE 	= 0;
	public final static int STATE_REQUESTING 	= 1;
	public final static int STATE_LOADED 		= 2;
	public final static int STATE_FAILED 		= 3;
	public final static int STATE_USED 		= 4;
	/** Orders as compareTo does, with empty slots last. */
	public final static Comparator<AdsBase> EMPTY_SLOTS_LAST = (a, b) -> a == null ? (b == null ? 0 : 1) : (b == null ? -1 : a.compareTo(b));
	public DAdsConfig 	   			config;
	protected int						state = STATE_NONE;
	protected DoodleAdsListener			listener;
	protected int 						depth;

	
	public AdsBase () {
	}
	
	public boolean checkShowPlace (String place) {
		if (config == null)
			return false;
		else
			return config.checkShowPlace (place);
	}
	
	public void load () {
		
	}
	
	public void destroy () {
		listener = null;
	}
	
	/**
	 * get ads state
	 * @return STATE_NONE or STATE_REQUESTING or STATE_LOADED or STATE_FAILED or STATE_USED
	 */
	public int	getAdsLoadState () {
		return state;
	}
	
	/**
	 * check whether the ads should be loaded again
	 * @return the ads need to reload
	 */
	public boolean isAdsNeedReload () {
		// A used ad counts as needing reload, so each loaded ad is shown at most once.
		return state == STATE_NONE || state == STATE_FAILED || state == STATE_USED;	
	}
	
	public abstract void reloadAllHigherPriorityAds ();
	
	public abstract boolean show ();
	
	public abstract boolean isLoaded ();
	
	
	@Override
	public  int compareTo (AdsBase input) {
		// eCPMs within 0.01 count as equal and the lower depth sorts first; equal depths give 0.
		if (Math.abs (input.config.ecpm - config.ecpm) < 0.01f)
			return depth == input.depth ? 0 : (depth < input.depth ? -1 : 1);
		
		return config.ecpm < input.config.ecpm ? 1 : -1;
	}
	
	@Override
	public String toString () {
		return " type: " + config.type + " ecpm: " + config.ecpm;
	}
	
	
}
