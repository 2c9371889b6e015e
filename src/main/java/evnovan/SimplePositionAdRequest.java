package evnovan;

import java.util.Collections;

/**
 * A MultiPositionAdRequest of a single plan.
 */
public class SimplePositionAdRequest extends MultiPositionAdRequest {

    public SimplePositionAdRequest(AdRequestPlan plan) {
        super(Collections.singletonList(plan));
    }
}
