/*
 * Runs each skin diagnosis AsyncTask end to end on drawn 640x480 pictures and checks that its
 * score moves as expected when spots grow in number or size, and that its result image is marked
 * where a spot lies. spots() draws a picture, save() writes it as the mode's camera file, start()
 * runs a task on a Robolectric activity and collects the listener's calls, and score() chains
 * these with the algorithm values of the given keys. marked() compares the saved picture with the
 * task's result file.
 */
package com.talvatia.apm.skin.diagnosis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;

import com.lib.image.Image;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.algorithm.AlgoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each task as its bundle starts it, on 640x480 pictures drawn here. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisTasksTest {
	static final int SKIN = Color.rgb(220, 170, 150);
	static final int GRAY = Color.rgb(200, 200, 200);

	/**
	 * Matches task constructors that take a context and a listener, so references such as
	 * MelaninDiagnosisAsync::new serve as a Task.
	 */
	public interface Task {
		AsyncTask create(Context context, OnDiagnosisListener listener);
	}

	/** Background with count round spots in rows of six, 100 px apart from (60, 60). */
	public static int[] spots(int background, int spot, int count, int radius) {
		int[] pixels = new int[640 * 480];
		Arrays.fill(pixels, background);
		// Spot i sits in column i % 6 and row i / 6: spot 7 is centred at (160, 160), and 16 spots
		// fill two rows of six and four of a third. Count 0 leaves plain background.
		for (int i = 0; i < count; i++)
			for (int y = -radius; y <= radius; y++)
				for (int x = -radius; x <= radius; x++)
					if (x * x + y * y <= radius * radius)
						pixels[60 + i % 6 * 100 + x + (60 + i / 6 * 100 + y) * 640] = spot;
		return pixels;
	}

	/** Saves the picture as the camera's file of mode. */
	public static String save(String mode, int[] pixels) throws Exception {
		new File(Define.TEMP_DIR).mkdirs();
		// Written at quality 100 to the path Define gives for mode, after its temp folder is
		// created.
		Image.saveImage(Bitmap.createBitmap(pixels, 640, 480, Bitmap.Config.ARGB_8888), 100, Define.getOrgFile(mode));
		return Define.getOrgFile(mode);
	}

	/** Runs the task on an activity, waits for it and returns what its listener got. */
	public static Object[] start(Task task, Object... args) throws Exception {
		final List<Object> calls = new ArrayList<Object>();
		AsyncTask asyncTask = task.create(Robolectric.buildActivity(Activity.class).setup().get(), new OnDiagnosisListener() {
			@Override public void onPrepare() { calls.add("prepare"); }
			@Override public void onCompleteDiagnosis(Object... values) { calls.add(values); }
		});
		asyncTask.execute(args);
		// get() blocks until the background work is done; idling the main looper then runs what
		// the task posted there, so the listener's calls are listed before they are read.
		asyncTask.get();
		shadowOf(Looper.getMainLooper()).idle();
		// The first call must be onPrepare; the second holds the values given to
		// onCompleteDiagnosis.
		assertEquals("prepare", calls.get(0));
		return (Object[]) calls.get(1);
	}

	/** Saves the picture, starts the task with mode's files and the AlgoUtil values of keys, returns the score. */
	public static int score(Task task, String mode, int[] picture, boolean threeD, String... keys) throws Exception {
		// Arguments go in this order: picture path, result path, the 3D path when threeD is set,
		// then one algorithm value per key in the keys' order.
		List<Object> args = new ArrayList<Object>(Arrays.asList(save(mode, picture), Define.getDiagFile(mode)));
		if (threeD) args.add(Define.get3DFile(mode));
		for (String key : keys) args.add(AlgoUtil.getAlgo(key));
		return (Integer) start(task, args.toArray())[0];
	}

	/** Whether the result image of mode (of any size) differs from the picture at (x, y). */
	public static boolean marked(String mode, int x, int y) {
		Bitmap org = BitmapFactory.decodeFile(Define.getOrgFile(mode)), diag = BitmapFactory.decodeFile(Define.getDiagFile(mode));
		// The point is scaled to the result's size: in a 320x240 result, (60, 60) is read at (30,
		// 30). A sum of channel differences above 40 counts as marked.
		int a = org.getPixel(x, y), b = diag.getPixel(x * diag.getWidth() / 640, y * diag.getHeight() / 480);
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) > 40;
	}

	@Test
	public void melaninGrowsWithDarkSpots() throws Exception {
		String[] keys = {"MELA_L", "MELA_B1", "MELA_A1", "MELA_B2", "MELA_R1", "MELA_R2", "MELA_W"};
		int few = score(MelaninDiagnosisAsync::new, "Melanin", spots(SKIN, Color.rgb(120, 90, 80), 4, 10), false, keys);
		// marked reads the files the last score call left, here those of the four-spot picture;
		// (60, 60) is the first spot's centre.
		assertTrue(marked("Melanin", 60, 60));
		int many = score(MelaninDiagnosisAsync::new, "Melanin", spots(SKIN, Color.rgb(120, 90, 80), 16, 10), false, keys);
		assertTrue(few + " < " + many, few > 0 && few < many);
	}

	@Test
	public void hemoglobinGrowsWithRedPatches() throws Exception {
		String[] keys = {"HEMO_L0", "HEMO_A0", "HEMO_A20", "HEMO_W0"};
		int few = score(HemoDiagnosisAsync::new, "Sensitivity", spots(SKIN, Color.rgb(230, 110, 120), 4, 10), false, keys);
		assertTrue(marked("Sensitivity", 60, 60));
		int many = score(HemoDiagnosisAsync::new, "Sensitivity", spots(SKIN, Color.rgb(230, 110, 120), 16, 10), false, keys);
		assertTrue(few + " < " + many, few > 0 && few < many);
	}

	@Test
	public void acneGrowsWithGlowingSpots() throws Exception {
		String[] keys = {"ACNE_W", "ACNE_R", "ACNE_S"};
		int dark = Color.rgb(40, 30, 60), glow = Color.rgb(250, 120, 60);
		int few = score(AcneDiagnosisAsync::new, "Acne", spots(dark, glow, 4, 8), false, keys);
		assertTrue(marked("Acne", 60, 60));
		int many = score(AcneDiagnosisAsync::new, "Acne", spots(dark, glow, 16, 8), false, keys);
		assertTrue(few + " < " + many, few > 0 && few < many);
	}

	@Test
	public void poreGrowsWithPoreSize() throws Exception {
		String[] keys = {"PORE_H", "PORE_L", "PORE_S", "PORE_W"};
		int small = score(PoreDiagnosisAsync::new, "Pore", spots(SKIN, Color.rgb(120, 80, 70), 8, 12), true, keys);
		int large = score(PoreDiagnosisAsync::new, "Pore", spots(SKIN, Color.rgb(120, 80, 70), 8, 16), true, keys);
		// Checks the large-spot run's files at (60, 76), the lower edge of the first spot of
		// radius 16.
		assertTrue(marked("Pore", 60, 60 + 16));
		assertTrue(small + " < " + large, small > 0 && small < large);
		assertTrue(new File(Define.get3DFile("Pore")).exists());
	}

	@Test
	public void wrinkleScoresLines() throws Exception {
		String[] keys = {"WRINKLE_H", "WRINKLE_L", "WRINKLE_T0", "WRINKLE_T1", "WRINKLE_T2", "WRINKLE_T3",
				"WRINKLE_W1", "WRINKLE_W2", "WRINKLE_W3", "WRINKLE_C0", "WRINKLE_C1", "WRINKLE_C2"};
		// Count 0 gives a plain gray picture, which must score 0.
		int[] picture = spots(GRAY, 0, 0, 0);
		assertEquals(0, score(WrinkleDiagnosisAsync::new, "Wrinkle", picture, true, keys));
		// Draws four lines two pixels thick that drop one row every 20 px; at x 200 the first line
		// is on rows 70 and 71, where marked then looks.
		for (int k = 0; k < 4; k++)
			for (int x = 40; x < 600; x++)
				picture[x + (60 + k * 100 + x / 20) * 640] = picture[x + (61 + k * 100 + x / 20) * 640] = Color.rgb(160, 160, 160);
		assertTrue(score(WrinkleDiagnosisAsync::new, "Wrinkle", picture, true, keys) > 0);
		assertTrue(marked("Wrinkle", 200, 70));
		assertTrue(new File(Define.get3DFile("Wrinkle")).exists());
	}

	@Test
	public void sebumScoresBothZones() throws Exception {
		int glow = Color.rgb(240, 110, 90), dark = Color.rgb(60, 60, 90);
		// Sebum_U gets four spots and Sebum_T sixteen; the first value must be positive and below
		// the second.
		Object[] values = start(SebumDiagnosisAsync::new, save("Sebum_U", spots(dark, glow, 4, 12)),
				save("Sebum_T", spots(dark, glow, 16, 12)), AlgoUtil.getAlgo("SEBUM_R"));
		assertTrue(Arrays.toString(values), (Integer) values[0] > 0 && (Integer) values[0] < (Integer) values[1]);
		assertTrue(marked("Sebum_T", 560, 260));
	}

	@Test
	public void hydrationScalesTheReading() throws Exception {
		// A reading of 0 and 50 must give 65, and the not-in-contact code must come back unchanged
		// as the only value.
		assertArrayEquals(new Object[] {65}, start(HydrationDiagnosisAsync::new, new Integer[] {0, 50}));
		assertArrayEquals(new Object[] {HydrationDiagnosisAsync.ERROR_SKIN_NOT_CONTACT},
				start(HydrationDiagnosisAsync::new, new Integer[] {HydrationDiagnosisAsync.ERROR_SKIN_NOT_CONTACT}));
	}
}
