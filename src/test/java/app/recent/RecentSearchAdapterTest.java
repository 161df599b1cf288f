/*
 * Checks that the recent search adapter binds search texts into the rows of a real RecyclerView.
 * It reports row taps and remove-icon taps with the position and the tapped view. It also ignores
 * a tap on a row that was just removed.
 */
package app.recent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class RecentSearchAdapterTest {

    @Test
    public void showsTheSearchesAndReportsSelectAndRemoveClicksWithTheItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecentSearchAdapter adapter = new RecentSearchAdapter(LayoutInflater.from(activity));
        adapter.setItems(new ArrayList<>(Arrays.asList("shares", "bonds")));
        List<String> clicks = new ArrayList<>();
        adapter.setListener(new BaseHistoryAdapter.ItemClickListener() {
            @Override
            public void onItemSelect(int position, View widget) {
                // The assertions expect each tapped view's tag to be that row's item text.
                clicks.add("select " + position + " " + widget.getTag());
            }

            @Override
            public void onRemoveClick(int position, View widget) {
                clicks.add("remove " + position + " " + widget.getTag());
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The list is measured and laid out at an exact 480 by 800 so it binds both rows before
        // they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View row = list.getChildAt(1);
        assertEquals("bonds", ((TextView) row.findViewById(ViewIds.title)).getText().toString());
        row.performClick();
        row.findViewById(ViewIds.imageView).performClick();
        assertEquals(Arrays.asList("select 1 bonds", "remove 1 bonds"), clicks);
        // With the two rows bound, the adapter's total height is expected to be 100.
        assertEquals(100, adapter.getTotalHeight());

        // A tap on the row just removed, before the list lays out again, is ignored.
        adapter.removeItem(1, "bonds");
        // The row view is still the one taken before the removal, so this tap reaches a row whose
        // item is gone and must record nothing.
        row.performClick();
        assertEquals(Arrays.asList("select 1 bonds", "remove 1 bonds"), clicks);
    }
}
