/*
 * Opens the account list from the home card and checks that it shows one row per exchange in the
 * Global list, each with that exchange's name and logo resource.
 */
package com.syvorio.app.eyoubika.MainUI.Home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvorio.app.eyoubika.Lib.Handler.ExchangeHandler;
import com.syvorio.app.eyoubika.Lib.Helper.Global;
import com.syvorio.app.eyoubika.Lib.bean.ExchangeModel;
import com.syvorio.app.eyoubika.MainUI.MainActivity;
import com.syvorio.app.eyoubika.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenAccountActivityTest {

    @Test
    public void homeCardOpensListOfExchanges() {
        // OpenAccountActivity reads its rows from Global in onCreate, so the list is filled from
        // the bundled raw resource before any activity starts, with no server involved.
        Global.getInstance().setExchangeArrayList(ExchangeHandler.getExchangeArrayFromFileStream(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.exchanges)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_card_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenAccountActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the recorded intent, so it starts just as the home card would
        // start it.
        OpenAccountActivity activity = Robolectric.buildActivity(OpenAccountActivity.class, intent).setup().get();
        ListView listView = (ListView) activity.findViewById(R.id.open_account_list_view);
        ListAdapter adapter = listView.getAdapter();
        List<ExchangeModel> exchanges = Global.getInstance().getExchangeArrayList();
        assertEquals(exchanges.size(), adapter.getCount());
        for (int i = 0; i < exchanges.size(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position.
            View row = adapter.getView(i, null, listView);
            assertEquals(exchanges.get(i).exchangeName, ((TextView) row.findViewById(R.id.list_exchange_name)).getText().toString());
            ImageView logo = (ImageView) row.findViewById(R.id.list_exchange_logo);
            // The shadow reports which resource id the drawable was created from, which is
            // compared with the model's logoId.
            assertEquals(exchanges.get(i).logoId, shadowOf(logo.getDrawable()).getCreatedFromResId());
        }
    }
}
