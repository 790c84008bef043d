/*
 * Lets the driver reorder a trip's students by long-pressing a grid row and dragging it onto
 * another row. The trip id comes from the "tripId" extra, and the starting order comes from Main.
 * onItemLongClick attaches this activity as the drag listener on the visible rows and starts the
 * drag with the pressed row as local state. onDrag reads the row positions stored by the adapter
 * and moves the dragged item inside the adapter. Save sends the adapter's current order back to
 * Main, and both save and back return to TripsActivity.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Trip;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.StudentCompositeId;
import com.norvara.eshool_driver.DriverVersionOnePackage.Main;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.TripSortedStudent;
import com.norvara.eshool_driver.R;

import java.util.List;

public class TripSortingActivity extends Activity implements AdapterView.OnItemLongClickListener,View.OnDragListener ,
        View.OnClickListener{
    /**
     * Number of adapter positions the grid scrolls per edge hit during a drag.
     */
    private static final int OFFSET = 3;
    /**
     * Distance in pixels from the top or bottom of the grid at which a row under the drag starts
     * the grid scrolling.
     */
    private static final int THRESHOLD = 100;
    private Main main;
    private String locale ;

    private GridView gridView ;
    private TripSortingAdapter tripSortingAdapter;

    private ImageView backBtn;
    private TextView saveBtn;

    private int tripId;

    private List<TripSortedStudent> studentList;

    /**
     * Both are set on ACTION_DRAG_STARTED and read on enter and drop events later in the same
     * drag.
     */
    TripSortedStudent dragged ; // item being dragged
    private int draggedIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        main= (Main)getApplicationContext();
        locale = main.getLocale();

        // Main keeps a reference to this activity until onDestroy clears it.
        main.setTripSortingActivity(this);

        setContentView(R.layout.trip_sorting_layout);

        tripSortingAdapter= new TripSortingAdapter(this,R.layout.trip_sorting_students_row_layout, locale);

        Bundle bundle= getIntent().getExtras();
        if(bundle!=null){
            // getInt returns 0 when the key is missing from the extras.
            tripId = bundle.getInt("tripId");
            initView();
        }else{
            onTripLoadingFailure("");
        }
    }

    private void onTripLoadingFailure(String errorMsg) {
    }

    private void initView() {
        // The list comes from Main in its stored sort order and seeds the adapter before the grid
        // is attached.
        studentList =main.getSortedListOfStudents(tripId);

        tripSortingAdapter.addAll(studentList);

        backBtn=findViewById(R.id.trip_sorting_students_back_btn);
        backBtn.setOnClickListener(this);
        saveBtn=findViewById(R.id.trip_sorting_students_save_btn);
        saveBtn.setOnClickListener(this);

        gridView =findViewById(R.id.trip_sorting_students_grid);
        gridView.setAdapter(tripSortingAdapter);
        gridView.setOnItemLongClickListener(this);
    }

    @Override
    protected void onDestroy() {
        main.setTripSortingActivity(null);

        super.onDestroy();
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        // Each visible row has this activity as its listener, so view is the row receiving the
        // event.
        int height= gridView.getMeasuredHeight();


        switch (dragEvent.getAction()){
            //start drag
            case DragEvent.ACTION_DRAG_STARTED:
                // The local state is the row view passed to startDrag, and its tag holds the
                // adapter position bound to it.
                View itemLayout1= (View) dragEvent.getLocalState();
                TripSortingAdapter.TripSortingHandler tripSortingHandler1= (TripSortingAdapter.TripSortingHandler) itemLayout1.getTag();
                draggedIndex=tripSortingHandler1.position;
                dragged = tripSortingAdapter.getItem(draggedIndex);

                return true;
                //drag location
            case DragEvent.ACTION_DRAG_LOCATION :
                // Uses the top of the hovered row, not the pointer. Example: with a grid 1000
                // pixels high, a row at 950 exceeds 900 and scrolls the grid down by 3 positions.
                float y = view.getY();
                if(y> height-THRESHOLD){
                    gridView.smoothScrollByOffset(OFFSET);
                    return true;
                }else if(y< THRESHOLD){
                    gridView.smoothScrollByOffset(-OFFSET);
                    return true;
                }
                return false;
            //drag enter
            case DragEvent.ACTION_DRAG_ENTERED :
                View ready2DropView2 = view.findViewById(R.id.trip_sorting_students_row_ready_to_drop);
                TripSortingAdapter.TripSortingHandler tripSortingHandler = (TripSortingAdapter.TripSortingHandler) view.getTag();
                // The dragged row's own marker stays hidden.
                if (tripSortingHandler.position !=draggedIndex) {
                    ready2DropView2.setVisibility(View.VISIBLE);
                }
                break;
            //drag exit
            case DragEvent.ACTION_DRAG_EXITED :
                View ready2DropView3 = view.findViewById(R.id.trip_sorting_students_row_ready_to_drop);
                ready2DropView3.setVisibility(View.GONE);

                break;
            //drag drop
            case DragEvent.ACTION_DROP:
                // A drop on the dragged row itself changes nothing.
                if (dragEvent.getLocalState() == view ) return false;

                view.findViewById(R.id.trip_sorting_students_row_ready_to_drop).setVisibility(View.GONE);

                TripSortingAdapter.TripSortingHandler tripSortingHandler2= (TripSortingAdapter.TripSortingHandler) view.getTag();
                Integer index=tripSortingHandler2.position;

                // The item is removed first and then inserted at the target's old index. Example:
                // in A, B, C, D, dropping A on C gives B, C, A, D, while dropping D on B gives A,
                // D, B, C.
                tripSortingAdapter.remove(dragged);
                tripSortingAdapter.insert(dragged, index);
                tripSortingAdapter.notifyDataSetChanged();
                return  true;
            //drag end
            case DragEvent.ACTION_DRAG_ENDED:
                return true;
            default:
                return false;
        }

        // Reached only by the entered and exited cases.
        return true;
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The pressed row's top-left corner is mapped back to an adapter position; -1 means no row
        // was hit.
        int editX = (int) view.getX();
        int editY = (int) view.getY();

        int position= gridView.pointToPosition(editX,editY);

        if(position > -1){
            int n = gridView.getChildCount();
            // Only rows that exist now get the listener; it must be in place before the drag
            // starts, or they miss ACTION_DRAG_STARTED.
            for(int j = 0; j < n; j++) {
                View child = gridView.getChildAt(j);
                child.setOnDragListener(this);
            }

            int firstVisablePost = gridView.getFirstVisiblePosition();

            // Converts an adapter position into a child index. Example: with first visible
            // position 4, position 6 is child 2.
            int offset = position - firstVisablePost;
            view = gridView.getChildAt(offset);

            View.DragShadowBuilder shadowBuilder= new View.DragShadowBuilder(view);

            // startDragAndDrop exists from API 24; older releases use startDrag. Both pass the row
            // as local state.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                view.startDragAndDrop(null,shadowBuilder,view,0);
            }else{
                view.startDrag(null,shadowBuilder,view,0);
            }

        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.trip_sorting_students_back_btn:
                onBackPressed();
                break;
            case R.id.trip_sorting_students_save_btn:
                onSaveButtonPressed();
                break;
        }
    }

    private void onSaveButtonPressed() {
        // The adapter's current order, after any drops, is what gets saved.
        List<StudentCompositeId> idList= tripSortingAdapter.getIdList();
        main.saveTripSortingOrder(tripId,idList);
        backToTripActivity();

    }

    @Override
    public void onBackPressed() {
        // Returns without saving, going the same way as save.
        backToTripActivity();
    }

    private void backToTripActivity() {
        // Opens a new TripsActivity with a slide transition and finishes this one.
        Intent tripsIntent = new Intent(this , TripsActivity.class);
        this.startActivity(tripsIntent);
        overridePendingTransition(R.transition.left_slide_in, R.transition.left_slide_out);
        finish();
    }
}
