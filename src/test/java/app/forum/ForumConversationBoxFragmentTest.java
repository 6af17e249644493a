/*
 * Opens ForumConversationActivity for forum module 9 and checks its conversation list fragment.
 * The tests cover first-page contents, paging on scroll, server errors, the empty state, reloads
 * after a refresh or a new conversation, and taps that open a conversation. The token passed to
 * open() chooses which user the test server answers for, and null stays signed out.
 */
package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumConversationViewActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tally.erp.training.with.gst.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import app.forum.account.ForumConversationBoxFragment;
import app.util.DateUtils;

public class ForumConversationBoxFragmentTest extends ForumTestBase {
    private ForumConversationActivity activity;

    /**
     * Sign-in happens before the activity is built so the fragment's first load runs as that user:
     * the service for module 9 is obtained first, then the token signs in and the user is loaded.
     */
    private ForumConversationBoxFragment open(String token) throws Exception {
        if (token != null) {
            app.forumManager.getForumService(9);
            app.forumManager.signIn(token, "ForumTest");
            app.forumManager.loadUser(9);
        }
        Intent intent = new Intent(app, ForumConversationActivity.class).putExtra("ARG_MODULE_ID", 9L);
        activity = Robolectric.buildActivity(ForumConversationActivity.class, intent).setup().get();
        idle();
        return (ForumConversationBoxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.forum_conversation_frame);
    }

    /**
     * Reports the whole list as visible, so the last visible position equals the total count,
     * which makes the fragment load the next page; idling lets that load finish.
     */
    private static void scrollToEnd(ListView list) {
        shadowOf(list).getOnScrollListener().onScroll(list, 0, list.getCount(), list.getCount());
        idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageShowsAuthorTimeTitleAndAvatar() throws Exception {
        ForumConversationBoxFragment f = open("alice-access-token");
        // A full first page holds 20 conversations and keeps the loading footer for more.
        assertEquals(20, f.adapter.getCount());
        assertEquals(1, f.listView.getFooterViewsCount());
        // The loading footer takes no taps, so it never opens a conversation past the list's end.
        assertFalse(f.listView.getAdapter().isEnabled(f.listView.getCount() - 1));
        assertEquals(View.VISIBLE, f.listView.getVisibility());
        View today = f.adapter.getView(0, null, f.listView);
        assertEquals("bob", text(today, R.id.conversationauthor));
        assertEquals("Welcome to the forum", text(today, R.id.conversationtitle));
        // The first row is expected in time format and the second in date format; only the second
        // author has an avatar set.
        assertEquals(DateUtils.formatTime(app, f.adapter.getItem(0).time, TimeZone.getDefault()).toString(), text(today, R.id.conversationtime));
        assertNull(((SimpleDraweeView) today.findViewById(R.id.usericon)).getController());
        View older = f.adapter.getView(1, null, f.listView);
        assertEquals("alice", text(older, R.id.conversationauthor));
        assertEquals(DateUtils.formatDate(app, f.adapter.getItem(1).time, TimeZone.getDefault()).toString(), text(older, R.id.conversationtime));
        assertNotNull(((SimpleDraweeView) older.findViewById(R.id.usericon)).getController());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndAShortPageEndsIt() throws Exception {
        ForumConversationBoxFragment f = open("alice-access-token");
        scrollToEnd(f.listView);
        // The second page holds one conversation, fewer than 20, so paging stops at 20 + 1 = 21
        // rows and the footer is removed.
        assertEquals(21, f.adapter.getCount());
        assertEquals(1, f.pageIndex);
        assertEquals(0, f.listView.getFooterViewsCount());
    }

    @Test
    public void aServerErrorShowsItsMessageAndKeepsThePage() throws Exception {
        ForumConversationBoxFragment f = open("alice-access-token");
        // Dropping all server sessions makes the next page request fail; the page index stays at 0
        // and the server's message appears as a toast.
        server.sessions.clear();
        scrollToEnd(f.listView);
        assertEquals(0, f.pageIndex);
        assertEquals("Please sign in again: the session is not valid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noConversationsShowsTheEmptyView() throws Exception {
        // This user has no conversations, so the list is hidden and the empty view shown.
        ForumConversationBoxFragment f = open("dan-access-token");
        assertEquals(View.VISIBLE, f.emptyView.getVisibility());
        assertEquals(View.GONE, f.listView.getVisibility());
    }

    @Test
    public void refreshAndANewConversationReloadFromTheFirstPage() throws Exception {
        ForumConversationBoxFragment f = open("alice-access-token");
        scrollToEnd(f.listView);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        idle();
        // Refresh resets to page 0 and replaces the rows rather than appending to them, so the
        // count drops back from 21 to 20.
        assertEquals(0, f.pageIndex);
        assertEquals(20, f.adapter.getCount());
        scrollToEnd(f.listView);
        assertEquals(21, f.adapter.getCount());
        shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumNewConversationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(8, started.requestCode);
        // The page index is moved away from 0 so the reload on a result of 1 from the
        // new-conversation screen shows up as a reset.
        f.pageIndex = 5;
        shadowOf(activity).receiveResult(started.intent, 1, null);
        idle();
        assertEquals(0, f.pageIndex);
    }

    @Test
    public void newConversationSignedOutOpensSignIn() throws Exception {
        open(null);
        shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
        // When signed out, the menu item starts sign-in with the module id, as a plain start on
        // the app rather than for result.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSignInActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(9L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void tappingAConversationStoresItAndOpensIt() throws Exception {
        ForumConversationBoxFragment f = open("alice-access-token");
        // The tapped conversation is stored in the forum session before its screen opens with the
        // same id.
        f.listView.performItemClick(null, 1, 0);
        assertEquals("c1", app.forumSession.selectedConversation.conversationId);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumConversationViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c1", intent.getStringExtra("ARG_CONVERSATION_ID"));
    }
}
