/*
 * Checks ColorPalette.findColor against the app's colour resources: a name containing a known
 * keyword takes that keyword's colour, and a name with none gets green.
 */
package quaterix.growth.colors;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quaterix.growth.succulent.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ColorPaletteTest {

    @Test
    public void nameTakesTheColourOfAKeywordItContainsElseTheDefault() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        ColorPalette palette = new ColorPalette(res);
        assertEquals(res.getColor(R.color.succulent_pink), palette.findColor("桃美人"));
        // The keyword can sit inside a longer name.
        assertEquals(res.getColor(R.color.succulent_purple), palette.findColor("我的紫珍珠锦"));
        assertEquals(res.getColor(R.color.succulent_red), palette.findColor("火祭"));
        // A Latin name with no keyword gets the default green.
        assertEquals(res.getColor(R.color.succulent_green), palette.findColor("Echeveria"));
    }
}
