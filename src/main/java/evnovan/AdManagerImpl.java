/*
 * Connects callers to the ad service and tracks the ads it hands out. The constructor sets up
 * AdServiceManager and routes its network requests and string reports through AdReporter. Each get
 * method turns AdRequest objects into plans, starts a single- or multi-position request and blocks
 * the calling thread for up to the timeout on a one-count latch that the listener releases on load
 * or error. Every parsed StyleAdEntity is stored with its display model and request handle, so
 * later display, click and app reports reach the request that produced it; clearAdEntity and
 * release drop these entries.
 */
package evnovan;

import android.util.Log;

import com.pelmelix.module.ad.AdAppReportResult;
import com.pelmelix.module.ad.AdConfig;
import com.pelmelix.module.ad.BaseAdEntity;
import com.pelmelix.module.ad.StyleAdEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pelmelix.wup.taf.jce.JceStruct;

public class AdManagerImpl
{
  /**
   * Held while both maps are read or changed for one entity, so its handle and model are looked up
   * or removed together.
   */
  public final Object lock = new Object();
  /**
   * Entity to the request that produced it; the request's runtime type decides which class
   * receives display, click and phase reports.
   */
  public final Map<BaseAdEntity, AdRequestHandle> requestByEntity = new ConcurrentHashMap();

  /**
   * Entity to the display model passed to those reports; an entity missing from either map gets no
   * per-request report.
   */
  public final Map<BaseAdEntity, AdDisplayModel> displayModelByEntity = new ConcurrentHashMap();

  public final Map<BaseAdEntity, Map<String, Boolean>> entityPhaseFlags = new ConcurrentHashMap();

  public AdManagerImpl()
  {
    Logger.log(Log.VERBOSE, "AdManager_Impl", "AdManagerImpl");
    // AdServiceManager must be initialised with the app context before getInstance is used to
    // install the callbacks.
    AdServiceManager.init(AppContextProvider.getContext());
    AdServiceManager.getInstance().setRequestCallback(new RequestCallback()
    {
      // Forwards each service request to AdReporter with the same command id, payloads and
      // timeout; on finish only retCode and the response reach the service callback, while seqNo,
      // responseCmdId and dataRetCode are only logged.
      @Override
      public void sendRequest(final int cmdid, JceStruct request, JceStruct expectRsp, final ActionCallback callback, long timeout)
      {
        Logger.log(Log.INFO, "AdManager_Impl", "sendRequest");
        Logger.log(Log.DEBUG, "AdManager_Impl", "guid : " + DeviceInfo.getInstance().getGuid() + " cmdid : " + cmdid);
        AdReporter.sendRequest(cmdid, request, expectRsp, 0, new ResultCallback()
        {
          @Override
          public void onFinish(int seqNo, int responseCmdId, int retCode, int dataRetCode, JceStruct response)
          {
            Logger.log(Log.DEBUG, "AdManager_Impl", "cmdid:[" + cmdid + "]onFinish, retCode:[" + retCode + "]dataRetCode:[" + dataRetCode + "]");
            callback.onResponse(retCode, response);
          }
        }
        , timeout);
      }
    });
    AdServiceManager.getInstance().setReportCallback(new ReportCallback()
    {
      // Only featureId and value are passed on to AdReporter.
      @Override
      public void report(int featureId, String value, int extra)
      {
        Logger.log(Log.INFO, "AdManager_Impl", "[featureId : " + featureId + "][strValue : " + value + "]reportString");
        AdReporter.reportString(featureId, value);
      }
    });
  }

