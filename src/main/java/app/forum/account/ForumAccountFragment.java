/*
 * Shows a forum module's account screen as two list cards: one with account actions that depend on
 * whether the user is signed in, and one with forum links that depend on the forum's feature
 * flags. Once the activity is created, the fragment reads the module id, gets the module's
 * ForumList and hides both card views. It then runs LoadCardsTask, which loads config and signs in
 * off the UI thread, then rebuilds both cards and fades out the progress bar. The refresh menu
 * item, a result with request code 111, and the sign-out dialog all start loading again. The inner
 * cards and tasks share the fragment's appContext, moduleId and forumData, so onCreate must assign
 * appContext before the other callbacks use it.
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
import com.e.win.win.the.prediction.game.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.forum.common.BackgroundTask;
import app.forum.common.IconTinter;
import app.forum.data.model.ForumList;
import app.util.ColorUtils;
import app.util.LogUtils;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Acts as its own SearchView query and close listener, so setupSearchView registers this instance
 * for both. Every inner class reads the fragment's appContext, moduleId and forumData fields
 * directly.
 */
public class ForumAccountFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * Card views are looked up from the activity in onActivityCreated. They start GONE and become
     * visible only when LoadCardsTask.onPostExecute attaches content.
     */
    public CardViewNative accountCard;
    public CardViewNative forumCard;
    /**
     * Module state comes from the forum manager once per onActivityCreated. The menu, both cards
     * and both tasks read it, and the sign-out dialog sets its account to null.
     */
    public ForumList forumData;
    public MenuItem searchMenuItem = null;
    /**
     * Assigned in onCreate. onCreateView, onActivityCreated and every inner class dereference it,
     * so it must be set before those callbacks run.
     */
    public ApplicationContext appContext;
    /**
     * Comes from the ARG_MODULE_ID argument and is passed unchanged, under the same extra name, to
     * every activity this screen launches.
     */
    public long moduleId;
    /**
     * Holds the most recent load. Only the refresh handler checks its status before replacing it;
     * onActivityCreated and onActivityResult start a new one unconditionally.
     */
    public LoadCardsTask loadTask;
    public SearchView searchView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Load module data
        Bundle bundle = this.getArguments();
        // The fragment must be created with an arguments bundle. If ARG_MODULE_ID is absent,
        // getLong returns 0 and that id is used for every later call.
        moduleId = bundle.getLong("ARG_MODULE_ID");
        forumData = appContext.forumManager.getForumList(moduleId);
        // Setup UI
        accountCard = getActivity().findViewById(R.id.card_account);
        // Hidden so that only the progress bar shows until the first load has built card content.
        accountCard.setVisibility(View.GONE);
        forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Load cards data in background
        loadTask = new LoadCardsTask();
        // Starts the sequence in LoadCardsTask: show progress, ensure config and sign-in in the
        // background, then rebuild both cards.
        loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload. Any other code reaches super and leaves the
        // cards as they are.
        if (requestCode == 111) {
            // Reload cards
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework would not call onCreateOptionsMenu for this fragment, and
        // neither the refresh nor the search item would appear.
        setHasOptionsMenu(true);
        // The cast holds only when the application object is an ApplicationContext. Otherwise a
        // ClassCastException is thrown here.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Search is shown only when guest search is allowed or the user is signed in, and only
        // when the host is MainActivity. For example, a signed-out user on a forum without guest
        // search gets no search item. Any exception in this block is logged, and the menu keeps
        // whatever changes were made before it.
        try {
            // Get menu items
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
            // Kept in a field so onQueryTextSubmit can collapse it after a query is sent. The item
            // is stored even when it ends up hidden.
            searchMenuItem = menu.findItem(R.id.menu_search);

            // Show/Hide search
            if (!(forumData.isGuestSearchAllowed() || (forumData.isSignedIn()))
                    || !(getActivity() instanceof MainActivity)) {
                // Hide search
                searchMenuItem.setVisible(false);
            } else {
                // Show search
                searchMenuItem.setVisible(true);

                // Setup search
                searchView = (SearchView) searchMenuItem.getActionView();
                // searchView must be assigned just above, because setupSearchView configures that
                // field rather than taking a parameter.
                setupSearchView();

                // Set menu icon colors
                if (ColorUtils.parseContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                    // Both branches set the same two icons and differ only in tint: white when the
                    // contrast color for the action bar background comes back white, grey600
                    // otherwise.
                    refreshMenuItem.setIcon(R.drawable.refresh);
                    IconTinter.tint(appContext, refreshMenuItem, com.just.agentweb.R.color.white);
                    searchMenuItem.setIcon(R.drawable.magnify);
                    IconTinter.tint(appContext, searchMenuItem, com.just.agentweb.R.color.white);
                } else {
                    refreshMenuItem.setIcon(R.drawable.refresh);
                    IconTinter.tint(appContext, refreshMenuItem, R.color.grey600);
                    searchMenuItem.setIcon(R.drawable.magnify);
                    IconTinter.tint(appContext, searchMenuItem, R.color.grey600);
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup layout
        View view;
        // The dark or light layout is picked from the theme. It is inflated with a null parent, so
        // the root's XML layout parameters are not applied at this point.
        if (appContext.themeManager.isDarkTheme())
            view = inflater.inflate(R.layout.forum_account_dark, null);
        else
            view = inflater.inflate(R.layout.forum_account_light, null);

        // Return
        return view;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to SearchView's default handling. Nothing is filtered
        // while the user types; only a submit has an effect.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Prepare intent for search
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        // Search runs in its own activity, which receives only the module id and the raw query
        // text.
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);

        // Close search bar
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            // Collapses the expanded search field so it is not still open when the user comes back
            // from the search activity.
            searchMenuItem.collapseActionView();
        }

        // Returning true tells SearchView the submit was handled, so it does not also perform its
        // default searchable action.
        return true;
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView clear and iconify itself as it normally would.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // While the current task has not reached FINISHED, a refresh tap is ignored, so
                // repeated taps never run two loads in parallel.
                if(loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
                break;
            default:
                break;
        }
        // The result comes from the base implementation whether or not a reload started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns this fragment's menu items back on each time it resumes.
        setMenuVisibility(true);
    }

    /**
     * Checks getView() first, because this runs after the background step, when the view may
     * already be gone. Any other exception is logged.
     */
    public final void fadeOutProgress() {
        try {
            if(getView() != null) {
                final ProgressBar progressBar = getView().findViewById(R.id.progress);
                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                // The listener sets the bar to GONE only when the fade ends, so the bar fades out
                // instead of vanishing at once.
                fadeOut.setAnimationListener(new ProgressHideListener(progressBar));
                progressBar.startAnimation(fadeOut);
            }
        } catch(Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Depends on searchView having been assigned by onCreateOptionsMenu. Any exception during
     * setup, including from a missing view, is logged and the remaining steps are skipped.
     */
    public final void setupSearchView() {
        try {
            // View-start alignment with locale text direction keeps the query text on the leading
            // side in both left-to-right and right-to-left locales.
            int textAlignment = View.TEXT_ALIGNMENT_VIEW_START;
            int textDirection = View.TEXT_DIRECTION_LOCALE;
            searchView.setTextAlignment(textAlignment);
            searchView.setTextDirection(textDirection);
            // Starts collapsed to an icon and expands only when tapped.
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));

            // Assumes current activity is the searchable activity
            SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                // Uses the hosting activity's component name. getSearchableInfo returns null when
                // that activity declares no searchable metadata, and that null is passed to the
                // view as is.
                SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(searchableInfo);
            }

            // Routes submits to onQueryTextSubmit, which opens the search activity, and close
            // events to onClose.
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Called from LoadCardsTask.onPreExecute. If the fragment has no view yet, the exception is
     * logged and the bar stays as it was.
     */
    public final void showProgressBar() {
        try {
            final ProgressBar progressBar = getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch(Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * The background step makes sure config is loaded and the user is signed in. The UI step then
     * rebuilds both cards from forumData as it stands afterwards. The Boolean result is not
     * consulted in onPostExecute.
     */
    public class LoadCardsTask extends BackgroundTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            showProgressBar();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // The steps run in order: load config if missing, then log in at app level with the
            // stored file key and password if not already logged in, then sign in to this module.
            // All three are skipped when forumData already has an account.
            try {
                // Check module api info
                if (forumData.config == null)
                    appContext.forumManager.loadConfig(moduleId);

                // Check sign in
                if (forumData.account == null) {
                    // Check login
                    if (!appContext.forumManager.isLoggedIn()) {
                        // Get file key
                        String fileKey = appContext.preferences.getFileKey(forumData);
                        // Get password
                        String password = appContext.preferences.getPassword(forumData);

                        // Login
                        appContext.forumManager.logIn(fileKey, password);
                    }

                    // Sign in forum
                    appContext.forumManager.signIn(moduleId);
                }

                // Return
                return true;
            } catch (Exception ex) {
                // An exception at any step skips the steps after it and makes the task return
                // false.
                LogUtils.logException(ex);
            }

            // Return
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Stops if the fragment was detached while the background step ran, because getString
            // and the card views below need an attached fragment.
            if(!isAdded())
                return;

            // Setup account card
            CardWithList accountCard = new AccountCard(appContext);
            // The first load attaches the new card. Later loads pass it to replaceCard() on the same view
            // instead of setting it again.
            accountCard.init();
            if (ForumAccountFragment.this.accountCard.getCard() == null) ForumAccountFragment.this.accountCard.setCard(accountCard);
            else ForumAccountFragment.this.accountCard.replaceCard(accountCard);
            // The card is shown even when doInBackground returned false, so a failed load still
            // shows rows built from the current forumData.
            ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);

            // Setup forum links card
            CardWithList forumLinksCard = new ForumLinksCard(appContext);
            // As with the account card, init() runs before the card is attached, so its header and
            // rows are prepared before the view shows them.
            forumLinksCard.init();
            if (forumCard.getCard() == null) forumCard.setCard(forumLinksCard);
            else forumCard.replaceCard(forumLinksCard);
            forumCard.setVisibility(View.VISIBLE);

            // Hide progress
            fadeOutProgress();
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Keeps a reference to the bar so onAnimationEnd can set it GONE. A view animation does not
     * change the view's own visibility, so without this step the bar would reappear when the fade
     * ends.
     */
    public class ProgressHideListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Started by the sign-out confirmation. In the background it resets this module's forum data
     * and then calls the manager's reload; it changes no UI.
     */
    public class ReloadForumTask extends BackgroundTask<Void, Void, Void> {
        public boolean refreshed;

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {
           // Reset forum data
            refreshed = appContext.forumManager.resetForum(moduleId);

            // Reload
            appContext.forumManager.reload();

            // Return
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                if(!isAdded())
                    return;
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * The rows depend on sign-in state. Signed out, it shows Sign In, plus Sign Up if enabled.
     * Signed in, it shows Messages and Conversations when their flags are on, then Profile and
     * Sign Out. For example, a signed-in user with messages enabled and conversations disabled
     * gets three rows: Messages, Profile, Sign Out.
     */
    public class AccountCard extends CardWithList {
        public List<ListObject> mItems;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        public List<ListObject> initChildren() {
            // A new list is made on every build, so a rebuilt card keeps no rows from the previous
            // sign-in state. The order of the checks below is the order of the rows.
            mItems = new ArrayList<ListObject>();

            // Sign In
            if (!forumData.isSignedIn()) {
                // Sign In depends only on being signed out, not on any forum feature flag.
                AccountLinkItem signInLink = new AccountLinkItem(this);
                signInLink.title = getString(R.string.sign_in);
                signInLink.key = "SIGNIN";
                signInLink.iconRes = R.drawable.account_outline;
                mItems.add(signInLink);
            }

            // Sign Up
            if (!forumData.isSignedIn() && forumData.isSignUpEnabled()) {
                // Sign Up needs both signed-out state and sign-up enabled, so it never appears
                // without Sign In above it.
                AccountLinkItem signUpLink = new AccountLinkItem(this);
                signUpLink.title = getString(R.string.sign_up);
                signUpLink.key = "SIGNUP";
                signUpLink.iconRes = R.drawable.account_outline;
                mItems.add(signUpLink);
            }

            // Messages
            if (forumData.isSignedIn() && forumData.isMessageEnabled()) {
                AccountLinkItem messagesLink = new AccountLinkItem(this);
                messagesLink.title = getString(R.string.messages);
                messagesLink.key = "MESSAGE";
                messagesLink.iconRes = R.drawable.message_text_outline;
                mItems.add(messagesLink);
            }

            // Conversations
            if (forumData.isSignedIn() && forumData.isConversationEnabled()) {
                // This is a separate item with key CONVERSATION and its own title. It can appear
                // together with Messages, and both use the same icon.
                AccountLinkItem messagesLink = new AccountLinkItem(this);
                messagesLink.title = getString(R.string.conversations);
                messagesLink.key = "CONVERSATION";
                messagesLink.iconRes = R.drawable.message_text_outline;
                mItems.add(messagesLink);
            }

            // Profile
            if (forumData.isSignedIn()) {
                AccountLinkItem profileLink = new AccountLinkItem(this);
                profileLink.title = getString(R.string.profile);
                profileLink.key = "PROFILE";
                profileLink.iconRes = R.drawable.account_outline;
                mItems.add(profileLink);
            }

            // Sign Out
            if (forumData.isSignedIn()) {
                // Added after Profile, so Sign Out is always the last signed-in row.
                AccountLinkItem signOutLink = new AccountLinkItem(this);
                signOutLink.title = getString(R.string.sign_out);
                signOutLink.key = "SIGNOUT";
                signOutLink.iconRes = R.drawable.logout_variant;
                mItems.add(signOutLink);
            }

            // Return
            return mItems;
        }

        /**
         * convertView is used directly, so it must already hold row_label, row_value and icon,
         * from the layout returned by getChildLayoutId().
         */
        @Override
        public View setupChildView(int position, ListObject object, View convertView, ViewGroup parent) {
            // Find views
            TextView textViewLabel = convertView.findViewById(R.id.row_label);
            TextView textViewValue = convertView.findViewById(R.id.row_value);
            ImageView imageViewIcon = convertView.findViewById(com.just.agentweb.R.id.icon);

            // Setup default data
            final AccountLinkItem accountItem = (AccountLinkItem) object;
            textViewLabel.setText(accountItem.title);
            // No item built in initChildren sets value, so it is null here and row_value shows
            // empty text.
            textViewValue.setText(accountItem.value);
            imageViewIcon.setImageResource(accountItem.iconRes);
            // The icon takes the value text's color, so it follows the dark or light row layout
            // without separate tint resources.
            imageViewIcon.setColorFilter(textViewValue.getCurrentTextColor());

            // Return
            return convertView;
        }

        /**
         * Nothing extra to set up; the header comes from initCardHeader and the rows from
         * initChildren.
         */
        @Override
        public void initCard() {
        }

        /**
         * A header with an avatar and the card title. initCardHeader sets avatarUrl before the
         * view is bound, and an empty value selects the theme's default avatar.
         */
        public class AccountHeader extends CardHeader {
            public String avatarUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                // With no view there is nothing to bind, so the avatar and title are both skipped.
                if (view == null) return;

                // Set avatar
                SimpleDraweeView imageViewIcon = view.findViewById(R.id.card_header_ico);
                if (imageViewIcon != null) {
                    // The inner if/else picks the dark or light default avatar when the URL is
                    // null or empty. The outer else, which binds to this first if, loads a
                    // non-empty URL through Fresco from the parsed Uri.
                    if (TextUtils.isEmpty(avatarUrl))
                        if (appContext.themeManager.isDarkTheme()) {
                            try {
                                // setOldController lets Fresco reuse the previous controller when
                                // the header is bound again. Animated images do not start playing
                                // on their own.
                                imageViewIcon.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false).setOldController(imageViewIcon.getController()).build());
                            } catch (Exception ex) { LogUtils.logException(ex); }
                        } else {
                            try {
                                imageViewIcon.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false).setOldController(imageViewIcon.getController()).build());
                            } catch (Exception ex) { LogUtils.logException(ex); }
                        }
                    else {
                        try {
                            imageViewIcon.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false).setOldController(imageViewIcon.getController()).build());
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                // Set title
                TextView textViewTitle = view.findViewById(R.id.card_header_title);
                if (textViewTitle != null) {
                    // mTitle holds the text set through setTitle in initCardHeader.
                    textViewTitle.setText(mTitle);
                    if (appContext.themeManager.isDarkTheme()) {
                        // The title color follows the same dark or light theme check that
                        // getChildLayoutId uses.
                        textViewTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        textViewTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }

        }

        /**
         * The same theme switch as in onCreateView. Both row layouts must contain the row_label,
         * row_value and icon views that setupChildView looks up.
         */
        @Override
        public int getChildLayoutId() {
            // Check theme
            if (appContext.themeManager.isDarkTheme())
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public CardHeader initCardHeader() {
            AccountHeader cardHeader = new AccountHeader(getContext());
            // The user name is used only when the user is signed in and the name is not empty.
            // Otherwise the title is the account string and avatarUrl stays null, so the header
            // shows the default avatar. For example, a signed-in account with an empty userName
            // gets the generic title.
            if (forumData.isSignedIn() && !TextUtils.isEmpty(forumData.account.userName)) {
                cardHeader.setTitle(forumData.account.userName);
                cardHeader.avatarUrl = forumData.account.avatarUrl;
            } else {
                cardHeader.setTitle(getString(R.string.account));
            }
            return cardHeader;
        }

        /**
         * One account row. key decides which action a tap runs; title, value and iconRes decide
         * what the row shows.
         */
        public class AccountLinkItem extends DefaultListObject {
            public String title;
            public String value;
            public String key;
            public int iconRes;

            /**
             * The click listener is attached at construction, so every item created in initChildren()
             * responds to taps.
             */
            public AccountLinkItem(Card parentCard) {
                super(parentCard);
                initClickListener();
            }

            public final void initClickListener() {

                this
                        .setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(LinearListView parent, View view, int position, ListObject object) {
                                // Dispatch compares exact, case-sensitive keys, which must match
                                // the key strings set in initChildren().
                                final AccountLinkItem accountItem = (AccountLinkItem) object;

                                // Message
                                if (accountItem.key.equals("MESSAGE")) {
                                    // Most targets start from the application context with only
                                    // the module id, so no result comes back to this fragment.
                                    Intent intent = new Intent(appContext, ForumMessageActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    appContext.startActivity(intent);
                                } else if (accountItem.key.equals("CONVERSATION")) {
                                    Intent intent = new Intent(appContext, ForumConversationActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    appContext.startActivity(intent);
                                }
                                // Settings
                                else if (accountItem.key.equals("SETTINGS")) {
                                    Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    appContext.startActivity(intent);
                                }
                                // People
                                else if (accountItem.key.equals("PEOPLE")) {
                                    Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    appContext.startActivity(intent);
                                }
                                // Profile
                                else if (accountItem.key.equals("PROFILE")) {
                                    // Check if signed in
                                    if (forumData.isSignedIn()) {
                                        // Profile needs the current account's name and id, so it
                                        // checks sign-in again at tap time, because the row may
                                        // have been built before the state changed.
                                        Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                        intent.putExtra("ARG_MODULE_ID", moduleId);
                                        intent.putExtra("ARG_USER_NAME", forumData.account.userName);
                                        intent.putExtra("ARG_USER_ID", forumData.account.userId);
                                        appContext.startActivity(intent);
                                    }
                                }
                                // Sign In
                                else if (accountItem.key.equals("SIGNIN")) {
                                    Intent intent = new Intent(appContext, ForumSignInActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    // Sign-in and sign-up start through the hosting activity with
                                    // request codes 3 and 7, so their results go to that
                                    // activity's onActivityResult, not to this fragment's handler
                                    // for code 111.
                                    getActivity().startActivityForResult(intent, 3);
                                }
                                // Sign Up
                                else if (accountItem.key.equals("SIGNUP")) {
                                    Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    getActivity().startActivityForResult(intent, 7);
                                }
                                // Sign Out
                                else if (accountItem.key.equals("SIGNOUT")) {
                                    // Signing out asks for confirmation first. The negative button
                                    // has no listener, so choosing no only dismisses the dialog.
                                    new MaterialAlertDialogBuilder(ForumAccountFragment.this.getActivity())
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setMessage(getString(R.string.sign_out_prompt))
                                            .setPositiveButton(getString(R.string.yes),
                                                    new DialogInterface.OnClickListener() {
                                                        // On confirmation, this clears the in-memory
                                                        // account, then the stored file key and password for
                                                        // this forum. It then starts ReloadForumTask and
                                                        // calls openModule on the host, which the cast
                                                        // requires to be MainActivity.
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Clear Forum Account
                                                            forumData.account = null;

                                                            appContext.preferences.saveFileKey(forumData, null);

                                                            appContext.preferences.savePassword(forumData, null);

                                                            // Reload forum
                                                            new ReloadForumTask().execute();

                                                            ((MainActivity) getActivity()).openModule(true, false, moduleId);
                                                        }
                                                    })
                                            .setNegativeButton(getString(R.string.no), null)
                                            .show();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Builds rows the same way as AccountCard, but they depend only on forum feature flags, not on
     * sign-in: People, then Statistics. With neither flag set, the list is empty.
     */
    public class ForumLinksCard extends CardWithList {
        public List<ListObject> mItems;

        public ForumLinksCard(Context context) {
            super(context);
        }

        @Override
        public List<ListObject> initChildren() {
            // A new list on every build; rows are added in the order People, then Statistics.
            mItems = new ArrayList<ListObject>();

            // People
            if (forumData.isPeopleEnabled()) {
                ForumLinkItem pplLink = new ForumLinkItem(this);
                pplLink.title = getString(R.string.people);
                pplLink.key = "PEOPLE";
                pplLink.iconRes = R.drawable.account_outline;
                mItems.add(pplLink);
            }

            // Statistics
            if (forumData.isStatisticsEnabled()) {
                ForumLinkItem statsLink = new ForumLinkItem(this);
                statsLink.title = getString(R.string.statistics);
                statsLink.key = "STATISTICS";
                statsLink.iconRes = R.drawable.label_variant_outline;
                mItems.add(statsLink);
            }

            // Return
            return mItems;
        }

        /**
         * Binds rows the same way as AccountCard.setupChildView. convertView must come from
         * getChildLayoutId's layout with row_label, row_value and icon, and value is null for
         * every item built here.
         */
        @Override
        public View setupChildView(int position, ListObject object, View convertView, ViewGroup parent) {
            // Find views
            TextView textViewLabel = convertView.findViewById(R.id.row_label);
            TextView textViewValue = convertView.findViewById(R.id.row_value);
            ImageView imageViewIcon = convertView.findViewById(com.just.agentweb.R.id.icon);

            // Setup default data
            final ForumLinkItem forumItem = (ForumLinkItem) object;
            textViewLabel.setText(forumItem.title);
            textViewValue.setText(forumItem.value);
            imageViewIcon.setImageResource(forumItem.iconRes);
            imageViewIcon.setColorFilter(textViewValue.getCurrentTextColor());

            // Return
            return convertView;
        }

        @Override
        public void initCard() {
        }

        /**
         * Unlike AccountHeader, an empty avatarUrl hides the image instead of loading a default.
         * initCardHeader here sets only the title, so the icon view is hidden.
         */
        public class ForumHeader extends CardHeader {
            public String avatarUrl;

            public ForumHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view == null) return;

                // Set avatar
                SimpleDraweeView imageViewIcon = view.findViewById(R.id.card_header_ico);
                if (imageViewIcon != null) {
                    if (TextUtils.isEmpty(avatarUrl)) imageViewIcon.setVisibility(View.GONE);
                    else {
                        try {
                            imageViewIcon.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false).setOldController(imageViewIcon.getController()).build());
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                // Set title
                TextView textViewTitle = view.findViewById(R.id.card_header_title);
                if (textViewTitle != null) {
                    textViewTitle.setText(mTitle);
                    if (appContext.themeManager.isDarkTheme()) {
                        textViewTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        textViewTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }

        }

        /**
         * The same theme switch as AccountCard.getChildLayoutId, so both cards use the same row
         * layouts.
         */
        @Override
        public int getChildLayoutId() {
            // Check theme
            if (appContext.themeManager.isDarkTheme())
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public CardHeader initCardHeader() {
            ForumHeader cardHeader = new ForumHeader(getContext());
            // A fixed title from the forum string, with no avatar.
            cardHeader.setTitle(getString(R.string.forum));
            return cardHeader;
        }

        /**
         * Built like AccountLinkItem. The listener attached in the constructor acts only on the
         * STATISTICS and PEOPLE keys.
         */
        public class ForumLinkItem extends DefaultListObject {
            public String title;
            public String value;
            public String key;
            public int iconRes;

            public ForumLinkItem(Card parentCard) {
                super(parentCard);
                initClickListener();
            }

            public final void initClickListener() {

                this
                        .setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(LinearListView parent, View view, int position, ListObject object) {
                                // The key comparison is exact and case-sensitive and must match
                                // the strings set in initChildren. A key that matches neither
                                // branch does nothing on tap.
                                final ForumLinkItem forumItem = (ForumLinkItem) object;

                                // Statistics
                                if (forumItem.key.equals("STATISTICS")) {
                                    Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    appContext.startActivity(intent);
                                }
                                // People
                                else if (forumItem.key.equals("PEOPLE")) {
                                    Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", moduleId);
                                    appContext.startActivity(intent);
                                }
                            }
                        });
            }
        }
    }
}
