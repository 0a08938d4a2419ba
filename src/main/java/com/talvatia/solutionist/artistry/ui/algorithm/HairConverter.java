/*
 * Turns raw hair-analysis readings into 0–100 scores and coarse levels. setMode stores a mode
 * string and at once picks a lookup table by substring match. getScore then reads that table by
 * row index and column value, or falls back to a simple formula when no table is loaded. Static
 * helpers convert between hair-loss class numbers, their score values (both value sets) and 1–5
 * levels, and give age-based standard values for two modes. mMode and mScoreMap are the only
 * per-instance state, so table lookups take effect only after setMode.
 */
package com.talvatia.solutionist.artistry.ui.algorithm;

public class HairConverter {

    private final String TAG = getClass().getSimpleName();

    private String mMode;
    /**
     * Rows are picked by getScore's index and columns by its value; null means no table matched
     * the mode, and getScore then uses its fallbacks.
     */
    private int[][] mScoreMap;

    public static final int HAIR_LOSS_CLASS_1_VALUE = 14;
    public static final int HAIR_LOSS_CLASS_2_VALUE = 29;
    public static final int HAIR_LOSS_CLASS_3_VALUE = 43;
    public static final int HAIR_LOSS_CLASS_4_VALUE = 57;
    public static final int HAIR_LOSS_CLASS_5_VALUE = 71;
    public static final int HAIR_LOSS_CLASS_6_VALUE = 86;
    public static final int HAIR_LOSS_CLASS_7_VALUE = 100;

    public static final int HAIR_LOSS_SUB_GAB = 1000;

    /**
     * These must never equal any of the values above, because getHairLossClassRevertScore uses
     * both sets as case labels in one switch, and duplicate labels do not compile. There is no
     * class 7 entry here, so 100 resolves only through HAIR_LOSS_CLASS_7_VALUE.
     */
    public static final int HAIR_LOSS_CLASS_1_VALUE_iOS = 1;
    public static final int HAIR_LOSS_CLASS_2_VALUE_iOS = 17;
    public static final int HAIR_LOSS_CLASS_3_VALUE_iOS = 34;
    public static final int HAIR_LOSS_CLASS_4_VALUE_iOS = 50;
    public static final int HAIR_LOSS_CLASS_5_VALUE_iOS = 67;
    public static final int HAIR_LOSS_CLASS_6_VALUE_iOS = 83;

    public void setMode(String mode) {
        this.mMode = mode;
        // The table is rebuilt on every call, and a null mode throws inside loadScoreMap because
        // it calls contains on it.
        loadScoreMap();
    }

    public int getScore(int value) {
        // Unlike the two-argument form, a negative value or a missing table returns the input
        // unchanged rather than -1. With a table, row 0 is used: in density mode, value 10 gives
        // 92.
        if (mScoreMap == null || value < 0) {
            return value;
        } else {
            return getScore(0, value);
        }
    }

    // classIndex is the zero-based hair loss class (0..6)
    public static int getLevelHairLoss(int classIndex) {
        int level = 0;

        // Any classIndex outside 0..6 matches no case and leaves level 0. For example, index 3
        // gives level 3 and index 6 gives level 1.
        switch (Integer.valueOf(classIndex)) {
            case 0:
                level = 5;
                break;
            case 1:
                level = 4;
                break;
            case 2:
            case 3:
                level = 3;
                break;
            case 4:
            case 5:
                level = 2;
                break;
            case 6:
                level = 1;
                break;
        }
        return level;
    }

    public int getScore(int index, int value) {
        if (index < 0 || value < 0) return -1;
        int score = -1;
        if (mScoreMap == null) {
            // With no table the result is a plain encoding: index 2, value 3 gives 23.
            score = index * 10 + value;
        } else {
            // Out-of-range positions return -1. Hair-loss rows have only four columns, so value 4
            // fails there.
            if(index < mScoreMap.length && value < mScoreMap[index].length) {
                score = mScoreMap[index][value];
            }
        }
        return score;
    }

    public static int getLevelFromScore(int score) {
        int level = 0;

        // A score of 0 or less, or above 100, matches no band and yields level 0. Otherwise each
        // band of 20 maps to one level from 5 down to 1; for example, 55 gives level 3.
        if (score > 0 && score < 21) { // 1~20
            level = 5;
        } else if (20 < score && score < 41) { // 21~40
            level = 4;
        } else if (40 < score && score < 61) { // 41~60
            level = 3;
        } else if (60 < score && score < 81) { // 61~80
            level = 2;
        } else if (80 < score && score < 101) { // 81~100
            level = 1;
        }
        return level;
    }

