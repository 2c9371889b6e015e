package evnovan;

import java.util.List;

/**
 * One position's part of an ad request: the position, the template types it shows, how many ads and
 * the channel.
 */
public class AdRequestPlan {
    public int positionId;
    public List<Integer> templateTypes;
    public int count;
    public String channel;
}
