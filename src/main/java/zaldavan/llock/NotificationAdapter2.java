/*
 * ArrayAdapter of RowItem2 that shows each row's icon and title in the row layout given to the
 * constructor. The views are looked up by fixed ids on each call.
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
 * Shows each app row's icon and title in the row layout it is given.
 */
public class NotificationAdapter2 extends ArrayAdapter<RowItem2> {
    private final int mLayout;

    public NotificationAdapter2(Context context, int resource, List<RowItem2> items) {
        super(context, resource, items);
        // Stored for getView, since ArrayAdapter keeps its own resource id private; the layout
        // must hold icon and title views.
        mLayout = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and both views are set again below, so the previous item's
        // icon and title are replaced.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        RowItem2 item = getItem(position);
        ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
        ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
        return row;
    }
}
