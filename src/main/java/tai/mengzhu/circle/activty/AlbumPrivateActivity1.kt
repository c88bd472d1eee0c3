/*
 * Shows a private album: a three-column grid of every file ending in ".p" in the app's private
 * directory, with a leading "add" tile. Picked images are copied in with a ".p" suffix, and
 * same-named copies are deleted from the public save folder. Pictures can be moved back out,
 * deleted, shared or sorted by time or size. The shared list picturePaths is rebuilt and sorted on
 * worker threads, then copied into the adapter on the UI thread by refreshList. The two result
 * launchers are registered in init, so they must exist before onAdClosed or a preview tap launches
 * them.
 */
package tai.mengzhu.circle.activty

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.camerasm.cskwe.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import app.photo.widget.LoadingView
import app.photo.model.PickerParameter
import app.photo.result.contract.PickImageContract
import app.photo.util.MediaStoreUtils
import app.photo.util.permission.PermissionHelper
import kotlinx.coroutines.launch
import tai.mengzhu.circle.App
import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.adapter.AlbumAdapter
import tai.mengzhu.circle.adapter.AlbumListener
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.util.FileUtils
import tai.mengzhu.circle.util.ShareUtils
import java.io.File
import kotlin.concurrent.thread

/**
 * Implements AlbumListener so the adapter can report tile taps and selection-count changes back to
 * this screen.
 */
class AlbumPrivateActivity1 : BaseActivity(), AlbumListener {

    private lateinit var mAdapter: AlbumAdapter
    /**
     * Maps a view id to the view found for it; a lookup that finds nothing is not stored, so it is
     * retried on the next access.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Registered in init; openPicker launches it, and its callback imports the chosen images into
     * the private directory.
     */
    private lateinit var mPickerImg: ActivityResultLauncher<PickerParameter>
    /**
     * Registered in init; when the preview returns RESULT_OK, the grid is reloaded from disk.
     */
    private lateinit var mTurnPreview: ActivityResultLauncher<Intent>

    /**
     * Sort order: 1 is newest first (the default), 2 oldest first, 3 largest first, 4 smallest
     * first; any other value leaves the order as read from the directory.
     */
    private var sortMode = 1
    /**
     * Absolute paths of the ".p" files, without the add tile; refreshList prepends that tile when
     * handing the list to the adapter.
     */
    private val picturePaths = ArrayList<String>()

    /**
     * Each view getter resolves through findViewCached, so it can only be used once the layout
     * from getLayoutId is in place.
     */
    private val topBar: QMUITopBarLayout
        get() = findViewCached(ViewIds.top_bar)

    private val rvAlbum: RecyclerView
        get() = findViewCached(ViewIds.recycler_album)

    private val llPermission: LoadingView
        get() = findViewCached(ViewIds.loading_view)

    private val bottomBarBatch: LinearLayout
        get() = findViewCached(ViewIds.ll_album_op)

    private val ibShare: QMUIAlphaImageButton
        get() = findViewCached(ViewIds.ib_share)

    private val ibDelete: QMUIAlphaImageButton
        get() = findViewCached(ViewIds.ib_delete)

    override fun getLayoutId(): Int {
        return R.layout.activity_album_private1
    }

    /**
     * Opening the picker is posted to the top bar's queue, so it runs after the current UI work;
     * the add tile and the add menu item also come through here.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        topBar.post {
            openPicker()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    /**
     * Adapter position 0 is the add tile, so it opens the picker instead of the preview.
     */
    override fun onItemClick(position: Int) {
        if (position == 0) {
            onAdClosed()
            return
        }
        // The preview gets its own list without the tile, so indices shift by one: tapping
        // position 3 opens preview index 2.
        val data = ArrayList(mAdapter.data.subList(1, mAdapter.data.size))
        val i = ImgPreviewActivity.companion.createIntent(mContext, data, position - 1)
        mTurnPreview.launch(i)
    }

    override fun onSelectedCountChanged(selectedCount: Int) {
        // The batch bar with share and delete stays visible only while at least one picture is
        // selected.
        bottomBarBatch.visibility = if (selectedCount > 0) View.VISIBLE else View.GONE
    }

