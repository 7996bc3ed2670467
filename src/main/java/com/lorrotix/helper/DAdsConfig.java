/*
 * Holds one ad unit's settings: type, id, optional placement, a show flag, two eCPM values and the
 * places it may show in. Each shorter constructor chains to the full one, filling whatever is not
 * passed with -1 for showFlag, -1.0 for both eCPM values and null for placement and places.
 */
package com.lorrotix.helper;

public class DAdsConfig {
        public AdsType type;
        public String id;
        public String placement;
        public int showFlag = -1;
        public float ecpm;
        public float ecpmUpLoad;
        public String[] showPlaces;
        public DAdsConfig(AdsType tp, String pid, String pla, int flag, float ecpmIn, float ecpmUploadIn, String[] places) {
            type = tp;
            id = pid;
            placement = pla;
            showFlag = flag;
            ecpm = ecpmIn;
            ecpmUpLoad = ecpmUploadIn;
            showPlaces = places;
        }
        public DAdsConfig(AdsType tp, String pid)
        {
            this(tp, pid, null, -1, null);
        }
        public DAdsConfig(AdsType tp, String pid, String pla)
        {
            this(tp, pid, pla, -1, null);
        }

    public DAdsConfig(AdsType tp, String pid, float ecpmIn, float ecpmUploadIn)
    {
        this(tp, pid, null, -1, ecpmIn, ecpmUploadIn,null);
    }

    public DAdsConfig(AdsType tp, String pid, String pla, float ecpmIn, float ecpmUploadIn)
    {
        this(tp, pid, pla, -1, ecpmIn, ecpmUploadIn,null);
    }
        public DAdsConfig(AdsType tp, String pid, String[] places)
        {
            this(tp, pid, null, -1, places);
        }
        public DAdsConfig(AdsType tp, String pid, String pla, String[] places)
        {
            this(tp, pid, pla, -1, places);
        }
        public DAdsConfig(AdsType tp, String pid, String pla, int flag, String[] places)
        {
        	this(tp, pid, pla, flag, -1.0F, -1.0F, places);
        }
        
        /**
         * A null place matches any config; otherwise the place must equal a non-null entry of
         * showPlaces, so a config without showPlaces matches no named place; e.g. with
         * {"home","pause"}, "pause" gives true and "menu" false.
         */
        public boolean checkShowPlace(String pla)
        {
        	if(pla == null) return true;
        	if(showPlaces == null) return false;
    		for(int j = 0; j < showPlaces.length; j++)
    		{
    			if(showPlaces[j] != null && showPlaces[j].equals(pla))
    			{
    				return true;
    			}
    		}
            return false;
        }
    }
