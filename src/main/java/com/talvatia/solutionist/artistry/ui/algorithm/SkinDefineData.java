/*
 * Turns skin measurements into a 1–5 grade and looks up age-based reference values for each
 * measurement mode. Two entry points, getSkinLevel and getStandardValue, match the mode string
 * case-insensitively, hand off to a per-mode helper and return -1 when no mode matches. No state
 * is kept; every method is static and depends only on its arguments, so calls can come in any
 * order. The grading helpers split on skinTypeIndex == 0 versus any other index, while the
 * standard-value helpers split on skinTypeIndex == 1 versus any other index. So an index of 2 gets
 * the non-zero grading thresholds but the default standard values.
 */
package com.talvatia.solutionist.artistry.ui.algorithm;

public class SkinDefineData {
	/**
	 * Picks a grading helper from the mode string and passes skinValue and skinTypeIndex through
	 * unchanged. Seven mode strings are recognised here; any other string leaves the result at -1.
	 * A null skinType makes every equalsIgnoreCase call return false, so it also gives -1.
	 */
	public static int getSkinLevel(String skinType, int skinValue,int skinTypeIndex)
	{
		// -1 is the shared "no grade" result: it is returned for an unknown mode here and for
		// out-of-range values inside the helpers.
		int skinLevel = -1;
		if("MODE_HYDRATION".equalsIgnoreCase(skinType))
		{
			skinLevel = getHydrationLevel(skinValue, skinTypeIndex);
		}
		else if("MODE_ELASTICITY".equalsIgnoreCase(skinType))
		{
			// Elasticity is graded on the hydration scale
			skinLevel = getHydrationLevel(skinValue, skinTypeIndex);
		}
		else if("MODE_PORE".equalsIgnoreCase(skinType))
		{
			skinLevel = getPoreLevel(skinValue, skinTypeIndex);
		}
		else if("MODE_TROUBLE".equalsIgnoreCase(skinType))
		{
			skinLevel = getAcneLevel(skinValue, skinTypeIndex);
		}
		else if("MODE_MELANIN".equalsIgnoreCase(skinType))
		{
			skinLevel = getMelaninLevel(skinValue, skinTypeIndex);
		}
		else if("MODE_SENSITIVITY".equalsIgnoreCase(skinType))
		{
			skinLevel = getSensitivityLevel(skinValue, skinTypeIndex);
		}
		else if("MODE_WRINKLE".equalsIgnoreCase(skinType))
		{
			skinLevel = getWrinkleLevel(skinValue, skinTypeIndex);
		}
		return skinLevel;
	}

	/**
	 * Works like getSkinLevel but returns an age-based reference value. Eight mode strings are
	 * recognised, MODE_SEBUM among them; anything else, null included, returns -1.
	 */
	public static int getStandardValue(String skinType, int age, int skinTypeIndex)
	{
		int skinStandardValue = -1;
		if("MODE_HYDRATION".equalsIgnoreCase(skinType))
		{
			skinStandardValue = getHydrationStandardValue(age, skinTypeIndex);
		}
		else if("MODE_ELASTICITY".equalsIgnoreCase(skinType))
		{
			// Elasticity uses the hydration standard values
			skinStandardValue = getHydrationStandardValue(age, skinTypeIndex);
		}
		else if("MODE_PORE".equalsIgnoreCase(skinType))
		{
			skinStandardValue = getPoreStandardValue(age, skinTypeIndex);
		}
		else if("MODE_TROUBLE".equalsIgnoreCase(skinType))
		{
			skinStandardValue = getAcneStandardValue(age, skinTypeIndex);
		}
		else if("MODE_MELANIN".equalsIgnoreCase(skinType))
		{
			skinStandardValue = getMelaninStandardValue(age, skinTypeIndex);
		}
		else if("MODE_SENSITIVITY".equalsIgnoreCase(skinType))
		{
			skinStandardValue = getSensitivityStandardValue(age, skinTypeIndex);
		}
		else if("MODE_WRINKLE".equalsIgnoreCase(skinType))
		{
			skinStandardValue = getWrinkleStandardValue(age, skinTypeIndex);
		}
		else if("MODE_SEBUM".equalsIgnoreCase(skinType))
		{
			skinStandardValue = getSebumStandardValue(age,skinTypeIndex);
		}
		return skinStandardValue;
	}

	/**
	 * Ignores skinTypeIndex, and its age bounds are inclusive, unlike the other tables. Age 20
	 * gives 61, 21 gives 59, 50 gives 59 and 51 gives 58.
	 */
	public static int getSebumStandardValue(int age, int skinTypeIndex) {
		if(age <= 20) {return 61;}
		else if(age <= 50){return 59;}
		else{return 58;}
	}

