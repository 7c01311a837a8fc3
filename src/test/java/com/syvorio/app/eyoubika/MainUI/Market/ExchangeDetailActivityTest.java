/*
 * Drives the exchange detail screen against quotes served by the stub server: the header for the
 * exchange's complex index, the scrolling index cards and their arrows, the item list, and how
 * each part follows a later change to the served quotes. A test reaches the screen by tapping a
 * home card or by building it from an intent whose exchange_position extra picks the exchange;
 * Stub.change rewrites the served quotes and AppRunner.idleUntil waits for the refresh that shows
 * them.
 */
package com.syvorio.app.eyoubika.MainUI.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvorio.app.eyoubika.AppRunner;
import com.syvorio.app.eyoubika.Lib.Helper.ObservableHorizontalScrollView;
import com.syvorio.app.eyoubika.MainUI.MainActivity;
import com.syvorio.app.eyoubika.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExchangeDetailActivityTest {

    @Rule
    public AppRunner.Stub stub = new AppRunner.Stub();

    /** Starts the app, waits for the home grid's prices and taps the card at position. */
    private static ExchangeDetailActivity openFromHome(int position) throws Exception {
        // startWithQuotes waits until the first card is priced; an unpriced card isn't clickable,
        // so a tap made earlier could start nothing.
        MainActivity main = AppRunner.startWithQuotes();
        ((GridView) main.findViewById(R.id.home_grid_view)).getChildAt(position).performClick();
        // The tap only records the intent, so it is taken here and started by open.
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** Starts the detail screen and waits until its list is shown. */
    private static ExchangeDetailActivity open(Intent intent) throws Exception {
        final ExchangeDetailActivity detail = Robolectric.buildActivity(ExchangeDetailActivity.class, intent).setup().get();
        // The list gets its adapter once the exchange's data has arrived; waiting for it keeps the
        // later checks from reading an empty screen.
        AppRunner.idleUntil(() -> ((ListView) detail.findViewById(R.id.exchange_list_view)).getAdapter() != null);
        return detail;
    }

    private static int arrow(ExchangeDetailActivity detail, int id) {
        return shadowOf(((ImageView) detail.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cardOpensHeaderIndexCardsAndItemsByCode() throws Exception {
        ExchangeDetailActivity detail = openFromHome(0);

        assertEquals("南京文交所", detail.getSupportActionBar().getTitle());
        // The header holds the price, the change percent and three amounts, where large amounts
        // carry 万 (10^4) or 亿 (10^8), as in 5680.00万 for 56,800,000.
        assertEquals(Arrays.asList("1032.75", "+1.25%", "32.00亿", "5680.00万", "1250.00亿"),
                AppRunner.texts(detail.findViewById(R.id.exchange_header)));
        TextView price = (TextView) detail.findViewById(R.id.exchange_complexindex_price);
        assertEquals(detail.getColor(R.color.colorRise), price.getCurrentTextColor());

        GridView indices = (GridView) detail.findViewById(R.id.exchange_grid_view);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.exchange_scroll_view_layout).getVisibility());
        // The strip is visible for an exchange whose reply has index rows, and its grid lays out
        // one card per index.
        assertEquals(4, indices.getChildCount());
        assertEquals(Arrays.asList("封片指数", "250.00   0.00%"), AppRunner.texts(indices.getChildAt(0)));
        assertEquals(Arrays.asList("钱币指数", "398.60   -1.34%"), AppRunner.texts(indices.getChildAt(1)));
        // An index without a price shows only the dash placeholder, with no change part.
        assertEquals(Arrays.asList("磁卡指数", "— —"), AppRunner.texts(indices.getChildAt(2)));
        assertEquals(Arrays.asList("邮票指数", "515.10   +1.00%"), AppRunner.texts(indices.getChildAt(3)));

        ListView list = (ListView) detail.findViewById(R.id.exchange_list_view);
        // Rows are taken straight from the adapter, each inflated fresh, so rows beyond the
        // visible area are checked too; their codes rise from first row to last.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(Arrays.asList("长城卡", "600010", "15.20", "+2.70%"), AppRunner.texts(list.getAdapter().getView(0, null, list)));
        assertEquals(Arrays.asList("熊猫金币", "600045", "300.00", "-3.23%"), AppRunner.texts(list.getAdapter().getView(1, null, list)));
        assertEquals(Arrays.asList("生肖邮票小版", "600078", "80.00", "0.00%"), AppRunner.texts(list.getAdapter().getView(2, null, list)));
        assertEquals(Arrays.asList("猴票大版", "600123", "1200.00", "+1.69%"), AppRunner.texts(list.getAdapter().getView(3, null, list)));
    }

    @Test
    public void arrowsShowWhichWayTheIndexCardsScroll() throws Exception {
        ExchangeDetailActivity detail = openFromHome(0);
        ObservableHorizontalScrollView scroll = (ObservableHorizontalScrollView) detail.findViewById(R.id.exchange_scroll_view);

        // scrollTo clamps to the scroll range and fires onScrollChanged, and the arrows are read
        // with no idling, so they must change within that callback. 50 lies inside the range, so
        // both directions stay open.
        scroll.scrollTo(50, 0);
        assertEquals(R.drawable.ic_arrow_left_available, arrow(detail, R.id.exchange_scroll_left_arrow));
        assertEquals(R.drawable.ic_arrow_right_available, arrow(detail, R.id.exchange_scroll_right_arrow));
        // 5000 clamps to the right end, so only the right arrow turns unavailable.
        scroll.scrollTo(5000, 0);
        assertEquals(R.drawable.ic_arrow_left_available, arrow(detail, R.id.exchange_scroll_left_arrow));
        assertEquals(R.drawable.ic_arrow_right_unavailable, arrow(detail, R.id.exchange_scroll_right_arrow));
        // Back at 0 the left arrow turns unavailable and the right one available again.
        scroll.scrollTo(0, 0);
        assertEquals(R.drawable.ic_arrow_left_unavailable, arrow(detail, R.id.exchange_scroll_left_arrow));
        assertEquals(R.drawable.ic_arrow_right_available, arrow(detail, R.id.exchange_scroll_right_arrow));
    }

    @Test
    public void indexCardOpensDetailForItsExchange() throws Exception {
        // 南方's only index card sits at grid position 0, where the global list holds 南京.
        ExchangeDetailActivity nanfang = openFromHome(1);
        ((GridView) nanfang.findViewById(R.id.exchange_grid_view)).getChildAt(0).performClick();
        // The extra is 1, the exchange's own position, not the card's grid position 0.
        Intent intent = shadowOf(nanfang).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("exchange_position", -1));

        ExchangeDetailActivity detail = open(intent);
        assertEquals("南方文交所", detail.getSupportActionBar().getTitle());
        // The home card showed 849.1, while this header gives two decimals; the falling price
        // turns the colour to colorDrop.
        assertEquals(Arrays.asList("849.10", "-0.85%", "86500.00", "925.00万", "45.60亿"),
                AppRunner.texts(detail.findViewById(R.id.exchange_header)));
        TextView price = (TextView) detail.findViewById(R.id.exchange_complexindex_price);
        assertEquals(detail.getColor(R.color.colorDrop), price.getCurrentTextColor());
    }

    @Test
    public void headerShowsComplexIndexFirstPricedByARefresh() throws Exception {
        // 福利特's complex index has no price yet (its home card can't be tapped), so onCreate leaves the header empty.
        MainActivity main = AppRunner.startWithQuotes();
        final ExchangeDetailActivity fulite = open(new Intent(main, ExchangeDetailActivity.class).putExtra("exchange_position", 3));
        assertEquals(Arrays.asList("", "", "", "", ""), AppRunner.texts(fulite.findViewById(R.id.exchange_header)));

        // The dashes become numbers, and the last field is the new price set against the field
        // before it: 297.00 against 300.00 is -1.00%, 360000 shows as 36.00万 and 2000000000 as
        // 20.00亿.
        stub.change("综合指数\t—\t—\t—\t—\t300.00\t—", "综合指数\t1200\t360000\t2000000000\t300.00\t300.00\t297.00");
        final TextView price = (TextView) fulite.findViewById(R.id.exchange_complexindex_price);
        // The price text stays empty until a refresh picks up the rewritten quotes, so its first
        // non-empty value marks that refresh.
        AppRunner.idleUntil(() -> price.getText().length() > 0);
        assertEquals(Arrays.asList("297.00", "-1.00%", "1200.00", "36.00万", "20.00亿"),
                AppRunner.texts(fulite.findViewById(R.id.exchange_header)));
        assertEquals(fulite.getColor(R.color.colorDrop), price.getCurrentTextColor());
    }

    @Test
    public void itemListShowsEachRefreshWithOrWithoutIndexCards() throws Exception {
        ExchangeDetailActivity nanjing = openFromHome(0);
        // 中南's reply has no index rows, so its grid has no adapter.
        ExchangeDetailActivity zhongnan = openFromHome(2);
        assertNull(((GridView) zhongnan.findViewById(R.id.exchange_grid_view)).getAdapter());

        // Each change puts the last price 10% above the field before it: 14.80 × 1.1 = 16.28 and
        // 600.00 × 1.1 = 660.00.
        stub.change("长城卡\t3000\t45000\t—\t15.00\t14.80\t15.20", "长城卡\t3000\t45000\t—\t15.00\t14.80\t16.28");
        stub.change("熊猫币\t900\t540000\t—\t600.00\t600.00\t600.00", "熊猫币\t900\t540000\t—\t600.00\t600.00\t660.00");
        final ListView nanjingList = (ListView) nanjing.findViewById(R.id.exchange_list_view);
        final ListView zhongnanList = (ListView) zhongnan.findViewById(R.id.exchange_list_view);
        // Both screens stay open and are waited on together, so each must refresh its own list
        // whether or not it has index cards.
        AppRunner.idleUntil(() -> AppRunner.texts(nanjingList).contains("16.28") && AppRunner.texts(zhongnanList).contains("660.00"));
        assertEquals(Arrays.asList("长城卡", "600010", "16.28", "+10.00%"), AppRunner.texts(nanjingList.getChildAt(0)));
        // getChildAt reads the laid-out rows, so the new values must reach the visible list, not
        // only the adapter.
        assertEquals(Arrays.asList("熊猫币", "800200", "660.00", "+10.00%"), AppRunner.texts(zhongnanList.getChildAt(1)));
    }
}
