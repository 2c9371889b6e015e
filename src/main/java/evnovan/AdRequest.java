/*
 * Identifies an ad request by position id and AdConfig. equals and hashCode use only the position
 * id and the config's business, so two requests differing only in bundle act as the same map key.
 * isValid checks a request against the position id expected for its business and against
 * AdRequestFactory's two registries.
 */
package evnovan;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelmelix.module.ad.AdConfig;

import java.util.Arrays;

public class AdRequest
{
  public String positionId;
  public AdConfig adConfig;

  /**
   * False for null, a missing config or an empty position id. Example: business COIN_CARD_GIVE
   * with the default position id fails, because the expected id is the fixed one.
   */
  public static boolean isValid(AdRequest adRequest)
  {
    if (adRequest != null)
    {
      if (adRequest.adConfig == null) {
        return false;
      }
      if (TextUtils.isEmpty(adRequest.positionId)) {
        return false;
      }
      String expectedPositionId = AdReporter.getDefaultPositionId();
      AdConfig adConfig = adRequest.adConfig;
      // coin businesses always use the fixed position id
      if ((adConfig.getBusiness() == AdConfig.BUSINESS.COIN_DOWNLOAD_APP_AD) 
           || (adConfig.getBusiness() == AdConfig.BUSINESS.COIN_DOWNLOAD_GAME_AD)
           || (adConfig.getBusiness() == AdConfig.BUSINESS.COIN_CARD_GIVE)
          || (adConfig.getBusiness() == AdConfig.BUSINESS.COIN_VIDEO_EXIT)) {
      
        expectedPositionId = "10000001";
      }
      // The registry lookup goes through equals and hashCode below, so any registered request with
      // the same position id and business counts.
      return expectedPositionId.equals(adRequest.positionId)  && ((AdRequestFactory.requestMap.containsKey(adRequest)) || (AdRequestFactory.extraRequestMap.containsKey(adRequest)));
    }
    return false;
  }

  /**
   * A null config is kept, for isValid to refuse. The four coin businesses get the fixed position
   * id; all others get the default.
   */
  public AdRequest(AdConfig config)
  {
    positionId = AdReporter.getDefaultPositionId();
    adConfig = config;
    if (adConfig != null && ((adConfig.getBusiness() == AdConfig.BUSINESS.COIN_DOWNLOAD_APP_AD)  
          || (adConfig.getBusiness() == AdConfig.BUSINESS.COIN_DOWNLOAD_GAME_AD)
          || (adConfig.getBusiness() == AdConfig.BUSINESS.COIN_CARD_GIVE)
          || (adConfig.getBusiness() == AdConfig.BUSINESS.COIN_VIDEO_EXIT)  
                          ))
    {
      positionId = "10000001";
    }
  }

  /**
   * Takes positionId as given, with no coin-business adjustment, so isValid refuses a coin request
   * unless the fixed id is passed.
   */
  public AdRequest(String positionId,   AdConfig.BUSINESS business, Bundle bundle)
  {
    this.positionId = positionId;
    adConfig = new AdConfig(business, bundle);
  }

  public AdConfig getAdConfig()
  {
    return adConfig;
  }

  @Override
  public boolean equals(Object other)
  {
    boolean equal = true;
    if (this == other) {
      return equal;
    }
     if (!(other instanceof AdRequest)) {
       equal = false;
    }else
    {
    AdRequest request = (AdRequest)other;
    // Business is compared first; position ids are compared only when the businesses match.
    if ((request.adConfig.getBusiness().equals(adConfig.getBusiness()))
       )
    {
      equal = positionId.equals(request.positionId);
      } else
      {
    equal = false;
      }
    }
    return equal;
  }

  @Override
  public int hashCode()
  {
    // Built from the same two values equals compares, so equal requests hash alike.
    return Arrays.hashCode(new String[] { positionId, adConfig.getBusiness() + "" });
  }
}
