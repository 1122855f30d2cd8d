package com.alralor.sdk.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * @description Helper class that allows for clean "responding" of notifications i.e. creating a notification after receiving a GCM message
 */
public class GCMNotificationHelper {
    @SuppressWarnings("unused")
    private static final String TAG = "GCMNotificationHelper";
    private static final int C2DM_NOTIFICATION_ID = 1;

    /**
     * run() uses its own arguments, not these fields.
     */
    private String mMessage;
    private String mTitle;

    public interface NotificationRunnable {
        void run(String title, String message);
    }

    private NotificationRunnable mRunnable;

    public GCMNotificationHelper(NotificationRunnable runnable) {
        mRunnable = runnable;
    }

    /**
     * Instantiates a {@link com.alralor.sdk.gcm.GCMNotificationHelper} that creates a status bar notification
     * @param applicationClass The class of the application to launch when the notification is clicked
     * @param iconResId The resource id of the icon to display in the status bar for the notification
     * @param ctx The context
     * @param respondIntent The intent to launch when the notification is clicked, or null to launch applicationClass
     * @return Instance of a {@link com.alralor.sdk.gcm.GCMNotificationHelper}
     */
    public static GCMNotificationHelper getStatusBarNotificationResponder(final Context ctx, final int iconResId,
                                                                          final Class<?> applicationClass, final Intent respondIntent) {
        final Context fCtx = ctx;
        final Class<?> fApplicationClass = applicationClass;
        final int fIconResId = iconResId;

        NotificationRunnable r = new NotificationRunnable() {
            @Override
            public void run(String title, String message) {

                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager notificationManager = (NotificationManager)fCtx.getSystemService(ns);

                int icon = fIconResId;

                // The title serves as both the ticker text and the notification title.
                CharSequence tickerText = title;
                long when = System.currentTimeMillis();

                Context context = fCtx.getApplicationContext();
                CharSequence contentTitle = title;
                CharSequence contentText = message;

                Intent notificationIntent = respondIntent;

                // Without a respondIntent, applicationClass is launched with CLEAR_TOP, so
                // activities above an existing instance are closed.
                if(respondIntent == null) {
                    notificationIntent = new Intent(fCtx, fApplicationClass);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extras, so the latest notification's intent wins.
                PendingIntent contentIntent = PendingIntent.getActivity(ctx.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Notification notification = new Notification.Builder(context)
                        .setSmallIcon(icon)
                        .setTicker(tickerText)
                        .setWhen(when)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setContentIntent(contentIntent)
                        .build();
                // Auto-cancel removes the notification once it is tapped.
                notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

                // The id is fixed at 1, so each new notification replaces the previous one instead
                // of stacking.
                notificationManager.notify(C2DM_NOTIFICATION_ID, notification);
            }
        };

        return new GCMNotificationHelper(r);
    }

    /**
     * Run the {@link com.alralor.sdk.gcm.GCMNotificationHelper.NotificationRunnable}
     * @param title The title to display for the notification
     * @param message The message to display for the notification
     */
    public void run(String title, String message) {
        // With no runnable, run() does nothing.
        if (mRunnable != null) {
            mRunnable.run(title, message);
        }
    }
    /**
     * @return The string that will be displayed in the notification's title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @param title The string that will be displayed in the notification's title
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * @return The string that will be displayed in the body of the notification
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * @param message The string that will be displayed in the body of the notification
     */
    public void setMessage(String message) {
        mMessage = message;
    }
}
