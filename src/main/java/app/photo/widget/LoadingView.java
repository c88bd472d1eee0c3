/*
 * Builds, in code, a centred vertical column of a progress bar, a message and a grant button, and
 * switches between a permission state, a loading state and hidden. The show methods set the root
 * and child visibility together, while hide hides only the root. It starts hidden, and the colour
 * setters restyle the button and message at any time.
 */
package app.photo.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The picker module's state view over a list: asking for the storage permission with a grant
 * button, loading, or hidden.
 */
public class LoadingView extends LinearLayout {
    private final ProgressBar progress;
    private final TextView message;
    private final Button button;
    /**
     * Kept as a field so setPermissionBtnBorderColor can change the stroke after the button is
     * built.
     */
    private final GradientDrawable buttonBackground = new GradientDrawable();

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        // These paddings and the corner radius below are raw pixels, not dp, so they look smaller
        // on dense screens.
        message.setPadding(0, 24, 0, 24);
        button = new Button(context);
        button.setText("去授权");
        buttonBackground.setCornerRadius(12);
        button.setBackground(buttonBackground);
        addView(progress);
        addView(message);
        addView(button);
        // The colours are set through the public setters, so the defaults and later calls style
        // the view the same way.
        setPermissionBtnBorderColor(0xFF3F51B5);
        setPermissionBtnColor(0xFF3F51B5);
        // Nothing shows until showPermission or showLoading is called.
        hide();
    }

    /** Shows that storage access is missing, with the grant button. */
    public void showPermission() {
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        message.setText("未授予存储权限，无法查看图片");
        button.setVisibility(VISIBLE);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progress.setVisibility(VISIBLE);
        message.setText("正在加载...");
        button.setVisibility(GONE);
    }

    public void hide() {
        // Children keep their last visibility; each show method sets them again, so switching
        // states is always done through those methods.
        setVisibility(GONE);
    }

    public void setPermissionBtnColor(int color) {
        button.setTextColor(color);
        // The message shares the button's text colour in both states.
        message.setTextColor(color);
    }

    public void setPermissionBtnBorderColor(int color) {
        // Replaces the outline with a 3-pixel stroke in the given colour.
        buttonBackground.setStroke(3, color);
    }

    public void setBtnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
