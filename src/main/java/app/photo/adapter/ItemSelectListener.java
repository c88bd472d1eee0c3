package app.photo.adapter;

import android.view.View;

import app.photo.model.MediaData;

/**
 * 列表中图片点击事件监听器
 */
public interface ItemSelectListener {
    /**
     * 当列表子项被点击时触发
     *
     * @param v view
     * @param bucketData bucket image data
     */
    void onItemClick(View v, MediaData bucketData);

    /**
     * 当用户已选图片数量达到可选上限时触发
     */
    void onLimitExceeded();
}
