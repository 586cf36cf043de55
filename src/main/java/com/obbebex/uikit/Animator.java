/*
 * Drives timed rectangle animations of views. animate queues a ShapeAnimation on a shared instance
 * created on first use. startAnimation then runs a timer that posts a frame to the UI thread every
 * 30 ms, and in each frame every queued animation moves its view's bounds to match the elapsed
 * time. After the frame that passes the duration, the queue is cleared and the completion handler
 * captured at the start of the run is passed to UIView.animationCompleted. To be driven by a run,
 * an animation must be queued before or during it.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.AndroidContext;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Animator {

    /**
     * Timer period in milliseconds between frames.
     */
    public static final long timeUnit = 30;
    private static Animator instance;
    private ArrayList<Animation> animations = new ArrayList<Animation>();

    public static Animator instance() {
        if (instance == null) {
            instance = new Animator();
        }
        return instance;
    }

    public static void animate(UIView view, CGRect oldRect, CGRect newRect) {

        Animator animator = Animator.instance();
        animator.animations.add(new ShapeAnimation(animator, view, oldRect, newRect));

    }

    /**
     * duration is in milliseconds, since it is compared with System.currentTimeMillis differences.
     */
    public void startAnimation(final double duration) {

        // This run's completion handler, kept before a later animation can replace it.
        final Object handler = UIView.completionHandler;

        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                double elapsed = System.currentTimeMillis() - startTime;
                // Once elapsed passes the duration, the timer stops and this final frame is
                // clamped, so every animation lands exactly on its target. Example: with duration
                // 300, a tick at 310 ms is sent as 300, giving a ratio of 1.
                final boolean last = elapsed > duration;
                if (last) {
                    timer.cancel();
                    elapsed = duration;
                }

                final double time = elapsed;

                AndroidContext.activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loop iterates over a copy, so animations queued from inside an
                        // update don't disturb the iteration.
                        for (Animator.Animation animation : new ArrayList<Animation>(animations)) {
                            animation.update(time, duration);
                        }
                        // The queue is cleared only after the final frame, so animations added
                        // during a run are also driven to the end. Each frame keeps whether it is
                        // its run's last, since earlier frames may still be queued by then.
                        if(last) {
                            animations.clear();
                            UIView.animationCompleted(handler) ;
                        }
                    }
                });
            }
        }, 0, timeUnit);

    }

    /**
     * Receives the clamped elapsed time and the total duration on the UI thread for each frame.
     */
    public static abstract class Animation {
        public abstract void update(double elapsed, double duration);
    }

    public static class ShapeAnimation extends Animation {

        Animator animator;
        UIView view;
        CGRect oldRect;
        CGRect newRect;

        public ShapeAnimation(Animator animator, UIView view, CGRect oldRect, CGRect newRect) {
            this.animator = animator;
            this.view = view;
            this.oldRect = oldRect;
            this.newRect = newRect;
        }

        @Override
        public void update(double elapsed, double duration) {

            UIScreen screen = UIScreen.mainScreen();

            // Each edge is interpolated linearly in points and truncated to an int before scaling.
            // Example: left moving from 10 to 50 at 150 of 300 ms gives 10 + 40 * 0.5 = 30.
            int left = (int)(oldRect.left() + ((newRect.left() - oldRect.left()) * elapsed / duration));
            int top = (int)(oldRect.top() + ((newRect.top() - oldRect.top()) * elapsed / duration));
            int right = (int)(oldRect.right() + ((newRect.right() - oldRect.right()) * elapsed / duration));
            int bottom = (int)(oldRect.bottom() + ((newRect.bottom() - oldRect.bottom()) * elapsed / duration));

            // Points are converted to pixels by the screen scale; 30 points at scale 2 are laid
            // out at 60 px.
            view.widget.layout((int)(left * screen.scale), (int)(top * screen.scale), (int)(right * screen.scale), (int)(bottom * screen.scale));

        }

    }

}
