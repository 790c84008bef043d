/*
 * Checks against the stub school server that the trip students sorting screen keeps a
 * drag-and-drop reorder. The test logs in, opens the sort screen from the edit button of the only
 * going trip, drags the first student onto the second and saves. It then expects the stored
 * student order to be reversed and a freshly built sort screen to show it. shown builds and lays
 * out the screen, drag feeds drag events to the activity's listener, and name and keys read the
 * result back from the grid and the database.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsSortPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvara.eshool_driver.AppTestCase;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripStudentsDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.DriverTripsActivity;
import com.norvara.eshool_driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriverTripStudentsSortingActivityTest extends AppTestCase {

    /**
     * Cast to the app's own class so the test can reach its services handler, its database
     * functions and the sorting screen it holds.
     */
    private final DriverMainContext app = (DriverMainContext) RuntimeEnvironment.getApplication();

    @Test
    public void studentsDraggedIntoANewOrderKeepItAfterSave() {
        app.getDriverServicesHandler().callDriverLoginService("samir.haddad", "Bus-1234");
        waitFor(() -> app.getDriverDataBaseFunctions().grabActiveUser() != null);
        DriverTripsActivity trips = Robolectric.buildActivity(DriverTripsActivity.class).setup().get();
        ListView going = trips.findViewById(R.id.going_trips_list_view);
        // The trips arrive asynchronously from the stub server, so the test waits until exactly
        // one going trip is listed.
        waitFor(() -> going.getCount() == 1);
        // Lays the rows out; without layout the list has no child view to click.
        shadowOf(going).populateItems();
        going.getChildAt(0).findViewById(R.id.edit_trips_button).performClick();
        Intent sort = shadowOf(trips).getNextStartedActivity();
        // The sort screen is opened for trip 11, and that id is used again below to read the saved
        // students.
        assertEquals(11, sort.getIntExtra("DRIVER_TRIP_ID_FLAG", 0));

        DriverTripStudentsSortingActivity sorting = shown(sort);
        GridView grid = sorting.findViewById(R.id.trip_sorting_students_grid);
        assertEquals("Layla Nasser", name(grid, 0));
        View layla = grid.getChildAt(0);
        View omar = grid.getChildAt(1);
        // The long press starts the drag, and the calls below deliver the events the framework
        // would send.
        grid.getOnItemLongClickListener().onItemLongClick(grid, layla, 0, 0);
        drag(sorting, layla, DragEvent.ACTION_DRAG_STARTED, layla);
        drag(sorting, omar, DragEvent.ACTION_DRAG_ENTERED, layla);
        // Dropping Layla's row on Omar's swaps them.
        drag(sorting, omar, DragEvent.ACTION_DROP, layla);
        sorting.findViewById(R.id.trip_sorting_students_save_btn).performClick();
        assertTrue(sorting.isFinishing());
        // Saving finishes the screen, and the app no longer holds a reference to it.
        assertNull(app.getDriverTripStudentsSortingActivity());

        // The save lands asynchronously, so the test waits until the stored keys read 302 before
        // 301.
        waitFor(() -> keys(app.getDriverDataBaseFunctions().grabDriverTripStudents(11)).equals(List.of("302@0@9", "301@0@9")));
        assertEquals("Omar Saleh", name(shown(sort).findViewById(R.id.trip_sorting_students_grid), 0));
    }

    private static DriverTripStudentsSortingActivity shown(Intent sort) {
        DriverTripStudentsSortingActivity sorting = Robolectric.buildActivity(DriverTripStudentsSortingActivity.class, sort).setup().get();
        shadowOf((GridView) sorting.findViewById(R.id.trip_sorting_students_grid)).populateItems();
        return sorting;
    }

    /** Hands the row a drag event, as the framework does to the drag listener the long press set. */
    private static void drag(DriverTripStudentsSortingActivity sorting, View row, int action, View dragged) {
        // The event has zero coordinates and no clip data, and the dragged row travels as its
        // local state.
        sorting.onDrag(row, DragEvent.obtain(action, 0, 0, 0, 0, 0, dragged, null, null, null, null, false));
    }

    private static String name(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.trip_sorting_students_row_name)).getText().toString();
    }

    /**
     * Keeps the database order of the students.
     */
    private static List<String> keys(List<DriverTripStudentsDB> students) {
        List<String> keys = new ArrayList<>();
        for (DriverTripStudentsDB student : students) {
            keys.add(student.generatedUserKey);
        }
        return keys;
    }
}
