/*
 * Checks that the messaging service logs a received message's sender, data and notification body
 * under the MyFirebaseMsgService tag, by building a RemoteMessage from a Bundle and reading the
 * log lines that Robolectric captured.
 */
package jp.ralrerio.firebase;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Test
    public void messageWithDataAndNotificationIsLogged() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender-1");
        // RemoteMessage reads the gcm.n. keys as notification fields, so the notification has this
        // body, while a plain key such as title stays in the data map and is expected in the log
        // as title=news.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "Maintenance tonight");
        bundle.putString("title", "news");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
        // The captured entries are searched as one string with contains, so only these fragments
        // of the log format matter.
        String log = ShadowLog.getLogsForTag("MyFirebaseMsgService").toString();
        assertTrue(log, log.contains("From: sender-1"));
        assertTrue(log, log.contains("title=news"));
        assertTrue(log, log.contains("Message Notification Body: Maintenance tonight"));
    }
}
