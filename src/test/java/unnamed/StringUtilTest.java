/*
 * Unit tests that fix StringUtil's replacing, entity decoding and marker-based cutting to exact
 * inputs and expected outputs.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void replaceAllReplacesEveryMatchOrTheFirst() {
        // With both flags true, "*X*" matches too and every match is replaced; with both false,
        // only the first match is.
        assertEquals("a1b1", StringUtil.replaceAll("a*x*b*X*", "*x*", "1", true, true));
        assertEquals("a1b*x*", StringUtil.replaceAll("a*x*b*x*", "*x*", "1", false, false));
        // A null replacement leaves the text unchanged.
        assertEquals("a*x*", StringUtil.replaceAll("a*x*", "*x*", null, true, false));
    }

    @Test
    public void decodeEntitiesDecodesNamedAndNumericOnesAndKeepsOthers() {
        // Unknown names such as &nbsp; and an unterminated &x stay as written.
        assertEquals("<a & \"'b'\"> AB &nbsp; &x", StringUtil.decodeEntities("&lt;a &amp; &quot;&apos;b&apos;&quot;&gt; &#65;&#x42; &nbsp; &x"));
        assertEquals("&#zz;", StringUtil.decodeEntities("&#zz;"));
    }

    @Test
    public void textIsCutAtMarkers() {
        assertArrayEquals(new String[]{"abc", "::d"}, StringUtil.splitAt("abc::d", "::"));
        // The marker stays at the start of the second part.
        assertArrayEquals(new String[]{"", "::d"}, StringUtil.splitAt("::d", "::"));
        // Without the marker, both parts are null.
        assertArrayEquals(new String[2], StringUtil.splitAt("abc", "::"));
        assertEquals("a", StringUtil.extractBetween("x[a]y[b]", "[", "]"));
        assertNull(StringUtil.extractBetween("xy", "[", "]"));
        // Without an end marker, the rest after the start marker is returned.
        assertEquals("a", StringUtil.extractBetween("x[a", "[", "]"));
        assertEquals("ace", StringUtil.stripComments("a<!--b-->c<!--d-->e"));
        assertEquals("a<!--b", StringUtil.stripComments("a<!--b"));
        // A closer with no opener before it is kept.
        assertEquals("a-->bd", StringUtil.stripComments("a-->b<!--c-->d"));
    }
}
