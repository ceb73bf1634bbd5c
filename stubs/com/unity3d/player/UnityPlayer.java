// Stand-in for the Unity engine's player (not rebuilt): it keeps the game's activity and prints
// and keeps each message that the native side sends to the game.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Each message sent, in order: {gameObject, method, message}. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
        System.out.println("Unity <- " + gameObject + "." + method + ": " + message);
    }
}
