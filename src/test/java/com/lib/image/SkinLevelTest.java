package com.lib.image;

import static org.junit.Assert.assertEquals;

import com.lib.image.SkinAnalysis.FULLOEMMODE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ranges that turn a raw analysis value into the score the tasks show, by OEM mode and series. */
@RunWith(RobolectricTestRunner.class)
public class SkinLevelTest {

	@Test
	public void wrinkleDisplayValueFollowsTheSeriesRanges() {
		// 300 lies in APM's 160..340 segment (display 31..38), on ASN2's 300 breakpoint and past ASN's top of 40
		FULLOEMMODE[] modes = {FULLOEMMODE.APM_ARAM, FULLOEMMODE.ASN2_ARAM, FULLOEMMODE.ASN_ARAM};
		int[] expected = {35, 40, 99};
		for (int i = 0; i < modes.length; i++) {
			SkinAnalysis analysis = new SkinAnalysis(modes[i]);
			assertEquals(SkinLevel.OEMMODE.SMARTA, analysis.mnOEMMode);
			analysis.m_SLevelWrinkle.SetCurrentValue(300);
			assertEquals(modes[i].name(), expected[i], analysis.m_SLevelWrinkle.GetDisplayValue());
		}
	}

	@Test
	public void levelScaleFollowsTheOemMode() {
		// sebum 20: SMARTA 5 levels on its table, KERASKIN 0..5 on its own table, KIEHLS10 10 levels
		// on the three bands 4.2/48.4, SKINVIEW 0..2 on the raw value against 2.89/12.48
		FULLOEMMODE[] modes = {FULLOEMMODE.APM_ARAM, FULLOEMMODE.APM_KERASKIN, FULLOEMMODE.APM_KIEHLS, FULLOEMMODE.ASN_SKINVIEW};
		int[] expectedValue = {51, 81, 45, 81};
		int[] expectedLevel = {3, 5, 5, 2};
		for (int i = 0; i < modes.length; i++) {
			SkinLevel sebum = new SkinAnalysis(modes[i]).m_SLevelSebum;
			sebum.SetCurrentValue(20);
			assertEquals(modes[i].name(), expectedValue[i], sebum.GetStandardValue());
			assertEquals(modes[i].name(), expectedLevel[i], sebum.GetStandardLevel());
		}
	}

	@Test
	public void textureAndSpotScoresInSmartaMode() {
		SkinLevel texture = new SkinAnalysis(FULLOEMMODE.APM_ARAM).m_SLevelTexture;
		SkinAnalysis asn = new SkinAnalysis(FULLOEMMODE.ASN_ARAM);
		// a fresh object shows texture and spot on the linear display anchors
		texture.SetCurrentValue(10.5);
		asn.m_SLevelSpot.SetCurrentValue(100);
		assertEquals(43, texture.GetStandardValue());
		assertEquals(43, texture.GetDisplayValue());
		assertEquals(64, asn.m_SLevelSpot.GetDisplayValue());
		// texture has no display-scale age table, so its age average comes from its raw one
		assertEquals(46, texture.GetAgeStandardValue(35));
		// spot levels 4 and 5 of the five-level scale combine to 5
		asn.m_SLevelSpot2.SetCurrentValue(300);
		assertEquals(5, asn.m_SLevelSpot.GetSumLevel(asn.m_SLevelSpot, asn.m_SLevelSpot2));
	}
}
