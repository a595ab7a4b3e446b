/*
 * Checks the relink menu action on the main screen. Each test saves rows whose clip path lies in
 * the backup folder, starts the main screen, taps relink and runs the main looper. It then reads
 * the rows back through the shared repository and checks the toasts, the clip files and the list
 * on screen.
 */
package rabbitfoot.audiodiary.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import rabbitfoot.audiodiary.free.backup.AppStorage;

@RunWith(RobolectricTestRunner.class)
public class RelinkTest {
    /**
     * Writes the clip, if one is given, into the backup folder as a dot-file named by the date, so
     * 20261201 gives .20261201.amr. It then saves a row that points at that path, so a null clip
     * leaves the row pointing at no file.
     */
    private static void oldRow(String title, int dateInt, byte[] clip) throws Exception {
        File old = new File(AppStorage.getBackupDirectory(), "." + dateInt + ".amr");
        if (clip != null) {
            old.getParentFile().mkdirs();
            Files.write(old.toPath(), clip);
        }
        new DiaryDatabase(RuntimeEnvironment.getApplication())
                .saveEntry(new DiaryEntry(0, title, old.getPath(), dateInt, title, "", 0, "00 : 01"));
    }

    @Test
    public void relinkMovesOldFolderClipsIntoTheFilesFolder() throws Exception {
        oldRow("one", 20261201, new byte[]{1});
        oldRow("two", 20261202, new byte[]{2, 2});
        MainActivity main = TestSupport.startMain();
        shadowOf(main).clickMenuItem(R.id.relink);
        TestSupport.idle();

        Context context = RuntimeEnvironment.getApplication();
        // The later date is handled first: both the toasts and row 0 give two before one.
        assertTrue(ShadowToast.showedToast("Updating two (1/2)") && ShadowToast.showedToast("Updating one (2/2)"));
        ArrayList<DiaryEntry> rows = MainActivity.repository.getAllEntries();
        assertEquals(2, rows.size());
        assertEquals("two", rows.get(0).getTitle());
        // Row two's bytes {2, 2} arrive unchanged at its new path.
        assertArrayEquals(new byte[]{2, 2}, Files.readAllBytes(new File(rows.get(0).getFileName()).toPath()));
        for (DiaryEntry row : rows) {
            assertEquals(AppStorage.getAppFilesDir(context), new File(row.getFileName()).getParentFile());
        }
        // The list on screen is refreshed too: its count and its second row's path match the
        // stored rows.
        assertEquals(2, main.recyclerView.getAdapter().getItemCount());
        assertEquals(rows.get(1).getFileName(), main.entries.get(1).getFileName());
    }

    @Test
    public void aMissingClipIsReportedAndItsRowKept() throws Exception {
        oldRow("lost", 20261201, null);
        MainActivity main = TestSupport.startMain();
        shadowOf(main).clickMenuItem(R.id.relink);
        TestSupport.idle();

        assertEquals("Failed lost (1/1)\nSuccess : 0\nFailed : 1", ShadowToast.getTextOfLatestToast());
        ArrayList<DiaryEntry> rows = MainActivity.repository.getAllEntries();
        assertEquals(1, rows.size());
        // The failed row keeps its old backup-folder path and is not dropped.
        assertEquals(new File(AppStorage.getBackupDirectory(), ".20261201.amr").getPath(), rows.get(0).getFileName());
    }
}
