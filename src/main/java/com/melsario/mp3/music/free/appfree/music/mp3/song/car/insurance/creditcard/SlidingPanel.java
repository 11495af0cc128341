/*
 * A LinearLayout that shows or hides itself at the bottom of a RelativeLayout parent, optionally
 * sliding up from below or down out of view by its own height. The slide duration comes from a
 * layout attribute, and an animated hide also plays a fade animation loaded from resources. When
 * hiding is animated, a listener sets GONE only after the slide ends, and the shown flag makes
 * repeated calls with the same value do nothing.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel
extends LinearLayout {
    private int duration = 300;
    /**
     * Starts false, so a first setPanelShown(false, ...) returns at once without touching
     * visibility.
     */
    private boolean shown = false;
    private Animation fadeAnimation = null;
    /**
     * Setting GONE only when the slide ends keeps the panel drawn while it moves out.
     */
    Animation.AnimationListener hideListener = new Animation.AnimationListener(){

        @Override
        public final void onAnimationEnd(Animation animation) {
            SlidingPanel.this.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    };

    public SlidingPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SlidingPanel, 0, 0);
        // Reads the duration attribute as the animation duration in ms, defaulting to 300.
        this.duration = typedArray.getInt(R.styleable.SlidingPanel_duration, 300);
        typedArray.recycle();
        // Loaded once and reused on each animated hide.
        this.fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    /**
     * Shows or hides the panel at the bottom of its parent, optionally sliding it in or out.
     */
    public final void setPanelShown(boolean show, boolean animate) {
        TranslateAnimation translateAnimation;
        if (show == this.shown) {
            return;
        }
        // True if any part of the panel is on screen; a panel that is not visible is hidden at
        // once without animation.
        boolean visible = this.getLocalVisibleRect(new Rect());
        // The true argument makes the animations in the set share its interpolator, which is set
        // below.
        AnimationSet animationSet = new AnimationSet(true);
        this.shown = show;
        if (this.shown) {
            // Replacing the params this way requires a RelativeLayout parent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.setLayoutParams(layoutParams);
            this.setVisibility(View.VISIBLE);
            // Stops a running slide-out, whose end would set GONE again.
            this.clearAnimation();
            // Slides from one panel height below its place up to 0; getHeight() is 0 before the
            // first layout, in which case the slide covers no distance.
            translateAnimation = animate ? new TranslateAnimation(0.0f, 0.0f, this.getHeight(), 0.0f) : null;
        } else if (animate && visible) {
            // Slides down by its own height while fading, and the listener sets GONE when it ends.
            translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, this.getHeight());
            translateAnimation.setAnimationListener(this.hideListener);
            animationSet.addAnimation(this.fadeAnimation);
        } else {
            this.setVisibility(View.GONE);
            translateAnimation = null;
        }
        // Covers showing without animation and the immediate hide, both already applied above.
        if (!animate || translateAnimation == null) {
            return;
        }
        animationSet.addAnimation(translateAnimation);
        // The set's duration is also applied to the fade animation inside it.
        animationSet.setDuration(this.duration);
        animationSet.setInterpolator(new AccelerateInterpolator(1.0f));
        this.startAnimation(animationSet);
    }

    /**
     * Holds one int after the superclass state; writeToParcel and the parcel constructor must read
     * and write in the same order.
     */
    static class SavedState
    extends View.BaseSavedState {
        /**
         * Parcelable needs this static CREATOR to rebuild instances and arrays from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>(){

            @Override
            public final SavedState[] newArray(int size) {
                return new SavedState[size];
            }

            @Override
            public final SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }
        };
        int state;

        private SavedState(Parcel parcel) {
            super(parcel);
            this.state = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(this.state);
        }

    }

}
