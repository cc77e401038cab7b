package com.unity3d.scar.adapter.v1920.scarads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.unity3d.scar.adapter.common.IAdsErrorHandler;
import com.unity3d.scar.adapter.common.scarads.IScarLoadListener;
import com.unity3d.scar.adapter.common.scarads.ScarAdMetadata;
import com.unity3d.scar.adapter.v1920.signals.QueryInfoMetadata;

/**
 * What every SCAR ad format shares: the context, the ad's metadata, its query and the error
 * handler, and a load that builds the GMA AdRequest and hands it to the format.
 */
public abstract class ScarAdBase {

  protected Context context;
  protected ScarAdMetadata scarAdMetadata;
  protected QueryInfoMetadata queryInfoMetadata;
  protected IAdsErrorHandler adsErrorHandler;

  public ScarAdBase(
      Context context,
      ScarAdMetadata scarAdMetadata,
      QueryInfoMetadata queryInfoMetadata,
      IAdsErrorHandler adsErrorHandler) {
    this.context = context;
    this.scarAdMetadata = scarAdMetadata;
    this.queryInfoMetadata = queryInfoMetadata;
    this.adsErrorHandler = adsErrorHandler;
  }

  public void loadAd(IScarLoadListener iScarLoadListener) {
    AdRequest adRequest = new AdRequest.Builder().build();
    loadAdInternal(iScarLoadListener, adRequest);
  }

  protected abstract void loadAdInternal(IScarLoadListener iScarLoadListener, AdRequest adRequest);

  public abstract void show(Activity activity);
}
