/*
 * Drives the trip sorting screen under Robolectric. openSorting logs in against the test server,
 * opens the trips list, taps the edit button on the first going row and builds the sorting
 * activity from the intent that tap started. One test drags the first grid cell onto the second
 * and checks the saved order. The other calls the grid adapter's getView directly to check that a
 * reused row does not keep the earlier item's image request. Both tests read their results from
 * the shared application instance cast to Main.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvara.eshool_driver.AppTestCase;
import com.norvara.eshool_driver.DriverVersionOnePackage.Main;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.TripSortedStudent;
import com.norvara.eshool_driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripSortingActivityTest extends AppTestCase {
    private final Main main = (Main) RuntimeEnvironment.getApplication();

    @Test
    public void dragAStudentOntoAnotherAndSaveTheOrder() {
        TripSortingActivity sorting = openSorting();
        GridView grid = sorting.findViewById(R.id.trip_sorting_students_grid);
        // Runs the posted layout work so the grid has child views; without it getChildAt would
        // return null.
        shadowOf(main.getMainLooper()).idle();
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        // The long click is what starts a drag on the grid. The drop events below carry this cell
        // as their local state.
        grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
        // Events go to the second cell in the order a real drag delivers them: STARTED first, then
        // DROP.
        second.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, first));
        second.dispatchDragEvent(drag(DragEvent.ACTION_DROP, first));
        sorting.findViewById(R.id.trip_sorting_students_save_btn).performClick();

        // Saving hands control back to the trips list.
        assertEquals(TripsActivity.class.getName(), shadowOf(sorting).getNextStartedActivity().getComponent().getClassName());
        // The stored order for trip 11 now has 302 ahead of 301, so dropping the first cell on the
        // second swapped the two students.
        List<TripSortedStudent> saved = main.getSortedListOfStudents(11);
        assertEquals(302, saved.get(0).compositeId.id);
        assertEquals(301, saved.get(1).compositeId.id);
    }

    @Test
    public void aRecycledRowDropsThePreviousStudentsPhoto() {
        TripSortingActivity sorting = openSorting();
        GridView grid = sorting.findViewById(R.id.trip_sorting_students_grid);
        TripSortingAdapter adapter = (TripSortingAdapter) grid.getAdapter();
        // Gives item 0 an image address, so its row builds a controller whose string form names
        // that file.
        adapter.getItem(0).imageURL = "http://127.0.0.1/layla.png";
        // A null convertView makes the adapter inflate a fresh row.
        View row = adapter.getView(0, null, grid);
        assertTrue(String.valueOf(((SimpleDraweeView) row.findViewById(R.id.trip_sorting_students_row_img)).getController()).contains("layla.png"));
        // Passing the same row back for position 1 reuses it. String.valueOf turns a null
        // controller into "null", so an unset controller also passes the check below.
        row = adapter.getView(1, row, grid);
        assertFalse(String.valueOf(((SimpleDraweeView) row.findViewById(R.id.trip_sorting_students_row_img)).getController()).contains("layla.png"));
    }

    private TripSortingActivity openSorting() {
        main.userLogin("samir.haddad", "Bus-1234");
        // Login finishes asynchronously; currentDriver being set is the signal that it is done.
        waitFor(() -> main.currentDriver != null);
        Intent open = new Intent(main, TripsActivity.class).putExtra("onLoginLoad", true);
        TripsActivity trips = Robolectric.buildActivity(TripsActivity.class, open).setup().get();
        ListView going = trips.findViewById(R.id.going_list);
        waitFor(() -> going.getAdapter() != null && going.getChildCount() > 0);
        going.getChildAt(0).findViewById(R.id.edit_trips_button).performClick();
        Intent edit = shadowOf(trips).getNextStartedActivity();
        // The first going row is trip 11, the trip the save test reads back.
        assertEquals(11, edit.getIntExtra("tripId", 0));

        return Robolectric.buildActivity(TripSortingActivity.class, edit).setup().get();
    }

    private static DragEvent drag(int action, View dragged) {
        // DragEvent has no public constructor, so the event is built through reflection and its
        // private action and local-state fields are set directly.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mLocalState", dragged);
        return event;
    }
}
