/*
 * Declares a class whose only constructor takes an AppEnvironment and keeps nothing from it.
 */
package evnovan;

public class CacheManager {
    public CacheManager(AppEnvironment env) {
    }
}
