/*
 * Marker interface with no members, implemented by AutoPlayManager.
 */
package com.calbetor.video.jmvideoplay.AutoPlay;

public interface AutoPlayObservable {
}
