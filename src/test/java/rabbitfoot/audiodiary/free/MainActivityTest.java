package rabbitfoot.audiodiary.free;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Test
    public void startListsEveryEntryNewestFirst() throws Exception {
        DiaryDatabase db = new DiaryDatabase(RuntimeEnvironment.getApplication());
        db.saveEntry(new DiaryEntry(0, "Tuesday 01-Dec-2026", "/x/.1.amr", 20261201, "Tuesday 01-Dec-2026", "first notes", 2, "00 : 03"));
        db.saveEntry(new DiaryEntry(0, "Thursday 10-Dec-2026", "/x/.2.amr", 20261210, "Thursday 10-Dec-2026", "", 21, "00 : 04"));
        MainActivity main = TestSupport.startMain();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        View newer = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Thursday 10-Dec-2026", ((TextView) newer.findViewById(R.id.textView2)).getText().toString());
        assertEquals("", ((TextView) newer.findViewById(R.id.textView3)).getText().toString());
        assertEquals(TestSupport.centreColour(R.drawable.twetythree), TestSupport.centreColour((ImageView) newer.findViewById(R.id.imageView2)));
        assertEquals(TestSupport.centreColour(R.drawable.play), TestSupport.centreColour((ImageView) newer.findViewById(R.id.imageView3)));

        View older = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Tuesday 01-Dec-2026", ((TextView) older.findViewById(R.id.textView2)).getText().toString());
        assertEquals("first notes", ((TextView) older.findViewById(R.id.textView3)).getText().toString());
        assertEquals(TestSupport.centreColour(R.drawable.three), TestSupport.centreColour((ImageView) older.findViewById(R.id.imageView2)));
    }
}
