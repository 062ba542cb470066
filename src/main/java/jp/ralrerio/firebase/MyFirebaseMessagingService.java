package jp.ralrerio.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import logging.AppLogger;

/**
 * Only logs the message: getFrom(), then getData() when it is non-empty, then getNotification().getBody() when getNotification() is not null.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        AppLogger.debug("MyFirebaseMsgService", "From: " + from);

        // メッセージデータのペイロードを含むデータメッセージ。
        if (remoteMessage.getData().size() > 0) {
            AppLogger.debug("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // getNotification() can be null, so getBody() is called only after this check.
        if (remoteMessage.getNotification() != null) {
            AppLogger.debug("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
