/*
 * Lists every NoteModel row stored through LitePal in a vertical list and opens NoteFormActivity,
 * either to edit a tapped note or, from the add button, to create a new one. loadNotes is the only
 * path that fills the list. It runs once in init and again each time a RefreshEvent is delivered
 * on the main thread, so the list is re-read from the database instead of being patched in place.
 */
package tai.mengzhu.circle.activty;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.adapter.NoteAdapter;
import tai.mengzhu.circle.entity.NoteModel;
import tai.mengzhu.circle.event.RefreshEvent;

public class XiangCeActivity extends BaseActivity {

    @BindView(R.id.list2)
    RecyclerView list2;
    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    private NoteAdapter adapter;
    private View lastClickedView;
    private NoteModel selectedNote;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_xiangce;
    }

    @Override
    protected void init() {
        topBar.setTitle("日历相册");
        topBar.addLeftBackImageButton().setOnClickListener(this::onBackClick);

        list2.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // The adapter starts with null data; loadNotes supplies the rows right after the listeners
        // are attached.
        adapter = new NoteAdapter(R.layout.tab3_item, null);
        list2.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);

        loadNotes();
    }

    // ================= UI 事件 =================


    // 返回
    private void onBackClick(View view) {
        finish();
    }

    // 点击条目，打开笔记编辑
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The lambda's first parameter shadows the field, so the note is read through this.adapter
        // at the tapped position.
        selectedNote = this.adapter.getItem(position);
        Intent intent = new Intent(mContext, NoteFormActivity.class);
        // The chosen note travels under the key "item"; the add button opens the same form with no
        // such extra.
        intent.putExtra("item", selectedNote);
        startActivity(intent);
    }

    // 添加
    @OnClick(R.id.add)
    public void onClick(View view) {
        lastClickedView = view;
        startActivity(new Intent(mContext, NoteFormActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent event) {
        loadNotes();
    }

    private void loadNotes() {
        // All rows are read with no filter or ordering; the empty view is set only after a
        // non-null result, so it appears once the list is known.
        List<NoteModel> notes = LitePal.findAll(NoteModel.class);
        if (notes != null) {
            adapter.setList(notes);
            adapter.setEmptyView(R.layout.empty_note_ui);
        }
    }
}
