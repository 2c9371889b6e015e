/*
 * Only declares the callback that delivers loaded ad display models with a code.
 */
package evnovan;

import java.util.List;

public class AdListManager {

    public interface AdListCallback {
        void onAdListLoaded(int code, List<AdDisplayModel> displayModels);
    }
}
