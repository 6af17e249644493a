/*
 * Hosts the conversation-box fragment for one forum module and routes its events. The module id
 * comes from the launching intent's ARG_MODULE_ID, with 0 when it is absent, and is handed to the
 * fragment as its argument. A selected conversation opens the conversation view with the module id
 * and conversation key. Results for request 8 are passed back to the fragment that occupies the
 * frame.
 */
package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tally.erp.training.with.gst.R;

import app.forum.account.ForumConversationBoxFragment;

/** The signed-in user's conversations of one forum (ARG_MODULE_ID); a tap opens that conversation. */
public class ForumConversationActivity extends AppCompatActivity implements ForumConversationBoxFragment.OnConversationSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_conversation);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.conversations);
        // The fragment is added only on a first creation; after recreation the fragment manager
        // restores it with its arguments, so adding it again would stack a second copy in the
        // frame.
        if (savedInstanceState == null) {
            Fragment fragment = new ForumConversationBoxFragment();
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.forum_conversation_frame, fragment).commit();
        }
    }

    @Override
    public void onConversationSelected(Long moduleId, String conversationKey) {
        Intent intent = new Intent(this, ForumConversationViewActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_CONVERSATION_ID", conversationKey);
        startActivity(intent);
    }

    /** The fragment starts the new-conversation screen through this activity (request 8). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8) {
            // The result arrives at the activity, so it is forwarded by hand; findFragmentById
            // returns whichever fragment currently sits in the frame.
            getSupportFragmentManager().findFragmentById(R.id.forum_conversation_frame).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this screen and returns to the one that started it, rather than to a fixed
        // parent.
        finish();
        return true;
    }
}
