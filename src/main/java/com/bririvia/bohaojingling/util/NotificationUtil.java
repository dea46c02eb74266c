/*
 * Builds and posts status-bar notifications whose tap opens an activity carrying the title, the
 * text and extras specific to each method. Each push method fills a legacy Notification with icon,
 * ticker, time, flags and defaults, builds the launch Intent, and wraps it in a PendingIntent. It
 * then hands both to setLatestEventInfo, which rebuilds the notification through
 * Notification.Builder before it is posted. The alert, cloud-alert and URL methods take request
 * codes and notification ids from the shared counter Constants.NOTI_ID, so each post becomes its
 * own notification. The meeting-control method reuses one fixed id instead. cancelNotifications
 * removes every notification this app has posted.
 */
package com.bririvia.bohaojingling.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.RechargeListActivity;

public class NotificationUtil {
    private static String TAG = "NotificationUtil";
    private Context mContext;
    /**
     * Fetched once in the constructor from the system service; every post and the final cancelAll
     * go through this manager.
     */
    private NotificationManager mNotifiction;
    private PreferenceUtil mPreferenceUtil;
    private PreferenceUtil preferenceUtil;
    /**
     * Used only by multiMeettingControl, so each call there replaces the previous meeting
     * notification instead of stacking a new one.
     */
    public static final int NOTIFICATION_ID = 312;

