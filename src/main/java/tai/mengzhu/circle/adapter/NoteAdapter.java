/*
 * Shows notes as rows with a centre-cropped image, a title and a body text; the layout id comes
 * from the caller.
 */
package tai.mengzhu.circle.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import tai.mengzhu.circle.entity.NoteModel;

public class NoteAdapter extends BaseQuickAdapter<NoteModel, BaseViewHolder> {

    public NoteAdapter(int layoutResId, List<NoteModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NoteModel item) {
        // Glide loads the note's image value and crops it to fill the view before binding.
        RequestBuilder<Drawable> fullImage = Glide.with(getContext()).load(item.getImage());
        RequestBuilder<Drawable> drawableTypeRequest = fullImage.centerCrop();
        drawableTypeRequest.into((ImageView) helper.findView(R.id.img));
        helper.setText(R.id.title, item.getTitle());
        // The note's body goes into the view with id doc.
        helper.setText(R.id.doc, item.getBody());

    }

}
