/*
 * Draws a draggable round view on top of an activity's content and keeps one shared position for
 * it. show and hide run on the UI thread and find the ball by its tag, so show adds at most one
 * per content view and hide removes it. Each drag is written to ballX and ballY, which the next
 * createBall reads, so a ball in a new activity starts where the last one was left until reset.
 */
package com.cyvatix.sdk.inner.ui.floatball;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 悬浮球：登录后显示在游戏画面上的小圆点，可拖动
 */
public class FloatBallManager {

    private static final String TAG = "com_6kwsdk_float_ball";

    private static FloatBallManager instance;

    /**
     * Pixel offsets from the content view's top-left corner, shared by every ball this instance
     * creates.
     */
    private float ballX = 0;
    private float ballY = 200;

    public static FloatBallManager getInstance() {
        if (instance == null) {
            instance = new FloatBallManager();
        }
        return instance;
    }

    public void show(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                if (content.findViewWithTag(TAG) != null) {
                    return;
                }
                content.addView(createBall(activity));
            }
        });
    }

    public void hide(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                View ball = content.findViewWithTag(TAG);
                if (ball != null) {
                    content.removeView(ball);
                }
            }
        });
    }

    /** Back to the starting place: the next ball shows at the left edge again. */
    public void reset() {
        ballX = 0;
        ballY = 200;
    }

    private View createBall(Activity activity) {
        // 40 dp in pixels: at density 2.0 the ball is 80 by 80.
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.argb(180, 255, 140, 0));
        View ball = new View(activity);
        ball.setTag(TAG);
        ball.setBackground(circle);
        ball.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
        ball.setX(ballX);
        ball.setY(ballY);
        ball.setOnTouchListener(new View.OnTouchListener() {
            private float dx, dy;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press, the offset from finger to ball is stored; each move puts the ball at
                // finger plus offset, so the grabbed point stays under the finger. For example, a
                // ball at x 0 pressed at raw x 30 gives dx -30, and moving to raw x 130 sets x
                // 100.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dx = v.getX() - event.getRawX();
                    dy = v.getY() - event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    ballX = event.getRawX() + dx;
                    ballY = event.getRawY() + dy;
                    v.setX(ballX);
                    v.setY(ballY);
                }
                // Consuming every event, the press included, is what makes the move events arrive
                // here.
                return true;
            }
        });
        return ball;
    }
}
