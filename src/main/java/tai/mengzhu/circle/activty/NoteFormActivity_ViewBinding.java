package tai.mengzhu.circle.activty;

import android.view.View;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c_2;

import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Binds topBar and routes both clicks to onClick, which branches on the view id.
 */
public class NoteFormActivity_ViewBinding implements Unbinder {
    private View viewButton;
    private View viewAddImg;

    public NoteFormActivity_ViewBinding(final NoteFormActivity target, View source) {
        // init reads topBar, so this assignment has to run before init.
        target.topBar=c_2.c(source,R.id.topBar,"field 'topBar'", QMUITopBarLayout.class);
        viewButton=c_2.b(source,R.id.button,"method 'onClick'");
        viewButton.setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.onClick(v);
            }
        });
        viewAddImg=c_2.b(source,R.id.addimg,"method 'onClick'");
        viewAddImg.setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.onClick(v);
            }
        });
    }
}
