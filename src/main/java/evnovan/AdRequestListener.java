/*
 * Callbacks for one request: load or error with its handle, then click and show with the model.
 */
package evnovan;

public interface AdRequestListener
{
  @Deprecated
  void onAdLoaded(AdRequestHandle requestHandle);
  
  void onAdError(AdRequestHandle requestHandle, int errorCode);
  
  void onAdClicked(AdDisplayModel displayModel);
  
  void onAdShow(AdDisplayModel displayModel);
}
