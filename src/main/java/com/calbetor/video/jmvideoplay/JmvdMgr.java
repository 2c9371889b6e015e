package com.calbetor.video.jmvideoplay;

/**
 * The player in its place (first floor) and the one shown over it (second floor); the current one
 * gets the media events.
 */
public class JmvdMgr {
    private static Jmvd firstFloor;
    private static Jmvd secondFloor;

    public static Jmvd getFirstFloor() {
        return firstFloor;
    }

    public static void setFirstFloor(Jmvd jmvd) {
        firstFloor = jmvd;
    }

    public static Jmvd getSecondFloor() {
        return secondFloor;
    }

    public static void setSecondFloor(Jmvd jmvd) {
        secondFloor = jmvd;
    }

    public static Jmvd getCurrentJmvd() {
        return secondFloor != null ? secondFloor : firstFloor;
    }

    /**
     * Ends every player; tag only names the caller.
     */
    public static void completeAll(String tag) {
        if (secondFloor != null) {
            secondFloor.onCompletion();
            secondFloor = null;
        }
        if (firstFloor != null) {
            firstFloor.onCompletion();
            firstFloor = null;
        }
    }
}
