/*
 * Turns a completed store purchase into a message for the Unity scene: each product holds a type
 * code and an index, and on success sends the index as text to the "Platform" object's coin, gem
 * or bundle handler.
 */
package com.galnemex.worldcraft.pixelmap;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.dm.doodlestorelibrary.Goods;
import com.unity3d.player.UnityPlayer;

public class HintGoods extends Goods {
    private Activity mainActivity;
    /**
     * Sent to the Unity side as text, so the receiving handler gets a string such as "3".
     */
    private int index;
    private int type;

    public HintGoods(Activity activity, String productId, int id, int type) {
        super(productId);
        Log.e("onPurchase init", type + " " + id);
        this.mainActivity = activity;
        this.index = id;
        this.type = type;
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        Log.e("onPurchase", this.type + " " +index+" "+ String.valueOf(this.index));

        // Example: type 1 with index 3 calls OnGemPurchaseSuccess with "3"; types other than 0, 1
        // or 2 send nothing.
        if(this.type == 0)
        {
            UnityPlayer.UnitySendMessage("Platform", "OnCoinPurchaseSuccess", String.valueOf(this.index));
        }
        else if(this.type == 1)
        {
            UnityPlayer.UnitySendMessage("Platform", "OnGemPurchaseSuccess", String.valueOf(this.index));
        }
        else if(this.type == 2)
        {
            UnityPlayer.UnitySendMessage("Platform", "OnBundlePurchaseSuccess", String.valueOf(this.index));
        }
    }
}
