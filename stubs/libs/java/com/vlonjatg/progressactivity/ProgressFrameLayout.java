package com.vlonjatg.progressactivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for ProgressActivity's ProgressFrameLayout, which no registry here serves: a
 * FrameLayout that shows its content, or a loading, empty or error view in its place.
 */
public class ProgressFrameLayout extends FrameLayout {

    private final ProgressStates states = new ProgressStates(this);

    public ProgressFrameLayout(Context context) {
        super(context);
    }

    /**
     * The library's own progress attributes in attrs are not read here; only FrameLayout gets
     * them.
     */
    public ProgressFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent() {
        states.showContent();
    }

    public void showLoading() {
        states.showLoading();
    }

    public void showEmpty(int iconId, String title, String description) {
        states.showState(iconId, title, description, null, null);
    }

    public void showEmpty(Drawable icon, String title, String description) {
        states.showState(icon, title, description, null, null);
    }

    public void showError(int iconId, String title, String description, String buttonText, View.OnClickListener onClickListener) {
        states.showState(iconId, title, description, buttonText, onClickListener);
    }

    public void showError(Drawable icon, String title, String description, String buttonText, View.OnClickListener onClickListener) {
        states.showState(icon, title, description, buttonText, onClickListener);
    }
}
