package obbetra.filexpert.Receivers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.PreferenceUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Auto-backup of a newly installed app, through the manifest's PACKAGE_ADDED receivers. */
@RunWith(RobolectricTestRunner.class)
public class PackageActionReceiverTest {

    private Application app;
    private File backup;

    @Before
    public void installApp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "notes.apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write("PK-notes".getBytes("UTF-8"));
        out.close();
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.notes";
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        backup = new File(Environment.getExternalStorageDirectory(), "FileExpert/backup");
    }

    /** Hands the system's PACKAGE_ADDED broadcast to the receivers the manifest registers for it. */
    private void added() {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.notes"));
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
    }

    @Test
    public void backsUpTheNewAppWhenTheSettingIsOn() throws IOException {
        new FileExpertSettings(app).setAutoAppBackup(true);
        added();
        File[] copies = backup.listFiles();
        assertArrayEquals("PK-notes".getBytes("UTF-8"), Files.readAllBytes(copies[0].toPath()));
    }

    /** The MainActivity screens' setting: `receiver/ApkReceiver` stores the app's row, then backs it up on a thread of its own. */
    @Test
    public void theAppsScreenSettingBacksItUpToo() throws Exception {
        PreferenceUtils.putBoolean3(app, "app_install_backup", true);
        added();
        File copy = new File(FileUtils2.getDefaultBackupDir(), "org.example.notes_2.1.apk");
        for (int i = 0; i < 200 && copy.length() < 8; i++) {
            Thread.sleep(50);
        }
        assertArrayEquals("PK-notes".getBytes("UTF-8"), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void leavesItAloneWhenTheSettingIsOff() {
        added();
        assertFalse(backup.exists());
    }
}
