/*
 * Counts one-second ticks on a scheduled executor, starting at once, and from the executor thread
 * calls BannerManager.OnRefreshTimer on each tick once the count reaches endCount; e.g.
 * startTimer(30) at tick 40 sets endCount to 70. An endCount of 0 or -1 disables firing, so
 * nothing fires before startTimer or after stopTimer.
 */
package com.lorrotix.helper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerTimer {

	private BannerManager bannerManager;
	private ScheduledExecutorService scheduleTaskExecutor;
	private volatile int totalCount = 0;
	private volatile int endCount;
	
	public BannerTimer(BannerManager bannerManager){
		this.bannerManager = bannerManager;
		scheduleTaskExecutor= Executors.newScheduledThreadPool(5);
		scheduleTaskExecutor.scheduleAtFixedRate(new Runnable(){
			@Override
			public void run() {
				try
				{
					tick();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}			
		}, 0, 1, TimeUnit.SECONDS);
	}
	
	public void dispose(){
		scheduleTaskExecutor.shutdown();
		scheduleTaskExecutor = null;
	}
	
	private void tick(){
		totalCount++;
		if(endCount > 0 && endCount <= totalCount)
		{
			bannerManager.OnRefreshTimer();
		}
	}
	
	public void startTimer(int durationInSeconds)
	{
		endCount = totalCount + durationInSeconds;
	}
	
	public void stopTimer()
	{
		endCount = -1;
	}
}
