/*
 * Lets AutoPlayManager read a player, its visible height and play state, and set its auto-play
 * flag.
 */
package com.calbetor.video.jmvideoplay.AutoPlay;

import com.calbetor.video.jmvideoplay.JMobVideoPlayer;

public interface AutoPlayObserver {
	public JMobVideoPlayer getJMobVideoPlayer();

	public Boolean isAutoPlay();

	public void setAutoPlay(Boolean autoPlay);

	public int getShowHeight();

	public int getPlayState();
}
