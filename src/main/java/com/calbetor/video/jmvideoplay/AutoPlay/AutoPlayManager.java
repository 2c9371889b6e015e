/*
 * Keeps one process-wide registry of auto-play observers and runs a task every second on a Handler
 * that picks which visible player gets its auto-play flag set. addObserver also seeds a per-player
 * "played" flag in playStates, keyed by the player's hashCode. The periodic task and playObserver
 * set that flag to true once a player has played or reports state 6. startAutoPlay arms the loop
 * once until resumeAutoPlay or setEnabled(true) re-enables it, and stopAutoPlay clears every
 * pending callback on the handler.
 */
package com.calbetor.video.jmvideoplay.AutoPlay;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.calbetor.video.jmvideoplay.JMMediaManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoPlayManager implements AutoPlayObservable {
	/**
	 * Created lazily and guarded by the synchronized getInstance, so all callers share one
	 * observer list and one handler.
	 */
	private static AutoPlayManager instance;
	private List<AutoPlayObserver> observers;
	private Handler handler;
	/**
	 * Maps a player's hashCode to whether it has already played; two players with equal hash codes
	 * share one entry.
	 */
	private static HashMap<Integer, Boolean> playStates;
	/**
	 * Gate for startAutoPlay: it starts true, and the first accepted call sets it false so later
	 * calls do not queue a second loop.
	 */
	private boolean enabled = true;

	@SuppressLint("UseSparseArrays")
	private AutoPlayManager() {
		observers = new ArrayList<>();
		// Handler() binds to the Looper of the calling thread, so getInstance must first run on a
		// thread that has a Looper; playTask then runs on that thread.
		handler = new Handler();
		playStates = new HashMap<>();
	}

	public static synchronized AutoPlayManager getInstance() {
		if (instance == null) {
			instance = new AutoPlayManager();
		}
		return instance;
	}

	public void addObserver(AutoPlayObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
		// Only missing keys are seeded with false, so adding an observer again keeps the player's
		// earlier played flag.
		int key = observer.getJMobVideoPlayer().hashCode();
		if (!playStates.containsKey(key)) {
			playStates.put(observer.getJMobVideoPlayer().hashCode(), false);
		}
	}

	public void removeObserver(AutoPlayObserver observer) {
		observers.remove(observer);
		// Dropping the flag as well means a player added again starts from false and can be
		// selected again.
		playStates.remove(Integer.valueOf(observer.getJMobVideoPlayer().hashCode()));
	}

	public void startAutoPlay(boolean autoPlay) {
		// Example: a first call with true posts the task and sets enabled to false; a second call
		// does nothing until setEnabled(true) or resumeAutoPlay.
		if (autoPlay && enabled) {
			enabled = false;
			handler.postDelayed(playTask, 1000);
		}
	}

	public void resetPlayState(int hashCode, boolean hasPlay) {
		try {
			if (playStates != null) {
				playStates.put(hashCode, false);
			}
		} catch (Throwable e) {
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void stopAutoPlay() {
		if (handler != null && playTask != null) {
			handler.removeCallbacks(playTask);
			// removeCallbacksAndMessages(null) removes every pending callback and message on this
			// handler, not only playTask.
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void resumeAutoPlay() {
		if (handler != null && playTask != null) {
			// Posts without checking enabled and then sets enabled back to true, so a later
			// startAutoPlay(true) posts once more.
			enabled = true;
			handler.postDelayed(playTask, 1000);
		}
	}

	public void playObserver(AutoPlayObserver targetObserver) {
		try {
			// Acts only in state 3: it restarts playback through JMMediaManager.start, tells the
			// player it is playing and marks it as played.
			if (targetObserver.getPlayState() == 3) {
				JMMediaManager.start();
				targetObserver.getJMobVideoPlayer().onStatePlaying();
				if (playStates != null) {
					playStates.put(targetObserver.getJMobVideoPlayer().hashCode(), true);
				}
				if (handler != null && playTask != null) {
					// Removing before posting leaves one pending playTask from this path, so the
					// next selection comes a full second after the play.
					handler.removeCallbacks(playTask);
					handler.postDelayed(playTask, 1000);
				}
			}
		} catch (Throwable e) {
		}
	}

	public void playVisibleObservers() {
		try {
			for (AutoPlayObserver observer : observers) {
				if (observer.isAutoPlay() & observer.getPlayState() == 3) {
					playObserver(observer);
				}
			}
		} catch (Throwable e) {
		}

	}

	private Runnable playTask = new Runnable() {

		@Override
		public void run() {
			// Candidates are players flagged auto-play, or with screenType 2, that have not played
			// yet, plus any player in state 3 whatever its flag.
			List<AutoPlayObserver> shownObservers = new ArrayList<>();
			for (AutoPlayObserver observer : observers) {
				int hashCode = observer.getJMobVideoPlayer().hashCode();
				Boolean isAutoPlay = observer.isAutoPlay()
						  || observer.getJMobVideoPlayer().screenType == 2;
				if (!playStates.containsKey(hashCode)) {
					playStates.put(hashCode, false);
				}
				// State 6 marks the player as played, so after that it is a candidate only while
				// in state 3.
				if (observer.getPlayState() == 6) {
					playStates.put(hashCode, true);
				}
				try {
					if ((isAutoPlay && !playStates.get(hashCode))
							  || observer.getPlayState() == 3) {
						shownObservers.add(observer);
					}
				} catch (Throwable e) {
					// If the played lookup throws, the flag is ignored and only isAutoPlay or
					// state 3 decide.
					if (isAutoPlay || observer.getPlayState() == 3) {
						shownObservers.add(observer);
					}
				}

			}
			int count = shownObservers.size();
			// 说明只有1个可视区域
			if (count == 1) {
				for (AutoPlayObserver observer : shownObservers) {
					observer.setAutoPlay(true);
					break;
				}
			} else if (1 < count) {
				// 取出前2个
				AutoPlayObserver observer1 = shownObservers.get(0);
				// Only the first two candidates are compared. Example: heights 300 and 450 pick
				// the second, and a taller third candidate is never looked at.
				AutoPlayObserver observer2 = shownObservers.get(1);
				AutoPlayObserver tempObserver = null;
				if (observer1.getShowHeight() >= observer2.getShowHeight()) {
					tempObserver = observer1;
				} else {
					tempObserver = observer2;
				}
				// A winner with screenType 2 is not flagged.
				if (!(tempObserver.getJMobVideoPlayer().screenType == 2)) {
					tempObserver.setAutoPlay(true);
				}
			}
			// Reposts itself, so the loop repeats every second until stopAutoPlay removes it.
			handler.postDelayed(this, 1000);
		}
	};

}
