/*
 * Provides the first-run page whose button opens ChooseCamera, where the app launched from the
 * lock screen's camera page is picked. newInstance stores a message argument as page 3 does.
 * onCreate builds PendingIntents for the prefs and buy activities with request code 1 and
 * timestamp actions.
 */
package zaldavan.llock;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class FirstRunFragment4 extends Fragment {
    PendingIntent pendingIntent;
    PendingIntent pendingIntent2;


    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    /**
     * The message goes into the arguments Bundle so it is kept when the framework recreates the
     * fragment.
     */
    public static final FirstRunFragment4 newInstance(String message)
    {
        FirstRunFragment4 f = new FirstRunFragment4();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String message = getArguments().getString(EXTRA_MESSAGE);

        // Inflating the fragment view
        View v = inflater.inflate(R.layout.fragment_first_run_fragment4, container, false);

        final Button openSettings = (Button) v.findViewById(R.id.previewButton);

        openSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ChooseCamera saves the pick under "CameraPac" and finishes itself, which returns
                // to this page.
                Intent chooseCamera = new Intent(getActivity(), ChooseCamera.class);
                startActivity(chooseCamera);
            }
        });




        return v;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(getActivity(), prefs.class);
        // The timestamp action keeps this Intent from matching ones built at other times, so
        // FLAG_CANCEL_CURRENT acts only on a matching PendingIntent made within the same
        // millisecond.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 1: page 3 makes the same intents with request code 0, in the same
        // millisecond when the pager creates both pages, and must not have its own cancelled.
        pendingIntent = PendingIntent.getActivity(getActivity(),
                1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent intent2 = new Intent(getActivity(), buy.class);
        // The different target class keeps the two PendingIntents distinct.
        intent2.setAction(Long.toString(System.currentTimeMillis()));
        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingIntent2 = PendingIntent.getActivity(getActivity(),
                1, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
