/*
 * A Fragment whose getHostActivity returns the attached activity, or null while the fragment is
 * detached.
 */
package example;

import android.app.Activity;
import android.app.Fragment;

public class BaseFragment extends Fragment {

    public Activity getHostActivity() {
        return getActivity();
    }
}
