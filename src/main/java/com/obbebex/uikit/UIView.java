/*
 * Wraps an Android view, a LinearLayout subclass unless a subclass overrides initAndroidWidget,
 * and places its children with a Cassowary constraint solver instead of Android's own layout
 * rules. Each layout attribute maps lazily to a solver Variable: right, bottom, the centers and
 * the margins get implicit equations over left, top, width and height, and frame setters pin those
 * four with equations of a chosen strength. Constraints are buffered with an applied flag until a
 * solver is known, and resolveConstraints borrows the nearest ancestor's solver, flushes pending
 * constraints, recurses into subviews and then solves. During Android measuring, the root pins its
 * frame to the measured pixel size divided by screen scale, then views measure and lay out their
 * children at solved frames times scale. Static state serialises animation blocks, and a touch
 * listener turns MotionEvents into gesture recognizer callbacks.
 */
package com.obbebex.uikit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.view.MotionEventCompat;

import com.obbebex.cassowary.ClLinearEquation;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSString;
import com.obbebex.foundation.helper.ReflectionHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.pybee.cassowary.AbstractConstraint;
import org.pybee.cassowary.Expression;
import org.pybee.cassowary.Strength;
import org.pybee.cassowary.Variable;

public class UIView extends NSObject {
    /**
     * Offset in points used by the implicit margin equations; for example, with left at 10 the
     * leadingMargin variable solves to 30.
     */
    protected int leadingTrailingMargin = 20;
    /**
     * Marks the view whose measure pass pins its own frame and solves; it also stops the upward
     * solver search in resolveConstraints and the depth count in level().
     */
    protected boolean rootView = false;
    CALayer layer = new CALayer();
    protected ArrayList<UIView> subViews = new ArrayList<UIView>();
    /**
     * Cached depth from level(); -1 means not yet computed.
     */
    int level = -1;
    /**
     * One solver Variable per attribute, created on first request by getVariable together with its
     * implicit equations.
     */
    HashMap<NSLayoutAttribute, Variable> variables = new HashMap<NSLayoutAttribute, Variable>();
    /**
     * High-level constraints queued by addConstraint(NSLayoutConstraint); each is turned into a
     * solver constraint in resolveConstraints if it is not yet applied.
     */
    ArrayList<NSLayoutConstraint> layoutConstraints = new ArrayList<NSLayoutConstraint>();
    /**
     * Every raw solver constraint this view owns, whether or not it has reached a solver yet.
     */
    ArrayList<AbstractConstraint> candidateConstraints = new ArrayList<AbstractConstraint>();
    /**
     * Applied flag per raw constraint, kept in step with candidateConstraints: false until the
     * constraint has been handed to a solver.
     */
    HashMap<AbstractConstraint, Boolean> constraintsStates = new HashMap<AbstractConstraint, Boolean>();
    UIView superView;
    /**
     * May stay null until resolveConstraints copies an ancestor's solver into it or
     * setConstraintSolver sets it.
     */
    protected NSLayoutSolver solver;
    protected Object tag;
    protected UIColor tintColor;
    /**
     * Set by drawRect; only while it is true does dispatchDraw let Android draw the child widgets.
     */
    protected boolean drawOverridden = false;
    protected String storyboardId;
    /**
     * Backing Android view, built in the constructor by initAndroidWidget.
     */
    public View widget;
    ArrayList<UIGestureRecognizer> gestureRecognizers = new ArrayList<UIGestureRecognizer>();
    
    /**
     * initAndroidWidget runs inside this constructor, so a subclass override runs before that
     * subclass's own field initialisers. touchListener is already set here because instance field
     * initialisers run before the constructor body.
     */
    public UIView() {
        widget = initAndroidWidget();
        widget.setOnTouchListener(touchListener);
    }
    
    /**
     * True between beginAnimations and commitAnimations; layoutChildren reads it to decide whether
     * a moved child is animated or placed directly.
     */
    static boolean animationStarted = false;
    /**
     * Monitor guarding animationStarted and used to wake threads waiting in beginAnimations.
     */
    static Object animationMutex = new Object();
    /**
     * Stored in milliseconds by setAnimationDuration.
     */
    static double animationDuration;
    /**
     * Shared by all views; animate_withDuration_animations_completion sets it for the block it
     * opens.
     */
    static Object completionHandler;
    public static void setCompletionHandler(Object s) {
        completionHandler = s;
    }
    
