package rabbitfoot.audiodiary.free;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import rabbitfoot.audiodiary.free.backup.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class DiaryDatabaseTest {
    @Test
    public void entriesBetweenTwoDatesIncludeBothEndsNewestFirst() {
        DiaryDatabase db = new DiaryDatabase(RuntimeEnvironment.getApplication());
        for (int date : new int[]{20261215, 20261130, 20261221, 20261201, 20261220}) {
            db.saveEntry(new DiaryEntry(0, "t" + date, "/x/." + date + ".amr", date, "d", "", 0, "00 : 01"));
        }
        ArrayList<DiaryEntry> found = db.getEntriesBetween(AppUtils.toDateInt(2026, 12, 1), AppUtils.toDateInt(2026, 12, 20));
        assertEquals(3, found.size());
        assertEquals(20261220, found.get(0).getDateInt());
        assertEquals(20261215, found.get(1).getDateInt());
        assertEquals(20261201, found.get(2).getDateInt());
        assertEquals("t20261201", found.get(2).getTitle());
    }
}
