/*
 * Holds one promoted game's package, image and display counters, builds its market details URI,
 * and decides whether it has expired by view count or by age.
 */
package com.lorrotix.gamecenter.fullscreen;

public class FullScreenGame {
	public String packageName;
	public String imageURI;
	public int gameIndex;
	public long lastModified;
	public int timesCounter;
	
	public int entireTimes;

	private static final String PRIFIX = "market://details?id=";

	public String getMarketURI() {
		return PRIFIX + packageName;
	}

	public FullScreenGame() {}
	
	public FullScreenGame(String packageName, String imageURI, int gameIndex) {
		this.packageName = packageName;
		this.imageURI = imageURI;
		this.gameIndex = gameIndex;
		this.lastModified = -1;
	}

	/**
	 * True only when a positive limit is set and the counter exceeds it: entireTimes 3 needs
	 * timesCounter 4, and entireTimes 0 turns the check off.
	 */
	public boolean isEntiredAccrodingToTimes(){
		if(entireTimes > 0 && timesCounter > entireTimes ){
			return true;
		}else{
			return false;
		}
	}

	public boolean isEntiredAccrodingToLastModified(){
		if(lastModified < 0) return false;

		long today = System.currentTimeMillis();
		// Expires once more than 86,400,000 ms (24 hours) have passed; the three-argument
		// constructor sets -1, which never expires.
		if((today - lastModified) > 24 * 3600 * 1000)
			return true;

		return false;
	}
}
