/*
 * Draws a black figure made of rectangles on a 100x200 white bitmap, with the arms down or
 * sideways, and runs it through the skeleton analyzer both directly and through a Task. Each
 * result must hold one skeleton of 14 joints in type order with positive coordinates. The two
 * poses must differ, and a pose must score more similar to itself than to the other. Null frames
 * must be refused, and after stop the analyzer must still give the same joints.
 */
package com.huawei.hms.mlsdk.skeleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.mlsdk.common.MLFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The skeleton kit as a caller uses it, on pictures of a dark figure on white. */
@RunWith(RobolectricTestRunner.class)
public class MLSkeletonAnalyzerTest {
    private static final int W = 100;
    private static final int H = 200;

    /** Head, trunk and legs, with the arms hanging down or stretched out sideways. */
    private static MLFrame figure(boolean armsOut) {
        int[] px = new int[W * H];
        Arrays.fill(px, Color.WHITE);
        // Each rectangle is {left, top, right, bottom} in pixels, with right and bottom exclusive;
        // arms out span x 5–38 and 62–95 at y 40–48, while arms down hang beside the trunk from y
        // 38 to 105.
        int[][] parts = armsOut
                ? new int[][] {{5, 40, 38, 48}, {62, 40, 95, 48}}
                : new int[][] {{28, 38, 36, 105}, {64, 38, 72, 105}};
        for (int[] r : new int[][] {{42, 10, 58, 30}, {38, 35, 62, 110}, {38, 110, 48, 190}, {52, 110, 62, 190},
                parts[0], parts[1]}) {
            for (int y = r[1]; y < r[3]; y++) {
                // Row y fills the indexes from y*W+left up to y*W+right; for the head, row 10
                // fills 1042 through 1057.
                Arrays.fill(px, y * W + r[0], y * W + r[2], Color.BLACK);
            }
        }
        return MLFrame.fromBitmap(Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888));
    }

    private static void assertSkeleton(List<MLJoint> joints) {
        assertEquals(14, joints.size());
        for (int i = 0; i < 14; i++) {
            // Joint types must run consecutively from TYPE_RIGHT_SHOULDER, which fixes the list
            // order.
            assertEquals(MLJoint.TYPE_RIGHT_SHOULDER + i, joints.get(i).getType());
            assertTrue(joints.get(i).getPointX() > 0 && joints.get(i).getPointY() > 0);
        }
    }

    @Test
    public void analysesComparesAndWorksAfterStop() throws Exception {
        MLSkeletonAnalyzer analyzer = MLSkeletonAnalyzerFactory.getInstance().getSkeletonAnalyzer();
        SparseArray<MLSkeleton> down = analyzer.analyseFrame(figure(false));
        List<MLSkeleton> out = Tasks.await(analyzer.asyncAnalyseFrame(figure(true)));
        assertEquals(1, down.size());
        assertEquals(1, out.size());
        assertSkeleton(down.get(0).getJoints());
        assertSkeleton(out.get(0).getJoints());
        assertNotEquals(down.get(0).getJoints(), out.get(0).getJoints());

        List<MLSkeleton> downList = Collections.singletonList(down.get(0));
        // Both sides are one-skeleton lists; the arms-down pose against itself must score strictly
        // above arms-down against arms-out.
        assertTrue(analyzer.caluteSimilarity(downList, downList) > analyzer.caluteSimilarity(downList, out));

        assertThrows(IllegalArgumentException.class, () -> analyzer.analyseFrame(null));
        assertThrows(IllegalArgumentException.class, () -> analyzer.asyncAnalyseFrame(null));

        analyzer.stop();
        // After stop, analysing the arms-down figure again must give equal joints, so stop does
        // not end analysis and results repeat.
        assertEquals(down.get(0).getJoints(), analyzer.analyseFrame(figure(false)).get(0).getJoints());
    }
}