	/**
	 * Six age bands: under 20, under 30, under 40, under 50, under 60, and the rest. Within each
	 * band, index 1 takes the first case and every other index takes the default. For ages under
	 * 50, index 1 is 5 below the default; from 50 on it is 9 below. Example: age 35 with index 1
	 * gives 48, with index 0 gives 53.
	 */
	public static int getHydrationStandardValue(int age, int skinTypeIndex)
	{
		// This starting value is never returned, because the if/else chain ends in a plain else
		// that assigns a value for every age.
		int standardvalue = 0;
		if(age < 20)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 50;
					break;
				default:
					standardvalue = 55;
					break;
			}
		}
		else if(age < 30)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 50;
					break;
				default:
					standardvalue = 55;
					break;
			}
		}
		else if(age < 40)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 48;
					break;
				default:
					standardvalue = 53;
					break;
			}
		}
		else if(age < 50)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 45;
					break;
				default:
					standardvalue = 50;
					break;
			}
		}
		else if(age < 60)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 40;
					break;
				default:
					standardvalue = 49;
					break;
			}
		}
		else
		{
			// The 60-and-over band repeats the 50s band, so the value stops changing after age 50.
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 40;
					break;
				default:
					standardvalue = 49;
					break;
			}
		}

		return standardvalue;
	}
	/**
	 * Same band layout as hydration, but here index 1 is higher than the default. Example: age 25
	 * gives 30 for index 1 and 20 for index 0. Ages 50 and over all share 45/32.
	 */
	public static int getPoreStandardValue(int age, int skinTypeIndex)
	{
		// Overwritten on every path, since the age chain covers every int.
		int standardvalue = 20;

		if(age < 20)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 15;
					break;
				default:
					standardvalue = 10;
					break;
			}
		}
		else if(age < 30)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 30;
					break;
				default:
					standardvalue = 20;
					break;
			}
		}
		else if(age < 40)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 35;
					break;
				default:
					standardvalue = 25;
					break;
			}
		}
		else if(age < 50)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 40;
					break;
				default:
					standardvalue = 30;
					break;
			}
		}
		else if(age < 60)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 45;
					break;
				default:
					standardvalue = 32;
					break;
			}
		}

		else
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 45;
					break;
				default:
					standardvalue = 32;
					break;
			}
		}

		return standardvalue;
	}
	/**
	 * In every band, index 1 is exactly 5 above the default. Example: age 33 gives 38 for index 1
	 * and 33 otherwise. Values stop rising after the 50s band.
	 */
	public static int getAcneStandardValue(int age, int skinTypeIndex)
	{
		// The starting 30 is always replaced by the age chain.
		int standardvalue = 30;
		if(age < 20)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 10;
					break;
				default:
					standardvalue = 5;
					break;
			}
		}
		else if(age < 30)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 30;
					break;
				default:
					standardvalue = 25;
					break;
			}
		}
		else if(age < 40)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 38;
					break;
				default:
					standardvalue = 33;
					break;
			}
		}
		else if(age < 50)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 45;
					break;
				default:
					standardvalue = 40;
					break;
			}
		}
		else if(age < 60)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 50;
					break;
				default:
					standardvalue = 45;
					break;
			}
		}
		else
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 50;
					break;
				default:
					standardvalue = 45;
					break;
			}
		}

		return standardvalue;
	}

	/**
	 * The only table besides wrinkle that still rises in the 60-and-over band: 55 for index 1 and
	 * 48 otherwise, against 50/45 for the 50s.
	 */
	public static int getMelaninStandardValue(int age, int skinTypeIndex)
	{
		// The starting 40 is never returned, because every age lands in one of the branches.
		int standardvalue = 40;
		if(age < 20)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 15;
					break;
				default:
					standardvalue = 10;
					break;
			}
		}
		else if(age < 30)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 23;
					break;
				default:
					standardvalue = 18;
					break;
			}
		}
		else if(age < 40)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 32;
					break;
				default:
					standardvalue = 25;
					break;
			}
		}
		else if(age < 50)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 45;
					break;
				default:
					standardvalue = 40;
					break;
			}
		}
		else if(age < 60)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 50;
					break;
				default:
					standardvalue = 45;
					break;
			}
		}
		else
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 55;
					break;
				default:
					standardvalue = 48;
					break;
			}
		}

		return standardvalue;
	}

	/**
	 * Rises slowly with age. The default column stays at 20 from 50 on, while index 1 still moves
	 * from 25 to 27.
	 */
	public static int getSensitivityStandardValue(int age, int skinTypeIndex)
	{
		int standardvalue = 20;
		if(age < 20)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 8;
					break;
				default:
					standardvalue = 5;
					break;
			}
		}
		else if(age < 30)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 14;
					break;
				default:
					standardvalue = 10;
					break;
			}
		}
		else if(age < 40)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 19;
					break;
				default:
					standardvalue = 15;
					break;
			}
		}
		else if(age < 50)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 24;
					break;
				default:
					standardvalue = 17;
					break;
			}
		}
		else if(age < 60)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 25;
					break;
				default:
					standardvalue = 20;
					break;
			}
		}
		else
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 27;
					break;
				default:
					standardvalue = 20;
					break;
			}
		}

		return standardvalue;
	}

	/**
	 * Steepest table: the default goes from 5 under age 20 to 42 at 60 and over. Example: age 45
	 * with index 1 gives 35.
	 */
	public static int getWrinkleStandardValue(int age, int skinTypeIndex)
	{
		int standardvalue = 15;
		if(age < 20)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 8;
					break;
				default:
					standardvalue = 5;
					break;
			}
		}
		else if(age < 30)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 12;
					break;
				default:
					standardvalue = 8;
					break;
			}
		}
		else if(age < 40)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 20;
					break;
				default:
					standardvalue = 15;
					break;
			}
		}
		else if(age < 50)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 35;
					break;
				default:
					standardvalue = 32;
					break;
			}
		}
		else if(age < 60)
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 43;
					break;
				default:
					standardvalue = 38;
					break;
			}
		}
		else
		{
			switch (skinTypeIndex) {
				case 1:
					standardvalue = 52;
					break;
				default:
					standardvalue = 42;
					break;
			}
		}

		return standardvalue;
	}

	/**
	 * Unlike the other graders, a higher value gives a higher level, and there is no upper bound.
	 * Any value above 79 (index 0) or above 59 (other indexes) gives 5. Zero or negative values
	 * return -1 straight away.
	 */
	public static int getHydrationLevel(int skinValue, int skinTypeIndex)
	{
		int level = -1;
		if(skinValue <= 0)
		{
			return level;
		}
		// Index 0 uses steps of 20 (19/39/59/79). Every other index uses tighter low bands
		// (9/19/39/59), so the same value grades higher. Example: 45 gives 3 for index 0 and 4 for
		// index 2.
		if(skinTypeIndex == 0)
		{
			if(skinValue <= 19)
			{
				level = 1;
			}
			else if(skinValue <= 39)
			{
				level = 2;
			}
			else if(skinValue <= 59)
			{
				level = 3;
			}
			else if(skinValue <= 79)
			{
				level = 4;
			}
			else
			{
				level = 5;
			}
		}
		else
		{
			if(skinValue <= 9)
			{
				level = 1;
			}
			else if(skinValue <= 19)
			{
				level = 2;
			}
			else if(skinValue <= 39)
			{
				level = 3;
			}
			else if(skinValue <= 59)
			{
				level = 4;
			}
			else
			{
				level = 5;
			}
		}
		return level;
	}
	/**
	 * Inverted scale: a lower value gives a higher level. Values of 0 or less, and values above
	 * 100, match no branch and return -1.
	 */
	public static int getPoreLevel(int skinValue, int skinTypeIndex)
	{
		int level = -1;
		if(skinValue <= 0)
		{
			return level;
		}
		// For index 0, 50 falls in 41..60 and gives 3. For any other index, 50 falls in 41..60 of
		// the shifted scale and gives 4.
		if(skinTypeIndex == 0)
		{
			if(skinValue <= 20)
			{
				level = 5;
			}
			else if(skinValue <= 40)
			{
				level = 4;
			}
			else if(skinValue <= 60)
			{
				level = 3;
			}
			else if(skinValue <= 80)
			{
				level = 2;
			}
			else if(skinValue <= 100)
			{
				// This is the top bound; 101 or more leaves level at -1.
				level = 1;
			}
		}
		else
		{
			if(skinValue <= 40)
			{
				level = 5;
			}
			else if(skinValue <= 60)
			{
				level = 4;
			}
			else if(skinValue <= 80)
			{
				level = 3;
			}
			else if(skinValue <= 95)
			{
				level = 2;
			}
			else if(skinValue <= 100)
			{
				level = 1;
			}
		}
		return level;
	}
	/**
	 * Inverted like pore, with uneven bands. Index 0 uses 5/20/50/65/100 and other indexes use
	 * 20/50/65/90/100. Example: 30 gives 3 for index 0 and 4 otherwise.
	 */
	public static int getAcneLevel(int skinValue, int skinTypeIndex)
	{
		int level = -1;
		if(skinValue <= 0)
		{
			return level;
		}
		if(skinTypeIndex == 0)
		{
			if(skinValue <= 5)
			{
				level = 5;
			}
			else if(skinValue <= 20)
			{
				level = 4;
			}
			else if(skinValue <= 50)
			{
				level = 3;
			}
			else if(skinValue <= 65)
			{
				level = 2;
			}
			else if(skinValue <= 100)
			{
				level = 1;
			}
		}
		else
		{
			if(skinValue <= 20)
			{
				level = 5;
			}
			else if(skinValue <= 50)
			{
				level = 4;
			}
			else if(skinValue <= 65)
			{
				level = 3;
			}
			else if(skinValue <= 90)
			{
				level = 2;
			}
			else if(skinValue <= 100)
			{
				level = 1;
			}
		}
		return level;
	}
	/**
	 * Uses the same thresholds as getPoreLevel: 20/40/60/80/100 for index 0 and 40/60/80/95/100
	 * otherwise. Results outside 1..100 return -1.
	 */
	public static int getMelaninLevel(int skinValue, int skinTypeIndex)
	{
		int level = -1;
		if(skinValue <= 0)
		{
			return level;
		}
		if(skinTypeIndex == 0)
		{
			if(skinValue <= 20)
			{
				level = 5;
			}
			else if(skinValue <= 40)
			{
				level = 4;
			}
			else if(skinValue <= 60)
			{
				level = 3;
			}
			else if(skinValue <= 80)
			{
				level = 2;
			}
			else if(skinValue <= 100)
			{
				level = 1;
			}
		}
		else
		{
			if(skinValue <= 40)
			{
				level = 5;
			}
			else if(skinValue <= 60)
			{
				level = 4;
			}
			else if(skinValue <= 80)
			{
				level = 3;
			}
			else if(skinValue <= 95)
			{
				level = 2;
			}
			else if(skinValue <= 100)
			{
				level = 1;
			}
		}
		return level;
	}
	/**
	 * Index 0 uses 10/25/40/60/100 and other indexes use 25/40/60/80/100. Example: 30 gives 3 for
	 * index 0 and 4 otherwise; 150 gives -1.
	 */
	public static int getSensitivityLevel(int skinValue, int skinTypeIndex)
	{
		int level = -1;
		if(skinValue <= 0)
		{
			return level;
		}
		if(skinTypeIndex == 0)
		{
			if(skinValue <= 10)
			{
				level = 5;
			}
			else if(skinValue <= 25)
			{
				level = 4;
			}
			else if(skinValue <= 40)
			{
				level = 3;
			}
			else if(skinValue <= 60)
			{
				level = 2;
			}
			else if(skinValue <= 100)
			{
				level = 1;
			}
		}
		else
		{
			if(skinValue <= 25)
			{
				level = 5;
			}
			else if(skinValue <= 40)
			{
				level = 4;
			}
			else if(skinValue <= 60)
			{
				level = 3;
			}
			else if(skinValue <= 80)
			{
				level = 2;
			}
			else if(skinValue <= 100)
			{
				level = 1;
			}
		}
		return level;
	}
	/**
	 * Index 0 uses 10/25/38/60/100 and other indexes use 25/38/60/80/100. Both bounds are
	 * inclusive, so 38 gives 3 for index 0 and 4 otherwise, while 39 drops to 2 and 3.
	 */
	public static int getWrinkleLevel(int skinValue, int skinTypeIndex)
	{
		int level = -1;
		if(skinValue <= 0)
		{
			return level;
		}
		if(skinTypeIndex == 0)
		{
			if(skinValue <= 10)
			{
				level = 5;
			}
			else if(skinValue <= 25)
			{
				level = 4;
			}
			else if(skinValue <= 38)
			{
				level = 3;
			}
			else if(skinValue <= 60)
			{
				level = 2;
			}
			else if(skinValue <= 100)
			{
				// As in the other inverted graders, nothing above 100 is graded, so such values
				// return -1.
				level = 1;
			}
		}
		else
		{
			if(skinValue <= 25)
			{
				level = 5;
			}
			else if(skinValue <= 38)
			{
				level = 4;
			}
			else if(skinValue <= 60)
			{
				level = 3;
			}
			else if(skinValue <= 80)
			{
				level = 2;
			}
			else if(skinValue <= 100)
			{
				level = 1;
			}
		}
		return level;
	}
}
