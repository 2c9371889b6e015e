/*
 * Forwards feature reports to a replaceable reporter held by one lazily created shared instance.
 * When no reporter is set, reports are dropped.
 */
package evnovan;

/**
 * 埋点，拦截器
 */
public class FeatureReporter implements ReportCallback {
    public ReportCallback reporter;
    public final String TAG = "FeatureReportProxy";
    public static FeatureReporter instance;
    public static FeatureReporter getInstance() {
        // The lock is taken only while the instance is still null, and the inner check skips
        // creation if another thread got there first.
        if (instance == null) {
            synchronized (FeatureReporter.class) {
                if (instance == null) {
                    instance = new FeatureReporter();
                }
            }
        }
        return instance;
    }
    /**
     * 是否存在埋点
     */
    private boolean hasReporter() {
        return this.reporter != null;
    }

    /**
     * 替换埋点
     */
    public void setReporter(ReportCallback reporter) {
        this.reporter = reporter;
    }

    @Override
    public void report(int feature, String value, int extra) {
        // Reports sent before setReporter, or after it is given null, are discarded without any
        // error.
        if (!hasReporter()) {
            return;
        }
        reporter.report(feature, value, extra);

    }
}
