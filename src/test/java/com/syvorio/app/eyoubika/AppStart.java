package com.syvorio.app.eyoubika;

import android.widget.GridView;

import com.syvorio.app.eyoubika.MainUI.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/**
 * Starts the server stand-in and the app as a user does (README: mvn test -Dtest=AppStart) and prints what the
 * home screen shows.
 * The normal test run leaves this class out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer stub = AppRunner.startStub();
        MainActivity main = AppRunner.startFromSplash().get();
        // Let the first refresh of the quotes land.
        AppRunner.idleFor(3000);
        GridView grid = (GridView) main.findViewById(R.id.home_grid_view);
        StringBuilder screen = new StringBuilder("\n==== " + main.getSupportActionBar().getTitle() + " ====\n");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            screen.append(String.join("  ", AppRunner.texts(grid.getAdapter().getView(i, null, grid)))).append('\n');
        }
        System.out.println(screen);
        stub.stop();
    }
}
