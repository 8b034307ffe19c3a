/*
 * Checks two flows under Robolectric. A Firebase push message is handed straight to the app's
 * messaging service, and it must post a notification whose tap opens MainActivity. A tap on the
 * home banner must start a share intent carrying the banner's text. Both tests read their results
 * back through Robolectric shadows: the notification manager's posted notifications and the queue
 * of started activities.
 */
package mx.prinotor.sixtynite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import mx.prinotor.sixtynite.firebase.FirebaseMessagingHandlerService;

/** Jobs 26 and 27: a push message becomes a notification that opens the app; the home banner shares its text. */
public class PushAndShareTest extends AppTest {

    @Test
    public void pushMessagePostsANotificationThatOpensTheApp() {
        Bundle message = new Bundle();
        // The "gcm.n.e" flag set to "1" makes RemoteMessage treat the bundle as a notification
        // message, so the title and body keys below become its notification.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Oferta de hoy");
        message.putString("gcm.n.body", "20% en tu próxima estancia");
        // The service is created through Robolectric and called directly, so no Firebase
        // connection is involved.
        Robolectric.setupService(FirebaseMessagingHandlerService.class).onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // The service is expected to post under notification id 0.
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("Oferta de hoy", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("20% en tu próxima estancia", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull("its channel exists", manager.getNotificationChannel(posted.getChannelId()));
        assertTrue("Android 12+ takes only immutable or mutable intents", posted.contentIntent.isImmutable());
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void homeBannerSharesItsText() {
        // Marks the app as installed before setup(), so the activity opens past the intro that
        // StartApp has to page through.
        app().getSharedPreferences("MyConfig", 0).edit().putBoolean("first_intall", false).commit();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("the home banner", () -> main.findViewById(R.id.banner_content) != null
                && main.findViewById(R.id.banner_content).isShown());
        main.findViewById(R.id.banner_content).performClick();

        // getNextStartedActivity consumes the queue, so this loop skips any other starts until it
        // finds an ACTION_SEND. A share wrapped in a chooser would carry ACTION_CHOOSER instead,
        // and the loop would end on null.
        Intent share = shadowOf(main).getNextStartedActivity();
        while (share != null && !Intent.ACTION_SEND.equals(share.getAction())) {
            share = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("nothing was shared", share);
        assertEquals("Conoce el Hotel Zócalo Real https://links.example/zocalo", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
