package com.syvorio.app.eyoubika;

import android.widget.GridView;

import com.syvorio.app.eyoubika.MainUI.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the server stand-in and the app as a user does (README: mvn test -Dtest=AppStart) and prints what the
 * home screen shows.
 * The normal test run leaves this class out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Rule
    public AppRunner.Stub stub = new AppRunner.Stub();

    @Test
    public void start() throws Exception {
        MainActivity main = AppRunner.startWithQuotes();
        GridView grid = (GridView) main.findViewById(R.id.home_grid_view);
        StringBuilder screen = new StringBuilder("\n==== " + main.getSupportActionBar().getTitle() + " ====\n");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            screen.append(String.join("  ", AppRunner.texts(grid.getAdapter().getView(i, null, grid)))).append('\n');
        }
        System.out.println(screen);
    }
}
