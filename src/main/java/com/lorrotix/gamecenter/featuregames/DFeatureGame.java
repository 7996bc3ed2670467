/*
 * Public holder of one promoted game's fields, set by the constructor and read directly by
 * FeatureView.
 */
package com.lorrotix.gamecenter.featuregames;

import android.graphics.Bitmap;

/**
 * One promoted game of the feature view.
 */
public class DFeatureGame {
	public String title;
	public String pkg;
	public String url;
	public Bitmap bitmap;
	public int priority;

	public DFeatureGame(String title, String pkg, String url, Bitmap bitmap, int priority) {
		this.title = title;
		this.pkg = pkg;
		this.url = url;
		this.bitmap = bitmap;
		this.priority = priority;
	}
}
