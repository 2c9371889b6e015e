/*
 * Holds one recorded action: its index, activity and position identifiers, raw context bytes, when
 * it happened, the phase it happened in, and a special time.
 */
package evnovan;

import java.util.Arrays;

public class ActionModel {
    public int index;
    public String activityID;
    public int positionID;
    public byte[] context;
    /**
     * 事件发生的 时间戳
     */
    public long timestamp;
    /**
     * 事件发生时的阶段
     */
    public int phase;
    /**
     * 特殊时间
     */
    public long specialTime;


    @Override
    public String toString() {
        // Arrays.toString prints the context bytes one by one, and prints "null" when context is
        // null.
        return "ActionModel [" +
                "index=" + index +
                ", activityID=" + activityID +
                ", positionID=" + positionID +
                ", context=" + Arrays.toString(context) +
                ", timestamp=" + timestamp +
                ", phase=" + phase +
                ", specialtime=" + specialTime +
                "]";
    }
}
