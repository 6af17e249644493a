/*
 * Shows a forum module's account page as two cards: one for sign-in state and account actions, and
 * one for forum-wide links. onCreate stores the application context. onActivityCreated reads the
 * module id, looks up the forum service for it, hides both cards and starts LoadAccountTask. That
 * task loads forum info and, when no user is held, restores a session from the stored token and
 * user agent and loads the user; it then builds fresh AccountCard and ForumCard objects, shows
 * them and rebuilds the options menu. Row taps dispatch on a string key to other forum activities,
 * each getting the module id.
 */
package app.forum.account;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tally.erp.training.with.gst.R;

import app.data.forum.ForumService;
import app.feed.common.ColorUtils;
import app.feed.common.ErrorLogger;
import app.feed.common.AsyncLoadTask;
import app.feed.common.MenuIconTinter;

import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the SearchView's query and close listener, so searches typed in the action
 * bar come back through onQueryTextSubmit.
 */
public class ForumAccountFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * Read from the ARG_MODULE_ID argument and passed as an extra to every activity launched from
     * the cards, and to the forumManager load and sign-out calls.
     */
    public long moduleId;
    public ApplicationContext appContext;
    /**
     * Forum service for moduleId, set in onActivityCreated; the cards, the menu and
     * LoadAccountTask all read sign-in state and feature flags from it.
     */
    public ForumService account;
    /**
     * Found in the activity's layout by id; stays hidden until the first load has built a card for
     * it.
     */
    public CardViewNative accountCard;
    public CardViewNative forumCard;
    /**
     * Most recent load; the refresh menu item checks its status so a tap during a running load
     * does not start a second one.
     */
    public LoadAccountTask loadTask;
    /**
     * Assigned each time the options menu is built and null before that, which is why
     * onQueryTextSubmit checks it.
     */
    public MenuItem searchMenuItem = null;
    public SearchView searchView;

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query is not searched here: it is handed to ForumSearchActivity together with the
        // module id, started from the application context.
        final Intent intent = new Intent(this.appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", this.moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        this.appContext.startActivity(intent);

        // Collapsing the search field after a submit returns the action bar to its icon instead of
        // leaving the typed query open over the page.
        if (this.searchMenuItem != null && this.searchMenuItem.isActionViewExpanded())
            this.searchMenuItem.collapseActionView();

        // Returning true tells SearchView the submit was handled, so it does not run its own
        // default search action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to SearchView's default handling; nothing is filtered
        // while the user types.
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView perform its usual close behaviour.
        return false;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ModuleId
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");

        // Every later read of the service goes through the static getAccount accessor, which
        // returns this field.
        this.account = this.appContext.forumManager.getForumService(this.moduleId);

        // The cards are looked up through the activity rather than through this fragment's root
        // view; onActivityCreated runs after onCreateView, so the inflated layout is already in
        // place.
        this.accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until onPostExecute has something to put in them, so the user
        // never sees an empty card frame.
        this.accountCard.setVisibility(View.GONE);

        this.forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        this.forumCard.setVisibility(View.GONE);

        // First load of the page; later loads come from the refresh item and from
        // onActivityResult.
        this.loadTask = new LoadAccountTask();
        this.loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 triggers a reload, whatever the result code; every other request
        // code is ignored. This path starts a new task without checking whether one is still
        // running.
        if (requestCode == 111) {
            this.loadTask = new LoadAccountTask();
            this.loadTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would never be called for this fragment and neither
        // refresh nor search would appear.
        setHasOptionsMenu(true);

        // The cast requires the application object to be ApplicationContext, whose themeManager,
        // forumManager and preferences are used throughout this class.
        this.appContext = (ApplicationContext) getActivity().getApplicationContext();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The inflated menu must contain both menu_refresh and menu_search, because both are
        // looked up by id below.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
            this.searchMenuItem = menu.findItem(R.id.menu_search);
            // The && binds before the ||, so search is hidden when (guests may not search and
            // nobody is signed in) or when the host is not MainActivity. Example: guest search
            // off, signed in, host MainActivity gives false || false, so search is shown.
            if (!this.account.isGuestSearchAllowed() && !this.account.isSignedIn() || !(getActivity() instanceof MainActivity)) {
                this.searchMenuItem.setVisible(false);
            } else {
                this.searchMenuItem.setVisible(true);
                this.searchView = (SearchView) searchMenuItem.getActionView();
                initSearchView();
                // Icons are tinted to read against the action bar background: white when the
                // contrast colour of that background is white, grey600 otherwise. Both branches
                // set the same drawables and differ only in tint.
                if (ColorUtils.getContrastColor(this.appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
                    refreshMenuItem.setIcon(R.drawable.refresh);
                    MenuIconTinter.tint(this.appContext, refreshMenuItem, R.color.white);
                    this.searchMenuItem.setIcon(R.drawable.magnify);
                    MenuIconTinter.tint(this.appContext, this.searchMenuItem, R.color.white);
                } else {
                    refreshMenuItem.setIcon(R.drawable.refresh);
                    MenuIconTinter.tint(this.appContext, refreshMenuItem, R.color.grey600);
                    this.searchMenuItem.setIcon(R.drawable.magnify);
                    MenuIconTinter.tint(this.appContext, this.searchMenuItem, R.color.grey600);
                }
            }
        } catch (Exception ex) {
            // Any exception while configuring the items is logged, and the menu keeps whatever
            // state it had reached.
            ErrorLogger.log(ex);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // The layout is chosen by theme; whichever is used must hold the view with id progress
        // that the progress helpers look up.
        if (this.appContext.themeManager.isDarkTheme()) {
            rootView = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            rootView = inflater.inflate(R.layout.forum_account_light, null);
        }

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A refresh starts a load only when there has been none or the last one has
                // finished, so repeated taps during a load are dropped.
                if (this.loadTask == null || this.loadTask.getStatus() == AsyncLoadTask.TaskStatus.FINISHED) {
                    this.loadTask = new LoadAccountTask();
                    this.loadTask.execute();
                }
                break;
            default:
                break;
        }
        // The superclass result is returned for every item, refresh included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns this fragment's menu items back on each time it resumes.
        setMenuVisibility(true);
    }

    /**
     * Fades the progress bar out and hides it only when the animation ends, through
     * ProgressHideListener; a view animation by itself leaves visibility unchanged, so without the
     * listener the bar would show again afterwards. Does nothing if the fragment has no view.
     */
    public final void fadeOutProgress() {
        try {
            if (getView() != null) {
                final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                fadeOut.setAnimationListener(new ProgressHideListener(progress));
                progress.startAnimation(fadeOut);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Expects searchView to be set already; onCreateOptionsMenu calls it only after taking the
     * action view from the visible search item.
     */
    public final void initSearchView() {
        try {
            this.searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            this.searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

            this.searchView.setIconifiedByDefault(true);
            this.searchView.setQueryHint(getString(R.string.search));

            // Associate searchable configuration with the SearchView
            SearchManager searchManager =
                    (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
            // Links the SearchView to the searchable configuration of the host activity's
            // component, when the search service is available.
            if (searchManager != null) {
                SearchableInfo info =
                        searchManager.getSearchableInfo(getActivity().getComponentName());

                this.searchView.setSearchableInfo(info);
            }
            // Routes submit and close events to this fragment's handlers above.
            this.searchView.setOnQueryTextListener(this);
            this.searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Shows the progress bar before a load; if there is no view yet, the resulting exception is
     * caught and logged.
     */
    public final void makeProgressVisible() {
        try {
            final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Holds the progress bar so that onAnimationEnd can set it to GONE once the fade-out finishes;
     * the other two callbacks do nothing.
     */
    public class ProgressHideListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * These static accessors take the fragment explicitly; the inner cards and tasks always pass
     * ForumAccountFragment.this.
     */
    public static void showProgress(ForumAccountFragment fragment) {
        fragment.makeProgressVisible();
    }

    public static ForumService getAccount(ForumAccountFragment fragment) {
        return fragment.account;
    }

    public static CardViewNative getAccountCard(ForumAccountFragment fragment) {
        return fragment.accountCard;
    }

    public static CardViewNative getForumCard(ForumAccountFragment fragment) {
        return fragment.forumCard;
    }

    public static void hideProgress(ForumAccountFragment fragment) {
        fragment.fadeOutProgress();
    }

    /**
     * List card whose rows depend on sign-in state at the moment init() runs; each load builds a
     * new one instead of updating the old.
     */
    public class AccountCard extends CardWithList {
        /**
         * Replaced with a new list on every initChildren call.
         */
        public List<CardWithList.ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        public class AccountHeader extends CardHeader {

            /**
             * Avatar URL of the signed-in user; when it is null or empty, the header shows the
             * theme's default avatar instead.
             */
            public String imageUrl;

            public AccountHeader(Context context) {
                // The same header layout is used by ForumHeader; it must hold card_header_ico and
                // card_header_title.
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view != null) {
                    final DraweeView avatarView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (avatarView != null) {
                        try {
                            if (TextUtils.isEmpty(this.imageUrl)) {
                                // No avatar: show the theme's default one
                                if (appContext.themeManager.isDarkTheme()) {
                                    // setOldController hands the view's current controller to the
                                    // Fresco builder for reuse, and tap-to-retry is off, so a
                                    // failed image ignores taps.
                                    avatarView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .setTapToRetryEnabled(false)
                                            .setOldController(avatarView.getController())
                                            .build());
                                } else {
                                    avatarView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .setTapToRetryEnabled(false)
                                            .setOldController(avatarView.getController())
                                            .build());
                                }
                            } else {
                                // Loads the avatar from the parsed URL string with the same
                                // controller settings as the default-avatar branches.
                                avatarView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(avatarView.getController())
                                        .build());
                            }
                        } catch (Exception ex) {
                            // A failure to set up the image is logged; the title below is still
                            // set.
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // mTitle holds the value passed to setTitle in initCardHeader; its colour
                        // follows the theme.
                        title.setText(mTitle);
                        if (appContext.themeManager.isDarkTheme())
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }

        }
        /**
         * One account row: key selects the action on tap, while title and iconRes feed
         * setupChildView. initChildren never sets subtitle, so the value text of each row stays
         * empty.
         */
        public class AccountItem extends CardWithList.DefaultListObject {

            public String title;
            public String subtitle;
            public int iconRes;
            public String key;

            public AccountItem(Card card) {
                super(card);
                // The tap listener is attached in the constructor, so every row built by
                // initChildren reacts to taps without further setup.
                this.setClickListener();
            }

            public final void setClickListener() {
                this.setOnItemClickListener(new CardWithList.OnItemClickListener() {

                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, CardWithList.ListObject listObject) {
                        // The cast holds because this card's initChildren creates only AccountItem
                        // rows.
                        AccountItem item = (AccountItem) listObject;

                        // Keys are compared with equals on item.key, so every item built in initChildren must
                        // set a key. An unknown key does nothing.
                        if (item.key.equals("MESSAGE")) {
                            // Each plain navigation key starts its activity from the application
                            // context with the module id as its only extra.
                            final Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("CONVERSATION")) {
                            final Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("SETTINGS")) {
                            final Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("PEOPLE")) {
                            final Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("PROFILE")) {
                            // Profile opens only if the user is still signed in at tap time,
                            // passing the loaded user's name and id.
                            if (getAccount(ForumAccountFragment.this).isSignedIn()) {
                                final Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", getAccount(ForumAccountFragment.this).user.userName);
                                intent.putExtra("ARG_USER_ID", getAccount(ForumAccountFragment.this).user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (item.key.equals("SIGNIN")) {
                            final Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in and sign-up start through the host activity with request
                            // codes 3 and 7, so their results go to the activity's
                            // onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.key.equals("SIGNUP")) {
                            final Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.key.equals("SIGNOUT")) {
                            // Asks for confirmation first; choosing no only dismisses the dialog.
                            new MaterialAlertDialogBuilder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt)).setPositiveButton(
                                    getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The in-memory user is cleared and the saved token
                                            // and user agent for this service are set to null, so
                                            // the next LoadAccountTask reads null credentials
                                            // instead of the old ones.
                                            getAccount(ForumAccountFragment.this).user = null;

                                            appContext.preferences.setAccessToken(getAccount(ForumAccountFragment.this), null);
                                            appContext.preferences.setUserAgent(getAccount(ForumAccountFragment.this), null);

                                            // The server sign-out runs in the background while the
                                            // module reload is called at once, so the reload does
                                            // not wait for it. The cast needs MainActivity as the
                                            // host.
                                            new SignOutTask().execute();
                                            ((MainActivity) getActivity()).reloadModule(true, false, moduleId);
                                        }
                                    }).setNegativeButton(getString(R.string.no), null).show();

                        }
                    }
                });
            }
        }

        @Override
        public int getChildLayoutId() {
            // Both item layouts must provide row_label, row_value and icon, because setupChildView looks them
            // up without null checks.
            if (appContext.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public CardHeader initCardHeader() {
            AccountHeader header = new AccountHeader(this.getContext());
            if (getAccount(ForumAccountFragment.this).isSignedIn() && !TextUtils.isEmpty(getAccount(ForumAccountFragment.this).user.userName)) {
                header.setTitle(getAccount(ForumAccountFragment.this).user.userName);
                header.imageUrl = getAccount(ForumAccountFragment.this).user.avatarUrl;
            } else {
                header.setTitle(getString(R.string.account));
            }
            return header;
        }

        @Override
        public List<CardWithList.ListObject> initChildren() {
            this.items = new ArrayList<>();

            if (!getAccount(ForumAccountFragment.this).isSignedIn()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.title = getString(R.string.sign_in);
                accountItem.key = "SIGNIN";
                accountItem.iconRes = R.drawable.account_outline;
                this.items.add(accountItem);
            }

            if (!getAccount(ForumAccountFragment.this).isSignedIn() && getAccount(ForumAccountFragment.this).isSignUpEnabled()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.title = getString(R.string.sign_up);
                accountItem.key = "SIGNUP";
                accountItem.iconRes = R.drawable.account_outline;
                this.items.add(accountItem);
            }

            if (getAccount(ForumAccountFragment.this).isSignedIn() && getAccount(ForumAccountFragment.this).isMessageEnabled()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.title = getString(R.string.messages);
                accountItem.key = "MESSAGE";
                accountItem.iconRes = R.drawable.message_text_outline;
                this.items.add(accountItem);
            }

            if (getAccount(ForumAccountFragment.this).isSignedIn() && getAccount(ForumAccountFragment.this).isConversationEnabled()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.title = getString(R.string.conversations);
                accountItem.key = "CONVERSATION";
                accountItem.iconRes = R.drawable.message_text_outline;
                this.items.add(accountItem);
            }

            if (getAccount(ForumAccountFragment.this).isSignedIn()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.title = getString(R.string.profile);
                accountItem.key = "PROFILE";
                accountItem.iconRes = R.drawable.account_outline;
                this.items.add(accountItem);
            }

            if (getAccount(ForumAccountFragment.this).isSignedIn()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.title = getString(R.string.sign_out);
                accountItem.key = "SIGNOUT";
                accountItem.iconRes = R.drawable.logout_variant;
                this.items.add(accountItem);
            }
            return this.items;
        }

        @Override
        public View setupChildView(int position, CardWithList.ListObject listObject, View convertView, ViewGroup parent) {
            TextView title = (TextView) convertView.findViewById(R.id.row_label);
            TextView subtitle = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            AccountItem accountItem = (AccountItem) listObject;
            title.setText(accountItem.title);
            subtitle.setText(accountItem.subtitle);
            icon.setImageResource(accountItem.iconRes);
            icon.setColorFilter(subtitle.getCurrentTextColor());

            return convertView;
        }

        @Override
        public void initCard() {
        }
    }

    /**
     * Card of forum-wide links, always titled forum; its rows depend only on the service's feature
     * flags, not on sign-in.
     */
    public class ForumCard extends CardWithList {
        public List<CardWithList.ListObject> items;

        public ForumCard(Context context) {
            super(context);
        }

        public class ForumHeader extends CardHeader {

            /**
             * initCardHeader never sets this, so the header's icon view is hidden.
             */
            public String imageUrl;

            public ForumHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view != null) {
                    // Unlike AccountHeader, an empty URL hides the icon view here instead of
                    // showing a default image.
                    final SimpleDraweeView avatarView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (avatarView != null) {
                        if (TextUtils.isEmpty(this.imageUrl)) {
                            avatarView.setVisibility(View.GONE);
                        } else {
                            try {
                                avatarView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(avatarView.getController())
                                        .build());
                            } catch (Exception ex) {
                                // A failure to set up the image is logged, and the title is still
                                // set below.
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);
                        if (appContext.themeManager.isDarkTheme())
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }

        }
        /**
         * One forum row, with the same fields as AccountItem; subtitle is likewise left unset, so
         * the value text stays empty.
         */
        public class ForumItem extends CardWithList.DefaultListObject {

            public String title;
            public String subtitle;
            public int iconRes;
            public String key;

            public ForumItem(Card card) {
                super(card);
                this.setClickListener();
            }

            public final void setClickListener() {
                this.setOnItemClickListener(new CardWithList.OnItemClickListener() {

                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, CardWithList.ListObject listObject) {
                        ForumItem item = (ForumItem) listObject;

                        // Only STATISTICS and PEOPLE are handled. initChildren only ever creates these two
                        // keys.
                        if (item.key.equals("STATISTICS")) {
                            final Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("PEOPLE")) {
                            final Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        @Override
        public int getChildLayoutId() {
            if (appContext.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public CardHeader initCardHeader() {
            // The title is fixed and no image is set, so this header always shows only the forum
            // string.
            ForumHeader header = new ForumHeader(this.getContext());
            header.setTitle(getString(R.string.forum));
            return header;
        }

        @Override
        public List<CardWithList.ListObject> initChildren() {
            this.items = new ArrayList<>();

            if (getAccount(ForumAccountFragment.this).isPeopleEnabled()) {
                ForumItem forumItem = new ForumItem(this);
                forumItem.title = getString(R.string.people);
                forumItem.key = "PEOPLE";
                forumItem.iconRes = R.drawable.account_outline;
                this.items.add(forumItem);
            }

            if (getAccount(ForumAccountFragment.this).isStatisticsEnabled()) {
                ForumItem forumItem = new ForumItem(this);
                forumItem.title = getString(R.string.statistics);
                forumItem.key = "STATISTICS";
                forumItem.iconRes = R.drawable.label_variant_outline;
                this.items.add(forumItem);
            }

            return this.items;
        }

        @Override
        public View setupChildView(int position, CardWithList.ListObject listObject, View convertView, ViewGroup parent) {
            TextView title = (TextView) convertView.findViewById(R.id.row_label);
            TextView subtitle = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            ForumItem forumItem = (ForumItem) listObject;
            title.setText(forumItem.title);
            subtitle.setText(forumItem.subtitle);
            icon.setImageResource(forumItem.iconRes);
            icon.setColorFilter(subtitle.getCurrentTextColor());

            return convertView;
        }
        @Override
        public void initCard() {
        }
    }

    /**
     * Loads what the cards need, then rebuilds both cards from whatever state the forum service
     * holds.
     */
    public class LoadAccountTask extends AsyncLoadTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            // The progress bar is shown before the work starts and faded out at the end of
            // onPostExecute.
            ForumAccountFragment.showProgress(ForumAccountFragment.this);
        }

        @Override
        public Boolean doInBackground(Void... args) {
            // result becomes true only when every step completes without an exception;
            // onPostExecute builds the cards either way.
            boolean result = false;
            try {
                // Forum info is fetched only once per service; later loads skip it.
                if (getAccount(ForumAccountFragment.this).forumInfo == null)
                    appContext.forumManager.loadForumInfo(moduleId);

                // When a user is already loaded, nothing else is fetched, so a refresh while
                // signed in only rebuilds the cards.
                if (getAccount(ForumAccountFragment.this).user == null) {
                    // A session is restored from the saved token and user agent only if the
                    // manager holds none; loadUser then runs in both cases.
                    if (!appContext.forumManager.hasSession()) {
                        final String accessToken = appContext.preferences.getAccessToken(getAccount(ForumAccountFragment.this));
                        final String userAgent = appContext.preferences.getUserAgent(getAccount(ForumAccountFragment.this));
                        appContext.forumManager.signIn(accessToken, userAgent);
                    }

                    appContext.forumManager.loadUser(moduleId);
                }

                result = true;
            } catch (Exception ex) {
                // Any failure is logged and leaves result false.
                ErrorLogger.log(ex);
            }

            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // If the fragment was detached during the load, its views and activity are not
            // touched.
            if (!isAdded())
                return;

            // init() builds the header and rows from the service's current state, so new card
            // objects reflect what was just loaded.
            AccountCard newAccountCard = new AccountCard(appContext);
            newAccountCard.init();

            // The first load attaches the card with setCard; later loads call replaceCard on the
            // view that already holds one.
            if (getAccountCard(ForumAccountFragment.this).getCard() == null) {
                getAccountCard(ForumAccountFragment.this).setCard(newAccountCard);
            } else {
                getAccountCard(ForumAccountFragment.this).replaceCard(newAccountCard);
            }

            getAccountCard(ForumAccountFragment.this).setVisibility(View.VISIBLE);

            ForumCard newForumCard = new ForumCard(appContext);
            newForumCard.init();

            if (getForumCard(ForumAccountFragment.this).getCard() == null) {
                getForumCard(ForumAccountFragment.this).setCard(newForumCard);
            } else {
                getForumCard(ForumAccountFragment.this).replaceCard(newForumCard);
            }

            getForumCard(ForumAccountFragment.this).setVisibility(View.VISIBLE);
            getActivity().invalidateOptionsMenu(); // search shows by the settings and sign-in just loaded

            // The fade-out starts only after both cards are visible.
            ForumAccountFragment.hideProgress(ForumAccountFragment.this);
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Runs after the sign-out confirmation; the in-memory user and saved credentials are already
     * cleared by then.
     */
    public class SignOutTask extends AsyncLoadTask<Void, Void, Void> {
        public boolean signedOut = false;

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... args) {
            // clearSession follows signOut, so the manager's session is dropped whatever signOut
            // returned.
            signedOut = appContext.forumManager.signOut(moduleId);
            appContext.forumManager.clearSession();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                if (!isAdded())
                    return;

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }
}
