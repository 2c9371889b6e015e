/*
 * Implements the ad list callback with an empty handler, so results are ignored.
 */
package evnovan;

import java.util.List;

public class AdListCallbackImpl implements AdListManager.AdListCallback
{
  @Override
  public void onAdListLoaded(int code, List<AdDisplayModel> displayModels) {}
}
