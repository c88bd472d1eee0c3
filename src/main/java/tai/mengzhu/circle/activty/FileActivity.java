/*
 * Browses the device's storage as a list of folders and files. init picks a root folder from the
 * intent, and once the all-files permission is granted, setupFileList lists that root through
 * FileAdapter. Tapping a folder pushes the tapped row's position onto mPositions and reloads from
 * mCurrentFile. navigateUp, which the path label, the empty view and the back button all call,
 * climbs one level and pops that position to restore the scroll. Tapping a file opens it by its
 * flag, and flag 1 is offered for extraction instead. Deleting and unzipping run on a
 * single-thread executor and post their list updates back to the main thread.
 */
package tai.mengzhu.circle.activty;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import app.photo.util.permission.PermissionHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.adapter.FileAdapter;
import tai.mengzhu.circle.entity.FileModel;
import tai.mengzhu.circle.entity.event.Acfinish;
import tai.mengzhu.circle.util.FileUtils;
import tai.mengzhu.circle.util.FormatUtils;
import tai.mengzhu.circle.util.OpenFileUtils;
import tai.mengzhu.circle.util.ShareUtils;

public final class FileActivity extends BaseActivity {

    /**
     * Defaults to the external storage root, and init replaces it from the intent before any
     * listing. It is the level where navigateUp stops and where the empty view drops its go-up
     * button.
     */
    private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 管理全部文件的当前文件
     */
    private File mCurrentFile;

    /**
     * Created anew by each setupFileList call. The delete, share and navigation handlers all read
     * it, so they depend on the list having been set up first.
     */
    private FileAdapter adapter;
    /**
     * Single thread, so a delete and an unzip started back to back run one after the other, never
     * at the same time.
     */
    private ExecutorService executor;
    /**
     * Produces fixed-width yyyy-MM-dd strings, which is what lets sortModels order by time with a
     * plain string compare.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Stack of row positions: one is pushed for each folder entered and one is popped for each
     * level climbed, so the list can scroll back to the row that was tapped.
     */
    private final LinkedList<Integer> mPositions = new LinkedList<>();

