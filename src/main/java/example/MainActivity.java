/*
 * Adds a RadioFragment to the content view on first creation, with the intent's extras as its
 * arguments, and counts each start through AppCounter.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

/**
 * The start: shows RadioFragment for the station in the intent extras.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            RadioFragment fragment = new RadioFragment();
            // The extras (id, radioName, radioImage and radiourl, as the test sends them) become
            // the fragment's arguments; getExtras is null when the intent carries none.
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onStart() {
        // Counted before the fragment resumes, so a return from an ad is already counted there.
        AppCounter.countStart(this);
        super.onStart();
    }
}
