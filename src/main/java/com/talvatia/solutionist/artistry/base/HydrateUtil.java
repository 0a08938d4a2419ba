package com.talvatia.solutionist.artistry.base;

/**
 * 수분 측정값 변환 유틸리티
 * 
 */
public class HydrateUtil {

	private static final float UPPER = 150000f;
	private static Double[] mKeys = new Double[] { 0.0, 20.0, 50.0, 90.0, 99.0 };
	private static Integer[] mFreqGab = new Integer[] { 500, 7100, 15000, 27000, 13500 };

	/**
	 * Builds five falling thresholds from idle and interpolates the hydrate reading between them;
	 * lower readings mean more moisture. Example: idle 150000 gives thresholds 149500, 142400,
	 * 127400, 100400 and 86900 for 0, 20, 50, 90 and 99 percent. Hydrate 135000 then gives 20 +
	 * 30/15000 × 7400 = 34.8.
	 */
	public static double getPercent(int idle, int hydrate) {

		int[] freq = new int[mKeys.length];

        for (int loop = 0 ; loop < mKeys.length ; loop++) {

            int gab = 0;
            for (int loop2 = 0 ; loop2 <= loop ; loop2++) {            	
                
				// Each gap is truncated to int separately before summing.
				gab += (int)((float)mFreqGab[loop2] * ((float)idle / UPPER));	//Ratio Base
            }

			freq[loop] = idle - gab;
		}

		for (int loop = 0 ; loop < freq.length ; loop++)
			;

        double result;

		if (hydrate < freq[freq.length - 1]) {

			// 수분 함량 100%

			result = 100;

		} else if (hydrate >= freq[0]) {

			// 측정 범위 이상으로 0%

			result = 0;

		} else {

			for (int loop = 1 ; loop < freq.length - 1 ; loop++) {

                if (hydrate >= freq[loop]) {

                    int prevFreq = freq[loop - 1];
                    Double prevPerc = mKeys[loop - 1];

                    Double currentPerc = mKeys[loop];

                    Double freqGab = (double)(prevFreq - (freq[loop]));	// 이전 주파수와 현재 주파수의 차이
                    Double percGab = currentPerc - prevPerc;	// 이전 퍼센트와 현재 퍼센트의 차이
                    Double gabPerFreq = percGab / freqGab;	// 주파수 당 퍼센트의 비율
					Double currentGab = (double)prevFreq - hydrate;	// hydrate 에서 이전주파수의 차이

					result = prevPerc + (gabPerFreq * currentGab);	// 이전 퍼센트 + (주파수 당 퍼센트의 비율 * 이전주파수와 hydrate의 차이 )

                    return result;
                }

            }

            // Reached only for readings between the fourth and fifth thresholds, interpolating 90
            // to 99 percent.
            int prevFreq = freq[freq.length - 1 - 1];
            Double prevPerc = mKeys[freq.length - 1 - 1];

            Double currentPerc = mKeys[freq.length - 1];

            Double freqGab = (double)(prevFreq - (freq[freq.length - 1]));	// 이전 주파수와 현재 주파수의 차이
            Double percGab = currentPerc - prevPerc;	// 이전 퍼센트와 현재 퍼센트의 차이
            Double gabPerFreq = percGab / freqGab;	// 주파수 당 퍼센트의 비율
			Double currentGab = (double)prevFreq - hydrate;	// hydrate 에서 이전주파수의 차이

			result = prevPerc + (gabPerFreq * currentGab);	// 이전 퍼센트 + (주파수 당 퍼센트의 비율 * 이전주파수와 hydrate의 차이 )
    }

		return result;
	}

	public static int getElasticy(double elasticy, int age) {
		// Example: age 35 and elasticy 80 give 1.0 × 80 × 0.85 = 68. Capped only at 100, and ages
		// over 85 make the factor negative.
		return Math.min((int) ((170 - (age * 2)) / 100d * elasticy * 0.85d), 100);
	}

}
