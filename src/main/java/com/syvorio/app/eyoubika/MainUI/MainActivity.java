/*
 * Hosts HomeFragment in the main container and inflates the options menu whose items BaseActivity
 * handles.
 */
package com.syvorio.app.eyoubika.MainUI;

import android.os.Bundle;
import android.view.Menu;

import com.syvorio.app.eyoubika.Lib.Helper.BaseActivity;
import com.syvorio.app.eyoubika.MainUI.Home.HomeFragment;
import com.syvorio.app.eyoubika.R;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores HomeFragment itself, so adding it again
        // would stack a second copy.
        if(savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new HomeFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
