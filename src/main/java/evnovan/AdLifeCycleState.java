/*
 * Moves one ad's state forward as lifecycle events arrive, using level, weight, remaining counts
 * and last display time inherited from AdStateBase. Each event raises level to a fixed step with
 * Math.max, so level never goes down even when events arrive out of order. Displays and clicks
 * also raise weight when weightEnabled is set, and they count down their remaining allowances.
 */
package evnovan;

/**
 * 广告的生命周期
 */
public class AdLifeCycleState extends AdStateBase {
    @Override
    public void onReceive() {
        // Math.max keeps a higher level: after onClick sets level 4, a later onReceive leaves it
        // at 4.
        level = Math.max(level, 2);
        new StringBuilder("AdLifeCycle onReceive:mWeight=").append(weight)
                .append("|mRemainClickCount=").append(remainClickCount).toString();
    }

    /**
     * 展示
     *
     * @param weightMax 权重为 0 时赋予的权重
     */
    @Override
    public void onDisplay(int weightMax) {
        level = Math.max(level, 3);
        if (weightEnabled) {
            // A zero weight jumps to weightMax, or to 1 when weightMax is also 0. Any other weight
            // gains 1, so 3 becomes 4.
            if (weight == 0) {
                this.weight = weightMax;
                if (weightMax == 0) {
                    this.weight++;
                }
            } else {
                weight++;
            }
        }
        // The counter stops at zero and never goes negative.
        if (remainDisplayCount > 0) {
            remainDisplayCount--;
        }

        // Records the display time in milliseconds since the epoch.
        this.lastDisplayTime = System.currentTimeMillis();

        new StringBuilder("AdLifeCycle onDisplay:mWeight=").append(weight)
                .append("|maxweight=").append(weightMax)
                .append("|mRemainDisplayCount=").append(remainDisplayCount).toString();
    }

    @Override
    public void onClick() {
        level = Math.max(level, 4);
        if (weightEnabled) {
            // A click adds 2 to weight, while a display adds 1.
            weight += 2;
        }
        if (remainClickCount > 0) {
            remainClickCount--;
        }

        new StringBuilder("AdLifeCycle onClick:mWeight=").append(weight)
                .append("|mRemainClickCount=").append(remainClickCount).toString();
    }

    @Override
    public void onTrans() {
        level = Math.max(level, 5);
        new StringBuilder("AdLifeCycle onTrans:mWeight=").append(weight)
                .append("|mRemainClickCount=").append(remainClickCount).toString();
    }

    @Override
    public void onDownloadCompleted() {
        level = Math.max(level, 6);
        new StringBuilder("AdLifeCycle onDownloadCompleted:mWeight=").append(weight)
                .append("|mRemainClickCount=").append(remainClickCount).toString();
    }

    @Override
    public void onAppOpen() {
        // App open jumps straight from the download step, 6, to level 10.
        level = Math.max(level, 10);
        new StringBuilder("AdLifeCycle onAppOpen:mWeight=").append(weight)
                .append("|mRemainClickCount=").append(remainClickCount).toString();
    }
}
