/*
 * Holds server URL constants, response key names and three static helpers. Two helpers test a
 * package name against fixed, hard-coded lists, and the third pulls the id query value out of a
 * store URL. All members are static, and no state is shared between calls.
 */
package com.lorrotix.gamecenter.utils;

import android.content.Context;

public class DGlobalParams {

	public static final String SERVER_POP_APPS_URL = "";
	public static final String SERVER_USER_BEHAVIOR_URL = "";
	public static final String SERVER_FULLSCREEN_URL = "";
	public static final String SERVER_MOREGAMES_URL = "https://play.google.com/store/apps/details?id=com.galnemex.worldcraft.pixelmap";
	public static final String SERVER_MOREAPPS_URL = "https://play.google.com/store/apps/details?id=com.galnemex.worldcraft.pixelmap";

	public static final String SERVER_NEW_FEATUREVIEW_TIME_URL = "";
	public static final String SERVER_TEST_FEATUREVIEW_TIME_URL = "";

	public static final String Server_CODE = "code";
	public static final String Server_MSG = "msg";
	public static final String Server_DATA = "data";

	/**
	 * Checks the package of the given context against a fixed list of games.
	 * 
	 * @return whether the package is in the list
	 */
	public static boolean isOldGames (Context pPackageContext) {
		
		boolean result = false;
		// A null context throws here, before the try block, so the exception reaches the caller.
		String pkg = pPackageContext.getPackageName();
		
		try {
            // Exact, case-sensitive matches only; any name not listed gives false.
            if (pkg.equals("com.wordsmobile.slot") 
            		|| pkg.equals("com.kiwifruitmobile.sudoku")
            		|| pkg.equals("com.candydroid.breakblock")
            		|| pkg.equals("com.forthblue.pool")
            		|| pkg.equals("com.wordsmobile.hunterville")
            		|| pkg.equals("com.shootbubble.bubbledexlue")
            		|| pkg.equals("com.sniper.activity")
            		|| pkg.equals("com.wordsmobile.rugby")
            		|| pkg.equals("com.sword.game.bubble")
            		|| pkg.equals("com.baileyz.bluppypro")
            		|| pkg.equals("com.threed.bowling")
            		|| pkg.equals("com.doodle.restaurant")
            		|| pkg.equals("com.tapglider")
            		|| pkg.equals("com.leagem.chesslive")
                   
                       ) {
                   result = true;
            }
		} catch(Exception e) {
			
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	
	/**
	 * Checks the given package name against a fixed list of games.
	 * 
	 * @return whether the package is in the list
	 */
	public static boolean isInstalledTheseGames (String pkg) {
		
		boolean result = false;

            // This list differs from the one in isOldGames, and with no try block a null pkg
            // throws to the caller.
            if (pkg.equals("com.tapglider")
            		|| pkg.equals("x.JewelsDeluxe")
            		|| pkg.equals("com.threed.bowling")
            		|| pkg.equals("com.wordsmobile.RollerBall")
            		|| pkg.equals("com.a1.game.vszombies")
            		|| pkg.equals("com.sniper.activity")
            		|| pkg.equals("com.shootbubble.bubbledexlue")
            		|| pkg.equals("com.forthblue.pool")
            		|| pkg.equals("com.candydroid.breakblock")
            		|| pkg.equals("com.junerking.ninjia")
            		

                    ) {
                    result = true;
            }

		return result;
	}
	
	/**
	 * Returns the id parameter of a URL, or null when it can't be found. Example:
	 * "details?id=com.a.b&hl=en" splits on "?id=" into "details" and "com.a.b&hl=en". The second
	 * split stops at "&", giving "com.a.b".
	 */
	public static String getPackageName (String source){
		
		String result = null;
		
		try{
			
			// With no "?id=" in the text, or nothing after it (trailing empty strings are
			// dropped), tmp has one element and tmp[1] throws. The catch then leaves result null,
			// and a null source ends the same way.
			String [] tmp = source.split ("\\?id=");
			
			String backTrace = tmp [1];
			if (backTrace != null){
				// The id ends at the first character that is not a dot, underscore, letter or digit.
				tmp = backTrace.split ("[^\\._A-Za-z0-9]");
				
				// When the id is empty, as in "?id=&x", the first element is "" and that is
				// returned.
				result = tmp [0];
			}
			
		}catch (Exception e){
			
			e.printStackTrace ();
			
		}
		
		return result;
	}
	
	
}