    /**
     * While set, navigateUp reports the back press as handled without moving.
     */
    private boolean isLoading;
    // 排序方式：2 按类型，3 按时间，其他按文件名
    private int mIndex = 1;
    /**
     * Holds a copy of the selection, taken when the check button is tapped.
     */
    private List<FileModel> checkModels = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wenj;
    }

    @Override
    protected void refreshContent() {
        super.refreshContent();
        // Lists files only once the permission is granted. The loading view shown here is hidden
        // again as the first step of setupFileList.
        if (PermissionHelper.isGranted(activity, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            int emptyViewId = ViewIds.emptyView;
            ((QMUIEmptyView) findCachedViewById(emptyViewId)).show(true, "正在加载", null, null, null);
            setupFileList();
        }
    }

    private void setupFileList() {
        ((QMUIEmptyView) findCachedViewById(ViewIds.emptyView)).hide();
        // Every setup starts back at the root, whatever folder was open before.
        mCurrentFile = new File(rootPath);
        adapter = new FileAdapter(loadFiles());
        adapter.setListener(new FileAdapter.FileActionListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onFileClick(FileModel model, int position) {
                // Flag 0 marks a folder, as createFileModel sets for directories; any other flag
                // is a file to open.
                if (model.getFlag() == 0) {
                    // Pushed before leaving so navigateUp can scroll back to this row. For
                    // example, tapping row 7 and then climbing back scrolls to row 7.
                    mPositions.addLast(position);
                    ((TextView) findCachedViewById(ViewIds.tvPath)).setText("返回上一级\n" + model.getFolderPath());
                    mCurrentFile = model.getFile();
                    adapter.setNewInstance(loadFiles());
                    // The selection is dropped because the selected rows belonged to the folder
                    // just left.
                    adapter.clearSelection();
                    if (adapter.getItemCount() > 0) {
                        ((RecyclerView) findCachedViewById(ViewIds.recyclerView)).scrollToPosition(0);
                    }
                    updateEmptyView();
                } else {
                    openFile(model);
                }
            }

            @Override
            public void onFileLongClick(FileModel model, int position) {
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(activity);
        ((RecyclerView) findCachedViewById(ViewIds.recyclerView)).setLayoutManager(manager);
        ((RecyclerView) findCachedViewById(ViewIds.recyclerView)).setAdapter(adapter);

        updateEmptyView();
        bindClickListeners();
    }

    private void updateEmptyView() {
        // With no rows, the root shows a plain empty message, while any deeper folder also offers
        // a button that climbs one level.
        if (adapter.getItemCount() > 0) {
            ((QMUIEmptyView) findCachedViewById(ViewIds.emptyView)).hide();
        } else {
            if (Objects.equals(mCurrentFile.getAbsolutePath(), rootPath)) {
                ((QMUIEmptyView) findCachedViewById(ViewIds.emptyView)).show("空文件夹", null);
            } else {
                ((QMUIEmptyView) findCachedViewById(ViewIds.emptyView)).show(false, "空文件夹", null, "返回上级目录", v -> navigateUp());
            }
        }
    }

    private void bindClickListeners() {
        ((TextView) findCachedViewById(ViewIds.tvPath)).setOnClickListener(v -> navigateUp());
        ((ImageView) findCachedViewById(ViewIds.ivCheck)).setOnClickListener(clickListener);
        ((ImageView) findCachedViewById(ViewIds.ivMore)).setOnClickListener(clickListener);
        //删除
        ((ImageView) findCachedViewById(ViewIds.ivDelete)).setOnClickListener(clickListener);
    }

    private final View.OnClickListener clickListener = v -> {
        // Shadows the field of the same name. An empty selection stops every button here with a
        // toast.
        ArrayList<FileModel> checkModels = adapter.getSelectedFiles();
        if (checkModels.size() == 0) {
            Toast.makeText(activity, "您还未选择文件或文件夹！", Toast.LENGTH_LONG).show();
            return;
        }

        // The check button only stores the current selection in the field.
        if (Objects.equals(v, ((ImageView) findCachedViewById(ViewIds.ivCheck)))) {
            this.checkModels.clear();
            this.checkModels.addAll(checkModels);
        } else if (Objects.equals(v, ((ImageView) findCachedViewById(ViewIds.ivDelete)))) {
            confirmDelete((dialog, index) -> {
                dialog.dismiss();
                showLoading("正在删除...");
                // The files are deleted on the executor; the list, toast and loading change back on
                // the main thread.
                executor.execute(() -> {
                    // Each entry is deleted as a file or, for a folder, together with its
                    // contents. The loop stops at the first failure, so entries after it stay on
                    // disk and in the list.
                    boolean delete = true;
                    for (FileModel model : checkModels) {
                        if (model.getFile().isFile()) {
                            delete = FileUtils.deleteFile(model.getFile().getAbsolutePath());
                        } else {
                            delete = FormatUtils.deleteDirectory(model.getFile().getAbsolutePath());
                        }
                        if (!delete) {
                            break;
                        }
                        // Rows leave the list one by one as each deletion succeeds, so a failure
                        // part way through still leaves the earlier removals visible.
                        runOnUiThread(() -> {
                            adapter.remove(model);
                            updateEmptyView();
                        });
                    }
                    // Final copy for the lambda, since delete is reassigned in the loop. It is
                    // true only if every selected entry was removed.
                    boolean deleted = delete;
                    runOnUiThread(() -> {
                        adapter.clearSelection();
                        Toast.makeText(activity, deleted ? "删除成功！" : "删除失败（部分或全部）！", Toast.LENGTH_LONG).show();
                        hideLoading();
                    });
                });
            });
        }
    };

    /**
     * Cancel just closes the dialog. On confirm, the caller's listener runs and must dismiss the
     * dialog itself.
     */
    private void confirmDelete(QMUIDialogAction.ActionListener confirmClick) {
        new QMUIDialog.MessageDialogBuilder(activity)
                .setMessage("确定删除选中文件或文件夹（包含文件夹里的内容）吗？")
                .addAction("取消", (dialog, index) -> dialog.dismiss())
                .addAction("确定", confirmClick)
                .show();
    }

    @SuppressLint("SetTextI18n")
    public boolean navigateUp() {
        // Returning true consumes the back press, so the screen stays put during loading.
        if (isLoading) {
            return true;
        }
        String absolutePath = mCurrentFile.getAbsolutePath();
        if (!Objects.equals(absolutePath, rootPath)) {
            // The parent is the text before the last slash, so /storage/emulated/0/DCIM/Camera
            // becomes /storage/emulated/0/DCIM.
            String path = absolutePath.substring(0, absolutePath.lastIndexOf("/"));
            // Back at the root, the label shows just the root path, without the go-back prompt.
            if (Objects.equals(path, rootPath)) {
                ((TextView) findCachedViewById(ViewIds.tvPath)).setText(rootPath);
            } else {
                ((TextView) findCachedViewById(ViewIds.tvPath)).setText("返回上一级\n" + path);
            }
            mCurrentFile = new File(path);
            adapter.setNewInstance(loadFiles());
            adapter.clearSelection();
            updateEmptyView();
            // Restores the scroll to the row that opened this folder; the guard skips this when
            // the stack is empty.
            if (mPositions.size() > 0) {
                ((RecyclerView) findCachedViewById(ViewIds.recyclerView)).scrollToPosition(mPositions.getLast());
                mPositions.removeLast();
            }
            return true;
        }
        // False only at the root, which tells handleBackPress to let the screen close.
        return false;
    }

    private List<FileModel> loadFiles() {
        List<FileModel> models = new ArrayList<>();
        // A missing path or a plain file yields an empty list. An unreadable folder, where list()
        // returns null, returns early with an empty, unsorted list.
        if (mCurrentFile.exists() && mCurrentFile.isDirectory()) {
            String[] files = mCurrentFile.list();
            if (files == null) {
                return models;
            }
            for (String fileName : files) {
                // Hidden entries starting with a dot, and any entry named Android, are left out.
                if (!fileName.startsWith(".") && !"Android".equals(fileName)) {
                    String absolutePath = mCurrentFile.getAbsolutePath() + "/" + fileName;
                    File existFile = new File(absolutePath);
                    // Entries that vanish between listing and checking are skipped.
                    if (existFile.exists()) {
                        models.add(createFileModel(fileName, existFile));
                    }
                }
            }
        }
        sortModels(models);
        return models;
    }

    private FileModel createFileModel(String fileName, File file) {
        FileModel model = new FileModel();
        model.setFileName(fileName);
        model.setFile(file);
        model.setFolderPath(model.getFile().getAbsolutePath());
        model.setTime(mDateFormat.format(model.getFile().lastModified()));
        if (model.getFile().isFile()) {
            model.setFlagAndIcon();
        } else {
            // Folders show their entry count, for example 12项, and an unreadable folder shows 0项.
            String[] files = model.getFile().list();
            model.setCount(files != null ? (files.length + "项") : "0项");
            model.setFlag(0);
            model.setIcon(R.mipmap.ic_wjj);
        }
        return model;
    }

    private List<FileModel> sortModels(List<FileModel> models) {
        // mIndex picks the key: 3 sorts by date, oldest first; 2 sorts by flag, so folders (flag
        // 0) lead; anything else sorts by name, ignoring case.
        Collections.sort(models, (o1, o2) -> {
            int comparison;
            switch (mIndex) {
                case 3:
                    comparison = o1.getTime().compareTo(o2.getTime());
                    break;
                case 2:
                    comparison = Integer.compare(o1.getFlag(), o2.getFlag());
                    break;
                default:
                    comparison = o1.getFileName().toLowerCase(Locale.getDefault()).compareTo(o2.getFileName().toLowerCase(Locale.getDefault()));
                    break;
            }
            // Normalizes the result to -1, 0 or 1. Collections.sort is stable, so entries with
            // equal keys keep their listing order.
            return Integer.compare(comparison, 0);
        });
        return models;
    }

    private void openFile(FileModel model) {
        // A file deleted since the listing is ignored without any message.
        if (model.getFile().exists()) {
            try {
                switch (model.getFlag()) {
                    case 1:
                        showExtractDialog(model);
                        break;
                    case 2:
                        OpenFileUtils.openFlag2File(activity, model.getFile());
                        break;
                    case 3:
                        OpenFileUtils.openFlag3File(activity, model.getFile());
                        break;
                    case 4:
                        OpenFileUtils.openFlag4File(activity, model.getFile());
                        break;
                    case 5:
                        OpenFileUtils.openFlag5File(activity, model.getFile());
                        break;
                    case 6:
                        OpenFileUtils.openFlag6File(activity, model.getFile());
                        break;
                    case 7:
                        OpenFileUtils.openFlag7File(activity, model.getFile());
                        break;
                    case 8:
                        OpenFileUtils.openFlag8File(activity, model.getFile());
                        break;
                    case 9:
                        OpenFileUtils.openFlag9File(activity, model.getFile());
                        break;
                    default:
                        OpenFileUtils.openFile(activity, model.getFile());
                        break;
                }
            } catch (Exception e) {
                // Any exception from opening ends in an error tip under the path label.
                e.printStackTrace();
                showErrorTip(((TextView) findCachedViewById(ViewIds.tvPath)), "未找到能打开当前文件的程序！");
            }
        }
    }

    private FileModel selectedModel;
    private String pendingFolderPath;

    private void showExtractDialog(FileModel model) {
        new QMUIDialog.MessageDialogBuilder(activity)
                .setMessage("是否需要解压此文件？")
                .addAction("否", (dialog, index) -> dialog.dismiss())
                .addAction("是", (dialog, index) -> {
                    // Stored in fields because extractSelected takes its input from them rather
                    // than from arguments.
                    selectedModel = model;
                    dialog.dismiss();
                    // A file model's folder path is its own absolute path, so this is the path of
                    // the archive itself.
                    pendingFolderPath = model.getFolderPath();
                    extractSelected();
                })
                .show();
    }

    @Override
    protected void init() {
        int titleId = ViewIds.topBar;
        ((QMUITopBarLayout) findCachedViewById(titleId)).setTitle("我的文件");
        ((QMUITopBarLayout) findCachedViewById(titleId)).addLeftBackImageButton()
                .setOnClickListener(v -> onBackPressed());

        int flag = getIntent().getIntExtra("flag", 0);
        // Flags 0 and 1 browse external storage; any other flag browses the path passed in the
        // path extra.
        if (flag == 0 || flag == 1) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            rootPath = getIntent().getStringExtra("path");
        }

        ((TextView) findCachedViewById(ViewIds.tvPath)).setText(rootPath);
        executor = Executors.newSingleThreadExecutor();
        // Without the permission the list is not built, adapter stays null, and the empty view
        // offers to request the permission.
        if (PermissionHelper.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            setupFileList();
        } else {
            showPermissionEmpty();
        }
        ((QMUIAlphaTextView) findCachedViewById(ViewIds.tvShare)).setOnClickListener(v -> shareSelected());
    }

    private void shareSelected() {
        List<FileModel> fileModels = adapter.getSelectedFiles();
        if (fileModels == null || fileModels.size() == 0) {
            Toast toast = Toast.makeText(this, "请先选择", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // Paths are joined with a ' ' separator and then split apart again: a.jpg and b.png
            // give a.jpg' 'b.png, which becomes the list [a.jpg, b.png].
            String arg = "";
            for (FileModel model : fileModels) {
                if (TextUtils.isEmpty(arg)) {
                    arg = model.getFolderPath();
                } else {
                    arg += "' '" + model.getFolderPath();
                }
            }
            ShareUtils.shareFiles(this, Arrays.asList(arg.split("' '")));
        }
    }

    /**
     * Unpacks the chosen zip archive into a folder beside it, named after it, then lists the
     * folder again.
     */
    private void extractSelected() {
        File archive = selectedModel.getFile();
        String name = archive.getName();
        // The target folder name drops the last extension, so photos.zip unpacks into photos,
        // while a name with no dot, such as backup, gets backup_unzip.
        File target = new File(archive.getParentFile(), name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name + "_unzip");
        showLoading("正在解压...");
        executor.execute(() -> {
            // The target sits beside the archive, inside the open folder, so the reload below
            // shows it.
            boolean done = FileUtils.unzip(pendingFolderPath, target.getAbsolutePath());
            runOnUiThread(() -> {
                hideLoading();
                // Refreshes the open folder whether or not the unzip worked, then reports a
                // failure.
                adapter.setNewInstance(loadFiles());
                adapter.clearSelection();
                updateEmptyView();
                if (!done) {
                    showErrorTip(((TextView) findCachedViewById(ViewIds.tvPath)), "解压失败");
                }
            });
        });
    }

    /**
     * Back goes up one folder first and leaves the screen at the top folder.
     */
    @Override
    protected void handleBackPress() {
        // A null mCurrentFile means the list was never set up, so back goes straight to the
        // default handling.
        if (mCurrentFile == null || !navigateUp()) {
            super.handleBackPress();
        }
    }

    private void showPermissionEmpty() {
        ((QMUIEmptyView) findCachedViewById(ViewIds.emptyView)).show(false, "未授予相关权限", null,
                "去授权", v -> PermissionHelper.request(activity, "用于获取本地文件进行管理", new PermissionHelper.Callback() {
                    @Override
                    public void onDenied() {
                        // Falls back to the interface's default denial handling.
                        PermissionHelper.Callback.DefaultImpls.onDenied(this);
                    }

                    @Override
                    public void onGranted() {
                        // Builds the list as soon as the permission arrives.
                        setupFileList();
                    }
                }, Manifest.permission.MANAGE_EXTERNAL_STORAGE));
    }

    /**
     * Closes the screen when an Acfinish event is posted, with the handler running on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acClose(Acfinish acfinish) {
        finish();
    }

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Looks each id up once and then serves it from viewCache. An id that finds no view is not
     * cached and is looked up again on the next call.
     */
    public View findCachedViewById(int i) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(i);
        if (view == null) {
            view = findViewById(i);
            if (view != null) {
                cache.put(i, view);
            }
        }
        return view;
    }
}