  /**
   * Returns every entity parsed before the timeout in milliseconds, or an empty list, never null.
   * Being synchronized on this instance, it keeps the other synchronized methods here waiting
   * while it blocks.
   */
  public synchronized List<StyleAdEntity> getMultPositionAds(AdRequest adRequest, long timeout)
  {
    List plans = AdRequestFactory.createPlans(adRequest);
    final MultiPositionAdRequest multPositionAdRequest = new MultiPositionAdRequest(plans);
    // One count: the first load or error callback releases the waiting caller, and later callbacks
    // see zero and return.
    final CountDownLatch latch = new CountDownLatch(1);
    final List result = new ArrayList();
    // Reports the request action once per call, before loading starts.
    AdReporter.reportAction(1320095);
    multPositionAdRequest.setListener(new AdRequestListener()
    {
      @Override
      public void onAdLoaded(AdRequestHandle requestHandle)
      {
        Logger.log(Log.DEBUG, "AdManager_Impl", "getMultPositionAd onAdLoaded");
        // Same lock the caller takes after waiting, so adding entities and closing the latch
        // cannot interleave.
        synchronized (result)
        {
          // the caller has already stopped waiting
          if (latch.getCount() <= 0L)
          {
            Logger.log(Log.ERROR, "AdManager_Impl", "callback onAdLoaded over time");
            return;
          }
          if (requestHandle != null)
          {
            List<AdDisplayModel> displayModels = ((MultiPositionAdRequest)requestHandle).getDisplayModels();
            if (displayModels != null)
            {
              Iterator iterator = displayModels.iterator();
              while (iterator.hasNext())
              {
                AdDisplayModel displayModel = (AdDisplayModel)iterator.next();
                // Models that fail to parse give null and are skipped, so they are neither
                // returned nor recorded.
                StyleAdEntity adEntity = StyleAdEntity.parserFormAdDisplayModel(displayModel, null);
                if (adEntity != null) {
              
                result.add(adEntity);
                // Recorded so onAdDisplay, onAdClick and the app reports can find this model and
                // its request later.
                displayModelByEntity.put(adEntity, displayModel);
                requestByEntity.put(adEntity, requestHandle);
                }
              }
            }
          }
          // Counted down even when nothing parsed, so the caller wakes at once with an empty list.
          latch.countDown();
        }
      }

      @Override
      public void onAdShow(AdDisplayModel displayModel)
      {
        Logger.log(Log.DEBUG, "AdManager_Impl", "getMultPositionAd onAdShow");
      }

      @Override
      public void onAdError(AdRequestHandle requestHandle, int errorCode)
      {
        Logger.log(Log.ERROR, "AdManager_Impl", "getMultPositionAd onError error : " + errorCode);
        // Not taken under the result lock; an error only releases the caller, who returns whatever
        // result holds, normally nothing.
        if (latch.getCount() <= 0L)
        {
          Logger.log(Log.ERROR, "AdManager_Impl", "callback onError over time");
          return;
        }
        latch.countDown();
      }

      @Override
      public void onAdClicked(AdDisplayModel displayModel)
      {
        Logger.log(Log.DEBUG, "AdManager_Impl", "getMultPositionAd onAdClicked");
      }
    });
    // Started after the listener is set, so a callback that fires early still reaches it.
    multPositionAdRequest.load();
    try
    {
      // The boolean from await is ignored: on timeout the method simply returns what has been
      // collected so far.
      latch.await(timeout, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e)
    {
      Logger.logException("AdManager_Impl", "getMultPositionAd (InterruptedException)", e);
      // Restores the interrupt flag so callers further up can still see the interruption.
      Thread.currentThread().interrupt();
    }
    // Forces the count to zero after a timeout or interrupt as well, so a callback that arrives
    // late takes the over-time branch and adds nothing. Under the result's lock, a callback already
    // past that check finishes its adds before the result is read.
    synchronized (result)
    {
      latch.countDown();
    }
    Logger.log(Log.DEBUG, "AdManager_Impl", "getMultPositionAd AdDisplayModelList : " + result.size());
    if (result.size() > 0)
    {
      Iterator iterator = result.iterator();
      // Business is set after waiting, from the request's config, so every returned entity carries
      // it.
      while (iterator.hasNext()) {
        ((StyleAdEntity)iterator.next()).mBusiness = adRequest.getAdConfig().getBusiness();
      }
    }
    return result;
  }

  /**
   * Returns the first entity parsed before the timeout, or null. Every parsed entity is still
   * recorded: with three models of which two parse, both go into the maps and the first is
   * returned. Unlike the other get methods it is not synchronized on this instance, so several
   * calls can wait at once.
   */
  public StyleAdEntity getSimplePositionAd(AdRequest adRequest, long timeout)
  {
    AdRequestPlan plan = AdRequestFactory.createPlan(adRequest);
    final SimplePositionAdRequest simpleAdRequest = new SimplePositionAdRequest(plan);
    final CountDownLatch latch = new CountDownLatch(1);
    final List result = new ArrayList();
    AdReporter.reportAction(1320095);
    simpleAdRequest.setListener(new AdRequestListener()
    {
      @Override
      public void onAdLoaded(AdRequestHandle requestHandle)
      {
        Logger.log(Log.DEBUG, "AdManager_Impl", "getSimplePositionAd onAdLoaded " + requestHandle);
        synchronized (result)
        {
          if (latch.getCount() <= 0L)
          {
            Logger.log(Log.ERROR, "AdManager_Impl", "callback onAdLoaded over time");
            return;
          }
          if (requestHandle != null)
          {
            List<AdDisplayModel> displayModels = ((SimplePositionAdRequest)requestHandle).getDisplayModels();
            // An empty model list adds nothing; the latch still counts down and the method returns
            // null.
            if ((displayModels != null) && (displayModels.size() > 0))
            {
              Iterator iterator = displayModels.iterator();
              while (iterator.hasNext())
              {
                AdDisplayModel displayModel = (AdDisplayModel)iterator.next();
                StyleAdEntity adEntity = StyleAdEntity.parserFormAdDisplayModel(displayModel, null);
                if (adEntity != null) {
            
                  result.add(adEntity);
                displayModelByEntity.put(adEntity, displayModel);
                requestByEntity.put(adEntity, requestHandle);
                }
              }
            }
          }
          latch.countDown();
        }
      }

      @Override
      public void onAdShow(AdDisplayModel displayModel)
      {
        Logger.log(Log.DEBUG, "AdManager_Impl", "getSimplePositionAd onAdShow");
      }

      @Override
      public void onAdError(AdRequestHandle requestHandle, int errorCode)
      {
        Logger.log(Log.ERROR, "AdManager_Impl", "getSimplePositionAd onError error : " + errorCode);
        if (latch.getCount() <= 0L)
        {
          Logger.log(Log.ERROR, "AdManager_Impl", "callback onError over time");
          return;
        }
        latch.countDown();
      }

      @Override
      public void onAdClicked(AdDisplayModel displayModel)
      {
        Logger.log(Log.DEBUG, "AdManager_Impl", "getSimplePositionAd onAdClicked");
      }
    });
    simpleAdRequest.load();
    try
    {
      latch.await(timeout, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e)
    {
      Logger.logException("AdManager_Impl", "getSimplePositionAd (InterruptedException)", e);
      Thread.currentThread().interrupt();
    }
    // Same closing step as in getMultPositionAds: late callbacks now find the count at zero.
    synchronized (result)
    {
      latch.countDown();
    }
    Logger.log(Log.DEBUG, "AdManager_Impl", "getSimplePositionAd AdDisplayModelList : " + result.size());
    if (result.size() > 0)
    {
      Iterator iterator = result.iterator();
      while (iterator.hasNext()) {
        ((StyleAdEntity)iterator.next()).mBusiness = adRequest.getAdConfig().getBusiness();
      }
    }
    // Nothing parsed, or no callback arrived before the timeout.
    if (result.size() < 1) {
      return null;
    }
    return (StyleAdEntity)result.get(0);
  }

  /**
   * Drops both mappings under lock; null is ignored. Afterwards onAdDisplay and onAdClick for this
   * entity still report their action ids but send nothing to the request.
   */
  public synchronized void clearAdEntity(BaseAdEntity adEntity)
  {
    Logger.log(Log.VERBOSE, "AdManager_Impl", "clearAdEntity," + adEntity);
    if (adEntity != null) {
      synchronized (lock)
      {
        requestByEntity.remove(adEntity);
      
        displayModelByEntity.remove(adEntity);
      }
    }
  }

  /**
   * Groups results by the AdConfig of the request each ad answers, matched through the model's
   * position id and template type. Returns an empty map if nothing arrives before the timeout.
   */
  public synchronized HashMap<AdConfig, List<StyleAdEntity>> getMultPositionAdByList(List<AdRequest> adRequests, long timeout)
  {
    List plans = new ArrayList();
    // positionId -> (templateType -> request)
    final Map validRequests = new HashMap();
    final HashMap result = new HashMap();
    Iterator requestIterator = adRequests.iterator();
    while (requestIterator.hasNext())
    {
      AdRequest adParam = (AdRequest)requestIterator.next();
      AdRequestPlan adRequestPlan = AdRequestFactory.createPlan(adParam);
      // Requests sharing a position id share one inner map, where a later request replaces an
      // earlier one for the same template type. Example: A with position 5 and types 1 and 2, then
      // B with position 5 and type 2, gives {5: {1: A, 2: B}}.
      if (!validRequests.containsKey(adRequestPlan.positionId)) {
        validRequests.put(adRequestPlan.positionId, new HashMap());
      }
      Iterator iterator = adRequestPlan.templateTypes.iterator();
      while (iterator.hasNext()) {
        ((HashMap)validRequests.get(adRequestPlan.positionId)).put(iterator.next(), adParam);
      }
      plans.add(adRequestPlan);
    }
    final MultiPositionAdRequest multPositionAdRequest = new MultiPositionAdRequest(plans);
    final CountDownLatch latch = new CountDownLatch(1);
    AdReporter.reportAction(1320095);
    multPositionAdRequest.setListener(new AdRequestListener()
    {
      @Override
      public void onAdLoaded(AdRequestHandle requestHandle)
      {
        Logger.log(Log.DEBUG, "AdManager_Impl", "getMultPositionAd onAdLoaded");
        synchronized (result)
        {
          if (latch.getCount() <= 0L)
          {
            Logger.log(Log.ERROR, "AdManager_Impl", "callback onAdLoaded over time");
            return;
          }
          if (requestHandle != null)
          {
            List<AdDisplayModel> displayModels = ((MultiPositionAdRequest)requestHandle).getDisplayModels();
            if ((displayModels != null))
            {
              Logger.log(Log.DEBUG, "AdManager_Impl", "models.size():" + displayModels.size());
              for(AdDisplayModel displayModel:displayModels)
              {
                StyleAdEntity adEntity = StyleAdEntity.parserFormAdDisplayModel(displayModel, null);
                if (adEntity != null) {

                  int positionId = displayModel.positionIdValue;
                  int templateType = displayModel.templateType;
                  // A model whose position and template type match no request is still recorded in
                  // the maps below but left out of the returned map.
                  if (validRequests.containsKey(positionId))
                  {
                    HashMap requestHashMap = (HashMap)validRequests.get(positionId);
                    if ((requestHashMap != null) && (requestHashMap.containsKey(templateType)))
                    {
                      AdRequest adRequest = (AdRequest)requestHashMap.get(templateType);
                      // Here business is set inside the callback, per matched request, rather than
                      // after waiting.
                      adEntity.mBusiness = adRequest.getAdConfig().getBusiness();
                      // The list for a config is created on its first ad; later ads for the same
                      // config are appended.
                      if (!result.containsKey(adRequest.getAdConfig())) {
                        result.put(adRequest.getAdConfig(), new ArrayList());
                      }
                      ((List)result.get(adRequest.getAdConfig())).add(adEntity);
                    }
                  }
              
                displayModelByEntity.put(adEntity, displayModel);
                requestByEntity.put(adEntity, requestHandle);
                }
              }
            }
          }
          latch.countDown();
        }
      }

      @Override
      public void onAdShow(AdDisplayModel displayModel)
      {
        Logger.log(Log.DEBUG, "AdManager_Impl", "getMultPositionAd onAdShow");
      }

      @Override
      public void onAdError(AdRequestHandle requestHandle, int errorCode)
      {
        Logger.log(Log.ERROR, "AdManager_Impl", "getMultPositionAd onError error : " + errorCode);
        if (latch.getCount() <= 0L)
        {
          Logger.log(Log.ERROR, "AdManager_Impl", "callback onError over time");
          return;
        }
        latch.countDown();
      }

      @Override
      public void onAdClicked(AdDisplayModel displayModel)
      {
        Logger.log(Log.DEBUG, "AdManager_Impl", "getMultPositionAd onAdClicked");
      }
    });
    multPositionAdRequest.load();
    try
    {
      latch.await(timeout, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e)
    {
      Logger.logException("AdManager_Impl", "getMultPositionAd (InterruptedException)", e);
      Thread.currentThread().interrupt();
    }
    synchronized (result)
    {
      latch.countDown();
    }
    Logger.log(Log.DEBUG, "AdManager_Impl", "getMultPositionAd AdDisplayModelList : " + result.size());
    // Keys are the configs of matched requests; a config that got no ad has no entry.
    return result;
  }

  /**
   * Only logs; service setup happens in the constructor.
   */
  public synchronized void init() {
    Logger.log(Log.VERBOSE, "AdManager_Impl", "init");
  }

  /**
   * adEntity must be a non-null StyleAdEntity, since it is cast before any check. H5 ads report
   * nothing; others schedule an asynchronous report and return SUCCEED before it runs.
   */
  public synchronized AdAppReportResult onAdAppActive(BaseAdEntity adEntity)
  {
    if (((StyleAdEntity)adEntity).mAdType == StyleAdEntity.AD_TYPE.H5)
    {
      Logger.log(Log.ERROR, "AdManager_Impl", "H5 not need active report");
      return AdAppReportResult.H5_NOT_DOWN_INSTALL_ACTIVE;
    }
    // Action id and phase for this event; both are sent from the thread pool.
    reportAppPhaseAndActionData(adEntity, 1320104, 8);
    return AdAppReportResult.SUCCEED;
  }

  public synchronized AdAppReportResult onAdAppDownloadStart(BaseAdEntity adEntity)
  {
    if (((StyleAdEntity)adEntity).mAdType == StyleAdEntity.AD_TYPE.H5)
    {
      Logger.log(Log.ERROR, "AdManager_Impl", "H5 not need download report");
      return AdAppReportResult.H5_NOT_DOWN_INSTALL_ACTIVE;
    }
    reportAppPhaseAndActionData(adEntity, 1320105, 5);
    return AdAppReportResult.SUCCEED;
  }

  /**
   * appPath must be non-null because File rejects a null path; a missing or zero-length file
   * returns APP_FILE_NOT_EXIST and reports nothing.
   */
  public synchronized AdAppReportResult onAdAppDownloadSucceed(BaseAdEntity adEntity, String appPath)
  {
    if (((StyleAdEntity)adEntity).mAdType == StyleAdEntity.AD_TYPE.H5)
    {
      Logger.log(Log.ERROR, "AdManager_Impl", "H5 not need download report");
      return AdAppReportResult.H5_NOT_DOWN_INSTALL_ACTIVE;
    }
    File appFile = new File(appPath);
    if ((!appFile.exists()) || (appFile.length() <= 0L))
    {
      Logger.log(Log.ERROR, "AdManager_Impl", "[appPath : " + appPath + "] AppFile Not Exist Or Size is zero");
      return AdAppReportResult.APP_FILE_NOT_EXIST;
    }
    reportAppPhaseAndActionData(adEntity, 1320102, 6);
    return AdAppReportResult.SUCCEED;
  }

  public synchronized AdAppReportResult onAdAppInstall(BaseAdEntity adEntity)
  {
    if (((StyleAdEntity)adEntity).mAdType == StyleAdEntity.AD_TYPE.H5)
    {
      Logger.log(Log.ERROR, "AdManager_Impl", "H5 not need install report");
      return AdAppReportResult.H5_NOT_DOWN_INSTALL_ACTIVE;
    }
    // The entity keeps its own package name, so the check holds after clearAdEntity or release too.
    String packageName = ((StyleAdEntity)adEntity).mPkgName;
    // A package not reported as installed returns APP_NOT_INSTALL with no report.
    if (!PackageUtils.isInstalled(packageName))
    {
      Logger.log(Log.ERROR, "AdManager_Impl", "[pkg : " + packageName + "] not Install");
      return AdAppReportResult.APP_NOT_INSTALL;
    }
    reportAppPhaseAndActionData(adEntity, 1320103, 7);
    return AdAppReportResult.SUCCEED;
  }

  /**
   * Empties all three maps; a report task already queued then finds no entry and only sends its
   * action id.
   */
  public synchronized void release() {
    Logger.log(Log.VERBOSE, "AdManager_Impl", "release");
    requestByEntity.clear();
    displayModelByEntity.clear();
    entityPhaseFlags.clear();
  }

  /**
   * Synchronized on this instance, so the pool thread running it waits while a synchronized get
   * call holds the monitor during its latch wait. A handle of neither request type gets no phase
   * report.
   */
  private synchronized void reportAppPhase(BaseAdEntity adEntity, int phase)
  {
    Logger.log(Log.VERBOSE, "AdManager_Impl", "reportAppPhase," + adEntity);
    if (adEntity != null) {
      synchronized (lock)
      {
        AdRequestHandle requestHandle = requestByEntity.get(adEntity);
        AdDisplayModel displayModel = displayModelByEntity.get(adEntity);
        if ((requestHandle != null) && (displayModel != null)) {
          if ((requestHandle instanceof MultiPositionAdRequest)) {
            ((MultiPositionAdRequest)requestHandle).reportPhase(displayModel, phase);
          } else if ((requestHandle instanceof SimplePositionAdRequest)) {
            ((SimplePositionAdRequest)requestHandle).reportPhase(displayModel, phase);
          }
        }
      }
    }
  }

  /**
   * Wraps both reports in one task for ThreadPool, so the synchronized caller returns without
   * waiting for them. A zero or negative actionId or phase skips that part; every caller here
   * passes positive values.
   */
  private void reportAppPhaseAndActionData(final BaseAdEntity adEntity, final int actionId, final int phase)
  {
    Logger.log(Log.DEBUG, "AdManager_Impl", "reportAppPhaseAndActionData [adEntity : " + adEntity + "][modelId : " + actionId + "][phase : " + phase + "]");
    Runnable runnable = new Runnable()
    {

      @Override
      public void run()
      {
        if (actionId > 0) {
          AdReporter.reportAction(actionId);
        }
        if (phase > 0) {
           reportAppPhase(adEntity, phase);
        }
      }
    };
    ThreadPool.getInstance().addTask(runnable, "reportAppPhaseAndActionData");
  }

  private boolean checkAppPath(BaseAdEntity adEntity, String appPath)
  {
  
    return false;
  }

  private void recordAppPath(BaseAdEntity adEntity, String appPath) {}

  /**
   * The action id is reported on every call, even for a null or unknown entity; the per-request
   * click report needs both mappings. The second argument to reportClick is always false here.
   */
  public synchronized void onAdClick(BaseAdEntity adEntity)
  {
    AdReporter.reportAction(1320101);
    if (adEntity != null) {
      synchronized (lock)
      {
        AdRequestHandle requestHandle = requestByEntity.get(adEntity);
        AdDisplayModel displayModel = displayModelByEntity.get(adEntity);
        if ((requestHandle != null) && (displayModel != null)) {
          if ((requestHandle instanceof MultiPositionAdRequest)) {
            ((MultiPositionAdRequest)requestHandle).reportClick(displayModel, false);
          } else if ((requestHandle instanceof SimplePositionAdRequest)) {
            ((SimplePositionAdRequest)requestHandle).reportClick(displayModel, false);
          }
        }
      }
    }
  }

  /**
   * Same pattern as onAdClick, sending reportDisplay instead.
   */
  public synchronized void onAdDisplay(BaseAdEntity adEntity)
  {
    AdReporter.reportAction(1320100);
    if (adEntity != null) {
      synchronized (lock)
      {
        AdRequestHandle requestHandle = requestByEntity.get(adEntity);
        AdDisplayModel displayModel = displayModelByEntity.get(adEntity);
        if ((requestHandle != null) && (displayModel != null)) {
          if ((requestHandle instanceof MultiPositionAdRequest)) {
            ((MultiPositionAdRequest)requestHandle).reportDisplay(displayModel);
          } else if ((requestHandle instanceof SimplePositionAdRequest)) {
            ((SimplePositionAdRequest)requestHandle).reportDisplay(displayModel);
          }
        }
      }
    }
  }
}
