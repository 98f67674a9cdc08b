/*
 * Robolectric test for MyFirebaseMessagingService. It starts the service with a Firebase
 * MESSAGING_EVENT intent carrying a sender, a data field and a notification body. It then joins
 * the messages logged under the tag MyFirebaseMsgService and checks that all three appear.
 */
package com.renrevan.love.fcm;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Test
    public void aDeliveredMessageIsLoggedWithItsSenderDataAndBody() {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender-1")
                .putExtra("promo", "roses")
                .putExtra("gcm.notification.body", "Happy Valentine's");
        // create followed by startCommand delivers the intent to the service as an incoming
        // message.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);

        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseMsgService")) {
            log.append(item.msg).append('\n');
        }
        // The joined log is the failure message, so a missing line shows what was logged instead.
        assertTrue(log.toString(), log.toString().contains("From: sender-1"));
        assertTrue(log.toString(), log.toString().contains("promo=roses"));
        assertTrue(log.toString(), log.toString().contains("Body: Happy Valentine's"));
    }
}
