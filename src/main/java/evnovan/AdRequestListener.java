package evnovan;

/**
 * AdManagerImpl treats onAdLoaded and onAdError as the only events that end a wait. It only logs
 * clicks and shows.
 */
public abstract interface AdRequestListener
{
  /**
   * Still the success path AdManagerImpl relies on.
   */
  @Deprecated
  public abstract void onAdLoaded(AdRequestHandle requestHandle);
  
  public abstract void onAdError(AdRequestHandle requestHandle, int errorCode);
  
  public abstract void onAdClicked(AdDisplayModel displayModel);
  
  public abstract void onAdShow(AdDisplayModel displayModel);
}
