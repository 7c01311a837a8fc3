/*
 * Gives the app's activities one shared handler for the options menu, so any screen that extends
 * it opens the feedback screen or one of the two contract screens from that menu.
 */
package com.syvorio.app.eyoubika.Lib.Helper;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.syvorio.app.eyoubika.MainUI.Setting.About.FeedbackActivity;
import com.syvorio.app.eyoubika.MainUI.Setting.About.PrivateContractActivity;
import com.syvorio.app.eyoubika.MainUI.Setting.About.ServiceContractActivity;
import com.syvorio.app.eyoubika.R;

public class BaseActivity extends AppCompatActivity {

    // Items of R.menu.main, for every screen that inflates it
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                return true;
            case R.id.menu_service_contract:
                startActivity(new Intent(this, ServiceContractActivity.class));
                return true;
            case R.id.menu_private_contract:
                startActivity(new Intent(this, PrivateContractActivity.class));
                return true;
            // Any other item goes to AppCompatActivity's own handling; the three cases above
            // return true to mark the selection as consumed.
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
