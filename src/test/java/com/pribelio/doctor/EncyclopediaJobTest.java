/*
 * Drives the encyclopedia tab through Robolectric against a stub backend loaded from
 * sample-data.json on port 8080, after a login through Screens. Each test reaches its screen
 * through helpers: articleList waits for articles, hotspotList switches to the second tab and
 * waits for two hotspots, and openCommentedArticle opens one article and waits until all its
 * comments have loaded. Checks poll with Screens.await because replies arrive asynchronously. Some
 * tests edit server.store under its lock to change what the next request returns, and tapInPopup
 * works on whichever popup was shown last.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.pribelio.doctor.activity.ArticleDetailsActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.HotspotDetailsActivity;
import com.pribelio.doctor.bean.HotspotComment;
import com.pribelio.doctor.bean.article.ArticleCommentWrap;
import com.pribelio.doctor.bean.article.ArticleWrap;
import com.pribelio.doctor.protocol.bean.Hotspot;
import com.pribelio.doctor.view.EncyclopediaTabView;
import com.pribelio.doctor.view.ptr.AutoLoadMoreListView;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

/** The encyclopedia job: the 百科 tab's articles and hotspots, with their praises and comments. */
@RunWith(RobolectricTestRunner.class)
public class EncyclopediaJobTest {
    /**
     * A new stub is created for every test and stopped in stopServer, so the port is free again
     * for the next test.
     */
    private BackendStub server;
    private HomePageActivity home;

