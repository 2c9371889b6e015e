// Stand-in for a tracker SDK's string helper that the ad manager's AdLifeCycleState calls to build
// log text: a(s) starts a StringBuilder with s.
package com.bytedance.bdtracker;

public class aj {

    public static StringBuilder a(String s) {
        return new StringBuilder(s);
    }
}
