package evnovan;

import android.content.Context;

/**
 * The ad engine's hub: the app context, the transport the host hands in (requestCallback), the
 * feature reports (handed to FeatureReporter) and the landing pages (h5Proxy).
 */
public class AdServiceManager {
    public static AdServiceManager instance;
    public static Context context;
    public RequestCallback requestCallback;
    public H5Proxy h5Proxy;

    public static synchronized AdServiceManager getInstance() {
        if (instance == null) {
            instance = new AdServiceManager();
        }
        return instance;
    }

    public static void init(Context context) {
        AdServiceManager.context = context;
        getInstance().h5Proxy = new H5Proxy(context);
        ComponentHub.getInstance();
    }

    public static Context getContext() {
        return context;
    }

    public void setRequestCallback(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    public void setReportCallback(ReportCallback reportCallback) {
        FeatureReporter.getInstance().setReporter(reportCallback);
    }
}
