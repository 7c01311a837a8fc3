/*
 * Robolectric tests that start the app from its splash screen against StubServer, which each test
 * starts itself and the @After method stops. The first checks the exchange list stored in Global
 * and the home grid built from it, where the grid holds one tile more than there are exchanges.
 * The second writes a settings file with a newer androidVersion, expects the update prompt, and
 * checks that cancelling it still opens MainActivity.
 */
package com.syvorio.app.eyoubika.MainUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import android.widget.GridView;
import android.widget.ListAdapter;

import com.syvorio.app.eyoubika.AppRunner;
import com.syvorio.app.eyoubika.Lib.Helper.Global;
import com.syvorio.app.eyoubika.Lib.bean.ExchangeModel;
import com.syvorio.app.eyoubika.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer stub;

    @After
    public void stopStub() {
        stub.stop();
    }

    @Test
    public void startLoadsExchangesAndShowsHomeGrid() throws Exception {
        stub = AppRunner.startStub();
        MainActivity main = AppRunner.startFromSplash().get();

        List<ExchangeModel> exchanges = Global.getInstance().getExchangeArrayList();
        assertEquals(7, exchanges.size());
        assertEquals("001000", exchanges.get(0).exchangeId);
        assertEquals("南京文交所", exchanges.get(0).exchangeName);
        assertEquals(R.drawable.logo_nanjing, exchanges.get(0).logoId);
        // Every exchange, not only the first, must have a logo resource, since 0 is never a valid
        // Android resource id.
        for (ExchangeModel exchange : exchanges) {
            assertNotEquals(0, exchange.logoId);
        }

        ListAdapter adapter = ((GridView) main.findViewById(R.id.home_grid_view)).getAdapter();
        // Index 6 is the seventh and last exchange, and index 7 is the extra tile, which holds
        // only the text "更多".
        assertEquals(exchanges.size() + 1, adapter.getCount());
        assertEquals("邮交所", AppRunner.texts(adapter.getView(6, null, null)).get(0));
        assertEquals(Arrays.asList("更多"), AppRunner.texts(adapter.getView(7, null, null)));
    }

    @Test
    public void newerVersionPromptsAndCancelGoesOn() throws Exception {
        File settings = folder.newFile("settings.properties");
        Files.write(settings.toPath(), "androidVersion=1.1\n".getBytes(StandardCharsets.UTF_8));
        // The stub reads this file on each sys/getSystemInfoByName.action request, so
        // androidVersion comes back as 1.1, which the prompt below shows as V1.1.
        stub = AppRunner.startStub(new File(StubServer.DIR, "quotes.tsv"), settings);

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The test cannot check for the dialog at once, because it appears only later, so it waits
        // until a dialog exists.
        AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现最新版本V1.1，是否立即更新？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