    /**
     * Maps a hair loss class score (Android or iOS value) back to its class number.
     */
    public static int getHairLossClassRevertScore(int class_score){
        int level = 0;
        // Both value sets map to the same class, so 43 and 34 each give 3. Any other value gives
        // 0.
        switch (class_score) {
            case HAIR_LOSS_CLASS_1_VALUE:
            case HAIR_LOSS_CLASS_1_VALUE_iOS:
                level = 1;
                break;
            case HAIR_LOSS_CLASS_2_VALUE:
            case HAIR_LOSS_CLASS_2_VALUE_iOS:
                level = 2;
                break;
            case HAIR_LOSS_CLASS_3_VALUE:
            case HAIR_LOSS_CLASS_3_VALUE_iOS:
                level = 3;
                break;
            case HAIR_LOSS_CLASS_4_VALUE:
            case HAIR_LOSS_CLASS_4_VALUE_iOS:
                level = 4;
                break;
            case HAIR_LOSS_CLASS_5_VALUE:
            case HAIR_LOSS_CLASS_5_VALUE_iOS:
                level = 5;
                break;
            case HAIR_LOSS_CLASS_6_VALUE:
            case HAIR_LOSS_CLASS_6_VALUE_iOS:
                level = 6;
                break;
            case HAIR_LOSS_CLASS_7_VALUE:
                level = 7;
                break;
        }
        return level;
    }

    public static int getHairLossClassScore(int class_level) {
        int level = 0;

        // This is the inverse of getHairLossClassRevertScore for the first value set: 4 gives 57,
        // and 57 maps back to 4. Levels outside 1..7 give 0.
        switch (class_level) {
            case 1:
                level = HAIR_LOSS_CLASS_1_VALUE;
                break;
            case 2:
                level = HAIR_LOSS_CLASS_2_VALUE;
                break;
            case 3:
                level = HAIR_LOSS_CLASS_3_VALUE;
                break;
            case 4:
                level = HAIR_LOSS_CLASS_4_VALUE;
                break;
            case 5:
                level = HAIR_LOSS_CLASS_5_VALUE;
                break;
            case 6:
                level = HAIR_LOSS_CLASS_6_VALUE;
                break;
            case 7:
                level = HAIR_LOSS_CLASS_7_VALUE;
                break;
        }
        return level;
    }

