/*
 * Shared test base: launch builds AppActivity with Robolectric and takes it through create, start
 * and resume. restart tears the activity down and launches a new one. idle advances the main
 * looper clock. received and logs read what Unity and the services logged. The After hook declines
 * payments again, so an approval cannot carry over into the next test.
 */
package com.pririzo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts AppActivity as Android does and reads what the game and the services were told
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<AppActivity> controller;

    protected AppActivity launch() {
        // setup() runs the activity through create, start and resume, so the SDK services are
        // started by the time launch returns.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return controller.get();
    }

    protected AppActivity restart() {
        // Destroys the current activity before launching a new one; stored preferences survive, so
        // state kept on the device can be checked after a restart.
        controller.pause().stop().destroy();
        return launch();
    }

    @After
    public void unpay() {
        BillingClient.approvePaymentsForTest(false);
    }

    protected static void idle(long seconds) {
        // Runs every main-looper task that falls due within the given seconds; idle(0) runs only
        // the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The params the game received with this callback, oldest first */
    protected static List<String> received(String method) {
        // Unity messages are logged as "YHSdkManager.method(param)"; the prefix and the final ")"
        // are cut off, for example "YHSdkManager.callback_sdkInit(false)" gives "false".
        String prefix = "YHSdkManager." + method + "(";
        List<String> params = new ArrayList<>();
        for (String message : logs(UnityPlayer.TAG)) {
            if (message.startsWith(prefix)) params.add(message.substring(prefix.length(), message.length() - 1));
        }
        return params;
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Only the message text is kept, in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }
}
