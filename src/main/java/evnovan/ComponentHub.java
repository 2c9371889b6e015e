/*
 * Lazily creates one shared holder for the store, cache and config managers. It builds them from
 * the application context that AdServiceManager returns.
 */
package evnovan;

/**
 * App中可复用的组件管理
 */
public class ComponentHub {
    public StoreManager store;
    public CacheManager cache;
    public ConfigManager config;
    // 实例控制
    public static ComponentHub instance;

    public ComponentHub() {
        // Store and cache share one AppEnvironment. AdServiceManager.getContext must return a
        // context before the first getInstance call.
        AppEnvironment env = new AppEnvironment(AdServiceManager.getContext().getApplicationContext());
        this.store = new StoreManager(env);
        this.cache = new CacheManager(env);
        this.config = new ConfigManager();
    }

    public static ComponentHub getInstance() {
        // The second null check inside the lock stops two threads from both building a hub.
        if (instance == null) {
            synchronized (ComponentHub.class) {
                if (instance == null) {
                    instance = new ComponentHub();
                }
            }
        }
        return instance;
    }

    public StoreManager getStore() {
        return store;
    }

    public CacheManager getCache() {
        return cache;
    }

    public ConfigManager getConfig() {
        return config;
    }
}
