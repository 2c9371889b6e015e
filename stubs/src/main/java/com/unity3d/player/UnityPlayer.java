// Stand-in for Unity's player (shipped with the Unity editor, not on a registry): the activity
// that Unity runs in, and the messages that Java sends to C#, printed and kept.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent to Unity, as "object.method(text)". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String text) {
        String message = object + "." + method + "(" + text + ")";
        System.out.println("Unity <- " + message);
        messages.add(message);
    }
}
