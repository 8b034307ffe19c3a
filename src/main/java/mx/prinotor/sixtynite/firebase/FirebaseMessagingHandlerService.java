package mx.prinotor.sixtynite.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import mx.prinotor.sixtynite.MainActivity;
import mx.prinotor.sixtynite.R;

/**
 * Shows FCM notification messages as system notifications. New tokens are only logged.
 */
public class FirebaseMessagingHandlerService extends FirebaseMessagingService {
  private static final String TAG = "FirebaseMessagingHandlerService";
  
  /**
   * Called when message is received.
   *
   * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Only messages carrying a notification payload are shown to the user.
    if (remoteMessage.getNotification() != null) {
      Log.e("FIREBASE", "Message data: " + remoteMessage.getData().toString());
      sendNotification(remoteMessage);
    }
  }
  
  @Override
  public void onNewToken(String token) {
    // Only the event is logged, never the token value.
    Log.d(TAG, "Refreshed token received");
  
    sendRegistrationToServer(token);
  }
  
  private void scheduleJob() {
  }
  
  private void handleNow() {
    Log.d(TAG, "Short lived task is done.");
  }
  
  /**
   * Only reports that a new token arrived; the token is not sent anywhere.
   *
   * @param token The new token.
   */
  private void sendRegistrationToServer(String token) {
    System.out.println("sendRegistrationToServer");
  }
  
  /**
   * Create and show a simple notification containing the received FCM message.
   *
   * @param remoteMessage FCM message body received.
   */
  private void sendNotification(RemoteMessage remoteMessage) {
    // CLEAR_TOP: if MainActivity is already in the task, the activities above it are closed and it
    // comes forward.
    Intent intent = new Intent(this, MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Request code 0 is shared by every notification, and FLAG_ONE_SHOT lets this PendingIntent be
    // sent only once. Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    
    Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // On Android 8 and later, this shows only on a channel with id "M_CH_ID", created below. The
    // second setContentTitle replaces "Emoji Keyboard", so the message's own title is shown.
    NotificationCompat.Builder notificationBuilder =
        new NotificationCompat.Builder(this, "M_CH_ID")
          .setSmallIcon(R.mipmap.ic_launcher)
          .setContentTitle("Emoji Keyboard")
          .setDefaults(NotificationCompat.DEFAULT_ALL)
          .setContentTitle(remoteMessage.getNotification().getTitle())
          .setContentText(remoteMessage.getNotification().getBody())
          .setPriority(5)
          .setVibrate(new long[] {1000, 1000, 1000, 1000, 1000})
          .setSound(defaultSoundUri)
          .setAutoCancel(true) //Automatically delete the notification
          .setContentIntent(pendingIntent);
    
    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      notificationManager.createNotificationChannel(new NotificationChannel("M_CH_ID", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    
    // With the fixed ID 0, each new message replaces the previous notification instead of adding
    // another.
    notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
  }
}
