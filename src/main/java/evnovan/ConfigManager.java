/*
 * Declares a class with no declared fields, constructors or methods.
 */
package evnovan;

public class ConfigManager {
}
