package com.norvara.eshool_driver.DriverVersionOnePackage.Trip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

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
        main.userLogin("samir.haddad", "Bus-1234");
        waitFor(() -> main.currentDriver != null);
        Intent open = new Intent(main, TripsActivity.class).putExtra("onLoginLoad", true);
        TripsActivity trips = Robolectric.buildActivity(TripsActivity.class, open).setup().get();
        ListView going = trips.findViewById(R.id.going_list);
        waitFor(() -> going.getAdapter() != null && going.getChildCount() > 0);
        going.getChildAt(0).findViewById(R.id.edit_trips_button).performClick();
        Intent edit = shadowOf(trips).getNextStartedActivity();
        assertEquals(11, edit.getIntExtra("tripId", 0));

        TripSortingActivity sorting = Robolectric.buildActivity(TripSortingActivity.class, edit).setup().get();
        GridView grid = sorting.findViewById(R.id.trip_sorting_students_grid);
        shadowOf(main.getMainLooper()).idle();
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
        second.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, first));
        second.dispatchDragEvent(drag(DragEvent.ACTION_DROP, first));
        sorting.findViewById(R.id.trip_sorting_students_save_btn).performClick();

        assertEquals(TripsActivity.class.getName(), shadowOf(sorting).getNextStartedActivity().getComponent().getClassName());
        List<TripSortedStudent> saved = main.getSortedListOfStudents(11);
        assertEquals(302, saved.get(0).compositeId.id);
        assertEquals(301, saved.get(1).compositeId.id);
    }

    private static DragEvent drag(int action, View dragged) {
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mLocalState", dragged);
        return event;
    }
}
