package app.res;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void everyPinnedIdResolvesToItsOwnName() throws Exception {
        assertResolve(DrawableIds.class, "drawable", 108);
        assertResolve(LayoutIds.class, "layout", 39);
    }

    private static void assertResolve(Class<?> ids, String type, int count) throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Field[] fields = ids.getFields();
        assertEquals(count, fields.length);
        for (Field field : fields) {
            int id = field.getInt(null);
            assertEquals(field.getName(), resources.getResourceEntryName(id));
            assertEquals(type, resources.getResourceTypeName(id));
        }
    }
}
