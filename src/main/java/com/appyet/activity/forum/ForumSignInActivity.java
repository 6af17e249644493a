/*
 * Stand-in for the forum's sign-in page, which is not part of this code: a plain screen that takes
 * the access token the forum issues to its users and opens the forum session with it.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.tally.erp.training.with.gst.R;

import org.apache.xmlrpc.XmlRpcException;

import app.data.forum.ForumService;
import app.feed.common.AsyncLoadTask;

/**
 * Opens with ARG_MODULE_ID (request 3). On success it keeps the token and user agent for the forum
 * and returns RESULT_OK; a refused token shows the server's message and nothing is kept.
 */
public class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private long moduleId;
    private EditText tokenView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        setContentView(R.layout.forum_sign_in);
        tokenView = findViewById(R.id.forum_sign_in_token);
        messageView = findViewById(R.id.forum_sign_in_message);
        findViewById(R.id.forum_sign_in_button).setOnClickListener(v -> signIn(tokenView.getText().toString()));
    }

    private void signIn(final String token) {
        // The user agent that the platform's HTTP stack sends.
        final String userAgent = System.getProperty("http.agent");
        new AsyncLoadTask<Void, Void, String>() {
            private ForumService service;

            @Override
            public String doInBackground(Void... params) {
                try {
                    service = appContext.forumManager.getForumService(moduleId);
                    appContext.forumManager.signIn(token, userAgent);
                    return null;
                } catch (XmlRpcException ex) {
                    return ex.getMessage();
                }
            }

            @Override
            public void onPostExecute(String error) {
                if (error != null) {
                    messageView.setText(error);
                    return;
                }
                appContext.preferences.setAccessToken(service, token);
                appContext.preferences.setUserAgent(service, userAgent);
                setResult(RESULT_OK);
                finish();
            }
        }.execute();
    }
}
