package evnovan;

/**
 * Feature statistics hook of the engine (see FeatureReporter).
 */
public interface ReportCallback {
    void report(int featureId, String value, int extra);
}