    override fun init() {
        topBar.setTitle("私密相册")
        topBar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back)
            .setOnClickListener { finish() }
        setupMoreButton()

        mPickerImg = registerForActivityResult(PickImageContract()) { result ->
            if (result.isSuccess()) {
                showLoading("正在添加")
                // Copying runs on a plain worker thread; the loading dialog shown just above is
                // hidden by sortAndRefresh on the UI thread.
                thread {
                    val targetDir = App.getInstance().getPrivateDir()
                    for (item in result.getItems()) {
                        // The private name is the original name plus ".p", e.g. "a.jpg" becomes
                        // "<private dir>/a.jpg.p".
                        val dst = "$targetDir/${item.name}.p"
                        // The source is dropped from the media store only after a successful copy;
                        // a failed copy skips the whole item, including the save-folder cleanup
                        // below.
                        if (FileUtils.copyFile(item.path, dst)) {
                            MediaStoreUtils.removeFromMedia(mContext, item.path)
                        } else continue
                        // The save folder is listed again for each imported item, and every file
                        // whose name matches the item's name is deleted there.
                        val list = FileUtils.listFilePaths(App.getInstance().getSavePath())
                        for (item1 in list) {
                            // Once the copy is made, the file of the same name in the public
                            // folder is deleted.
                            if (File(item1).name == item.name) {
                                FileUtils.deleteFile(item1)
                                MediaStoreUtils.removeFromMedia(mContext, item1)
                                Log.i("8989", "init: ${item.name}" + "path:$item1")
                            }
                        }
                    }
                    // After all items are processed, the list is rebuilt from the directory with
                    // the same ".p" filter as loadPictures, so new and old files appear together.
                    picturePaths.clear()
                    val names = File(targetDir).list()
                    names?.forEach {
                        // Pictures in the private album carry a ".p" suffix
                        if (it.endsWith(".p")) {
                            picturePaths.add("$targetDir/$it")
                        }
                    }
                    sortAndRefresh()
                }
            }
        }

