package jp.ralrerio.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import logging.AppLogger;

/**
 * Only logs the message: d(), then c() when it is non-empty, then e().a() when e() is not null.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void e(RemoteMessage remoteMessage) {
        String from = remoteMessage.d();
        AppLogger.debug("MyFirebaseMsgService", "From: " + from);

        // メッセージデータのペイロードを含むデータメッセージ。
        if (remoteMessage.c().size() > 0) {
            AppLogger.debug("MyFirebaseMsgService", "Message data payload: " + remoteMessage.c());
        }

        // e() can be null, so a() is called only after this check.
        if (remoteMessage.e() != null) {
            AppLogger.debug("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.e().a());
        }
    }
}
