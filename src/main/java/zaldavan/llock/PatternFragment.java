/*
 * Side page that holds a pattern grid and checks each finished pattern. The pattern is compared
 * with the "patternPassword" string in default shared preferences. A match unlocks HomeKeyLocker
 * and finishes the host activity; a mismatch plays the shake animation on the grid.
 */
package zaldavan.llock;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.asghonim.salp.OnPasswordCompleteListener;
import com.asghonim.salp.PasswordGrid;

import io.github.homelocker.lib.HomeKeyLocker;

/**
 * The side page under pattern security: the saved pattern unlocks, a wrong one shakes the grid.
 */
public class PatternFragment extends Fragment implements OnPasswordCompleteListener {
    private PasswordGrid mGrid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pattern, container, false);
        mGrid = (PasswordGrid) v.findViewById(R.id.password_grid);
        // The grid reports each completed pattern to onPasswordComplete as a string.
        mGrid.setListener(this);
        return v;
    }

    @Override
    public void onPasswordComplete(String s) {
        // With no saved pattern the value is null and s.equals(null) is false, so every pattern is
        // treated as wrong.
        String patternPass = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("patternPassword", null);
        if (s.equals(patternPass)) {
            // The home key lock is released before the activity finishes.
            new HomeKeyLocker().unlock();
            getActivity().finish();
        } else {
            mGrid.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
        }
    }
}
