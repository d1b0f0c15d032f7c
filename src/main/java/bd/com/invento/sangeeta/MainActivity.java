/*
 * Starts the app by laying the channel home fragment over the whole window and takes that
 * fragment's interaction callbacks.
 */
package bd.com.invento.sangeeta;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import bd.com.invento.sangeeta.fragments.FragmentHome;

/**
 * The launcher: hosts the channel home.
 */
public class MainActivity extends AppCompatActivity implements FragmentHome.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a second home on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FragmentHome())
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
