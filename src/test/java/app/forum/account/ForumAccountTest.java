/*
 * Drives the forum account page end to end against the ForumServer that StubForum starts. Each
 * test opens the forum module, reaches the account fragment, clicks its card rows and starts the
 * activity the click asked for. It then fills and sends forms and checks lists, toasts, stored
 * preferences and the module's page count. Signed-in tests call signIn before opening, so the
 * module builds its signed-in pages. Robolectric only records started activities, so each one is
 * built here and any result is handed back by hand.
 */
package app.forum.account;

import static app.forum.StubForum.MODULE_ID;
import static app.forum.StubForum.app;
import static app.forum.StubForum.signIn;
import static app.forum.StubForum.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.forum.StubForum;
import app.forum.data.model.ForumList;
import app.forum.model.forum.StatisticsPayload;
import app.forum.service.ForumService;

import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.e.win.win.the.prediction.game.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest extends StubForum {
    private ForumAccountFragment openAccount() {
        ForumModuleFragment module = openForum();
        // The account fragment is the module's last page.
        ForumAccountFragment account = (ForumAccountFragment) module.pages.get(module.pages.size() - 1);
        // Tests click the card's rows, so they first wait until the account card is shown.
        waitFor(() -> account.accountCard != null && account.accountCard.getVisibility() == View.VISIBLE);
        return account;
    }

    /** The row labels a card shows. */
    private static List<String> links(CardViewNative card) {
        List<String> labels = new ArrayList<>();
        // A card's last child is the container of its link rows, with one child per row.
        ViewGroup rows = (ViewGroup) card.getChildAt(card.getChildCount() - 1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return labels;
    }

    private static View link(CardViewNative card, int position) {
        return ((ViewGroup) card.getChildAt(card.getChildCount() - 1)).getChildAt(position);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected activity before building that activity from
        // it, so a click that opens the wrong screen fails here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void guestsGetSignInAndSignUpAndStoredCredentialsSignIn() {
        ForumAccountFragment account = openAccount();
        // A guest's account card offers only the two entry links, while the forum card offers
        // People and Statistics.
        assertEquals("[Sign in, Sign up]", links(account.accountCard).toString());
        assertEquals("[People, Statistics]", links(account.forumCard).toString());

        ForumList forum = app().forumManager.getForumList(MODULE_ID);
        app().preferences.saveFileKey(forum, "alice");
        app().preferences.savePassword(forum, "alice123");
        // With credentials stored, a refresh should sign in with them without any form.
        account.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_refresh));
        // Four rows mark the signed-in card, so the wait ends once the rebuild is done.
        waitFor(() -> links(account.accountCard).size() == 4);
        assertEquals("[Messages, Conversations, Profile, Sign out]", links(account.accountCard).toString());
    }

    @Test
    public void signInShowsTheServersMessageOnAWrongPasswordAndRebuildsTheModuleOnSuccess() {
        ForumAccountFragment account = openAccount();
        link(account.accountCard, 0).performClick();
        // Sign-in is started for a result through the activity, so the intent is read from the
        // activity's record.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ForumSignInActivity form = start(ForumSignInActivity.class, intent);
        form.fields[0].setText("alice");
        form.fields[1].setText("nope");
        form.send();
        // The wrong password must fail with the message the server sends, shown as a toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());

        form.fields[1].setText("alice123");
        form.send();
        waitFor(form::isFinishing);
        assertEquals("alice", app().preferences.getFileKey(app().forumManager.getForumList(MODULE_ID)));
        // Handing the form's result back to the main activity triggers the module rebuild. Five
        // pages is the signed-in layout, against three after the sign-out test.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals(5, shownModule().pages.size());
    }

    @Test
    public void signUpRegistersAndSignsInTheNewUser() {
        ForumAccountFragment account = openAccount();
        link(account.accountCard, 1).performClick();
        // Row 1 of the guest card is Sign up.
        ForumSignUpActivity form = start(ForumSignUpActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent);
        form.fields[0].setText("erin");
        form.fields[1].setText("erin123");
        form.fields[2].setText("erin@example.org");
        form.send();
        waitFor(form::isFinishing);
        // The new user being the signed-in account shows that sign-in ran after the registration.
        assertEquals("erin", app().forumManager.getForumList(MODULE_ID).account.userName);
    }

    @Test
    public void signOutAsksThenClearsTheAccountAndCredentials() {
        signIn("alice", "alice123");
        ForumAccountFragment account = openAccount();
        ForumList forum = app().forumManager.getForumList(MODULE_ID);
        // Storing the user name here lets the test prove that sign-out removes it.
        app().preferences.saveFileKey(forum, "alice");
        // Row 3 of the signed-in card is Sign out, which asks for confirmation first.
        link(account.accountCard, 3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A non-null config marks the forum as reloaded after sign-out, so the checks below see
        // the final state.
        waitFor(() -> forum.config != null);
        assertNull(forum.account);
        assertNull(app().preferences.getFileKey(forum));
        assertEquals(3, shownModule().pages.size());
    }

    @Test
    public void statisticsListTheBoardFiguresAndAnEmptyPayloadShowsTheEmptyView() {
        ForumAccountFragment account = openAccount();
        // Row 1 of the forum card is Statistics. Its activity is read from the application's
        // started intents, not the activity's.
        link(account.forumCard, 1).performClick();
        ForumStatisticsActivity host = start(ForumStatisticsActivity.class, shadowOf(app()).getNextStartedActivity());
        StatisticsFragment stats = (StatisticsFragment) host.getSupportFragmentManager().findFragmentById(R.id.forum_host_frame);
        waitFor(() -> stats.statsCard.getVisibility() == View.VISIBLE);
        List<String> rows = new ArrayList<>();
        // The stats card's second child holds one row per figure, each with a label and a value.
        ViewGroup list = (ViewGroup) stats.statsCard.getChildAt(1);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.row_label)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.row_value)).getText());
        }
        // The figures come from the server's data file, in this fixed order.
        assertEquals("[Threads 32, Posts 36, Members 4, Active members 4, Online 2, Guests online 3]", rows.toString());

        ForumService.ApiResult<StatisticsPayload> empty = new ForumService.ApiResult<>();
        empty.success = true;
        empty.payload = new StatisticsPayload();
        // Calling onPostExecute directly with a successful but empty payload tests the empty case
        // without the server.
        stats.loadTask.onPostExecute(empty);
        assertEquals(View.GONE, stats.statsCard.getVisibility());
        assertEquals(View.VISIBLE, stats.emptyView.getVisibility());
    }

    @Test
    public void conversationsListAuthorsOpenMessagesAndANewOneReloadsTheList() {
        signIn("alice", "alice123");
        ForumAccountFragment account = openAccount();
        // For a signed-in user, row 1 of the account card is Conversations.
        link(account.accountCard, 1).performClick();
        ForumConversationActivity host = start(ForumConversationActivity.class, shadowOf(app()).getNextStartedActivity());
        ForumConversationFragment list = (ForumConversationFragment) host.getSupportFragmentManager().findFragmentById(R.id.forum_host_frame);
        // The server's data holds two conversations for this user.
        waitFor(() -> list.adapter != null && list.adapter.getCount() == 2);
        View first = list.adapter.getView(0, null, list.listView);
        assertEquals("carol", ((TextView) first.findViewById(R.id.conversationauthor)).getText().toString());

        // Selecting a conversation starts ForumMessageActivity, which must load that
        // conversation's two messages.
        list.selectConversation(2);
        ForumMessageActivity messages = start(ForumMessageActivity.class, shadowOf(host).getNextStartedActivity());
        ListView rows = messages.listView;
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);

        list.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_new_conversation));
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        ActivityController<ForumNewConversationActivity> form = Robolectric.buildActivity(ForumNewConversationActivity.class, intent).setup();
        // Recipients go in one comma-separated field, followed by the subject and the body.
        form.get().fields[0].setText("bob, dave");
        form.get().fields[1].setText("Away trip");
        form.get().fields[2].setText("Who is driving?");
        form.get().send();
        waitFor(() -> form.get().isFinishing());
        // Passing the form's result code back to the host makes the list reload and show the new
        // conversation.
        shadowOf(host).receiveResult(intent, shadowOf(form.get()).getResultCode(), null);
        waitFor(() -> list.adapter.getCount() == 3);
    }

    @Test
    public void aReloadedConversationListPagesToItsEndAgain() {
        signIn("alice", "alice123");
        // Adds 19 conversations to the two already there, 21 in all, which is one more than the
        // first page holds.
        for (int i = 0; i < 19; i++) {
            app().forumManager.newConversation(MODULE_ID, Arrays.asList("bob"), "Round " + i, "Who wins?");
        }
        Intent intent = new Intent(app(), ForumConversationActivity.class).putExtra("ARG_MODULE_ID", MODULE_ID);
        ForumConversationActivity host = start(ForumConversationActivity.class, intent);
        ForumConversationFragment list = (ForumConversationFragment) host.getSupportFragmentManager().findFragmentById(R.id.forum_host_frame);
        waitFor(() -> list.adapter != null && list.adapter.getCount() == 20);
        // Selecting the last row reaches the end of the list, which loads the next page with the
        // one remaining conversation.
        list.listView.setSelection(list.listView.getCount() - 1);
        waitFor(() -> list.adapter.getCount() == 21);
        // After a refresh the list is back to its first page of 20. Paging again must reach 21, so
        // the reload has to restart paging from the first page.
        list.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_refresh));
        waitFor(() -> list.adapter.getCount() == 20);
        list.listView.setSelection(list.listView.getCount() - 1);
        waitFor(() -> list.adapter.getCount() == 21);
    }

    @Test
    public void messagesShowTheInboxPeopleTheUsersOnlineAndSettingsAreSaved() {
        signIn("alice", "alice123");
        ForumAccountFragment account = openAccount();
        // For a signed-in user, row 0 of the account card is Messages.
        link(account.accountCard, 0).performClick();
        ListView inbox = start(ForumMessageActivity.class, shadowOf(app()).getNextStartedActivity()).listView;
        waitFor(() -> inbox.getAdapter() != null);
        assertEquals(2, inbox.getAdapter().getCount());

        // Row 0 of the forum card is People. The account fragment's cards stay usable after the
        // inbox opened.
        link(account.forumCard, 0).performClick();
        ListView people = start(ForumPeopleActivity.class, shadowOf(app()).getNextStartedActivity()).listView;
        waitFor(() -> people.getAdapter() != null);
        assertEquals(3, people.getAdapter().getCount());

        Intent settings = new Intent(app(), ForumSettingsActivity.class).putExtra("ARG_MODULE_ID", MODULE_ID);
        ForumSettingsActivity form = Robolectric.buildActivity(ForumSettingsActivity.class, settings).setup().get();
        // The settings form's first field is the search engine name. Sending it stores the name
        // under the module and marks a search engine as set.
        form.fields[0].setText("google");
        form.send();
        waitFor(form::isFinishing);
        assertEquals("google", app().forumSettings.getSearchEngine(app().forumManager.getForumList(MODULE_ID)));
        assertTrue(app().forumManager.isSearchEngineSet());
    }
}
