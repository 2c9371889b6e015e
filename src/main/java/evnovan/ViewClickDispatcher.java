/*
 * Routes clicks from the views of one group to a single ClickListener. Each view carries a string
 * tag that keys the ad model in actionModels, and the click is passed on with any extra click-spot
 * Bundle stored on the view. The class can also set every checked flag back to false, and that
 * work always happens on the main thread.
 */
package evnovan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 负责每一组内、多个view的点击监听
 */
public class ViewClickDispatcher implements View.OnClickListener {
    public ClickListener listener;
    public List<String> tags = new ArrayList<>(5);
    public HashMap<String, WeakReference<View>> viewRefs = new HashMap<>(5);
    public HashMap<String, Boolean> checkedStates = new HashMap<>(5);
    public HashMap<String, AdDisplayModel> actionModels = new HashMap<>(5);

    public HashMap<String, Runnable> pendingRunnables = new HashMap<>(5);
    public final Handler mHandler;

    public ViewClickDispatcher() {
        // The handler is bound to the main looper, so reset can hand work to the UI thread from
        // any thread.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 设置监听
     */
    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Without a listener, clicks are ignored before any view tags are read.
        if (listener == null) {
            return;
        }
        // view 上保存的位置标识和点击区域信息
        String tag = (String) view.getTag(MultiPositionAdRequest.TAG_KEY);
        Bundle clickSpotInfo = (Bundle) view.getTag(100663295);
        AdDisplayModel model = actionModels.get(tag);
        // A view whose tag has no registered model is ignored.
        if (model == null) {
            return;
        }
        // Clicks from this path always pass true for isAutoCheck.
        listener.onItemClick(model, clickSpotInfo, true);
    }

    public interface ClickListener {
        /**
         * 点击事件响应
         *
         * @param clickSpotInfo 额外的点击区域信息
         * @param isAutoCheck   是否为自动Check模式
         */
        void onItemClick(AdDisplayModel model, Bundle clickSpotInfo, boolean isAutoCheck);
    }

    /**
     * 重置
     */
    public void reset() {
        // On the main thread the reset runs at once. From another thread it is posted and runs
        // later, so flags may still be set when reset returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            resetStates();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    resetStates();
                }
            });
        }
    }

    /**
     * 重置选中状态
     */
    private void resetStates() {
        Set<String> keys = checkedStates.keySet();
        if (keys == null) {
            return;
        }
        // Keys are kept and only their values are set to false, so tags stay registered. Putting
        // an existing key while iterating the key set leaves the map's structure unchanged.
        for (String key : keys) {
            checkedStates.put(key, false);
        }
    }
}
