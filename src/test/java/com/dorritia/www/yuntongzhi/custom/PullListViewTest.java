/*
 * Tests PullListView's load-more footer. setUp enables pull loading, attaches a listener that
 * counts onLoadMore calls, and takes the footer view as the adapter's last item. Each test clicks
 * the footer to start a load, then ends it with stopLoadMore and checks whether a second click
 * loads again.
 */
package com.dorritia.www.yuntongzhi.custom;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The load-more footer: stopLoadMore(true) ends loading, stopLoadMore(false) lets the next page load. */
@RunWith(RobolectricTestRunner.class)
public class PullListViewTest {
    private PullListView list;
    private FooterView footer;
    /**
     * Number of onLoadMore calls; each footer click that starts a load adds one.
     */
    private int loads;

    @Before
    public void setUp() {
        list = new PullListView(RuntimeEnvironment.getApplication(), null);
        // Pull loading has to be on before the adapter is set for the footer row to be there.
        list.setPullLoadEnable(true);
        list.setListViewListener(new PullListView.IListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b", "c", "d", "e"}));
        ListAdapter adapter = list.getAdapter();
        // The list appends the footer after the five rows, so it sits at getCount() - 1.
        footer = (FooterView) adapter.getView(adapter.getCount() - 1, null, list);
    }

    @Test
    public void noMoreShowsTheEndAndStopsLoading() {
        footer.performClick();
        assertEquals(1, loads);
        // true means no more pages: the footer shows its end text and stays inert.
        list.stopLoadMore(true);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.footer_nomore_data).getVisibility());
        assertEquals("没有更多了", ((TextView) footer.findViewById(R.id.footer_prompt_text)).getText().toString());
        // A click after the end leaves loads at 1.
        footer.performClick();
        assertEquals(1, loads);
    }

    @Test
    public void moreLetsTheNextPageLoad() {
        footer.performClick();
        // false means more pages may follow, so the footer is reset and its end marker hidden.
        list.stopLoadMore(false);
        assertEquals(View.GONE, footer.findViewById(R.id.footer_nomore_data).getVisibility());
        footer.performClick();
        // The second click starts a second load.
        assertEquals(2, loads);
    }
}
