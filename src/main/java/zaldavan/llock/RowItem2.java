/*
 * Immutable value for one installed-app row. NotificationAdapter2 shows its icon and title, and
 * getDesc and getPac expose two of its strings.
 */
package zaldavan.llock;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the ChooseCamera and BlacklistChooser lists: desc is its package.
 */
public class RowItem2 {
    private final Drawable icon;
    private final String title;
    /**
     * Read through getDesc; NotificationAdapter2 does not show it.
     */
    private final String desc;
    private final String time;
    /**
     * Stored separately from desc and returned by getPac.
     */
    private final String pac;
    private final int id;
    private final String tag;

    public RowItem2(Drawable icon, String title, String desc, String time, String pac, int id, String tag) {
        this.icon = icon;
        this.title = title;
        this.desc = desc;
        this.time = time;
        this.pac = pac;
        this.id = id;
        this.tag = tag;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPac() {
        return pac;
    }
}
