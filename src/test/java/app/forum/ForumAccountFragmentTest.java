/*
 * Drives the forum account tab inside MainActivity against the test forum server from
 * ForumTestBase. It checks which rows the account and forum cards show for signed-out and
 * signed-in users, which screens the rows and search open, and how sign-in, sign-out and refresh
 * reload the tab. Server settings and stored tokens are set before openAccount, since the fragment
 * reads them when it loads. A sign-in result replaces the fragment, so later checks go through
 * shown() instead of the first reference.
 */
package app.forum;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.tally.erp.training.with.gst.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.forum.account.ForumAccountFragment;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

public class ForumAccountFragmentTest extends ForumTestBase {
    private MainActivity activity;

    /**
     * Opens module 9 and selects the second tab, idling after each step so the fragment is created
     * and loaded before it is looked up by the ContentFrameFragment tag.
     */
    private ForumAccountFragment openAccount() {
        activity = startMain();
        activity.openModule("Forum", 9L, "forum-main", false, false);
        idle();
        ((TabLayout) activity.findViewById(R.id.home_tab_pager_tab)).getTabAt(1).select();
        idle();
        return shown();
    }

    /**
     * Looks the fragment up again on each call because a reload after an activity result installs
     * a new instance under the same tag.
     */
    private ForumAccountFragment shown() {
        return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment");
    }

    /**
     * Relies on the card layout: the row list is the second child of the card's first child.
     */
    private static LinearListView list(CardViewNative card) {
        return (LinearListView) ((ViewGroup) card.getChildAt(0)).getChildAt(1);
    }

