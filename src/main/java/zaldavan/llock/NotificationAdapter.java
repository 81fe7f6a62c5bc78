/*
 * ArrayAdapter of RowItem that fills each row's icon, title, text and time. Every row is inflated
 * from the layout id given to the constructor, and its views are looked up by fixed ids.
 */
package zaldavan.llock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each notification row's icon, title, text and time in the row layout it is given.
 */
public class NotificationAdapter extends ArrayAdapter<RowItem> {
    private final int mLayout;

    public NotificationAdapter(Context context, int resource, List<RowItem> items) {
        super(context, resource, items);
        // Kept for getView because ArrayAdapter does not expose its resource id; the layout must
        // contain icon, title, text and time views, or the casts below fail.
        mLayout = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; all four views are set again below, so nothing from
        // its previous item stays visible.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        RowItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
        ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.text)).setText(item.getText());
        ((TextView) row.findViewById(R.id.time)).setText(item.getTime());
        return row;
    }
}
