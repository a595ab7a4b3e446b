package rabbitfoot.audiodiary.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import rabbitfoot.audiodiary.free.backup.AppStorage;

/**
 * The host's part: starts screens as the system would, hands results back, plays the device.
 */
final class TestSupport {
    /** Background tasks run at once; media files play for a minute. */
    static MainActivity startMain() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of that type in the tree. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The colour at the middle of the image, once Glide has loaded it. */
    static int centreColour(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int centreColour(int drawableId) {
        Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Starts the activity that the caller asked the system for, as the system would. */
    static <T extends Activity> ActivityController<T> startRequested(Activity caller, Class<T> type) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup();
    }

    /** Hands the finished activity's result back to the caller, parcelled as the system does. */
    static void returnResult(Activity caller, Activity finished) {
        Intent data = shadowOf(finished).getResultIntent();
        if (data != null) {
            Parcel parcel = Parcel.obtain();
            data.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            data = Intent.CREATOR.createFromParcel(parcel);
            data.setExtrasClassLoader(caller.getClassLoader());
        }
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), data);
        idle();
    }

    /** Taps the main screen's record button and starts what it asks for. */
    static RecordAudio openRecorder(MainActivity main) {
        main.findViewById(R.id.record).performClick();
        return startRequested(main, RecordAudio.class).get();
    }

    /** The recorder writes no file here, so the clip's bytes are put where it would have. */
    static RecordAudio recordAndSave(MainActivity main, int daysBack, int mood, String notes,
            byte[] clip) throws Exception {
        RecordAudio record = openRecorder(main);
        record.findViewById(R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        record.findViewById(R.id.button2).performClick();
        Files.write(new File(AppStorage.getAppFilesDir(record), "current_rec.amr").toPath(), clip);
        ((Spinner) record.findViewById(R.id.spinner)).setSelection(daysBack);
        ((Spinner) record.findViewById(R.id.spinner2)).setSelection(mood);
        ((EditText) record.findViewById(R.id.editText)).setText(notes);
        record.findViewById(R.id.button4).performClick();
        idle();
        returnResult(main, record);
        return record;
    }
}
