package evnovan;

public class CacheManager {
    public AppEnvironment env;

    public CacheManager(AppEnvironment env) {
        this.env = env;
    }
}
