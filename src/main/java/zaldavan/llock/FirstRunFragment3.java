/*
 * Provides a first-run page whose button posts two notifications, one opening the prefs activity
 * and one opening buy, then starts lockscreen and finishes the host activity. onCreate builds both
 * PendingIntents before onCreateView wires the button, so both exist by the time it can be tapped.
 * newInstance creates the page with its message argument.
 */
package zaldavan.llock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class FirstRunFragment3 extends Fragment {
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    PendingIntent pendingIntent;
    PendingIntent pendingIntent2;
    /**
     * The message goes into the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so onCreateView can read it back.
     */
    public static final FirstRunFragment3 newInstance(String message)
    {
        FirstRunFragment3 f = new FirstRunFragment3();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String message = getArguments().getString(EXTRA_MESSAGE);
        View v = inflater.inflate(R.layout.first_c, container, false);
        final Button openSettings = (Button) v.findViewById(R.id.previewButton);
        openSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationManager nManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // One builder serves both notifications: build() runs after each set of fields,
                // and the second set overwrites the title, text, ticker and content intent before
                // the second build.
                Notification.Builder ncomp = new Notification.Builder(getActivity());
                ncomp.setContentTitle("Ultimate L Lockscreen");
                ncomp.setContentText("Click me to open settings");
                ncomp.setTicker("Click me to open settings");
                ncomp.setSmallIcon(R.drawable.ic_launcher);
                ncomp.setContentIntent(pendingIntent);
                ncomp.setAutoCancel(true);
                // The id is the clock truncated to int. A later notify with the same id replaces
                // the earlier notification, so the second one adds 1 to it.
                nManager.notify((int) System.currentTimeMillis(), ncomp.build());

                ncomp.setContentTitle("Hold a notification to add to blacklist");
                ncomp.setContentText("Get premium to blacklist unlimited apps");
                ncomp.setTicker("Get premium to blacklist unlimited apps");
                ncomp.setSmallIcon(R.drawable.ic_launcher);
                ncomp.setAutoCancel(true);
                ncomp.setContentIntent(pendingIntent2);
                nManager.notify((int) System.currentTimeMillis() + 1, ncomp.build());


                // Finishing the host activity after starting lockscreen takes the setup screen off
                // the back stack.
                Intent intent = new Intent(getActivity(), lockscreen.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        return v;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(getActivity(), prefs.class);
        // The per-call timestamp action keeps this Intent from matching ones made at other times,
        // so FLAG_CANCEL_CURRENT replaces only a PendingIntent built in the same millisecond.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingIntent = PendingIntent.getActivity(getActivity(),
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Request code 0 is the same as above; the buy target class keeps the two PendingIntents
        // apart.
        Intent intent2 = new Intent(getActivity(), buy.class);
        intent2.setAction(Long.toString(System.currentTimeMillis()));
        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingIntent2 = PendingIntent.getActivity(getActivity(),
                0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
