/*
 * Loading indicator that draws four dots in a row and highlights one at a time. onLayout places
 * the dots, and onDraw paints the dot whose index equals circleOn in the "on" color and the others
 * in white. A background thread, started when the view is attached, advances circleOn every 333 ms
 * and asks for a redraw, so the highlight cycles 0, 1, 2, 3, 0. The thread is interrupted and
 * dropped on detach, and the next attach creates a new one.
 */
package com.galnera.zeroshop.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.atomic.AtomicLong;

public class ProgressRoundView extends View {

    private final String COLOR_ON = "#fdcb00";
    private final String COLOR_OFF = "#FFFFFF";
    private final int CIRCLE_SIZE = 4;
    private Paint mPaintOn;
    private Paint mPaintOff;
    private int mWidth;
    private int mHeight;
    private float radius;
    private float widthStup;
    private float heightStup;
    private Circle[] mCircles;
    /**
     * A value of -1 means no dot is highlighted until the thread's first update. The animation
     * thread writes this value and onDraw reads it on the UI thread.
     */
    private int circleOn = -1;
    private AnimationThread animationThread;

    public ProgressRoundView(Context context) {
        super(context);
        init();
    }

    public ProgressRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("NewApi")
    public ProgressRoundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getWidth();
        mHeight = getHeight();
        // The width is split into nine equal steps (2×4+1), and dot i is centered at (2i+1.5)
        // steps. For example, a 180×40 view gives a step of 20, centers at 30, 70, 110 and 150,
        // and y at 20.
        widthStup = mWidth / (float) (CIRCLE_SIZE + CIRCLE_SIZE + 1);
        heightStup = mHeight / 2f;
        // The smaller of the step and half the height keeps the dots inside the view both ways;
        // the drawn radius is half of that, 10 px in the example.
        radius = widthStup > heightStup ? heightStup : widthStup;
        for (int count = 0; count < CIRCLE_SIZE; count++) {
            Circle circle = new Circle();
            circle.radius = radius / 2f;
            circle.windowX = (count * 2 + 1.5f) * widthStup;
            circle.windowY = heightStup;
            mCircles[count] = circle;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int count = 0; count < CIRCLE_SIZE; count++) {
            if (count == circleOn) {
                canvas.drawCircle(mCircles[count].windowX, mCircles[count].windowY, mCircles[count].radius, mPaintOn);
            } else {
                canvas.drawCircle(mCircles[count].windowX, mCircles[count].windowY, mCircles[count].radius, mPaintOff);
            }
        }
    }

    public void init() {
        mCircles = new Circle[CIRCLE_SIZE];
        mPaintOn = new Paint();
        mPaintOn.setColor(Color.parseColor(COLOR_ON));
        mPaintOn.setAntiAlias(true);
        mPaintOn.setStyle(Paint.Style.FILL);

        mPaintOff = new Paint();
        mPaintOff.setColor(Color.parseColor(COLOR_OFF));
        mPaintOff.setAntiAlias(true);
        mPaintOff.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animationThread == null) {
            animationThread = new AnimationThread();
        }
        // A Thread can be started only once, so start is called only while the held thread is
        // still NEW.
        if (animationThread.getState() == Thread.State.NEW)
            animationThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animationThread != null) {
            // The interrupt wakes the thread from sleep, and its catch ends the loop. Nulling the
            // field makes the next attach build a new thread, because a finished thread cannot be
            // started again.
            animationThread.interrupt();
            animationThread=null;
        }
    }

    class Circle {
        private float windowX, windowY;
        private float radius;

    }

    class AnimationThread extends Thread {
        private AtomicLong atomicLong = new AtomicLong(0);
        public boolean isRuning=true;

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // The counter taken modulo 4 yields 0, 1, 2, 3, 0 and so on. The redraw comes
                    // after the sleep, so each new index shows about 333 ms after it is set.
                    // postInvalidate is used because this is not the UI thread.
                    circleOn = (int) (atomicLong.get() % CIRCLE_SIZE);
                    atomicLong.addAndGet(1);
                    Thread.sleep(333);
                    postInvalidate();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }

        }
    }
}