    private void loadScoreMap() {
        // The checks are substring tests made in this order, so a mode string containing several
        // names takes the first branch that matches.
        if (mMode.contains("MODE_HAIR_LOSS")) {
            // This is five identical rows of four columns, so index 0..4 and value 0..3 are valid.
            mScoreMap = new int[][]
                    {
                            {0, 25, 75, 100},
                            {0, 25, 75, 100},
                            {0, 25, 75, 100},
                            {0, 25, 75, 100},
                            {0, 25, 75, 100}
                    };
        } else if (mMode.contains("MODE_HAIR_KERATIN_OF_SCALP")) {
            // This is a single row, so only the one-argument getScore with value 0..4 reaches it.
            mScoreMap =
                    new int[][]{
                            {5, 42, 56, 79, 97}
                    };
        } else if (mMode.contains("MODE_HAIR_EXPOSURE_OF_SCALP")) {
            mScoreMap =
                    new int[][]{
                            {7, 48, 56, 77, 92}
                    };
        } else if (mMode.contains("MODE_HAIR_DENSITY")) {
            // There are 121 entries falling from 100 to 0, so value 0 gives 100 and value 120
            // gives 0.
            mScoreMap =
                    new int[][]{
                            {
                                    100, 99, 98, 98, 97, 96, 95, 94, 93, 93,
                                    92, 91, 90, 89, 88, 88, 87, 86, 85, 84,
                                    83, 83, 82, 81, 80, 79, 78, 78, 77, 76,
                                    75, 74, 73, 73, 72, 71, 70, 69, 68, 68,
                                    67, 66, 65, 64, 63, 63, 62, 61, 60, 59,
                                    58, 58, 57, 56, 55, 54, 53, 53, 52, 51,
                                    50, 49, 48, 48, 47, 46, 45, 44, 43, 43,
                                    42, 41, 40, 39, 38, 38, 37, 36, 35, 34,
                                    33, 33, 32, 31, 30, 29, 28, 28, 27, 26,
                                    25, 24, 23, 23, 22, 21, 20, 19, 18, 18,
                                    17, 16, 15, 14, 13, 13, 12, 11, 10, 9,
                                    8, 8, 7, 6, 5, 4, 3, 3, 2, 1,
                                    0
                            }
                    };
        } else if (mMode.contains("MODE_HAIR_THICKNESS")) {
            // There are 76 entries, so value 0..75 maps from 100 down to 0; value 20 gives 73.
            mScoreMap =
                    new int[][]{
                            {
                                    100, 99, 97, 96, 95, 93, 92, 91, 89, 88,
                                    87, 85, 84, 83, 81, 80, 79, 77, 76, 75,
                                    73, 72, 71, 69, 68, 67, 65, 64, 63, 61,
                                    60, 59, 57, 56, 55, 53, 52, 51, 49, 48,
                                    47, 45, 44, 43, 41, 40, 39, 37, 36, 35,
                                    33, 32, 31, 29, 28, 27, 25, 24, 23, 21,
                                    20, 19, 17, 16, 15, 13, 12, 11, 9, 8,
                                    7, 5, 4, 3, 1, 0
                            }
                    };
        } else if (mMode.contains("MODE_HAIR_SCALP_STATUS")) {
            // This is 8 rows by 5 columns. Row 0 holds small values unlike the others; index 1
            // with value 2 gives 58.
            mScoreMap =
                    new int[][]{
                            {2, 4, 6, 8, 10},
                            {38, 53, 58, 73, 79},
                            {35, 54, 65, 67, 70},
                            {45, 47, 67, 85, 91},
                            {53, 57, 63, 86, 90},
                            {45, 48, 62, 65, 95},
                            {73, 82, 84, 93, 97},
                            {62, 83, 85, 92, 94}
                    };
        } else if (mMode.contains("MODE_HAIR_PORE_STATUS")) {
            // This is 8 rows by 5 columns; the trailing comma after the last row is legal in a
            // Java array initializer.
            mScoreMap =
                    new int[][]{
                            {2, 4, 6, 8, 10},
                            {32, 53, 58, 73, 79},
                            {43, 46, 62, 64, 75},
                            {56, 58, 59, 73, 78},
                            {43, 48, 53, 62, 95},
                            {53, 68, 72, 94, 98},
                            {62, 65, 69, 95, 97},
                            {38, 45, 62, 93, 97},
                    };
        } else if (mMode.contains("MODE_HAIR_CUTICLE")) {
            // This is 5 rows by 5 columns, rising overall from 2 to 100; index 3 with value 0
            // gives 77.
            mScoreMap =
                    new int[][]{
                            {2, 7, 12, 17, 22},
                            {29, 36, 43, 50, 57},
                            {61, 64, 67, 70, 73},
                            {77, 81, 85, 89, 93},
                            {94, 94, 95, 95, 100}
                    };
        } else {
            // Clearing the table here stops a table from an earlier mode from being reused.
            mScoreMap = null;
        }
    }

    public static int getStandardValue(String mode, int age) {
        int value = 50;
        // A null mode throws here. Matching is whole-string equality, unlike the substring tests
        // in loadScoreMap, and any other mode returns 50.
        mode = mode.toUpperCase();
        if ("MODE_HAIR_KERATIN_OF_SCALP".equalsIgnoreCase(mode)) {
            value = getKeratinOfScalpStandardValue(age);
        } else if ("MODE_HAIR_EXPOSURE_OF_SCALP".equalsIgnoreCase(mode)) {
            value = getExposureOfScalpStandardValue(age);
        }
        return value;
    }

//	Hair keratin of scalp
    public static int getKeratinOfScalpStandardValue(int age) {
        // The age bands map as follows: under 20 (negative ages included) gives 10, 20–29 gives
        // 20, 30s give 25, 40s give 30, and 50 and up gives 32.
        int value = 20; // 30세 미만
        if(age < 20) {  // 20세 미만
            value = 10;
        } else if (age < 30) {
            // initialized value
        } else if (age < 40) { // age >= 30 && age < 40 : 30대
            value = 25;
        } else if (age < 50) { // age >= 40 && age < 50 : 40대
            value = 30;
        } else if (age < 60) { // age >= 50 && age < 60 : 50대
            value = 32;
        } else {    // 60세 이상
            value = 32;
        }
        return value;
    }

//	Exposure Of Scalp
    public static int getExposureOfScalpStandardValue(int age) {
        // The bands and values are identical to the keratin method, but they are separate code, so
        // editing one does not change the other.
        int value = 20; // 30세 미만
        if(age < 20) {  // 20세 미만
            value = 10;
        } else if (age < 30) {
            // initialized value
        } else if (age < 40) { // age >= 30 && age < 40 : 30대
            value = 25;
        } else if (age < 50) { // age >= 40 && age < 50 : 40대
            value = 30;
        } else if (age < 60) { // age >= 50 && age < 60 : 50대
            value = 32;
        } else {    // 60세 이상
            value = 32;
        }
        return value;
    }
}
