package rabbitfoot.audiodiary.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import crypto.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import rabbitfoot.audiodiary.free.backup.AppStorage;
import rabbitfoot.audiodiary.free.backup.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioTest {
    /** The device's recorder as it fails: prepare() may refuse the settings, start() needs a
     * prepared recorder, and stop() throws when no audio has come in yet. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        static boolean refuse;

        @Implementation
        protected void prepare() {
            if (refuse) {
                RecordAudioTest.<RuntimeException>raise(new IOException("format refused"));
            }
            super.prepare();
        }

        @Implementation
        protected void start() {
            if (getState() != STATE_PREPARED) {
                throw new IllegalStateException("not prepared");
            }
            super.start();
        }

        @Implementation
        protected void stop() {
            throw new RuntimeException("no audio yet");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable e) throws T {
        throw (T) e;
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void aRecorderThatFailsLeavesNoClip() {
        MainActivity main = TestSupport.startMain();
        RecordAudio record = TestSupport.openRecorder(main);
        Button recordButton = record.findViewById(R.id.button2);
        FailingRecorder.refuse = true;
        recordButton.performClick();
        assertEquals("Record", recordButton.getText().toString());

        FailingRecorder.refuse = false;
        recordButton.performClick();
        recordButton.performClick();
        assertEquals("Record", recordButton.getText().toString());
        record.findViewById(R.id.button4).performClick();
        assertEquals("Audio Clip Already Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsAndSavesAnEncryptedEntry() throws Exception {
        MainActivity main = TestSupport.startMain();
        RecordAudio record = TestSupport.openRecorder(main);
        Button recordButton = record.findViewById(R.id.button2);
        View save = record.findViewById(R.id.button4);

        recordButton.performClick();
        assertEquals("Stop", recordButton.getText().toString());
        assertEquals(View.INVISIBLE, save.getVisibility());
        assertFalse(record.findViewById(R.id.low_radioButton).isEnabled());
        assertFalse(record.findViewById(R.id.high_radioButton).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00 : 01", ((TextView) record.findViewById(R.id.textView4)).getText().toString());
        recordButton.performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        assertTrue(record.findViewById(R.id.low_radioButton).isEnabled());
        assertTrue(record.findViewById(R.id.high_radioButton).isEnabled());

        File audioDir = AppStorage.getAppFilesDir(record);
        File temp = new File(audioDir, "current_rec.amr");
        byte[] clip = "spoken words".getBytes("UTF-8");
        Files.write(temp.toPath(), clip);
        ((Spinner) record.findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) record.findViewById(R.id.spinner2)).setSelection(2);
        ((EditText) record.findViewById(R.id.editText)).setText("a quiet day");
        save.performClick();
        save.performClick();
        TestSupport.idle();

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainActivity.repository.getAllEntries().size());
        assertTrue(record.isFinishing());
        assertFalse(temp.exists());
        DiaryEntry row = MainActivity.repository.getAllEntries().get(0);
        LocalDate yesterday = LocalDate.now().minusDays(1);
        assertEquals(Integer.parseInt(yesterday.format(DateTimeFormatter.BASIC_ISO_DATE)), row.getDateInt());
        assertEquals(yesterday.format(DateTimeFormatter.ofPattern("EEEE dd-MMM-yyyy")), row.getTitle());
        assertEquals("a quiet day", row.getNotes());
        assertEquals(2, row.getEmotion());
        assertEquals("00 : 01", row.getDuration());
        File stored = new File(row.getFileName());
        assertEquals(audioDir, stored.getParentFile());
        assertFalse(stored.getName().equals(temp.getName()));
        File decrypted = File.createTempFile("clip", ".amr");
        CryptoUtils.decrypt(AppUtils.getPassphrase(), stored, decrypted);
        assertArrayEquals(clip, Files.readAllBytes(decrypted.toPath()));

        TestSupport.returnResult(main, record);
        assertEquals(row.toString(), main.entries.get(0).toString());
        assertEquals(1, main.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void guardsUnsavedWorkAndRemembersQuality() throws Exception {
        MainActivity main = TestSupport.startMain();
        RecordAudio record = TestSupport.openRecorder(main);
        record.findViewById(R.id.button4).performClick();
        assertEquals("Audio Clip Already Saved", ShadowToast.getTextOfLatestToast());

        record.findViewById(R.id.high_radioButton).performClick();
        record.findViewById(R.id.button2).performClick();
        assertTrue(record.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(record.isFinishing());

        main.findViewById(R.id.record).performClick();
        ActivityController<RecordAudio> cancelled = TestSupport.startRequested(main, RecordAudio.class);
        RecordAudio again = cancelled.get();
        assertTrue(((RadioButton) again.findViewById(R.id.high_radioButton)).isChecked());
        again.findViewById(R.id.button2).performClick();
        again.findViewById(R.id.button3).performClick();
        assertTrue(again.isFinishing());
        cancelled.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        TestSupport.returnResult(main, again);
        assertEquals(0, MainActivity.repository.getAllEntries().size());
        assertEquals(0, main.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void stopsByItselfAtFifteenMinutes() {
        MainActivity main = TestSupport.startMain();
        RecordAudio record = TestSupport.openRecorder(main);
        Button recordButton = record.findViewById(R.id.button2);
        recordButton.performClick();
        for (int second = 1; second < 900; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("Stop", recordButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("15 : 00", ((TextView) record.findViewById(R.id.textView4)).getText().toString());
        assertEquals("Record", recordButton.getText().toString());
        assertEquals(View.VISIBLE, record.findViewById(R.id.button4).getVisibility());
        assertTrue(record.findViewById(R.id.high_radioButton).isEnabled());
    }

    @Test
    public void anUnsavedClipIsOfferedForSaving() throws Exception {
        MainActivity main = TestSupport.startMain();
        RecordAudio record = TestSupport.openRecorder(main);
        record.findViewById(R.id.button2).performClick();
        record.findViewById(R.id.button2).performClick();
        record.findViewById(R.id.button4).performClick();
        TestSupport.idle();
        assertEquals("Not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(record.isFinishing());
        assertEquals(0, MainActivity.repository.getAllEntries().size());
        Files.write(new File(AppStorage.getAppFilesDir(record), "current_rec.amr").toPath(), new byte[]{9});

        assertTrue(record.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog back = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Audio clip is not saved. Do you want to go back? ",
                ((TextView) back.findViewById(android.R.id.message)).getText().toString());
        back.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(record.isFinishing());

        record.findViewById(R.id.button2).performClick();
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Last recorded audio clip is not saved. Do you want to save? ",
                ((TextView) save.findViewById(android.R.id.message)).getText().toString());
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainActivity.repository.getAllEntries().size());
    }
}