    public final void clipsSubviews(boolean b) {
    }

    /**
     * Blocks the caller while another block is open; wait() releases the monitor so
     * commitAnimations can enter and notify. An interrupt is only printed, and the loop keeps
     * waiting. Both arguments are ignored.
     */
    public static void beginAnimations(NSString s, NSObject object) {
        synchronized (animationMutex) {
            while(animationStarted) {
                try {
                    animationMutex.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        
            animationStarted = true;            
            Log.i("UIView", "beginAnimations");
        }
    }

    /**
     * Does nothing if no block is open. Otherwise it closes the block, starts the Animator with
     * the stored duration and wakes every thread waiting to begin a block.
     */
    public static void commitAnimations() {
        
        synchronized (animationMutex) {
            if(animationStarted) {
                Log.i("UIView", "commitAnimations");
                animationStarted = false;
                Animator.instance().startAnimation(animationDuration);
                animationMutex.notifyAll();
            }
        }
    }

    public static void setAnimationDelay(double d) {
    }

    /**
     * Prints a trace line even when handler is null; only a non-null handler is invoked,
     * reflectively through its method named "handle".
     */
    public static void animationCompleted(final Object handler) {
        GlobalFunctions.print("animationCompleted");
        if (handler != null) {
            // The completion handler's handle method always runs on the UI thread. It is the one
            // the animation started with, so a later setCompletionHandler call cannot replace it.
            AndroidContext.activity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReflectionHelper.invoke(handler, "handle");
                }
            });
        }
    }

    /**
     * Converts seconds to milliseconds, so 0.3 becomes 300.0.
     */
    public static void setAnimationDuration(double d) {
        animationDuration = d * 1000.0;
    }
    

    /**
     * Opens a block, which may wait for an earlier block to be committed, and stores duration and
     * completion. It then posts the animations object's "handle" call to the UI thread. It does
     * not commit the block itself.
     */
    public static void animate_withDuration_animations_completion(double d, Object animations, Object completion) {
        beginAnimations(null, null);
        setAnimationDuration(d);
        setAnimationDelay(0);
        setCompletionHandler(completion);
        AndroidContext.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReflectionHelper.invoke(animations, "handle");
            }
        });
    }

    /**
     * Walks a dotted key path one segment at a time. For "layer.cornerRadius", it reads "layer"
     * from the object and recurses with "cornerRadius", which is then set from the string by
     * ReflectionHelper.setValueByType. Each intermediate value must be an NSObject, or the cast
     * throws ClassCastException.
     */
    private final static void setUserDefinedAttribute(NSObject object, String keyPath, String value, String simpleName) {
        int idx = keyPath.indexOf(".");
        if (idx == -1) {
            ReflectionHelper.setValueByType(object, keyPath, value);
        } else {
            String nextKeyPath = keyPath.substring(0, idx);
            keyPath = keyPath.substring(idx+1);
            setUserDefinedAttribute((NSObject)ReflectionHelper.getValue(object, nextKeyPath), keyPath, value, simpleName);
        }
    }

    protected View initAndroidWidget() {
        return new LinearLayout(AndroidContext.activity()) {
            
            // The root sizes itself from Android's spec and solves. Other views take their size
            // from their already solved frame.
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                UIScreen screen = UIScreen.mainScreen();
                if(UIView.this.isRootView()) {
                    // The spec sizes are pixels; dividing by screen scale gives points, so 1080 px
                    // at scale 3 pins width to 360.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                    int width = View.MeasureSpec.getSize(widthMeasureSpec);
                    int height = View.MeasureSpec.getSize(heightMeasureSpec);
                    
                    try {
                        // REQUIRED strength means no other constraint can move the root's frame
                        // away from the window size.
                        UIView.this.setVariableToValue(NSLayoutAttribute.left, 0, Strength.REQUIRED);
                        UIView.this.setVariableToValue(NSLayoutAttribute.top, 0, Strength.REQUIRED);
                        UIView.this.setVariableToValue(NSLayoutAttribute.width, width / screen.scale, Strength.REQUIRED);
                        UIView.this.setVariableToValue(NSLayoutAttribute.height, height / screen.scale, Strength.REQUIRED);
                        UIView.this.resolveConstraints();
                    } catch (Exception e) {
                        e.printStackTrace(); 
                    }
                    
                    // Runs after solving so that children are measured at freshly solved frames.
                    cassowaryMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    // Children are measured before this view reports its own size from its frame.
                    cassowaryMeasure(widthMeasureSpec, heightMeasureSpec);

                    CGRect frame = UIView.this.frame();

                    // Points back to pixels, truncated by the cast: width 100.5 at scale 2 gives
                    // 201, and at scale 2.5 gives 251.
                    int widthSize = (int)(frame.width() * screen.scale);
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);

                    int heightSize = (int)(frame.height() * screen.scale);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
                    setMeasuredDimension(widthSpec, heightSpec);
                }
            }
            
            // Replaces LinearLayout's arrangement entirely; children go where their solved frames
            // say.
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                UIView.this.layoutChildren(changed, l, t, r, b);
            }

            // Measures each subview, hidden ones included, with EXACTLY specs taken from its
            // solved frame, so Android cannot choose another size.
            private void cassowaryMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                UIScreen screen = UIScreen.mainScreen();
                for(UIView subview : UIView.this.subViews) {
                    CGRect frame = subview.frame();
                    
                    int height = (int)(frame.height() * screen.scale);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

                    int width = (int)(frame.width() * screen.scale);
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                    
                    measureChild(subview.widget, widthSpec, heightSpec);
                }
            }

            
            // Gets a drawing context for this canvas from UIKitConstants. Android children are
            // drawn only once drawRect has set drawOverridden, and the context's bitmap is drawn
            // over them only when the context reports itself dirty.
            protected void dispatchDraw(Canvas c) {
                CGContextRef ctx = UIKitConstants.createCGContext(c, UIView.this);

                if (drawOverridden) {
                    super.dispatchDraw(c);
                }

                if (ctx.isDirty()) {
                    c.drawBitmap(ctx.bitmap, 0, 0, null);
                }
            }
        };
    }


    /**
     * Consumes events only when at least one recognizer is attached. Returning false on
     * ACTION_DOWN makes Android stop sending the rest of that gesture to this view.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (gestureRecognizers.size() > 0) {
                UIScreen screen = UIScreen.mainScreen();
                // Any action other than down, move or up keeps Cancelled; this includes
                // ACTION_CANCEL and second-pointer actions, whose getAction value carries a
                // pointer index.
                UIGestureRecognizerState state = UIGestureRecognizerState.Cancelled;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    state = UIGestureRecognizerState.Began;
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                    state = UIGestureRecognizerState.Changed;
                    break;
                    
                case MotionEvent.ACTION_UP:
                    state = UIGestureRecognizerState.Ended;
                    break;
                }
                
                // Each recognizer receives the same state and points, then its delegate is called
                // with the recognizer's selector.
                for (UIGestureRecognizer gestureRecognizer : gestureRecognizers) {
                    gestureRecognizer.state = state;
                    gestureRecognizer._numberOfTouches = event.getPointerCount();
                    CGPoint[] points = new CGPoint[gestureRecognizer._numberOfTouches];
                    for (int i = 0; i < gestureRecognizer._numberOfTouches; i++) {
                        // Pixels to points per pointer: x of 300 px at scale 3 becomes 100.
                        double x = MotionEventCompat.getX(event, i) / screen.scale;
                        double y = MotionEventCompat.getY(event, i) / screen.scale;
                        points[i] = new CGPoint(x, y);
                    }
                    gestureRecognizer.points = points;
                    gestureRecognizer.delegate.perform_with(gestureRecognizer.selector, gestureRecognizer);
                }
                
                return true;
            } else {
                return false;
            }
        }
    }; 
    
    /**
     * With a solver, the constraint is added at once and flagged applied; a solver exception is
     * only printed, and the flag is still true. Without a solver, it is only recorded with false,
     * and resolveConstraints adds it later.
     */
    void addConstraint(AbstractConstraint constraint) {
        if (solver != null) {
            // if the solver is available then add it to the solver
            try {
                solver.addConstraint(constraint);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // store the constraint and its state. We will need it later
            candidateConstraints.add(constraint);
            constraintsStates.put(constraint, true);  // true states applied
        } else {
            // if the solver is not available then just add to the list.
            candidateConstraints.add(constraint);
            constraintsStates.put(constraint, false);  // false states not applied
        }
    }
    
    /**
     * Drops the constraint from both bookkeeping collections. The solver is asked to remove it
     * only if it had been applied.
     */
    private void removeConstraint(AbstractConstraint constraint) {
        // remove it from the list
        candidateConstraints.remove(constraint);
        // check to see if this constraint was applied or not.
        boolean applied = constraintsStates.remove(constraint);
        if (applied && solver != null) {
            try {
                solver.removeConstraint(constraint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Solves this view's subtree. It first finds a solver by walking up the superviews, stopping
     * at the root. Queued NSLayoutConstraints are then converted, every constraint still flagged
     * unapplied is pushed into the solver, and subviews are resolved before a single solve()
     * covers all of them. Any exception skips the remaining steps.
     */
    protected void resolveConstraints() {
        UIView uiView = this;
        // The found solver is stored in this view's own field, so later calls skip the walk. A
        // non-root view with no solver must reach a solver or the root through its superviews, or
        // superView turns null and the next step throws.
        while(solver == null && !uiView.isRootView()) {
            uiView = uiView.superView;
            solver = uiView.solver;
        }
        
        // add all constraints from this view to the solver
        for(NSLayoutConstraint constraint : this.layoutConstraints) {
            // if the constraint is not already applied
            if(!constraint.isApplied()) {
                // If no solver was found, this only records the constraint as unapplied.
                addConstraint(constraint.getConstraint());
                constraint.setSolver(solver);
            }
        }
        
        if (solver != null) {
            try {
                // After adding all the constraints then solve it
                for(AbstractConstraint constraint : this.candidateConstraints) {
                    // Picks up constraints recorded before a solver was known, such as implicit
                    // equations created when a variable was first requested.
                    if (!constraintsStates.get(constraint)) {
                        solver.addConstraint(constraint);
                        constraintsStates.put(constraint, true);
                    }
                }
                
                // If something is not right then don't resolve the child constraints
                for(UIView subview : this.subViews) {
                    // Recursing before solve() adds the children's constraints to the shared
                    // solver first, so one solve settles the whole subtree.
                    subview.resolveConstraints();
                }
                
                solver.solve();
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Places each visible child at its solved frame converted to pixels relative to this widget;
     * for example, frame (10, 20, 100, 50) at scale 2 gives layout(20, 40, 220, 140). GONE
     * children are skipped and keep their last position.
     */
    protected void layoutChildren(boolean changed, int l, int t, int r, int b) {
        UIScreen screen = UIScreen.mainScreen();
        for(UIView subview : this.subViews) {

            if(subview.hidden())
                continue;
            
            CGRect frame = subview.frame();
            
            int left = (int)(frame.x() * screen.scale);
            int top = (int)(frame.y() * screen.scale);
            int right = (int)(frame.width() * screen.scale) + left;
            int bottom = (int)(frame.height() * screen.scale) + top;
            // The widget's present placement is read back in points so it can be compared with the
            // solved frame.
            CGRect currentFrame = UIKitConstants.CGRectMake(subview.widget.getLeft() / screen.scale, subview.widget.getTop() / screen.scale, subview.widget.getWidth() / screen.scale, subview.widget.getHeight() / screen.scale);
            // Inside an open animation block, a child whose frame changed is handed to the
            // Animator to move from its current frame to its solved one, instead of being placed
            // directly.
            if (animationStarted && !currentFrame.equals(frame)) {
                GlobalFunctions.print("Moving " + subview.storyboardId + " from " + currentFrame + " to " + frame);
                Animator.animate(subview, currentFrame, frame);                
                for(UIView view : subViews) {
                    CGRect cgRect = view.frame();
                    view.layoutChildren(changed,
                            (int)(cgRect.left() * screen.scale), 
                            (int)(cgRect.top() * screen.scale),
                            (int)(cgRect.right() * screen.scale), 
                            (int)(cgRect.height() * screen.scale));
                }
            } else {
                subview.widget.layout(left, top, right, bottom);
            }
        }
    }

    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Reads the last solved values of the four base variables, creating any that do not exist yet.
     */
    public final CGRect frame() {
        return UIKitConstants.CGRectMake(this.left().value(), this.top().value(), this.width().value(), this.height().value());
    }
    
    /**
     * MEDIUM strength lets stronger constraints override this frame. Repeated calls replace
     * earlier pins through setVariableToValue, and nothing moves until the next solve.
     */
    public void frame(CGRect frame) {
        this.setVariableToValue(NSLayoutAttribute.left, frame.x(), Strength.MEDIUM);
        this.setVariableToValue(NSLayoutAttribute.top, frame.y(), Strength.MEDIUM);
        this.setVariableToValue(NSLayoutAttribute.width, frame.width(), Strength.MEDIUM);
        this.setVariableToValue(NSLayoutAttribute.height, frame.height(), Strength.MEDIUM);
    }

    /**
     * A null color is ignored, and the widget keeps its current background.
     */
    public void backgroundColor(UIColor backgroundColor) {
        if (backgroundColor != null) {
            this.widget.setBackgroundColor(backgroundColor.intValue());
        }
    }

    public void tintColor(UIColor tintColor) {
        this.tintColor = tintColor;
    }

    public UIColor tintColor() {
        return this.tintColor;
    }
    
    /**
     * Adding a view to itself is ignored. The child is appended last in both lists, so Android
     * draws it above its siblings.
     */
    public void addSubView(UIView view) {
        if(view == this)
            return;

        detachFromParent(view);
        view.superView = this;
        this.subViews.add(view);
        ((ViewGroup)this.widget).addView(view.widget);
    }

    /**
     * Like addSubView without an index, this detaches the view from an earlier parent first.
     */
    public final void addSubView(UIView view, int index) {
        if(view == this)
            return;

        detachFromParent(view);
        view.superView = this;
        this.subViews.add(index, view);
        ((ViewGroup)this.widget).addView(view.widget, index);
    }

    /**
     * The widget is detached from any previous Android parent, because addView refuses a child
     * that already has a parent, and the view from its earlier superview's list.
     */
    private static void detachFromParent(UIView view) {
        ViewGroup parent = (ViewGroup)view.widget.getParent();
        if (parent != null) {
            parent.removeView(view.widget);
        }
        if (view.superView != null) {
            view.superView.subViews.remove(view);
        }
    }

    /**
     * Moves the view to index 0 in both lists so that drawing order and the subViews order stay
     * the same.
     */
    public final void sendSubviewToBack(UIView view) {
        this.subViews.remove(view);
        this.subViews.add(0, view);
        ((ViewGroup)this.widget).removeView(view.widget);
        ((ViewGroup)this.widget).addView(view.widget, 0);
    }

    /**
     * Does nothing when the view is already last; otherwise it moves the view to the end of both
     * lists.
     */
    public final void bringSubviewToFront(UIView view) {
        int lastIndexOf = this.subViews.lastIndexOf(view);
        if (lastIndexOf != this.subViews.size() - 1) {
            this.subViews.remove(view);
            this.subViews.add(view);
            ((ViewGroup)this.widget).bringChildToFront(view.widget);
        }
    }

    boolean isRootView() {
        return rootView;
    }
    
    void setRootView(boolean rootView) {
        this.rootView = rootView;
    }
    
    public final UIView superView() {
        return this.superView;
    }
    
    /**
     * Returns a copy, so changes to the returned list do not alter the hierarchy.
     */
    public final ArrayList<UIView> getSubViews() {
        return new ArrayList<UIView>(this.subViews);
    }
    
    /**
     * Requires a superview: with none, reading superView.widget throws NullPointerException.
     */
    public final void removeFromSuperView() {
        UIView superView = this.superView();
        ((ViewGroup)superView.widget).removeView(this.widget);
        superView.subViews.remove(this);
    }
    
    public final View getWidget() {
        return this.widget;
    }
    
    /**
     * Only queues the constraint; it reaches the solver at the next resolveConstraints.
     */
    public final void addConstraint(NSLayoutConstraint constraint) {
        this.layoutConstraints.add(constraint);
    }
    
    /**
     * Depth from the root: a root or detached view is 0 and its child is 1. Only the zero result
     * is written to the cache; deeper views recurse through their ancestors on each call.
     */
    public final int level() {
        if(this.level != -1) {
            return this.level;
        }

        if(this.isRootView() || this.superView == null) {
            this.level = 0;
            return this.level;
        }
        
        return this.superView.level()+1;
    }

    /**
     * Implicit equations are built before the new variable is stored. They only ask for base
     * attributes, or for right and bottom, which are themselves built from base attributes, so the
     * recursion ends.
     */
    public final Variable getVariable(NSLayoutAttribute layoutAttribute) {
        Variable variable = this.variables.get(layoutAttribute);
        if(variable == null) {
            variable = new Variable();
            createImplicitConstraints(layoutAttribute, variable);
            this.variables.put(layoutAttribute, variable); 
        }
        
        return variable;
    }
    
    /**
     * Left, top, width and height get no equation here and are fixed only by explicit constraints.
     * With left 10 and width 100, right solves to 110 and centerX to 60. Exceptions are printed,
     * and the variable is then left without its equation.
     */
    void createImplicitConstraints(NSLayoutAttribute layoutAttribute, Variable variable) {
        try {
            if(NSLayoutAttribute.right.equals(layoutAttribute)) {
                // right = left + width
                this.addConstraint(new ClLinearEquation(variable, new Expression(this.left()).plus(this.width())));
            } else if(NSLayoutAttribute.bottom.equals(layoutAttribute)) {
                // bottom = top + height
                this.addConstraint(new ClLinearEquation(variable, new Expression(this.top()).plus(this.height())));
            } else if(NSLayoutAttribute.centerX.equals(layoutAttribute)) {
                // centerX = width/2 + left
                this.addConstraint(new ClLinearEquation(variable, new Expression(this.width()).divide(2).plus(this.left())));
            } else if(NSLayoutAttribute.centerY.equals(layoutAttribute)) {
                // centerY = height/2 + top
                this.addConstraint(new ClLinearEquation(variable, new Expression(this.height()).divide(2).plus(this.top())));
            } else if(NSLayoutAttribute.leadingMargin.equals(layoutAttribute)) {
                // leading margin = left + leadingTrailingMargin
                this.addConstraint(new ClLinearEquation(variable, new Expression(this.left()).plus(new Expression(leadingTrailingMargin))));
            } else if(NSLayoutAttribute.trailingMargin.equals(layoutAttribute)) {
                // trailing margin = right - leadingTrailingMargin
                this.addConstraint(new ClLinearEquation(variable, new Expression(this.right()).minus(new Expression(leadingTrailingMargin))));
            } else if(NSLayoutAttribute.bottomMargin.equals(layoutAttribute)) {
                // bottom margin = bottom - leadingTrailingMargin
                this.addConstraint(new ClLinearEquation(variable, new Expression(this.bottom()).minus(new Expression(leadingTrailingMargin))));
            } else if(NSLayoutAttribute.topMargin.equals(layoutAttribute)) {
                // top margin = top + leadingTrailingMargin
                this.addConstraint(new ClLinearEquation(variable, new Expression(this.top()).plus(new Expression(leadingTrailingMargin))));
            } else if(NSLayoutAttribute.leading.equals(layoutAttribute)) {
                // leading = left
                this.addConstraint(new ClLinearEquation(variable, new Expression(this.left())));
            } else if(NSLayoutAttribute.trailing.equals(layoutAttribute)) {
                // trailing = right
                this.addConstraint(new ClLinearEquation(variable, new Expression(this.right())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Last value-pinning equation per attribute from setVariableToValue, kept so a new value
     * replaces the old equation instead of adding a conflicting one.
     */
    HashMap<NSLayoutAttribute, AbstractConstraint> constraints = new HashMap<NSLayoutAttribute, AbstractConstraint>();
    public final void setVariableToValue(NSLayoutAttribute layoutAttribute, double value, Strength strength) {
        AbstractConstraint stayConstraints = constraints.get(layoutAttribute);
        Variable variable = getVariable(layoutAttribute);
        stayConstraints = createOrUpdateLinearEquationConstraint(variable, stayConstraints, value, strength);
        constraints.put(layoutAttribute, stayConstraints);
    }
    
    /**
     * Reuses the existing equation when both its constant and its strength match the request;
     * otherwise it removes that equation and adds a new one. For example, setting width to 100 at
     * MEDIUM twice keeps one equation, and setting it to 120 later swaps it out.
     */
    AbstractConstraint createOrUpdateLinearEquationConstraint(Variable variable, AbstractConstraint constraint, double value, Strength strength) {
        if(constraint != null) {
            if(constraint.expression().constant() != value || strength != constraint.strength()) {
                try {
                    removeConstraint(constraint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                constraint = null;
            }
        }
        if(constraint == null) {
            constraint = new ClLinearEquation(variable, value, strength);
            try {
                addConstraint(constraint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return constraint;
    }
    
    /**
     * Base attribute accessors; the first call creates the variable with no implicit equation.
     */
    Variable left() {
        return getVariable(NSLayoutAttribute.left);
    }

    Variable top() {
        return getVariable(NSLayoutAttribute.top);
    }

    Variable height() {
        return getVariable(NSLayoutAttribute.height);
    }

    Variable width() {
        return getVariable(NSLayoutAttribute.width);
    }

    /**
     * Derived attribute accessors; the first call also creates the implicit equation linking the
     * variable to the base attributes.
     */
    Variable bottom() {
        return getVariable(NSLayoutAttribute.bottom);
    }

    Variable right() {
        return getVariable(NSLayoutAttribute.right);
    }

    Variable centerX() {
        return getVariable(NSLayoutAttribute.centerX);
    }
    
    Variable centerY() {
        return getVariable(NSLayoutAttribute.centerY);
    }

    /**
     * A view given a solver here ends the upward search in resolveConstraints for itself and for
     * descendants that reach it.
     */
    public final void setConstraintSolver(NSLayoutSolver solver) {
        this.solver = solver;
    }
    
    public final void layoutIfNeeded() {
        ViewParent v = this.widget.getParent();
        while (v != null && !"ViewRootImpl".equals(v.getClass().getSimpleName())) {
            // Each ancestor's force-layout flag (0x1000) is cleared through reflection, stopping at
            // the view root, so the layout request goes all the way up; other flags are kept.
            ReflectionHelper.setValue(v, "mPrivateFlags", (Integer) ReflectionHelper.getValue(v, "mPrivateFlags") & ~0x00001000);
            v = v.getParent();
        }
        // requestLayout only schedules a layout pass; it does not lay out synchronously.
        this.widget.requestLayout();
    }

    /**
     * Starts the key path walk at this view.
     */
    public final void setUserDefinedAttribute(String keyPath, String value, String simpleName) {
        setUserDefinedAttribute(this, keyPath, value, simpleName);
    }
    
    /**
     * Rebuilds the background as a rounded, gray-stroked drawable using the layer's corner radius
     * and border width converted to pixels, for example radius 8 at scale 2 becomes 16 px. Only a
     * plain ColorDrawable fill is carried over, so call this after backgroundColor; any other
     * background is replaced with no fill.
     */
    public void setupLayer() {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius((int)(layer.cornerRadius * UIScreen.mainScreen().scale));
        gd.setStroke((int)(layer.borderWidth * UIScreen.mainScreen().scale), Color.GRAY);
        Drawable background = this.widget.getBackground();
        if (background instanceof ColorDrawable) {
            gd.setColor(((ColorDrawable)this.widget.getBackground()).getColor());
        }
        // API levels above KitKat use setBackground; older ones fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            this.widget.setBackground(gd);
        } else {
            this.widget.setBackgroundDrawable(gd);
        }
    }

    /**
     * GONE removes the widget from Android layout, and layoutChildren also skips it.
     */
    public final void hidden(boolean hidden) {
        getWidget().setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public boolean hidden() {
        return getWidget().getVisibility() == View.GONE;
    }

    public final boolean isFirstResponder() {
        return getWidget().isFocused();
    }

    /**
     * Adding the same recognizer twice has no effect, so it is called only once per touch event.
     */
    public void addGestureRecognizer(UIGestureRecognizer gestureRecognizer) {
        if (!gestureRecognizers.contains(gestureRecognizer)) {
            gestureRecognizers.add(gestureRecognizer);
        }
    }

    public void removeGestureRecognizer(UIPanGestureRecognizer gestureRecognizer) {
        gestureRecognizers.remove(gestureRecognizer);
    }

    public CALayer layer() {
        return layer;
    }

    /**
     * Setting drawOverridden makes later dispatchDraw calls draw the child widgets as well. The
     * original canvas is then clipped to its clip bounds, rounded by the layer's corner radius in
     * pixels.
     */
    protected void drawRect(CGRect rect) {
        drawOverridden = true;

        CGContextRef ctx = UIKitConstants.UIGraphicsGetCurrentContext();
        Canvas c = ctx.originalCanvas;
        Path p = new Path();
        RectF r = new RectF(c.getClipBounds());
        p.addRoundRect(r, (int)(layer().cornerRadius * UIScreen.mainScreen().scale), (int)(layer().cornerRadius * UIScreen.mainScreen().scale), Path.Direction.CW);
        c.clipPath(p);
    }

    /**
     * Queues a constraint relating anotherView's left to this view's left with multiplier 1 and
     * the given constant; like the other helpers, it applies at the next resolveConstraints.
     */
    public void _bindToLeft(UIView anotherView, double constant) {
        addConstraint(NSLayoutConstraint.constraintWithItem(anotherView, NSLayoutAttribute.left, NSLayoutRelation.equal, this, NSLayoutAttribute.left, 1, constant));
    }

    public void _bindToRight(UIView anotherView, double constant) {
        addConstraint(NSLayoutConstraint.constraintWithItem(anotherView, NSLayoutAttribute.right, NSLayoutRelation.equal, this, NSLayoutAttribute.right, 1, constant));
    }

    /**
     * Adds two constraints, one for centerX and one for centerY, each with multiplier 1 and
     * constant 0.
     */
    public void _bindToCenter(UIView anotherView) {
        addConstraint(NSLayoutConstraint.constraintWithItem(anotherView, NSLayoutAttribute.centerX, NSLayoutRelation.equal, this, NSLayoutAttribute.centerX, 1, 0));
        addConstraint(NSLayoutConstraint.constraintWithItem(anotherView, NSLayoutAttribute.centerY, NSLayoutRelation.equal, this, NSLayoutAttribute.centerY, 1, 0));
    }

    public void _bindToVerticalCenter(UIView anotherView) {
        addConstraint(NSLayoutConstraint.constraintWithItem(anotherView, NSLayoutAttribute.centerY, NSLayoutRelation.equal, this, NSLayoutAttribute.centerY, 1, 0));
    }

    public void _bindToTop(UIView anotherView, double constant) {
        addConstraint(NSLayoutConstraint.constraintWithItem(anotherView, NSLayoutAttribute.top, NSLayoutRelation.equal, this, NSLayoutAttribute.top, 1, constant));
    }

    public void _bindToBottom(UIView anotherView, double constant) {
        addConstraint(NSLayoutConstraint.constraintWithItem(anotherView, NSLayoutAttribute.bottom, NSLayoutRelation.equal, this, NSLayoutAttribute.bottom, 1, constant));
    }

    public void _sameWidth(UIView anotherView) {
        addConstraint(NSLayoutConstraint.constraintWithItem(anotherView, NSLayoutAttribute.width, NSLayoutRelation.equal, this, NSLayoutAttribute.width, 1, 0));
    }
    
    public void _sameHeight(UIView anotherView) {
        addConstraint(NSLayoutConstraint.constraintWithItem(anotherView, NSLayoutAttribute.height, NSLayoutRelation.equal, this, NSLayoutAttribute.height, 1, 0));
    }

    /**
     * Uses no second item, so the width is related only to the constant. The constraint is queued
     * on this view even when view is another view.
     */
    public void _widthConstraint(UIView view, double constant) {
        addConstraint(NSLayoutConstraint.constraintWithItem(view, NSLayoutAttribute.width, NSLayoutRelation.equal, null, null, 1, constant));
    }

    public void _heightConstraint(UIView view, double constant) {
        addConstraint(NSLayoutConstraint.constraintWithItem(view, NSLayoutAttribute.height, NSLayoutRelation.equal, null, null, 1, constant));
    }

    /**
     * Toggles only Android clickability; the gesture touch listener is not affected.
     */
    public void userInteractionEnabled(boolean b) {
       getWidget().setClickable(b);
    }
    
    /**
     * Opaque value for callers; this class never reads it.
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

}
