package rabbitfoot.audiodiary.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import crypto.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import rabbitfoot.audiodiary.free.backup.AppStorage;
import rabbitfoot.audiodiary.free.backup.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /** Two recorded entries: their clip files and what those files hold. */
    private static Map<String, byte[]> recordTwo(MainActivity main) throws Exception {
        TestSupport.recordAndSave(main, 1, 3, "first", new byte[]{1, 2, 3});
        TestSupport.recordAndSave(main, 0, 4, "second", new byte[]{4, 5});
        Map<String, byte[]> clips = new HashMap<>();
        for (DiaryEntry entry : MainActivity.repository.getAllEntries()) {
            clips.put(entry.getFileName(), Files.readAllBytes(new File(entry.getFileName()).toPath()));
        }
        return clips;
    }

    /** The backup files made so far. */
    private static File[] startBackup(MainActivity main, String password) {
        shadowOf(main).clickMenuItem(R.id.backup);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.find(dialog.getWindow().getDecorView(), EditText.class).setText(password);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        return new File(Environment.getExternalStorageDirectory(), "AudioDiary").listFiles();
    }

    private static File backUp(MainActivity main, String password) {
        File[] made = startBackup(main, password);
        assertEquals(1, made.length);
        assertTrue(made[0].getName().matches("orvin\\d+"));
        return made[0];
    }

    private static Set<String> zipNames(File zip) throws Exception {
        Set<String> names = new HashSet<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    private static Set<String> expectedNames(Map<String, byte[]> clips) {
        Set<String> names = new HashSet<>();
        names.add(".meta.snelik");
        for (String path : clips.keySet()) {
            names.add(new File(path).getName());
        }
        return names;
    }

    private static void deleteAll(Map<String, byte[]> clips) {
        for (DiaryEntry entry : MainActivity.repository.getAllEntries()) {
            MainActivity.repository.deleteEntry(entry.getPkey());
        }
        for (String path : clips.keySet()) {
            new File(path).delete();
        }
    }

    /** Opens Restore from the menu, picks the file through the chooser's result, restores. */
    private static Restore restore(MainActivity main, File backup, String password) {
        shadowOf(main).clickMenuItem(R.id.restore);
        Restore restore = TestSupport.startRequested(main, Restore.class).get();
        restore.findViewById(R.id.button8).performClick();
        Intent chooser = shadowOf(restore).getNextStartedActivityForResult().intent;
        shadowOf(restore).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        if (password != null) {
            ((CheckBox) restore.findViewById(R.id.checkBox2)).setChecked(true);
            ((EditText) restore.findViewById(R.id.editText10)).setText(password);
        }
        restore.findViewById(R.id.button9).performClick();
        TestSupport.idle();
        TestSupport.returnResult(main, restore);
        return restore;
    }

    private static void assertRestored(MainActivity main, Map<String, byte[]> clips) throws Exception {
        ArrayList<DiaryEntry> rows = MainActivity.repository.getAllEntries();
        assertEquals(2, rows.size());
        assertEquals(2, main.recyclerView.getAdapter().getItemCount());
        for (DiaryEntry row : rows) {
            assertArrayEquals(clips.get(row.getFileName()), Files.readAllBytes(new File(row.getFileName()).toPath()));
        }
        TestSupport.idle();
        main.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(main.player).getState());
    }

    @Test
    public void plainBackupRestoresEntriesAndClips() throws Exception {
        MainActivity main = TestSupport.startMain();
        Map<String, byte[]> clips = recordTwo(main);
        File backup = backUp(main, "");
        assertEquals(expectedNames(clips), zipNames(backup));

        deleteAll(clips);
        restore(main, backup, null);
        assertRestored(main, clips);
    }

    @Test
    public void encryptedBackupNeedsItsPassword() throws Exception {
        MainActivity main = TestSupport.startMain();
        Map<String, byte[]> clips = recordTwo(main);
        File backup = backUp(main, "secret");
        assertTrue(zipNames(backup).isEmpty());
        File zip = File.createTempFile("backup", ".zip");
        CryptoUtils.decrypt(AppUtils.padTo16Chars("secret"), backup, zip);
        assertEquals(expectedNames(clips), zipNames(zip));

        deleteAll(clips);
        restore(main, backup, "wrong");
        assertEquals(0, MainActivity.repository.getAllEntries().size());
        assertEquals(0, main.recyclerView.getAdapter().getItemCount());

        restore(main, backup, "secret");
        assertRestored(main, clips);
    }

    @Test
    public void aBackupThatFailsIsReportedAndLeavesNoFile() throws Exception {
        MainActivity main = TestSupport.startMain();
        TestSupport.recordAndSave(main, 0, 0, "", new byte[]{1});
        // Letters beyond ASCII make a key that AES refuses.
        assertEquals(0, startBackup(main, "Grüße").length);
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        new File(MainActivity.repository.getAllEntries().get(0).getFileName()).delete();
        assertEquals(0, startBackup(main, "").length);
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreRefusesAnEmptyPathOrAMissingPassword() {
        MainActivity main = TestSupport.startMain();
        shadowOf(main).clickMenuItem(R.id.restore);
        Restore restore = TestSupport.startRequested(main, Restore.class).get();
        EditText password = restore.findViewById(R.id.editText10);
        assertFalse(password.isEnabled());

        restore.findViewById(R.id.button9).performClick();
        assertEquals("Please select backup file..", ShadowToast.getTextOfLatestToast());

        ((EditText) restore.findViewById(R.id.editText11)).setText("/some/backup");
        ((CheckBox) restore.findViewById(R.id.checkBox2)).setChecked(true);
        assertTrue(password.isEnabled());
        restore.findViewById(R.id.button9).performClick();
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void restoreTakesOnlyNewEntriesWhoseClipsBelongInTheAudioFolders() throws Exception {
        MainActivity main = TestSupport.startMain();
        File audioDir = AppStorage.getAppFilesDir(main);
        DiaryEntry inFolder = new DiaryEntry(0, "kept", new File(audioDir, ".1.amr").getPath(), 20261201, "kept", "", 0, "00 : 01");
        DiaryEntry elsewhere = new DiaryEntry(0, "foreign", "/tmp/elsewhere/.2.amr", 20261202, "foreign", "", 0, "00 : 01");
        File backup = File.createTempFile("crafted", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(backup))) {
            out.putNextEntry(new ZipEntry(".meta.snelik"));
            out.write((new Gson().toJson(inFolder) + "\n" + new Gson().toJson(elsewhere) + "\n").getBytes("UTF-8"));
            for (String name : new String[]{".1.amr", ".2.amr", "../escape.amr"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(7);
            }
        }

        restore(main, backup, null);
        restore(main, backup, null);
        ArrayList<DiaryEntry> rows = MainActivity.repository.getAllEntries();
        assertEquals(1, rows.size());
        assertEquals("kept", rows.get(0).getTitle());
        assertTrue(new File(audioDir, ".1.amr").exists());
        assertFalse(new File("/tmp/elsewhere/.2.amr").exists());
        assertFalse(new File(AppStorage.getBackupDirectory(), "escape.amr").exists());
    }
}
