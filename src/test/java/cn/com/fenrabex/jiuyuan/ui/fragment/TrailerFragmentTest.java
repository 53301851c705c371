/*
 * Robolectric tests of MainActivity's list tabs against the test server: paging of the
 * cross-region list, the failure state and teardown while a request is still pending, and
 * pull-to-refresh on both tabs. The pull helper finds a tab fragment by class among the activity's
 * fragments, triggers its refresh as the gesture would, then advances the main looper's clock to
 * check that the spinner stops without the main thread blocking.
 */
package cn.com.fenrabex.jiuyuan.ui.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.ui.activity.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home's two tabs (MainActivity): the tow-truck tab and the look-work tab, with their cross-region lists. */
public class TrailerFragmentTest extends ServerTest {

    @Test
    public void aFullPageOfCrossPostsLoadsTheNextAtTheListsEnd() throws Exception {
        Backend backend = new Backend(server);
        String firm = backend.register("13900000401", "123456", "沪通拖车");
        // Twenty-five posts are more than the first page shows, which forces a second page.
        for (int i = 0; i < 25; i++) {
            backend.publish(firm, "2", "上海市", "城市" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 城市24 was published last, so its appearance marks the first page as loaded.
        waitFor("the first page", () -> texts(main).contains("城市24"));
        RecyclerView list = main.findViewById(R.id.rv_main_content);
        // Scrolling far past the end reaches the last row, which is what asks for the next page.
        list.scrollBy(0, 100000);
        waitFor("the next page", () -> list.getAdapter().getItemCount() == 28);
        list.scrollBy(0, 100000);
        // The oldest post 城市0 and the no-more-data text together show that all 25 posts loaded and
        // paging stopped.
        String shown = texts(main);
        assertTrue(shown, shown.contains("城市0") && shown.contains("没有更多数据了"));
    }

    @Test
    public void aFailedCrossListShowsTheFailureAndLeavingFirstDoesNotCrash() {
        serverDown();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        waitFor("the failure", () -> texts(main).contains("加载失败,请点击重新加载"));
        // coming back to the cross tab asks again; leave before the answer comes
        main.findViewById(R.id.ll_trailer_city).performClick();
        main.findViewById(R.id.ll_trailer_cross).performClick();
        // The activity is destroyed before the pending calls are answered, so the test passes only
        // if the late answers do not crash.
        screen.pause().stop().destroy();
        answerAllCalls();
    }

    @Test
    public void pullingToRefreshLeavesTheScreenRunning() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pull(main, TrailerFragment.class, R.id.srl_main_content);
        main.findViewById(R.id.btn_main_look_work).performClick();
        // Idling the main looper lets the look-work fragment attach before pull searches for it.
        shadowOf(Looper.getMainLooper()).idle();
        pull(main, LookWorkFragment.class, R.id.srl_fragment_lookwork);
    }

    /** Pulls the tab down, as SwipeRefreshLayout does on the gesture: the spinner turns for 3 s, then stops. */
    private static void pull(MainActivity main, Class<? extends Fragment> kind, int id) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(tab)) {
                SwipeRefreshLayout spinner = tab.getView().findViewById(id);
                long start = System.currentTimeMillis();
                spinner.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
                // onRefresh must return within a second, so work done synchronously on the main
                // thread fails the test.
                assertTrue("the main thread waited", System.currentTimeMillis() - start < 1000);
                assertTrue(spinner.isRefreshing());
                // idleFor advances Robolectric's main-looper clock by 3 s and runs the posts that
                // fall due, after which the spinner must be off.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                assertFalse(spinner.isRefreshing());
                return;
            }
        }
        // Reached only when no attached fragment is of the given class.
        throw new AssertionError("no " + kind.getSimpleName());
    }
}
