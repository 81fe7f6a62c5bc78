/*
 * Immutable value for one notification row. NotificationAdapter reads its icon, title, text and
 * time. The package, id and tag identify the notification the way NLService's broadcasts and clear
 * command do, and the getters expose these and the intent.
 */
package zaldavan.llock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * One notification row of the lock screen.
 */
public class RowItem {
    private final Drawable icon;
    private final int iconId;
    private final String title;
    private final String text;
    /**
     * Already formatted text, shown as it is.
     */
    private final String time;
    /**
     * Package of the app that posted the notification.
     */
    private final String pac;
    /**
     * Notification id; together with pac and tag it names one notification.
     */
    private final int id;
    /**
     * May be null for notifications posted without a tag.
     */
    private final String tag;
    private final Bitmap bitmap;
    private final InputStream picture;
    /**
     * An Intent, despite the name, returned as stored by getPendingIntent.
     */
    private final Intent pendingIntent;

    public RowItem(Drawable icon, int iconId, String title, String text, String time, String pac, int id, String tag,
                   Bitmap bitmap, InputStream picture, Intent pendingIntent) {
        this.icon = icon;
        this.iconId = iconId;
        this.title = title;
        this.text = text;
        this.time = time;
        this.pac = pac;
        this.id = id;
        this.tag = tag;
        this.bitmap = bitmap;
        this.picture = picture;
        this.pendingIntent = pendingIntent;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public String getPac() {
        return pac;
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public Intent getPendingIntent() {
        return pendingIntent;
    }
}
