package rabbitfoot.audiodiary.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
    private static View row(MainActivity main, int position) {
        TestSupport.idle();
        return main.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int playIcon(MainActivity main, int position) throws InterruptedException {
        return TestSupport.centreColour((ImageView) row(main, position).findViewById(R.id.imageView3));
    }

    @Test
    public void tapPlaysTheDecryptedClipAndTapAgainStops() throws Exception {
        MainActivity main = TestSupport.startMain();
        TestSupport.recordAndSave(main, 1, 0, "first", new byte[]{1, 2, 3});
        TestSupport.recordAndSave(main, 0, 1, "second", new byte[]{4, 5, 6, 7});

        row(main, 0).performClick();
        ShadowMediaPlayer player = shadowOf(main.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        File playing = new File(main.getCacheDir(), "playing.amr");
        assertEquals(DataSource.toDataSource(playing.getAbsolutePath()), player.getDataSource());
        assertArrayEquals(new byte[]{4, 5, 6, 7}, Files.readAllBytes(playing.toPath()));
        assertEquals(TestSupport.centreColour(R.drawable.stop), playIcon(main, 0));
        assertEquals(TestSupport.centreColour(R.drawable.play), playIcon(main, 1));

        row(main, 0).performClick();
        assertNull(main.player);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertEquals(TestSupport.centreColour(R.drawable.play), playIcon(main, 0));
        assertEquals(TestSupport.centreColour(R.drawable.play), playIcon(main, 1));
    }

    @Test
    public void aClipThatEndsOrIsMissingIsStopped() throws Exception {
        MainActivity main = TestSupport.startMain();
        TestSupport.recordAndSave(main, 0, 0, "", new byte[]{1});
        row(main, 0).performClick();
        shadowOf(main.player).setCurrentPosition(60000);
        shadowOf(main.player).invokeCompletionListener();
        assertNull(main.player);
        assertFalse(main.isPlaying(main.entries.get(0).getPkey()));

        new File(main.entries.get(0).getFileName()).delete();
        row(main, 0).performClick();
        assertNull(main.player);
        assertEquals("Can't play this clip", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressSelectsAndDeletes() throws Exception {
        MainActivity main = TestSupport.startMain();
        TestSupport.recordAndSave(main, 1, 0, "first", new byte[]{1});
        TestSupport.recordAndSave(main, 0, 1, "second", new byte[]{2});
        DiaryEntry kept = main.entries.get(0), deleted = main.entries.get(1);

        row(main, 0).performLongClick();
        assertTrue(main.recyclerView.getAdapter() instanceof SelectionAdapter);
        row(main, 0).findViewById(R.id.title).performClick();
        assertEquals(Color.rgb(2, 114, 200), ((CardView) row(main, 0).findViewById(R.id.row)).getCardBackgroundColor().getDefaultColor());
        row(main, 0).findViewById(R.id.row).performClick();
        assertEquals(Color.TRANSPARENT, ((CardView) row(main, 0).findViewById(R.id.row)).getCardBackgroundColor().getDefaultColor());

        row(main, 1).findViewById(R.id.delete).performClick();
        assertEquals(1, main.recyclerView.getAdapter().getItemCount());
        assertEquals(1, MainActivity.repository.getAllEntries().size());
        assertEquals(kept.getPkey(), MainActivity.repository.getAllEntries().get(0).getPkey());
        assertFalse(new File(deleted.getFileName()).exists());
        assertTrue(new File(kept.getFileName()).exists());

        main.onBackPressed();
        assertTrue(main.recyclerView.getAdapter() instanceof PlaybackAdapter);
        row(main, 0).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(main.player).getState());
    }
}
