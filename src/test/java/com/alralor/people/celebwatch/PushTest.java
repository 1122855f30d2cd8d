package com.alralor.people.celebwatch;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.alralor.people.celebwatch.activity.ArticleDetailActivity;
import com.alralor.people.celebwatch.activity.MainActivity;
import com.alralor.people.celebwatch.activity.SettingsActivity;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import start.AppTestRunner;
import start.Screens;
import standin.EchoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration, messages, breaking news, opening the article, settings. */
@RunWith(AppTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lists what the app has posted; push and notifies both judge the outcome by that
     * list's size.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Waits on the echo server rather than on the registrar alone, so the registration request has
     * reached the server before a test goes on.
     */
    private MainActivity startRegistered() {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        Screens.waitFor("the push registration", () -> EchoServer.devices().containsKey(GCMRegistrar.getRegistrationId(app)));
        return main;
    }

    /** A push message as the push service hands it to the app's GCMIntentService. */
    private void push(String message, String key, String value) {
        // The standard GCM action for an incoming message, so the receiver treats the intent as a
        // delivered push.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("message", message);
        intent.putExtra(key, value);
        GCMBroadcastReceiver.deliver(app, intent);
        // Returns once exactly one notification is posted, so each test pushes a single message.
        Screens.waitFor("the notification", () -> shadowOf(notifications).size() == 1);
    }

    @Test
    public void registrationReachesTheEchoServerWithTheDevicesToken() {
        startRegistered();
        // The registration request carries the signed-in account's address in the device[email]
        // field, and the server stores it under the registration id.
        assertEquals("reader@magazines.example", EchoServer.devices().get(GCMRegistrar.getRegistrationId(app)).get("device[email]"));
    }

    @Test
    public void breakingNewsShowsANotificationAndTheAllHeader() {
        MainActivity main = startRegistered();
        // The text is sent with '+' in place of spaces, and the notification is expected to show
        // it decoded, with spaces.
        push("Ava+Lindqvist+wins+an+award", "data.breakingKey", "1");
        assertEquals("Ava Lindqvist wins an award", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());

        ListView all = Screens.feedList(main, 0).getRefreshableView();
        // When a ListView has header views, the adapter's first positions are the headers, so
        // getHeaderViewsCount() - 1 is the last header, which is where the breaking row is
        // expected.
        Screens.waitFor("the breaking-news row in the All header", () -> Screens.text(all.getAdapter().getView(all.getHeaderViewsCount() - 1, null, all))
                .startsWith("BREAKING: Ava Lindqvist wins an award"));
    }

    @Test
    public void tappingAnArticleNotificationOpensTheArticle() throws Exception {
        startRegistered();
        push("Greta+opens+a+bakery", "data.articleKey", "pushed01");
        // Fires the notification's PendingIntent as a tap would.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        // The first activity the tap starts is passed over; the article screen is expected as the
        // second.
        Screens.next();
        ArticleDetailActivity article = Screens.next();
        Screens.waitFor("the article", () -> Screens.text(article.getWindow().getDecorView()).contains("Greta Halvorsby opens a bakery"));
    }

    @Test
    public void turningPushOffInSettingsUnregisters() {
        MainActivity main = startRegistered();
        main.findViewById(R.id.ivSettingsButton).performClick();
        SettingsActivity settings = Screens.next();
        settings.findViewById(R.id.switch_push).performClick();
        // Unregistering shows as the registrar's stored id becoming empty.
        Screens.waitFor("the unregistration", () -> GCMRegistrar.getRegistrationId(app).isEmpty());
        assertFalse(ServiceFactory.getUserPreferences().isNotificationsEnabled());
    }

    /** Whether a message with these extras becomes a notification. */
    private boolean notifies(String key, String value) {
        // Cleared first, so the count below reflects only this message.
        notifications.cancelAll();
        // The bundle goes straight to the application's onGCMMessage with the text "news". This
        // skips the broadcast receiver and the wait that push uses. A null key sends the message
        // with no extras at all.
        Bundle extras = new Bundle();
        if (key != null) {
            extras.putString(key, value);
        }
        ((CelebrityTrackerApplication) app).onGCMMessage("news", extras);
        return shadowOf(notifications).size() == 1;
    }

    @Test
    public void theSettingsSwitchesFilterNotificationsByKind() {
        // Opened directly, with no sign-in.
        SettingsActivity settings = Screens.open(new Intent(app, SettingsActivity.class));
        // With breaking news off, article messages and messages without extras still notify.
        // Breaking messages neither notify nor land in the stored breaking-news list.
        settings.findViewById(R.id.switch_breaking_news_notifications).performClick();
        assertTrue(notifies("data.articleKey", "article01"));
        assertFalse(notifies("data.breakingKey", "article01"));
        assertTrue("a filtered breaking message is not stored", ServiceFactory.getUserPreferences().getBreakingNews().isEmpty());
        assertTrue(notifies(null, null));

        settings.findViewById(R.id.switch_breaking_news_notifications).performClick();
        // Breaking news is back on and My Feed is off, which is expected to drop article messages
        // while breaking ones notify again.
        settings.findViewById(R.id.switch_my_feed_notifications).performClick();
        assertFalse(notifies("data.articleKey", "article01"));
        assertTrue(notifies("data.breakingKey", "article01"));
        assertTrue(notifies(null, null));
    }
}
