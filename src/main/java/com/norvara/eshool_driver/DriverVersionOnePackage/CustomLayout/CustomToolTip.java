/*
 * A tooltip bubble with top and bottom arrows that starts hidden. setPositionToView sizes it from
 * the screen width, which is measured once at init, and places it beside a target view. When it
 * would run off the bottom of the screen, it switches to the bottom arrow and moves up, then fades
 * and scales in. It doesn't change visibility, so show() is still needed.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvara.eshool_driver.R;

public class CustomToolTip extends RelativeLayout implements Animation.AnimationListener {

    View topArrow;
    View downArrow;
    RelativeLayout toolTipHolder;
    TextView textView;

    RelativeLayout mainView;

    LayoutInflater inflater;
    Context context;

    int screenWidth;
    int screenHeight;

    public CustomToolTip(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        init();
    }

    public CustomToolTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        init();
    }

    public CustomToolTip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        init();
    }


    public void init() {
        inflater.inflate(R.layout.tool_tip, this, true);
        toolTipHolder = findViewById(R.id.tooltip_holder);
        topArrow = findViewById(R.id.tooltip_top_arrow);
        downArrow = findViewById(R.id.tooltip_down_arrow);
        mainView = findViewById(R.id.map_view);
        calculateScreenSize();
        hide();
    }

    private void calculateScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.setVisibility(INVISIBLE);
    }

    public void setText(String text) {
        textView = findViewById(R.id.tooltip_text);
        textView.setText(text);
    }

    public void setPositionToView(View view) {
        float toolTipWidth;
        // screenWidth / 4 and / 2 are integer divisions, so Math.floor changes nothing; a
        // 1080-pixel portrait width gives 540.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //horizontal
            toolTipWidth = (float) Math.floor(screenWidth / 4);
        } else {
            //vertical
            toolTipWidth = (float) Math.floor(screenWidth / 2);
        }

        // Changing the width in place needs existing layout params, and the change applies on a
        // later layout pass, so getHeight() below still reflects the previous layout.
        this.getLayoutParams().width = (int) toolTipWidth;
        toolTipHolder.setMinimumWidth((int) toolTipWidth);

        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);

        float x;
        float y;
        float pivotX;
        float pivotY;

        y = viewLocation[1];
        x = viewLocation[0] - toolTipWidth;
        // Switches when the bottom would pass the screen; with screen height 1920, a target top at
        // 1800 and tooltip height 200 give 2000, past 1920.
        if (screenHeight < y + this.getHeight()) {
            //show down side
            downArrow.setVisibility(VISIBLE);
            topArrow.setVisibility(INVISIBLE);


            // The pivot is worked out on screen, then made relative to the tooltip below.
            pivotX = x + toolTipWidth;
            // Moves the tooltip up so its bottom sits one arrow height below the target's top;
            // with an arrow height of 20, 1800 - (200 - 20) = 1620.
            y -= (this.getHeight() - downArrow.getHeight());
            pivotY = y + this.getHeight();


        } else {
            //show up side
            downArrow.setVisibility(INVISIBLE);
            topArrow.setVisibility(VISIBLE);

            pivotX = x + toolTipWidth;
            pivotY = y;
        }

        // The 40-pixel shift comes after the pivots are set, so both pivots end up 40 pixels left
        // of the tooltip's right edge; with width 540, pivotX becomes 500.
        x += 40;
        // setX and setY are relative to the parent, so these screen coordinates line up only when
        // the parent starts at the screen's top-left corner.
        this.setX(x);
        this.setY(y);
        pivotX -= x;
        pivotY -= y;

        // Passing false keeps each animation's own interpolator: the fade runs 200 ms and the
        // scale 300 ms with deceleration, and both start at once.
        AnimationSet animSetXY = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, pivotX, pivotY);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setDuration(300);
        alphaAnimation.setDuration(200);
        animSetXY.addAnimation(alphaAnimation);
        animSetXY.addAnimation(scaleAnimation);
        this.startAnimation(animSetXY);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
