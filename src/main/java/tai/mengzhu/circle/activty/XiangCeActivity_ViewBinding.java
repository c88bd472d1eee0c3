/*
 * Connects XiangCeActivity's fields to views found by id and routes clicks on the add view to the
 * activity's onClick through a debouncing listener. unbind undoes both, so it must run at most
 * once per binding.
 */
package tai.mengzhu.circle.activty;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class XiangCeActivity_ViewBinding implements Unbinder {
    private XiangCeActivity target;

    public XiangCeActivity_ViewBinding(final XiangCeActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType fails fast with an error naming the field when the id is missing
        // or the view has another type.
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        target.list2 = Utils.findRequiredViewAsType(source, R.id.list2, "field 'list2'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.add, "method 'onClick'");
        addButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    private View addButton;

    @Override
    public void unbind() {
        // target is nulled below, so a second unbind call lands here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.topBar = null;
        target.list2 = null;
        target = null;
        // Clearing the listener drops the anonymous class that still refers to the activity.
        addButton.setOnClickListener(null);
        addButton = null;
    }
}
