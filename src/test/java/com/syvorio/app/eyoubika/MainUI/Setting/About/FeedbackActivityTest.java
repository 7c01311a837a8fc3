/*
 * Checks the feedback screen: the live counter and the length caps on both fields, refusing empty
 * content before anything is sent, a submit that the stub server records and that closes the
 * screen, and the error dialog when no server answers or the server refuses. Replies arrive
 * asynchronously, so the tests wait on dialogs through AppRunner.idleUntil.
 */
package com.syvorio.app.eyoubika.MainUI.Setting.About;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.syvorio.app.eyoubika.AppRunner;
import com.syvorio.app.eyoubika.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * n copies of c: a new char array holds only '\0', which replace turns into c.
     */
    private static String repeat(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void countsAndCapsInputAndRefusesEmptyContent() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = (EditText) activity.findViewById(R.id.feedback_content);
        EditText contact = (EditText) activity.findViewById(R.id.feedback_contact);
        TextView counter = (TextView) activity.findViewById(R.id.feedback_word_number);

        // Typed text goes into the field's own Editable.
        content.append("好用");
        // The counter shows the content length over the 200-character cap.
        assertEquals("(2/200)", counter.getText().toString());
        content.append(repeat('a', 230));
        // The cap cuts the 232 characters to 200, and the counter follows.
        assertEquals(200, content.getText().length());
        assertEquals("(200/200)", counter.getText().toString());
        contact.append(repeat('1', 30));
        // The contact field is capped at 20, so 30 typed digits leave 20.
        assertEquals(20, contact.getText().length());

        content.getText().clear();
        // With the content cleared, submit shows the prompt dialog instead of sending.
        activity.findViewById(R.id.feedback_button_submit).performClick();
        assertEquals("请输入意见及建议", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is sent: a request would end in an error dialog, as no server answers here.
        AppRunner.idleFor(1000);
        assertEquals("请输入意见及建议", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null until a dialog has been shown in this test.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void submitSendsFeedbackAndCloses() throws Exception {
        // Started by hand rather than by a rule, so the other tests in this class run with no
        // server.
        StubServer stub = AppRunner.startStub();
        try {
            FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.feedback_content)).append("行情刷新很及时");
            ((EditText) activity.findViewById(R.id.feedback_contact)).append("13800000000");
            activity.findViewById(R.id.feedback_button_submit).performClick();
            AppRunner.idleUntil(() -> "提交成功".equals(latestMessage()));

            // The stub keeps each feedback it accepts, with its fields read by name.
            assertEquals(1, stub.getFeedbacks().size());
            assertEquals("行情刷新很及时", stub.getFeedbacks().get(0).get("content"));
            assertEquals("13800000000", stub.getFeedbacks().get(0).get("contact"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Confirming the success dialog finishes the screen; idling runs what the click posted
            // before the check.
            assertTrue(activity.isFinishing());

            // Leaving right after submitting: the feedback still goes, and no dialog is shown on the closed screen.
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            FeedbackActivity left = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            ((EditText) left.findViewById(R.id.feedback_content)).append("希望增加自选");
            left.findViewById(R.id.feedback_button_submit).performClick();
            left.onBackPressed();
            AppRunner.idleUntil(() -> stub.getFeedbacks().size() == 2);
            // The extra half second gives a late dialog time to appear before checking that none
            // did.
            AppRunner.idleFor(500);
            assertEquals("希望增加自选", stub.getFeedbacks().get(1).get("content"));
            // The latest dialog is still the very one from the first submit.
            assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            stub.stop();
        }
    }

    @Test
    public void failedSubmitAsksToSubmitAgain() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = (EditText) activity.findViewById(R.id.feedback_content);
        content.append("行情刷新很及时");
        activity.findViewById(R.id.feedback_button_submit).performClick();
        // No server is running yet, so the request fails and the error dialog appears.
        AppRunner.idleUntil(() -> "发生未知错误，请重新提交".equals(latestMessage()));
        final AlertDialog down = ShadowAlertDialog.getLatestAlertDialog();
        down.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the error leaves the screen open so the user can submit again.
        assertFalse(activity.isFinishing());

        // The stand-in answers blank content with a ret other than 1.
        StubServer stub = AppRunner.startStub();
        try {
            content.getText().clear();
            // Spaces alone pass the local empty check, so this request does reach the server.
            content.append("   ");
            activity.findViewById(R.id.feedback_button_submit).performClick();
            // The message repeats the earlier one, so the wait is keyed on a new dialog object
            // instead.
            AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != down);
            assertEquals("发生未知错误，请重新提交", latestMessage());
            assertTrue(stub.getFeedbacks().isEmpty());
        } finally {
            stub.stop();
        }
    }
}