        mTurnPreview = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                loadPictures()
            }
        }

        mAdapter = AlbumAdapter(this)
        // A long press offers two choices: index 0 moves the picture back to the public folder,
        // index 1 asks before deleting it for good.
        mAdapter.setOnItemLongClickListener { _, _, position ->
            val p = mAdapter.getItem(position) as String
            val dialog = QMUIDialog.MenuDialogBuilder(mContext)
            dialog.addItems(arrayOf("移出私密相册", "彻底删除图片")) { d, which ->
                d.dismiss()
                if (which == 0) {
                    movePicture(p)
                } else {
                    showDeleteDialog(p)
                }
            }
            dialog.show()
            // Returning true consumes the long press, so no click is delivered after it.
            true
        }
        rvAlbum.layoutManager = GridLayoutManager(mContext, 3)
        (rvAlbum.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvAlbum.adapter = mAdapter

        // The directory is read only when write permission is granted; otherwise the permission
        // prompt is shown, and its button requests the permission and loads on grant.
        if (PermissionHelper.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadPictures()
        } else {
            llPermission.showPermission()
        }

        llPermission.setPermissionBtnColor(Color.WHITE)
        llPermission.setPermissionBtnBorderColor(Color.WHITE)
        llPermission.setBtnClickListener {
            PermissionHelper.request(
                activity,
                "获取私密相册图片",
                object : PermissionHelper.Callback {
                    override fun onGranted() {
                        // The prompt switches to its loading state; loadPictures hides it once the
                        // list is refreshed.
                        llPermission.showLoading()
                        loadPictures()
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

        ibShare.setOnClickListener {
            // A single selected path uses the one-image share, and any other count uses the
            // multi-image share with a chooser title.
            if (mAdapter.getSelectedPaths().size == 1) {
                ShareUtils.shareImage(mContext, mAdapter.getSelectedPaths()[0])
            } else {
                ShareUtils.shareImages(mContext, mAdapter.getSelectedPaths(), "分享多张图片")
            }
            endSelection()
        }

        ibDelete.setOnClickListener {
            val dialog = QMUIDialog.MessageDialogBuilder(mContext)
            dialog.setMessage("确定删除选中的${mAdapter.getSelectedCount()}张图片吗？")
            dialog.addAction("取消") { d, _ -> d.dismiss() }
            dialog.addAction("确定") { d, _ ->
                d.dismiss()
                // The batch bar is hidden at once, before the deletes run.
                bottomBarBatch.visibility = View.GONE
                // lifecycleScope runs this on the main thread, so the file deletes happen there,
                // between showLoading and hideLoading.
                lifecycleScope.launch {
                    showLoading("")
                    for (path in mAdapter.getSelectedPaths()) {
                        FileUtils.deleteFile(path)
                        mAdapter.remove(path)
                        picturePaths.remove(path)
                    }
                    hideLoading()
                    endSelection()
                }
            }
            dialog.show()
        }
    }

    /**
     * The "more" button opens the sort/select/add popup anchored to itself; endSelection adds it
     * again after select mode.
     */
    private fun setupMoreButton() {
        topBar.addRightImageButton(R.mipmap.ic_album_more, R.id.topbar_right_btn)
            .setOnClickListener { showMoreMenu(it) }
    }

    /**
     * Leaves multi-select mode and restores the normal bar: a back button that finishes the
     * activity, plus the "more" button.
     */
    private fun endSelection() {
        mAdapter.setMultiSelectMode(false)
        topBar.removeAllLeftViews()
        topBar.removeAllRightViews()
        topBar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back)
            .setOnClickListener { finish() }
        setupMoreButton()
    }

    private fun loadPictures() {
        // The list is cleared on the calling thread, and the directory scan and sort run on a
        // worker thread; the UI is touched only inside runOnUiThread.
        picturePaths.clear()
        thread {
            val targetDir = App.getInstance().getPrivateDir()
            val names = File(targetDir).list()
            names?.forEach {
                if (it.endsWith(".p")) {
                    picturePaths.add("$targetDir/$it")
                }
            }
            sortPictures()
            runOnUiThread {
                llPermission.hide()
                refreshList()
            }
        }
    }

    /**
     * Moves a private picture back to the public save folder and registers the copy with the media
     * store.
     */
    private fun movePicture(path: String) {
        lifecycleScope.launch {
            showLoading("正在移出")
            try {
                val targetDir = App.getInstance().getSavePath()
                // The name drops the directory and the last extension: "/priv/a.jpg.p" becomes
                // "<save path>/a.jpg". If the name has no dot, substring throws, and the catch
                // below shows the failure tip.
                val dst = "$targetDir/${path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."))}"
                // The original is removed only once the copy is made; a failed copy ends in the
                // failure tip.
                check(FileUtils.copyFile(path, dst))
                FileUtils.deleteFile(path)
                // Added to the media store so the restored file shows up in the system gallery
                // again.
                MediaStoreUtils.addToMedia(mContext, dst)
                hideLoading()
                mAdapter.remove(path)
                picturePaths.remove(path)
                showTip(topBar, "移出成功")
            } catch (e: Exception) {
                e.printStackTrace()
                hideLoading()
                showTip(topBar, "移出失败")
            }
        }
    }

    private fun sortPictures() {
        // Lists with zero or one entry are already in order, so no file metadata is read.
        if (picturePaths.size <= 1) return
        when (sortMode) {
            1 -> picturePaths.sortWith(ByTimeDesc())
            2 -> picturePaths.sortWith(ByTimeAsc())
            3 -> picturePaths.sortWith(BySizeDesc())
            4 -> picturePaths.sortWith(BySizeAsc())
        }
    }

    private fun setSortMode(mode: Int) {
        // Picking the mode already in use does nothing; otherwise the re-sort runs off the UI
        // thread, and only the refresh is posted back.
        if (sortMode == mode) return
        sortMode = mode
        thread {
            sortPictures()
            runOnUiThread { refreshList() }
        }
    }

    /**
     * Called from the picker's worker thread: sorting stays on that thread, while hiding the
     * dialog and refreshing hop to the UI thread.
     */
    private fun sortAndRefresh() {
        sortPictures()
        runOnUiThread {
            hideLoading()
            refreshList()
        }
    }

    private fun refreshList() {
        // A new list is built on each refresh, so the adapter never holds picturePaths itself.
        val displayList = ArrayList<String>()
        // Leading empty entry stands for the add tile at position 0
        displayList.add("")
        displayList.addAll(picturePaths)
        mAdapter.setList(displayList)
    }

    private fun enterSelectMode() {
        // A count of 1 means only the add tile is present, so there is nothing to select.
        if (mAdapter.getItemCount() == 1) {
            showTip(topBar, "暂无可选择图片")
            return
        }
        mAdapter.setMultiSelectMode(true)
        topBar.removeAllLeftViews()
        topBar.removeAllRightViews()
        // "Select all" takes the left slot and reuses the back item's id; its click calls
        // reloadSelection on the adapter.
        val selectAllButton = topBar.addLeftTextButton("全选", R.id.qmui_topbar_item_left_back)
        selectAllButton.setTextColor(ContextCompat.getColor(mContext, R.color.topbar_btn_color_light))
        selectAllButton.setOnClickListener {
            mAdapter.reloadSelection()
        }
        // Cancel leaves select mode and ends with a back button and the "more" button in the bar.
        topBar.addRightTextButton("取消", R.id.topbar_right_btn).setOnClickListener {
            endSelection()
            topBar.removeAllLeftViews()
            topBar.removeAllRightViews()
            topBar.addLeftBackImageButton().setOnClickListener { finish() }
            topBar.addRightImageButton(R.mipmap.ic_album_more, R.id.topbar_right_btn)
                .setOnClickListener { showMoreMenu(it) }
        }
    }

    private fun onSelectMenuClick(popup: QMUIPopup, anchorView: View, activity: AlbumPrivateActivity1, v: View) {
        popup.dismiss()
        // Each menu handler dismisses the popup first, then posts its action to the anchor view
        // 200 ms later; the sort items pass modes 1 to 4, matching sortMode.
        anchorView.postDelayed({ activity.enterSelectMode() }, 200L)
    }

    private fun onAddMenuClick(popup: QMUIPopup, anchorView: View, activity: AlbumPrivateActivity1, v: View) {
        popup.dismiss()
        anchorView.postDelayed({ activity.onAdClosed() }, 200L)
    }

    private fun onSortTimeDescClick(popup: QMUIPopup, anchorView: View, activity: AlbumPrivateActivity1, v: View) {
        popup.dismiss()
        anchorView.postDelayed({ activity.setSortMode(1) }, 200L)
    }

    private fun onSortTimeAscClick(popup: QMUIPopup, anchorView: View, activity: AlbumPrivateActivity1, v: View) {
        popup.dismiss()
        anchorView.postDelayed({ activity.setSortMode(2) }, 200L)
    }

    private fun onSortSizeDescClick(popup: QMUIPopup, anchorView: View, activity: AlbumPrivateActivity1, v: View) {
        popup.dismiss()
        anchorView.postDelayed({ activity.setSortMode(3) }, 200L)
    }

    private fun onSortSizeAscClick(popup: QMUIPopup, anchorView: View, activity: AlbumPrivateActivity1, v: View) {
        popup.dismiss()
        anchorView.postDelayed({ activity.setSortMode(4) }, 200L)
    }

    @SuppressLint("InflateParams")
    private fun showMoreMenu(anchorView: View) {
        val menuView = LayoutInflater.from(mContext).inflate(R.layout.menu_album_more, null)
        val popup = QMUIPopups.popup(mContext, QMUIDisplayHelper.dp2px(mContext, 140))
            .borderColor(0)
            .bgColor(0)
            .arrow(false)
            .preferredDirection(QMUIPopup.DIRECTION_BOTTOM)
            .view(menuView)
            .skinManager(QMUISkinManager.defaultInstance(mContext))
            .edgeProtection(QMUIDisplayHelper.dp2px(mContext, 12))
            .offsetX(-QMUIDisplayHelper.dp2px(mContext, 10))
            .animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)

        menuView.findViewById<TextView>(ViewIds.tv_menu_select).setOnClickListener { onSelectMenuClick(popup, anchorView, this@AlbumPrivateActivity1, it) }
        menuView.findViewById<TextView>(ViewIds.tv_menu_add).setOnClickListener { onAddMenuClick(popup, anchorView, this@AlbumPrivateActivity1, it) }
        menuView.findViewById<TextView>(ViewIds.tv_menu_time_desc).setOnClickListener { onSortTimeDescClick(popup, anchorView, this@AlbumPrivateActivity1, it) }
        menuView.findViewById<TextView>(ViewIds.tv_menu_time_asc).setOnClickListener { onSortTimeAscClick(popup, anchorView, this@AlbumPrivateActivity1, it) }
        menuView.findViewById<TextView>(ViewIds.tv_menu_size_desc).setOnClickListener { onSortSizeDescClick(popup, anchorView, this@AlbumPrivateActivity1, it) }
        menuView.findViewById<TextView>(ViewIds.tv_menu_size_asc).setOnClickListener { onSortSizeAscClick(popup, anchorView, this@AlbumPrivateActivity1, it) }

        // All four check marks are hidden first, so exactly one is visible afterwards when
        // sortMode is 1 to 4.
        menuView.findViewById<View>(ViewIds.iv_menu_time_desc).visibility = View.GONE
        menuView.findViewById<View>(ViewIds.iv_menu_time_asc).visibility = View.GONE
        menuView.findViewById<View>(ViewIds.iv_menu_size_desc).visibility = View.GONE
        menuView.findViewById<View>(ViewIds.iv_menu_size_asc).visibility = View.GONE

        // For example, sortMode 3 leaves only the "size, largest first" mark visible.
        when (sortMode) {
            1 -> menuView.findViewById<View>(ViewIds.iv_menu_time_desc).visibility = View.VISIBLE
            2 -> menuView.findViewById<View>(ViewIds.iv_menu_time_asc).visibility = View.VISIBLE
            3 -> menuView.findViewById<View>(ViewIds.iv_menu_size_desc).visibility = View.VISIBLE
            4 -> menuView.findViewById<View>(ViewIds.iv_menu_size_asc).visibility = View.VISIBLE
        }

        popup.show(anchorView)
    }

    private fun openPicker() {
        val intent = PickerParameter()
        // The picker is limited to images, with at most 50 picked in one go.
        intent.imageOnly()
        intent.setMaxCount(50)
        mPickerImg.launch(intent)
    }

    private fun showDeleteDialog(path: String) {
        val dialog = QMUIDialog.MessageDialogBuilder(mContext)
        dialog.setMessage("确定删除？")
        dialog.addAction("取消") { d, _ -> d.dismiss() }
        // On confirm, the file is deleted, then the path is removed from both the adapter and
        // picturePaths, so the grid and the next sort agree.
        dialog.addAction("确定") { d, _ ->
            d.dismiss()
            FileUtils.deleteFile(path)
            mAdapter.remove(path)
            picturePaths.remove(path)
            showTip(topBar, "删除成功")
        }
        dialog.show()
    }

    /**
     * Descending order is made by swapping the arguments; File.lastModified gives 0 for a missing
     * file, so such paths sort last here.
     */
    private class ByTimeDesc : Comparator<String> {
        override fun compare(a: String, b: String): Int =
            compareValues(File(b).lastModified(), File(a).lastModified())
    }

    /**
     * Oldest first: a file modified at 100 comes before one modified at 200.
     */
    private class ByTimeAsc : Comparator<String> {
        override fun compare(a: String, b: String): Int =
            compareValues(File(a).lastModified(), File(b).lastModified())
    }

    /**
     * Largest first by File.length; a missing file reads as length 0 and goes to the end.
     */
    private class BySizeDesc : Comparator<String> {
        override fun compare(a: String, b: String): Int =
            compareValues(File(b).length(), File(a).length())
    }

    /**
     * Smallest first: a 10-byte file comes before a 20-byte file, and missing files, which read as
     * 0, come first.
     */
    private class BySizeAsc : Comparator<String> {
        override fun compare(a: String, b: String): Int =
            compareValues(File(a).length(), File(b).length())
    }
}