    /**
     * Reads each row's label in display order, so whole row lists can be compared with the output
     * of s().
     */
    private static List<String> rows(CardViewNative card) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(card).getChildCount(); i++) {
            rows.add(((TextView) list(card).getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return rows;
    }

    private static String title(CardViewNative card) {
        return ((TextView) card.findViewById(R.id.card_header_title)).getText().toString();
    }

    private void click(CardViewNative card, int row) {
        list(card).getChildAt(row).performClick();
        idle();
    }

    /**
     * Turns string resource ids into their texts in the given order, e.g. s(R.string.sign_in,
     * R.string.sign_up) gives the two labels a signed-out account card shows.
     */
    private List<String> s(int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(app.getString(id));
        }
        return texts;
    }

    @Test
    public void signedOutShowsSignInAndTheEnabledForumItems() {
        ForumAccountFragment f = openAccount();
        assertEquals(app.getString(R.string.account), title(f.accountCard));
        assertEquals(s(R.string.sign_in, R.string.sign_up), rows(f.accountCard));
        assertEquals(s(R.string.people), rows(f.forumCard));
        assertTrue(f.searchMenuItem.isVisible());
    }

    @Test
    public void flagsHideSignUpPeopleAndGuestSearch() {
        // Each flag toggles one row or the guest search item: statistics appears only when turned
        // on, while sign-up and people disappear when turned off.
        server.settings.put("sign_up", false);
        server.settings.put("people", false);
        server.settings.put("statistics", true);
        server.settings.put("guest_search", false);
        ForumAccountFragment f = openAccount();
        assertEquals(s(R.string.sign_in), rows(f.accountCard));
        assertEquals(s(R.string.statistics), rows(f.forumCard));
        assertFalse(f.searchMenuItem.isVisible());
    }

    @Test
    public void storedTokenRestoresTheSessionAndShowsTheUser() {
        // Messages and conversations are turned off so the signed-in account card holds just
        // profile and sign out.
        server.settings.put("messages", false);
        server.settings.put("conversations", false);
        storeToken("alice-access-token");
        ForumAccountFragment f = openAccount();
        assertEquals("alice", title(f.accountCard));
        assertNotNull(((SimpleDraweeView) f.accountCard.findViewById(R.id.card_header_ico)).getController());
        assertEquals(s(R.string.profile, R.string.sign_out), rows(f.accountCard));
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void rowsOpenTheirScreensWithTheModule() {
        storeToken("alice-access-token");
        ForumAccountFragment f = openAccount();
        // With default settings a signed-in card lists messages, conversations and profile in rows
        // 0 to 2, matched here by index; only the profile screen also receives the user's name and
        // id.
        Class<?>[] screens = {ForumMessageActivity.class, ForumConversationActivity.class, ForumProfileActivity.class};
        for (int row = 0; row < 3; row++) {
            click(f.accountCard, row);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[row].getName(), intent.getComponent().getClassName());
            assertEquals(9L, intent.getLongExtra("ARG_MODULE_ID", 0));
            if (row == 2) {
                assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
                assertEquals("1", intent.getStringExtra("ARG_USER_ID"));
            }
        }
        click(f.forumCard, 0);
        assertEquals(ForumPeopleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInAndSignUpReturnThroughTheActivityAndReload() {
        ForumAccountFragment f = openAccount();
        // Row 1 is sign-up and row 0 is sign-in; each is started for result from the activity,
        // with request codes 7 and 3.
        click(f.accountCard, 1);
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
        click(f.accountCard, 0);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(3, signIn.requestCode);

        // The sign-in screen is built from the captured intent so it receives the same module
        // extra.
        ForumSignInActivity screen = Robolectric.buildActivity(ForumSignInActivity.class, signIn.intent).setup().get();
        ((EditText) screen.findViewById(R.id.forum_sign_in_token)).setText("nobody");
        screen.findViewById(R.id.forum_sign_in_button).performClick();
        idle();
        // An unknown token leaves the screen open with the server's message and stores nothing.
        assertEquals("Invalid access token", ((TextView) screen.findViewById(R.id.forum_sign_in_message)).getText().toString());
        assertFalse(screen.isFinishing());
        assertNull(app.preferences.getAccessToken(f.account));

        ((EditText) screen.findViewById(R.id.forum_sign_in_token)).setText("bob-access-token");
        screen.findViewById(R.id.forum_sign_in_button).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("bob-access-token", app.preferences.getAccessToken(f.account));
        // Handing the OK result to MainActivity reloads the tab as a new fragment, which now shows
        // bob with all four signed-in rows.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        idle();
        assertNotSame(f, shown());
        assertEquals("bob", title(shown().accountCard));
        assertEquals(s(R.string.messages, R.string.conversations, R.string.profile, R.string.sign_out), rows(shown().accountCard));
    }

    @Test
    public void signOutClearsEverythingAndReloadsSignedOut() {
        storeToken("alice-access-token");
        ForumAccountFragment f = openAccount();
        // Row 3 is sign out when messages and conversations are shown; the confirm dialog's
        // positive button performs it.
        click(f.accountCard, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Sign-out must clear the user, the stored token and user agent, the server session and
        // the manager's session before the tab reloads signed out.
        assertNull(f.account.user);
        assertNull(app.preferences.getAccessToken(f.account));
        assertNull(app.preferences.getUserAgent(f.account));
        assertTrue(server.sessions.isEmpty());
        assertFalse(app.forumManager.hasSession());
        assertEquals(s(R.string.sign_in, R.string.sign_up), rows(shown().accountCard));
    }

    @Test
    public void searchSubmitOpensTheSearchScreen() {
        ForumAccountFragment f = openAccount();
        f.searchMenuItem.expandActionView();
        // Submitting the query through the search view, with submit set to true, starts the search
        // screen carrying the query and the module id.
        f.searchView.setQuery("ledger", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ledger", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(9L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void refreshLoadsAgainAndShowsSearchOnceSignedIn() {
        server.settings.put("guest_search", false);
        ForumAccountFragment f = openAccount();
        assertFalse(f.searchMenuItem.isVisible());
        // The token is stored after loading, so only the refresh picks it up; unlike the sign-in
        // result, refresh updates the same fragment f in place.
        storeToken("carol-access-token");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        idle();
        assertEquals("carol", title(f.accountCard));
        assertTrue(f.searchMenuItem.isVisible());
    }
}
