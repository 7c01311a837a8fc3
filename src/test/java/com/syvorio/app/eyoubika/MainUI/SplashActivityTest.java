package com.syvorio.app.eyoubika.MainUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.GridView;
import android.widget.ListAdapter;

import com.syvorio.app.eyoubika.AppRunner;
import com.syvorio.app.eyoubika.Lib.Helper.Global;
import com.syvorio.app.eyoubika.Lib.bean.ExchangeModel;
import com.syvorio.app.eyoubika.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startLoadsExchangesAndShowsHomeGrid() throws Exception {
        MainActivity main = AppRunner.startFromSplash().get();

        List<ExchangeModel> exchanges = Global.getInstance().getExchangeArrayList();
        assertEquals(7, exchanges.size());
        assertEquals("001000", exchanges.get(0).exchangeId);
        assertEquals("南京文交所", exchanges.get(0).exchangeName);
        assertEquals(R.drawable.logo_nanjing, exchanges.get(0).logoId);
        for (ExchangeModel exchange : exchanges) {
            assertNotEquals(0, exchange.logoId);
        }

        ListAdapter adapter = ((GridView) main.findViewById(R.id.home_grid_view)).getAdapter();
        assertEquals(exchanges.size() + 1, adapter.getCount());
        assertEquals(Arrays.asList("邮交所", "— —", ""), AppRunner.texts(adapter.getView(6, null, null)));
        assertEquals(Arrays.asList("更多"), AppRunner.texts(adapter.getView(7, null, null)));
    }
}
