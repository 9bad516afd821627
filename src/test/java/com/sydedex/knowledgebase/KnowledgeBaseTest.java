/*
 * Drives the knowledge-base screen against a local backend server. Each test starts a fresh
 * server, points HippoConfig at it, builds the activity and reads the topmost fragment's views.
 * The helpers find views breadth-first, lay out RecyclerViews so their rows exist, tap rows and
 * poll until adapters reach an expected count. The tests cover the home lists, the search
 * threshold and debounce, the category page with its nested section lists, opening an article's
 * link, and a refused key.
 */
package com.sydedex.knowledgebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sydedex.HippoConfig;
import com.sydedex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseTest {

    /**
     * Started anew in setUp and stopped in tearDown, so no server data carries over between tests.
     */
    private BackendServer server;
    private KnowledgeBaseActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // HippoConfig must be initialised before open() builds the activity, because the screen
        // loads from this URL as soon as it starts.
        HippoConfig.init("demo-app-secret", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        activity = Robolectric.buildActivity(KnowledgeBaseActivity.class).setup().get();
    }

    private Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is treated as the visible one, so after a tap
        // that adds a fragment this returns the new page.
        return fragments.get(fragments.size() - 1);
    }

    /** The view with this id nearest the root (rows hold lists with the same ids). */
    private static <T extends View> T find(View root, int id) {
        // A FIFO queue makes this a breadth-first walk, so a shallower match wins over the same id
        // inside a row's nested list. It returns null when no view matches, and the unchecked cast
        // fails only at the caller if the type is wrong.
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view.getId() == id) {
                return (T) view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    queue.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }

    private RecyclerView list(View root, int id) {
        RecyclerView rv = find(root, id);
        // A RecyclerView creates and binds no rows until it is measured and laid out. The fixed
        // 1000 x 4000 size leaves room for every row these tests read, so
        // findViewHolderForAdapterPosition does not return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    private String text(RecyclerView rv, int position, int id) {
        // Throws a NullPointerException if the position has no view holder, so call it only on a
        // list returned by list().
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private void tap(RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling the main looper runs the fragment transaction or activity start that the click
        // posted before the caller inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitCount(View root, int id, int count) {
        // The view is looked up again on each poll, so the check follows the current adapter even
        // if the screen replaces it.
        Backend.await(() -> ((RecyclerView) find(root, id)).getAdapter().getItemCount() == count);
    }

    @Test
    public void homeListsCategoriesWithArticlesAndLooseArticlesAndSearchesFromThreeLetters() {
        open();
        View home = top().requireView();
        // Waiting for the two loose articles ensures the first load has finished before the
        // category list is read.
        awaitCount(home, R.id.rvArticles, 2);
        RecyclerView categories = list(home, R.id.rvCollections);
        // "Account" has no article, so only two categories show.
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals("Payments", text(categories, 0, R.id.tvTitle));
        assertEquals("3 Articles", text(categories, 0, R.id.tvArticleCount));
        assertEquals("Contacting support", text(list(home, R.id.rvArticles), 0, R.id.tvArticle));

        EditText search = home.findViewById(R.id.search_view);
        // Two letters stay below the three-letter threshold, so even after three seconds of idling
        // the list still shows the home articles.
        search.setText("wa");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, list(home, R.id.rvArticles).getAdapter().getItemCount());

        // Idling two seconds lets the debounced search fire; the reply arrives from the server, so
        // the count is awaited rather than read at once.
        search.setText("wallet");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitCount(home, R.id.rvArticles, 1);
        assertEquals("Adding money to the wallet", text(list(home, R.id.rvArticles), 0, R.id.tvArticle));
        // The same RecyclerView reference read before the search now shows one category, so
        // searching narrows the categories as well as the articles.
        assertEquals(1, categories.getAdapter().getItemCount());

        search.setText("zzzz");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // An unmatched query shows the empty-state text instead of rows, so the test polls for its
        // visibility.
        Backend.await(() -> home.findViewById(R.id.tvNoArticle).getVisibility() == View.VISIBLE);
        assertEquals("No result found", ((TextView) home.findViewById(R.id.tvNoArticle)).getText().toString());
    }

    @Test
    public void editingTheSearchBelowThreeLettersDropsThePendingSearch() throws Exception {
        open();
        View home = top().requireView();
        awaitCount(home, R.id.rvArticles, 2);
        EditText search = home.findViewById(R.id.search_view);
        search.setText("fare");
        // Deleting characters 2 to 4 of "fare" leaves "fa", so a search may have been scheduled
        // for "fare" but the text is now below three letters.
        search.getText().delete(2, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The real-time sleep gives any request already sent in the background time to answer, and
        // the following idle delivers whatever it posted. Both lists must still hold the home
        // counts of 2 and 2.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list(home, R.id.rvArticles).getAdapter().getItemCount());
        assertEquals(2, list(home, R.id.rvCollections).getAdapter().getItemCount());
    }

    @Test
    public void categoryPageShowsSectionsAndArticlesOpensThemAndSearches() {
        open();
        View home = top().requireView();
        awaitCount(home, R.id.rvCollections, 2);
        // Tapping the first category, "Payments", adds a SegmentFragment on top of the home page.
        tap(list(home, R.id.rvCollections), 0);

        Fragment segment = top();
        assertTrue(segment instanceof SegmentFragment);
        View page = segment.requireView();
        awaitCount(page, R.id.rvCollections, 2);
        assertEquals("Payments", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView sections = list(page, R.id.rvCollections);
        assertEquals("Wallet", text(sections, 0, R.id.tvTitle));
        assertEquals("Fare breakdown explained", text(list(page, R.id.rvArticles), 0, R.id.tvArticle));

        // A section row is no article: tapping it opens nothing.
        tap(sections, 0);
        assertTrue(top() instanceof SegmentFragment);

        // An article of a section, without a link, opens in ArticleDetailFragment.
        RecyclerView nested = list(sections.findViewHolderForAdapterPosition(1).itemView, R.id.rvArticles);
        assertEquals("When payouts arrive", text(nested, 0, R.id.tvArticle));
        tap(nested, 0);
        Fragment detail = top();
        assertTrue(detail instanceof ArticleDetailFragment);
        // The article body is fetched after the fragment opens, so the subject is polled until it
        // shows.
        Backend.await(() -> "When payouts arrive".equals(
                ((TextView) detail.requireView().findViewById(R.id.tvSubject)).getText().toString()));
        assertEquals("Payouts are sent every Monday.",
                ((TextView) detail.requireView().findViewById(R.id.tvDescription)).getText().toString().trim());

        // Popping returns to the category page, and the search below runs there.
        activity.getSupportFragmentManager().popBackStackImmediate();
        ((EditText) page.findViewById(R.id.search_view)).setText("monday");
        awaitCount(page, R.id.rvCollections, 1);
        assertEquals(0, list(page, R.id.rvArticles).getAdapter().getItemCount());
        sections = list(page, R.id.rvCollections);
        assertEquals("Payouts", text(sections, 0, R.id.tvTitle));
        assertEquals("When payouts arrive", text(list(sections.findViewHolderForAdapterPosition(0).itemView, R.id.rvArticles), 0, R.id.tvArticle));

        // "fare" hits only the category's own article, in no section: both lists still refresh
        ((EditText) page.findViewById(R.id.search_view)).setText("fare");
        // Zero sections and one loose article show that a search matching no section still
        // refreshes both lists.
        awaitCount(page, R.id.rvCollections, 0);
        assertEquals("Fare breakdown explained", text(list(page, R.id.rvArticles), 0, R.id.tvArticle));
    }

    @Test
    public void looseArticleWithALinkOpensTheLinkOverHttps() {
        open();
        View home = top().requireView();
        awaitCount(home, R.id.rvArticles, 2);
        // Position 1 is the second loose article, the one that has a link.
        tap(list(home, R.id.rvArticles), 1);
        // The link has no scheme, so it opens over https.
        assertEquals("https://help.example.com/safety", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRefusedKeyShowsTheServersMessage() {
        // Re-initialising with a different key after setUp makes the server refuse the key when
        // the screen loads.
        HippoConfig.init("wrong-key", server.url());
        open();
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid app secret key", ShadowToast.getTextOfLatestToast());
        // A refused key opens no further screen and only shows the toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
