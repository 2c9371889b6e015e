package evnovan;

public class StoreManager {
    public AppEnvironment env;

    public StoreManager(AppEnvironment env) {
        this.env = env;
    }
}
