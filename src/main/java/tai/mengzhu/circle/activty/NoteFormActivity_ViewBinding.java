/*
 * Connects NoteFormActivity's topBar field and its onClick method to views found in source, and
 * undoes this in unbind. The save button and the image view both route clicks through a
 * DebouncingOnClickListener to the same onClick, which switches on the view id.
 */
package tai.mengzhu.circle.activty;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class NoteFormActivity_ViewBinding implements Unbinder {
    private View viewButton;
    private View viewAddImg;

    private NoteFormActivity target;

    public NoteFormActivity_ViewBinding(final NoteFormActivity target, View source) {
        this.target = target;
        // Fails when the view is missing or of another type, naming the field in the message.
        target.topBar=Utils.findRequiredViewAsType(source,R.id.topBar,"field 'topBar'", QMUITopBarLayout.class);
        viewButton=Utils.findRequiredView(source,R.id.button,"method 'onClick'");
        viewButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        viewAddImg=Utils.findRequiredView(source,R.id.addimg,"method 'onClick'");
        viewAddImg.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // target is cleared below, so a second unbind throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.topBar = null;
        target = null;
        // Listeners are removed before the view references are dropped, so later clicks no longer
        // reach the activity.
        viewButton.setOnClickListener(null);
        viewButton = null;
        viewAddImg.setOnClickListener(null);
        viewAddImg = null;
    }
}
