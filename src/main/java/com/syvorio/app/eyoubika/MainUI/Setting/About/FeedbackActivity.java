/*
 * Lets the user write feedback and a contact, caps them at 200 and 20 characters, and posts both
 * to the server. onCreate creates a Volley queue, then wires the two text watchers and the submit
 * button; onDestroy stops the queue. Submitting with empty content only shows a prompt. Otherwise
 * the request is sent, and its reply opens either a success dialog whose button closes the screen
 * or a dialog asking the user to submit again.
 */
package com.syvorio.app.eyoubika.MainUI.Setting.About;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvorio.app.eyoubika.Lib.Helper.BaseActivity;
import com.syvorio.app.eyoubika.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    /**
     * Created in onCreate and stopped in onDestroy, so replies are not dispatched after the
     * activity is destroyed.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getSupportActionBar().setTitle("意见反馈");
        mQueue = Volley.newRequestQueue(this);

        initFeedbackContentEditText();
        initFeedbackContactEditText();
        initSubmitButton();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        mQueue.stop();
    }

    private void initFeedbackContentEditText(){
        final EditText feedbackContentEditText = (EditText) findViewById(R.id.feedback_content);
        final TextView feedbackContentTextNumber = (TextView) findViewById(R.id.feedback_word_number);
        feedbackContentEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
                // Keeps the text seen before the edit so that afterTextChanged can test its
                // length.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // The counter shows the current length against the cap, for example "(57/200)".
                feedbackContentTextNumber.setText("(" + s.length() + "/200)");
            }

            // Truncate the content to 200 characters
            @Override
            public void afterTextChanged(Editable s){
                int num = 200;
                // Example: pasting until the text is 230 characters long deletes indices 200 to
                // 229, writes the shortened text back, and puts the caret at position 200, the
                // end.
                if(temp.length() > num){
                    s.delete(num, s.length());
                    feedbackContentEditText.setText(s);
                    feedbackContentEditText.setSelection(num);
                }
            }
        });
    }

    private void initFeedbackContactEditText(){
        final EditText feedbackContactEditText = (EditText) findViewById(R.id.feedback_contact);
        feedbackContactEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
            }

            // Truncate the contact to 20 characters
            @Override
            public void afterTextChanged(Editable s){
                // The same truncation as the content field, capped at 20 characters; this field
                // has no counter.
                int num = 20;
                if(temp.length() > num){
                    s.delete(num, s.length());
                    feedbackContactEditText.setText(s);
                    feedbackContactEditText.setSelection(num);
                }
            }
        });
    }

    private void initSubmitButton(){
        Button submitButton = (Button) findViewById(R.id.feedback_button_submit);
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                EditText feedbackContentEditText = (EditText) findViewById(R.id.feedback_content);
                // Only a completely empty content is rejected, so content made only of spaces
                // passes; the contact field is not checked at all.
                if(feedbackContentEditText.getText().toString().length() == 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(FeedbackActivity.this);
                    dialog.setMessage("请输入意见及建议");
                    dialog.setCancelable(false);
                    // The OK button only dismisses the prompt, and the user stays on the form.
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    });
                    dialog.show();
                }else{
                    submitFeedback();
                }
            }
        });
    }

    private void submitFeedback(){
        String url = "http://www.quotes-app.example/sys/addUserFeedback.action";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s){
                // No dialog once the user has left the screen.
                if (isFinishing()) return;
                try {
                    JSONObject response = new JSONObject(s);
                    // Only ret "1" counts as success.
                    if(response.getString("ret").equals("1")){
                        AlertDialog.Builder dialog = new AlertDialog.Builder(FeedbackActivity.this);
                        dialog.setMessage("提交成功");
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the success dialog also ends the activity and returns
                                // the user to the previous screen.
                                finish();
                            }

                        });
                        dialog.show();
                        // Returning here keeps the failure dialog below from also being shown
                        // after a success.
                        return;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // Any other ret, or a reply that is not JSON, is a failure too.
                AlertDialog.Builder dialog = new AlertDialog.Builder(FeedbackActivity.this);
                dialog.setMessage("发生未知错误，请重新提交");
                dialog.setCancelable(false);
                // A null listener means OK just dismisses the dialog, and the user can submit
                // again.
                dialog.setPositiveButton("确定", null);
                dialog.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error){
                // The network-error path uses the same guard as onResponse before it builds its
                // dialog.
                if (isFinishing()) return;
                AlertDialog.Builder dialog = new AlertDialog.Builder(FeedbackActivity.this);
                dialog.setMessage("发生未知错误，请重新提交");
                dialog.setCancelable(false);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                });
                dialog.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams while it builds the request body, so the values are those
                // in the fields at send time.
                EditText feedbackContentEditText = (EditText) findViewById(R.id.feedback_content);
                EditText feedbackContactEditText = (EditText) findViewById(R.id.feedback_contact);

                Map<String, String> map = new HashMap<>();
                map.put("content", feedbackContentEditText.getText().toString());
                map.put("contact", feedbackContactEditText.getText().toString());
                // Both ids are sent as the fixed value "0".
                map.put("userId", "0");
                map.put("feederId", "0");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

}
