package com.lib.image;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The blob labelling that the pore analysis counts its pores with. */
@RunWith(RobolectricTestRunner.class)
public class LabelImageTest {

	@Test
	public void eachEightConnectedBlobGetsOneLabel() {
		// one blob whose left arm is first equated with the right part and later with another label
		LabelImage joined = label(
				"..........",
				"........#.",
				".#..####..",
				".###..##..",
				"..........");
		assertEquals(1, joined.mactiveBlobCount);
		assertEquals(11, joined.marrCBlob.get(0).mptarray.size());

		// the blob touching the top border is seen first in raster order but labelled second
		LabelImage apart = label(
				".....#..",
				".#...#..",
				"........",
				"........");
		assertEquals(2, apart.mactiveBlobCount);
		assertEquals(2, apart.marrCBlob.get(0).mptarray.size());
		assertEquals(1, apart.marrCBlob.get(1).mptarray.size());
	}

	private static LabelImage label(String... rows) {
		int width = rows[0].length();
		Image gray = new Image(width, rows.length, true);
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < width; x++)
				gray.mpGray[y * width + x] = (short) (rows[y].charAt(x) == '#' ? 0 : 255);
		LabelImage label = new LabelImage(width, rows.length);
		label.MakeLabelImage(gray, false, null);
		return label;
	}
}
