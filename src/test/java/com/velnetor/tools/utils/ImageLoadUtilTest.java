/*
 * Writes a blank PNG of a given size to a temporary file, loads it into an ImageView through
 * ImageLoadUtil and reads back the width of the bitmap shown. A landscape picture and a square
 * picture of the same longer side must both decode to the same reduced width.
 */
package com.velnetor.tools.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A local picture is decoded at a size near 300 pixels on its longer side, a square one too. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadUtilTest {

    @Test
    public void largeLocalPicturesAreDownsampledWhateverTheirShape() throws Exception {
        ImageView view = new ImageView(Robolectric.buildActivity(Activity.class).setup().get());
        // Both a 1200 × 800 and a 1200 × 1200 picture come out 240 pixels wide, so the square
        // shape is reduced as much as the landscape one.
        assertEquals(240, widthShown(view, 1200, 800));
        assertEquals(240, widthShown(view, 1200, 1200));
    }

    private static int widthShown(ImageView view, int w, int h) throws Exception {
        File file = File.createTempFile("pic" + w + "x" + h, ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        ImageLoadUtil.getInstance().loadImage(view, file.getPath());
        // The load is expected to finish synchronously, because the drawable is read right after
        // the call with no waiting.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }
}
