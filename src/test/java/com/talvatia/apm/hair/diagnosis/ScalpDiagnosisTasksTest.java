/*
 * Checks that the scalp keratin and exposure tasks score higher as white or red spots grow more
 * numerous, using the drawing, running and marking helpers of DiagnosisTasksTest.
 */
package com.talvatia.apm.hair.diagnosis;

import static com.talvatia.apm.skin.diagnosis.DiagnosisTasksTest.marked;
import static com.talvatia.apm.skin.diagnosis.DiagnosisTasksTest.score;
import static com.talvatia.apm.skin.diagnosis.DiagnosisTasksTest.spots;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scalp tasks as their bundles start them, on 640x480 pictures drawn here. */
@RunWith(RobolectricTestRunner.class)
public class ScalpDiagnosisTasksTest {
	static final int SCALP = Color.rgb(160, 120, 110);

	@Test
	public void keratinGrowsWithWhiteFlakes() throws Exception {
		String[] keys = {"KERATIN_TH1", "KERATIN_TH2", "KERATIN_TH3", "KERATIN_G", "KERATIN_W", "KERATIN_HL", "KERATIN_HG"};
		// Four and then sixteen spots of radius 10; the mark is checked after the four-spot run,
		// at the centre of its first spot.
		int few = score(KeratinOfScalpDiagnosisAsync::new, "KeratinOfScalp", spots(SCALP, Color.WHITE, 4, 10), false, keys);
		assertTrue(marked("KeratinOfScalp", 60, 60));
		int many = score(KeratinOfScalpDiagnosisAsync::new, "KeratinOfScalp", spots(SCALP, Color.WHITE, 16, 10), false, keys);
		assertTrue(few + " < " + many, few > 0 && few < many);
	}

	@Test
	public void exposureGrowsWithRedVessels() throws Exception {
		String[] keys = {"HEMO_L1", "HEMO_A1", "HEMO_A21", "HEMO_W1", "HEMO_HL1", "HEMO_HG1"};
		// pale is the background and red the spots.
		int pale = Color.rgb(190, 170, 160), red = Color.rgb(220, 90, 100);
		int few = score(ExposureOfScalpDiagnosisAsync::new, "ExposureOfScalp", spots(pale, red, 4, 12), false, keys);
		assertTrue(marked("ExposureOfScalp", 60, 60));
		int many = score(ExposureOfScalpDiagnosisAsync::new, "ExposureOfScalp", spots(pale, red, 16, 12), false, keys);
		assertTrue(few + " < " + many, few > 0 && few < many);
		// a scalp dark red all over has no hair edges, so all of it counts
		int darkRed = Color.rgb(170, 60, 70);
		// Spot and background share one colour, so spots() yields a single flat colour here.
		int flat = score(ExposureOfScalpDiagnosisAsync::new, "ExposureOfScalp", spots(darkRed, darkRed, 1, 1), false, keys);
		assertTrue(many + " < " + flat, many < flat);
	}
}
