/*
 * Uses reflection to check each public field of Rss.drawable after init has filled it from the
 * Context. Each must equal the R.drawable field of the same name and load a drawable through
 * ResourceLoader. The packaged channel identifier must read ch001.
 */
package com.galvero.bouncymousecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.ResourceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(AppTestRunner.class)
public class PackagedResourcesTest {

    @Test
    public void everyDrawableNameResolvesToItsCommittedIdAndTheChannelShips() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Rss.drawable.init(context);
        for (Field f : Rss.drawable.class.getFields()) {
            // If a name in Rss.drawable has no field in R.drawable, getField throws
            // NoSuchFieldException and the test fails.
            assertEquals(f.getName(), R.drawable.class.getField(f.getName()).getInt(null), f.getInt(null));
            assertNotNull(f.getName(), new ResourceLoader(context).getDrawable(f.getInt(null)));
        }
        assertEquals("ch001", new ResourceLoader(context).readChannelIdentifier());
    }
}
