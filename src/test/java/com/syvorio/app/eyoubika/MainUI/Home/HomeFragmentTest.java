/*
 * Checks the home grid once AppRunner has started the app against the stub quotes: each card's
 * name, price, change line and price colour, that a card without a price can't be tapped, and that
 * tapping a priced card opens the detail screen for its position.
 */
package com.syvorio.app.eyoubika.MainUI.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syvorio.app.eyoubika.AppRunner;
import com.syvorio.app.eyoubika.MainUI.MainActivity;
import com.syvorio.app.eyoubika.MainUI.Market.ExchangeDetailActivity;
import com.syvorio.app.eyoubika.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public AppRunner.Stub stub = new AppRunner.Stub();

    @Test
    public void gridShowsComplexIndexOfEachExchange() throws Exception {
        MainActivity main = AppRunner.startWithQuotes();
        GridView grid = (GridView) main.findViewById(R.id.home_grid_view);

        // The change line pairs the absolute move with its ratio to the previous price: 1032.75 −
        // 12.75 = 1020, and 12.75 / 1020 is 1.25%.
        assertEquals(Arrays.asList("南京文交所", "1032.75", "+12.75  +1.25%"), AppRunner.texts(grid.getChildAt(0)));
        assertEquals(Arrays.asList("南方文交所", "849.1", "-7.30  -0.85%"), AppRunner.texts(grid.getChildAt(1)));
        assertEquals(Arrays.asList("中南文交所", "500.0", "0.00  0.00%"), AppRunner.texts(grid.getChildAt(2)));
        // The fourth exchange has no price, so it shows the dash placeholder, an empty change line
        // and the stable colour.
        assertEquals(Arrays.asList("福利特", "— —", ""), AppRunner.texts(grid.getChildAt(3)));
        assertEquals(main.getColor(R.color.colorRise), priceColor(grid.getChildAt(0)));
        assertEquals(main.getColor(R.color.colorDrop), priceColor(grid.getChildAt(1)));
        assertEquals(main.getColor(R.color.colorStable), priceColor(grid.getChildAt(2)));
        assertEquals(main.getColor(R.color.colorStable), priceColor(grid.getChildAt(3)));
        assertFalse(grid.getChildAt(3).isClickable());

        grid.getChildAt(1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ExchangeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra carries the tapped card's grid position, 1 here.
        assertEquals(1, detail.getIntExtra("exchange_position", -1));
    }

    private static int priceColor(View card) {
        return ((TextView) card.findViewById(R.id.home_grid_exchange_price)).getCurrentTextColor();
    }
}