    @Before
    public void startServer() throws Exception {
        server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
        home = Screens.login("13800138000", "123456");
        home.findViewById(R.id.tab_encyclopedia).performClick();
        // tab_view exists only once the encyclopedia content has been inflated, so later lookups
        // wait for it here.
        assertTrue(Screens.await(() -> home.findViewById(R.id.tab_view) != null));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The items a list shows (header and footer rows left out). */
    @SuppressWarnings("unchecked")
    private static <T> List<T> items(ListView list, Class<T> type) {
        List<T> items = new ArrayList<>();
        // Positions here are adapter positions, so header rows are counted, and they are dropped
        // only by the type filter below.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (type.isInstance(item)) {
                items.add((T) item);
            }
        }
        return items;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (ArticleWrap.Article article : items(list, ArticleWrap.Article.class)) {
            titles.add(article.title);
        }
        return titles;
    }

    private static ListView list(View screen, int id) {
        // Waits for the pull-to-refresh frame to appear anywhere under the given view, then
        // returns the ListView inside it.
        assertTrue(Screens.await(() -> screen.findViewById(id) != null));
        return ((PullToRefreshListView) screen.findViewById(id)).getListView();
    }

    /** Taps the item with this text in the menu or window that was shown last. */
    private static void tapInPopup(String text) {
        // Asserting isShowing makes a step fail when its own popup never opened, instead of
        // tapping a stale popup left from an earlier step.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        List<View> views = new ArrayList<>();
        popup.getContentView().findViewsWithText((ArrayList<View>) views, text, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text matches is clicked; if nothing matches, get(0) throws and the
        // test fails there.
        views.get(0).performClick();
    }

    private ListView articleList() {
        ListView list = list(home.getWindow().getDecorView(), R.id.pull_to_refresh_list_view);
        assertTrue(Screens.await(() -> titles(list).size() > 0));
        return list;
    }

    private ListView hotspotList() {
        ViewGroup tabs = (EncyclopediaTabView) home.findViewById(R.id.tab_view);
        // Child 1 of the tab strip is the second tab, the one holding the hotspot list.
        tabs.getChildAt(1).performClick();
        ListView list = list(home.getWindow().getDecorView(), R.id.hotspot_list_view);
        // The sample data yields exactly two hotspots on first load.
        assertTrue(Screens.await(() -> items(list, Hotspot.class).size() == 2));
        return list;
    }

    /** Opens 宝宝发烧了怎么办 and waits for its comments, hot and normal, to the last page. */
    private ArticleDetailsActivity openCommentedArticle() {
        ListView list = articleList();
        // performItemClick counts header rows but titles() leaves them out, so the header count is
        // added to the title's index.
        list.performItemClick(null, list.getHeaderViewsCount() + titles(list).indexOf("宝宝发烧了怎么办"), 0);
        ArticleDetailsActivity details = Screens.next(home, ArticleDetailsActivity.class);
        ListView comments = list(details.getWindow().getDecorView(), R.id.pull_to_refresh_list_view);
        // Three comments and disabled load-more together mean the last page of comments has
        // arrived.
        assertTrue(Screens.await(() -> items(comments, ArticleCommentWrap.Comment.class).size() == 3
                && !((AutoLoadMoreListView) comments).isLoadMoreEnable()));
        return details;
    }

    @Test
    public void filteringByATagReloadsTheListWithThatTagsArticles() {
        ListView list = articleList();
        // Unfiltered order as served from the sample data.
        assertEquals(Arrays.asList("孕期补钙知多少", "辅食添加的顺序", "春季如何预防手足口病", "春季儿童健康专题", "宝宝发烧了怎么办"), titles(list));

        // Kept so that choosing 全部 can be checked against the full list.
        List<String> all = titles(list);
        List<String> care = Arrays.asList("春季如何预防手足口病", "宝宝发烧了怎么办");
        choose("育儿护理", list, care);
        choose("营养饮食", list, Arrays.asList("孕期补钙知多少", "辅食添加的顺序"));
        choose("全部", list, all);
        // Chosen a second time so the pull below reloads this filter and not the unfiltered list.
        choose("育儿护理", list, care);

        // A pull by hand reloads the chosen type, with an article tagged since.
        synchronized (server.store) {
            // The third stored article gets its first label id set to 1. The expected list after
            // the pull shows it joining this filter, so the reload must come from the server and
            // not from a cache.
            server.store.section("encyclopedia").getAsJsonArray("articles").get(2).getAsJsonObject()
                    .getAsJsonArray("label_list").get(0).getAsJsonObject().addProperty("id", 1);
        }
        View frame = home.findViewById(R.id.pull_to_refresh_list_view);
        long time = SystemClock.uptimeMillis();
        // Sends a synthetic drag: DOWN at (100,100), MOVEs every 50 px, and UP at (100,700). Event
        // times grow with y, so the 600 px pull lasts 600 ms.
        for (int y = 0; y <= 600; y += 50) {
            frame.dispatchTouchEvent(MotionEvent.obtain(time, time + y, y == 0 ? MotionEvent.ACTION_DOWN
                    : y == 600 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 100 + y, 0));
        }
        assertTrue(Screens.await(() -> titles(list).equals(Arrays.asList("辅食添加的顺序", "春季如何预防手足口病", "宝宝发烧了怎么办"))));
    }

    /** Chooses a type in the article filter; the list reloads to its articles and the header closes. */
    private void choose(String type, ListView list, List<String> titles) {
        home.findViewById(R.id.check_article_type).performClick();
        tapInPopup(type);
        // The result of await is ignored on purpose; the assertEquals below reports both lists
        // when they differ.
        Screens.await(() -> titles(list).equals(titles));
        assertEquals(titles, titles(list));
        // Moves the main looper clock on two seconds so delayed posts that close the header run; a
        // top of 0 then means the list is back in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, list.getTop());
    }

    @Test
    public void praisingAnArticleRaisesItsCountByOne() {
        ListView list = articleList();
        // getView builds a fresh row from the adapter data at position 1, so it shows the current
        // count rather than an old view.
        View row = list.getAdapter().getView(1, null, list);
        TextView praise = (TextView) row.findViewById(R.id.check_praise_count);
        assertEquals("1", praise.getText().toString());
        praise.performClick();
        // The row is rebuilt on every poll because an earlier row view is not updated when the
        // count changes.
        assertTrue(Screens.await(() -> ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.check_praise_count)).getText().toString().equals("2")));
        // The praise view being checked shows the article is marked as praised as well as counted.
        assertTrue(((Checkable) list.getAdapter().getView(1, null, list).findViewById(R.id.check_praise_count)).isChecked());
    }

    @Test
    public void aPostedCommentIsConfirmedAndListed() {
        ArticleDetailsActivity details = openCommentedArticle();
        details.findViewById(R.id.layout_send_comment).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) window.getContentView().findViewById(R.id.edit_comment_content)).setText("很好");
        window.getContentView().findViewById(R.id.btn_submit).performClick();

        assertTrue(Screens.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
        ListView comments = list(details.getWindow().getDecorView(), R.id.pull_to_refresh_list_view);
        assertTrue(Screens.await(() -> items(comments, ArticleCommentWrap.Comment.class).stream().anyMatch(c -> "很好".equals(c.commentText))));
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        ArticleDetailsActivity details = openCommentedArticle();
        // The store is snapshotted before submit, so any write caused by the empty comment shows
        // up as a difference.
        String stored = server.store.section("encyclopedia").toString();
        details.findViewById(R.id.layout_send_comment).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        window.getContentView().findViewById(R.id.btn_submit).performClick();

        // There is no event to wait for when nothing should happen, so this polls out a fixed two
        // seconds to let any stray request finish.
        long end = System.currentTimeMillis() + 2000;
        Screens.await(() -> System.currentTimeMillis() > end);
        assertEquals(stored, server.store.section("encyclopedia").toString());
        // Not even an error toast may appear for an empty comment.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myHotspotsShowOnlyTheDoctorsOwnPosts() {
        ListView list = hotspotList();
        home.findViewById(R.id.department_select).performClick();
        tapInPopup("我的热论");
        assertTrue(Screens.await(() -> items(list, Hotspot.class).size() == 1));
        // The only remaining hotspot belongs to the logged-in doctor, 10001.
        assertEquals(10001, items(list, Hotspot.class).get(0).getDocId());
    }

    @Test
    public void praisingAHotspotInTheListAfterItsLastPageRaisesItsCount() {
        ListView list = hotspotList();
        // Waits until the last page has loaded, so the praise below is tested on a list whose
        // load-more has ended.
        assertTrue(Screens.await(() -> !((AutoLoadMoreListView) list).isLoadMoreEnable()));
        View praise = list.getAdapter().getView(2, null, list).findViewById(R.id.praise_image);
        praise.performClick();
        assertTrue(Screens.await(() -> ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.praise_count)).getText().toString().equals("2")));
    }

    @Test
    public void theFirstCommentOnAHotspotIsListed() {
        // Empties every hotspot's comments first, so the comment posted below is the first one on
        // its hotspot.
        synchronized (server.store) {
            for (JsonElement hotspot : server.store.section("encyclopedia").getAsJsonArray("hotspots")) {
                hotspot.getAsJsonObject().add("comments", new JsonArray());
            }
        }
        ListView list = hotspotList();
        list.performItemClick(null, 2, 0);
        HotspotDetailsActivity details = Screens.next(home, HotspotDetailsActivity.class);
        ListView comments = list(details.getWindow().getDecorView(), R.id.pull_to_refresh_list_view);
        // Disabled load-more means the empty comment list has finished loading before the comment
        // is sent.
        assertTrue(Screens.await(() -> !((AutoLoadMoreListView) comments).isLoadMoreEnable()));

        details.findViewById(R.id.layout_send_comment).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) window.getContentView().findViewById(R.id.edit_comment_content)).setText("很好");
        window.getContentView().findViewById(R.id.btn_submit).performClick();
        assertTrue(Screens.await(() -> items(comments, HotspotComment.class).stream().anyMatch(c -> "很好".equals(c.commentText))));
    }

    @Test
    public void anOwnHotspotCommentIsDeletedAfterTheConfirmation() {
        ListView list = hotspotList();
        list.performItemClick(null, 2, 0);
        HotspotDetailsActivity details = Screens.next(home, HotspotDetailsActivity.class);
        ListView comments = list(details.getWindow().getDecorView(), R.id.pull_to_refresh_list_view);
        assertTrue(Screens.await(() -> items(comments, HotspotComment.class).size() > 0));
        // Stays -1 when the doctor has no comment; otherwise the last matching position is kept.
        int position = -1;
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            Object item = comments.getAdapter().getItem(i);
            if (item instanceof HotspotComment && ((HotspotComment) item).doctorId == 10001) {
                position = i;
            }
        }
        // The long-click listener is called directly with a null view, so it must work from the
        // position alone.
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, position, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
        // After confirming, none of the comments by 10001 may remain in the list.
        assertTrue(Screens.await(() -> items(comments, HotspotComment.class).stream().noneMatch(c -> c.doctorId == 10001)));
    }
}
