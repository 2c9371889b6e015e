package evnovan;

/**
 * Per-ad state: lifecycle level, weight and the displays and clicks left.
 */
public abstract class AdStateBase {
    public int level;
    public int weight;
    public int remainClickCount;
    public int remainDisplayCount;
    public boolean weightEnabled;
    public long lastDisplayTime;

    public abstract void onReceive();

    public abstract void onDisplay(int weightMax);

    public abstract void onClick();

    public abstract void onTrans();

    public abstract void onDownloadCompleted();

    public abstract void onAppOpen();
}
