/*
 * Checks, under Robolectric, three conversions: packed ARGB ints and hex strings to jPCT RGBColor,
 * a color to a square texture, and the rule that an Object3D counts as valid only while the given
 * World holds it.
 */
package com.ralnono.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.World;
import com.threed.jpct.util.ExtendedPrimitives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorRenderUtilsTest {

    @Test
    public void colorsBecomeRendererColorsAndTextures() {
        // 0x80FF8000 splits into alpha 0x80, red 0xFF = 255, green 0x80 = 128 and blue 0x00 = 0,
        // and only the three color channels come back.
        RGBColor c = ColorUtils.toRgbColor(0x80FF8000); // alpha dropped
        assertEquals(255, c.getRed());
        assertEquals(128, c.getGreen());
        assertEquals(0, c.getBlue());
        // The three hex pairs parse as 0x0A = 10, 0x14 = 20 and 0x1E = 30.
        c = ColorUtils.parseRgbColor("#0A141E");
        assertEquals(10, c.getRed());
        assertEquals(20, c.getGreen());
        assertEquals(30, c.getBlue());
        try {
            // A string that is not a valid hex color must throw IllegalArgumentException; fail()
            // is reached only if nothing is thrown.
            ColorUtils.parseRgbColor("red1");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // The texture is 256 by 256 for this color, as these asserts require.
        Texture t = RenderUtils.createColorTexture(0xFF336699);
        assertEquals(256, t.getWidth());
        assertEquals(256, t.getHeight());
    }

    @Test
    public void validObjectIsOneTheWorldHolds() {
        World world = new World();
        Object3D inWorld = ExtendedPrimitives.createCube(4);
        world.addObject(inWorld);
        assertTrue(RenderUtils.isValidObject(world, inWorld));
        // A cube of the same shape that was never added is not valid, so the check goes by
        // membership, not geometry; a null world or a null object gives false rather than
        // throwing.
        assertFalse(RenderUtils.isValidObject(world, ExtendedPrimitives.createCube(4)));
        assertFalse(RenderUtils.isValidObject(null, inWorld));
        assertFalse(RenderUtils.isValidObject(world, null));
    }
}
