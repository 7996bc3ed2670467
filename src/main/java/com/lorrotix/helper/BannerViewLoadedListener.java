/*
 * Callback that receives a loaded banner's View along with a SrcName string.
 */
package com.lorrotix.helper;

import android.view.View;

public interface BannerViewLoadedListener {
    void onBannerViewLoaded(String SrcName, View view);
}
