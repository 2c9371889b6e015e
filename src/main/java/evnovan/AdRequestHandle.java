/*
 * Empty marker type for requests; AdManagerImpl tells them apart with instanceof.
 */
package evnovan;

public interface AdRequestHandle {

}
