package tai.mengzhu.circle;

import android.app.Application;
import android.os.Environment;

import com.camerasm.cskwe.R;

import org.litepal.LitePal;

import java.io.File;

/**
 * The application: its folders.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
    }

    /**
     * The one public pictures folder, where edited, shot and compressed pictures are saved.
     */
    public String getSavePath() {
        return dir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getString(R.string.app_name)));
    }

    /**
     * The private album, inside the app's own storage.
     */
    public String getPrivateDir() {
        return dir(new File(getFilesDir(), "private"));
    }

    /**
     * The app's own folder on the shared storage.
     */
    public String getAppDir() {
        return dir(getExternalFilesDir(null));
    }

    private static String dir(File file) {
        file.mkdirs();
        return file.getAbsolutePath();
    }
}