    public NotificationUtil(Context mContext) {
        this.mContext = mContext;
        // The shared preference helper is read later by multiMeettingControl to supply the stored
        // session id.
        mPreferenceUtil = PreferenceUtil.getInstance(this.mContext);
        mNotifiction = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * push notification for alert
     */
    public void pushAlertNotifycation(String title, String desc, String invireActName, int pushCode) {
        Notification notification = new Notification();
        notification.icon = R.drawable.icon;
        // FLAG_AUTO_CANCEL removes the notification once it is tapped; it survives the Builder
        // rebuild only because setLatestEventInfo ORs n.flags back in.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = title;
        notification.defaults = notification.DEFAULT_SOUND;
        notification.when = System.currentTimeMillis();
        // intent
        Intent notificationIntent;
        try {
            // invireActName must be a fully qualified class name; if loading fails, or the name is
            // null, the catch below falls back to DialerContactsActivity.
            Class clazz = Class.forName(invireActName);
            notificationIntent = new Intent();
            notificationIntent.setComponent(new ComponentName(mContext, clazz));
            // SINGLE_TOP together with MAIN/LAUNCHER lets an instance already on top of its task
            // receive this intent through onNewIntent instead of starting a second instance.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setAction(Intent.ACTION_MAIN);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback intent carries only the MAIN action, with no SINGLE_TOP flag and no
            // LAUNCHER category.
            notificationIntent = new Intent(mContext, DialerContactsActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
        }
        notificationIntent.putExtra("alertPushTitle", title);
        notificationIntent.putExtra("alertPushDesc", desc);
        // pushCode is stored as an int extra, so the receiving side must read it with getIntExtra
        // rather than as a string.
        notificationIntent.putExtra("pushCode", pushCode);

        // NOTI_ID is incremented twice per post. If it is 5, the PendingIntent gets request code
        // 5, the notification gets id 6, and the counter ends at 7. A fresh request code keeps
        // FLAG_UPDATE_CURRENT from overwriting the extras of an earlier notification that is still
        // showing.
        PendingIntent contentItent = PendingIntent.getActivity(mContext, Constants.NOTI_ID++, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = setLatestEventInfo(mContext, notification, title, desc, contentItent);
        Log.d(TAG, "value: intent extra:" + notificationIntent.getStringExtra("alertPushDesc"));
        // A new id on every call adds another notification rather than replacing the last one.
        mNotifiction.notify(Constants.NOTI_ID++, notification);
    }

    /**
     * push notification for alert
     */
    public void pushCloudAlertNotifycation(String title, String desc, String invireActName, String group_id) {
        // Works like pushAlertNotifycation, except that the int pushCode extra is replaced by a
        // string group_id extra.
        Notification notification = new Notification();
        notification.icon = R.drawable.icon;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = title;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.when = System.currentTimeMillis();
        // intent
        Intent notificationIntent;
        try {
            Class clazz = Class.forName(invireActName);
            notificationIntent = new Intent();
            notificationIntent.setComponent(new ComponentName(mContext, clazz));
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setAction(Intent.ACTION_MAIN);
        } catch (Exception e) {
            e.printStackTrace();
            notificationIntent = new Intent(mContext, DialerContactsActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
        }
        notificationIntent.putExtra("alertPushTitle", title);
        notificationIntent.putExtra("alertPushDesc", desc);
        notificationIntent.putExtra("group_id", group_id);


        PendingIntent contentItent = PendingIntent.getActivity(mContext, Constants.NOTI_ID++, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = setLatestEventInfo(mContext, notification, title, desc, contentItent);
        Log.d(TAG, "value: intent extra:" + notificationIntent.getStringExtra("alertPushDesc"));
        mNotifiction.notify(Constants.NOTI_ID++, notification);
    }

    /**
     * push notification for alert
     */
    public void pushCloudAlertNotifycation(String title, String desc, String invireActName, String group_id, String code) {
        // Same flow as the four-argument overload, with an additional string extra named code
        // placed next to group_id.
        Notification notification = new Notification();
        notification.icon = R.drawable.icon;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = title;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.when = System.currentTimeMillis();
        // intent
        Intent notificationIntent;
        try {
            Class clazz = Class.forName(invireActName);
            notificationIntent = new Intent();
            notificationIntent.setComponent(new ComponentName(mContext, clazz));
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setAction(Intent.ACTION_MAIN);
        } catch (Exception e) {
            e.printStackTrace();
            notificationIntent = new Intent(mContext, DialerContactsActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
        }
        notificationIntent.putExtra("alertPushTitle", title);
        notificationIntent.putExtra("alertPushDesc", desc);
        notificationIntent.putExtra("group_id", group_id);
        notificationIntent.putExtra("code", code);


        PendingIntent contentItent = PendingIntent.getActivity(mContext, Constants.NOTI_ID++, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = setLatestEventInfo(mContext, notification, title, desc, contentItent);
        Log.d(TAG, "value: intent extra:" + notificationIntent.getStringExtra("alertPushDesc"));
        mNotifiction.notify(Constants.NOTI_ID++, notification);
    }

    /**
     * push notification carrying a target url
     */
    public void pushUrlNotifycation(String title, String desc, String targetUrl) {
        // Unlike the alert methods, this one has no class-name lookup: the target is always
        // DialerContactsActivity.
        Notification notification = new Notification();
        notification.icon = R.drawable.icon;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.tickerText = title;
        notification.when = System.currentTimeMillis();

        Intent notificationIntent = new Intent();
        notificationIntent.setComponent(new ComponentName(mContext, DialerContactsActivity.class));
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        // URL pushes use the keys urlPushTitle, urlPushDesc and targetUrl instead of the alertPush
        // keys.
        notificationIntent.putExtra("urlPushTitle", title);
        notificationIntent.putExtra("urlPushDesc", desc);
        notificationIntent.putExtra("targetUrl", targetUrl);

        // Like the alert methods, this takes two counter values: one for the request code and one
        // for the notification id.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, Constants.NOTI_ID++, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = setLatestEventInfo(mContext, notification, title, desc, pendingIntent);
        mNotifiction.notify(Constants.NOTI_ID++, notification);
    }

    /**
     * for multi-meetting control
     */
    public void multiMeettingControl(String title, String desc) {
        Notification notification = new Notification();
        notification.icon = R.drawable.icon;
        // FLAG_NO_CLEAR keeps this notification from being removed by a clear-all. No defaults are
        // set, so it posts without the default sound that the other methods use.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.tickerText = title;
        notification.when = System.currentTimeMillis();
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(mContext, RechargeListActivity.class);
        notificationIntent.setAction("action_multi_call_add_contact");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 自己在非Activity的环境，启动Activity，要加上这个
        notificationIntent.putExtra("intent_url", "http://meeting.example:8000/dianxin/talking?");
        // Falls back to an empty string when no session_id is stored in preferences.
        notificationIntent.putExtra("session_id", mPreferenceUtil.getString("session_id", ""));
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is reused
        // but its extras are replaced with the current ones.
        PendingIntent contentItent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = setLatestEventInfo(mContext, notification, title, desc, contentItent);
        // Posting under the fixed NOTIFICATION_ID replaces any earlier meeting notification, so at
        // most one is shown.
        mNotifiction.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Notification.setLatestEventInfo is gone from the SDK: builds the same notification through
     * Notification.Builder from the fields already set on n, with this title, text and tap intent.
     */
    public static Notification setLatestEventInfo(Context c, Notification n, CharSequence title,
            CharSequence text, PendingIntent intent) {
        // Only icon, ticker, time, defaults, sound and vibrate are copied from n. Its flags are
        // not passed to the Builder.
        Notification built = new Notification.Builder(c).setSmallIcon(n.icon).setTicker(n.tickerText)
                .setWhen(n.when).setDefaults(n.defaults).setSound(n.sound).setVibrate(n.vibrate)
                .setContentTitle(title).setContentText(text).setContentIntent(intent).build();
        // ORing n.flags into the built notification keeps FLAG_AUTO_CANCEL or FLAG_NO_CLEAR set by
        // the caller, alongside whatever flags build() already set.
        built.flags |= n.flags;
        return built;
    }

    public void cancelNotifications() {
        // This also removes the fixed-id meeting notification, even though FLAG_NO_CLEAR protects
        // it from a user clear-all.
        mNotifiction.cancelAll();
    }
}
