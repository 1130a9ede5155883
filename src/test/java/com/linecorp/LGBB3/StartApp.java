/*
 * Drives the game's main activity through a launch from a view intent carrying a lgbb3 URI, then a
 * pause and a resume, and prints what followed for a person to read instead of asserting it.
 * Native calls come from NativeCalls.calls, messages to the game from UnityPlayer.sentMessages and
 * the deep link from AndroidDeepLinkServiceClass, all static state that the activity filled while
 * it ran.
 */
package com.linecorp.LGBB3;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.androiddeeplinkservice.AndroidDeepLinkServiceClass;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import nativestub.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: launches LGBB3MainActivity from a deep link, pauses and resumes it,
 * under Robolectric with the stand-ins, and prints what the app did. Run it with
 * mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // setup() runs create, start, post-create, resume and visible, so every launch hook has
        // fired before the pause and resume below.
        ActivityController<LGBB3MainActivity> controller = Robolectric.buildActivity(LGBB3MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("lgbb3://open?x=1"))).setup();
        LGBB3MainActivity activity = controller.get();
        controller.pause().resume();

        System.out.println("== LGBB3 started, paused and resumed: " + activity.getComponentName().flattenToShortString());
        for (Object[] call : NativeCalls.calls) {
            // Each recorded call holds the native method's name first and its arguments after it;
            // copyOfRange drops the name, so only the arguments print in brackets.
            System.out.println("native call: " + call[0] + Arrays.toString(Arrays.copyOfRange(call, 1, call.length)));
        }
        // getNotificationChannel returns null when no channel has this id, so the next line throws
        // unless the activity created one under LGPJRConstants.APP_ID.
        NotificationChannel channel = ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(LGPJRConstants.APP_ID);
        System.out.println("notification channel: " + channel.getId() + ", sound " + channel.getSound());
        System.out.println("deep link stored: " + AndroidDeepLinkServiceClass.getInstance().getDeepLinkUrl());
        System.out.println("Unity's current activity: " + UnityPlayer.currentActivity);
        for (String[] message : UnityPlayer.sentMessages) {
            // Each sent message is an array of game object, method and argument, printed as
            // object.method(argument).
            System.out.println("to the game: " + message[0] + "." + message[1] + "(" + message[2] + ")");
        }
    }
}
