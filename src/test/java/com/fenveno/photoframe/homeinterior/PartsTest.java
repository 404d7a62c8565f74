/*
 * Checks four small pieces under legacy graphics: Vector2D arithmetic and its string form, and
 * SquareImageView's measured size on a fixed screen. It also checks how CenterZoomLayoutManager
 * scales children as a RecyclerView scrolls, and how FilePagerAdapter decodes large PNGs written
 * with ImageIO at a sampled size. Each test builds its own views or files, and the TemporaryFolder
 * rule supplies and removes the image files.
 */
package com.fenveno.photoframe.homeinterior;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.photoframe.homeinterior.adapters.FilePagerAdapter;
import com.fenveno.photoframe.homeinterior.common.CenterZoomLayoutManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Vector2D, SquareImageView, CenterZoomLayoutManager and FilePagerAdapter. Legacy graphics: only sizes are read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PartsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * An EXACTLY spec gives the view precisely this many pixels.
     */
    private static int exactly(int size) { return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY); }

    @Test
    public void vector2DMath() {
        // (5,7) − (2,3) = (3,4), a vector of length 5.
        Vector2D d = Vector2D.subtract(new Vector2D(5, 7), new Vector2D(2, 3));
        Vector2D v = new Vector2D(1, 2);
        // add changes v in place and returns it, so v becomes (4,6), as the string below expects.
        assertSame(v, v.add(d));
        // Normalizing (3,4) gives (0.6, 0.8); normalizing the zero vector gives (0,0), not NaN.
        assertEquals("(0.6000, 0.8000) (0.0000, 0.0000) 5.0 (4.0000, 6.0000)",
                Vector2D.normalize(d) + " " + Vector2D.normalize(new Vector2D()) + " " + d.length() + " " + v);
        // The angle is signed: turning from +x to +y is +π/2, and the reverse turn is −π/2.
        assertEquals(Math.PI / 2, Vector2D.angleBetween(new Vector2D(2, 0), new Vector2D(0, 5)), 1e-6);
        assertEquals(-Math.PI / 2, Vector2D.angleBetween(new Vector2D(0, 5), new Vector2D(2, 0)), 1e-6);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void squareImageViewHeightFollowsWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SquareImageView view = new SquareImageView(activity, null);
        // Both specs say 100 px, yet the width comes from the screen instead; 360 / 1.66 = 216.9,
        // truncated to 216.
        view.measure(exactly(100), exactly(100));
        // Half of the 720 px screen, then divided by 1.66.
        assertEquals("360x216", view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
    }

    @Test
    public void centerZoomScalesChildrenByDistanceFromCentre() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int orientation : new int[] {RecyclerView.VERTICAL, RecyclerView.HORIZONTAL}) {
            RecyclerView rv = new RecyclerView(activity);
            CenterZoomLayoutManager manager = new CenterZoomLayoutManager() { };
            manager.setOrientation(orientation);
            rv.setLayoutManager(manager);
            rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                    View item = new View(parent.getContext());
                    // Fixed 300 px items in a 400 px list, so a scroll moves item centres across
                    // the 200 px midpoint.
                    item.setLayoutParams(new RecyclerView.LayoutParams(300, 300));
                    return new RecyclerView.ViewHolder(item) { };
                }
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
                public int getItemCount() { return 20; }
            });
            // Measuring and laying out by hand gives the list its 400 px size without an attached
            // window.
            rv.measure(exactly(400), exactly(400));
            rv.layout(0, 0, 400, 400);
            // Midpoint 200: 1 there, down to 0.75 at 300 px away. After 150 px the first centres are
            // 200 and 100 px away; after 250 px 300, 0 and 300 px away.
            assertScales(rv, orientation, 150, 0.8333333f, 0.9166667f);
            // The expected values fit scale = 1 − 0.25 × distance / 300: 200 px gives 0.8333, 100
            // px gives 0.9167 and 300 px gives 0.75.
            assertScales(rv, orientation, 100, 0.75f, 1f, 0.75f);
        }
    }

    private static void assertScales(RecyclerView rv, int orientation, int by, float... expected) {
        boolean vertical = orientation == RecyclerView.VERTICAL;
        // Scrolls along the manager's axis only; the other offset stays 0.
        rv.scrollBy(vertical ? 0 : by, vertical ? by : 0);
        for (int i = 0; i < expected.length; i++) {
            // Each checked position must still have a laid-out holder after the scroll, or this
            // dereferences null.
            View item = rv.findViewHolderForAdapterPosition(i).itemView;
            // Both axes must get the same factor.
            assertEquals(expected[i], item.getScaleX(), 1e-5f);
            assertEquals(expected[i], item.getScaleY(), 1e-5f);
        }
    }

    @Test
    public void filePagerDecodesAtTheSampledSize() throws Exception {
        File big = tmp.newFile("big.png");
        // Sample size 4 gives the expected 1000×750, because a factor of 8 would give 500×375,
        // below the 800×480 target.
        ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_BYTE_GRAY), "png", big);
        Bitmap bitmap = FilePagerAdapter.decodeSampledBitmap(big.getPath(), 800, 480);
        assertEquals("1000x750", bitmap.getWidth() + "x" + bitmap.getHeight());
        // Both sides must stay at least the target: a short side stops the halving.
        File wide = tmp.newFile("wide.png");
        ImageIO.write(new BufferedImage(4000, 600, BufferedImage.TYPE_BYTE_GRAY), "png", wide);
        // 600 px tall is under twice 480, so no halving happens and the full 4000 px width is
        // decoded.
        assertEquals(4000, FilePagerAdapter.decodeSampledBitmap(wide.getPath(), 800, 480).getWidth());
        // A file that does not exist decodes to null rather than throwing.
        assertNull(FilePagerAdapter.decodeSampledBitmap(new File(tmp.getRoot(), "missing.png").getPath(), 800, 480));
    }
}
