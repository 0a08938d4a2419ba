/*
 * Holds the inputs for a hair report cover: a string map, the profile and graph images as strings,
 * and three integer values for hair loss, density and extended density. All fields are set once in
 * the constructor and have getters but no setters. The map is kept by reference, not copied.
 */
package com.talvatia.solutionist.artistry.html;

import java.util.HashMap;

public class HtmlHairCoverInfo {
    private HashMap<String, String> strMap;
    private String profileImageBase64;
    private String graphImageBase64;
    private int hairLossResultValue;
    private int hairDensityValue;
    private int hairDensityExtValue;

    /**
     * Arguments are stored in the order given, and the three ints are positional, so swapping the
     * density arguments would go unnoticed by the compiler.
     */
    public HtmlHairCoverInfo(HashMap<String, String> strMap, String profileImageBase64, String graphImageBase64, int hairLossResultValue, int hairDensityValue, int hairDensityExtValue) {
        this.strMap = strMap;
        this.profileImageBase64 = profileImageBase64;
        this.graphImageBase64 = graphImageBase64;
        this.hairLossResultValue = hairLossResultValue;
        this.hairDensityValue = hairDensityValue;
        this.hairDensityExtValue = hairDensityExtValue;
    }

    public HashMap<String, String> getStrMap() {
        return strMap;
    }

    public String getProfileImageBase64() {
        return profileImageBase64;
    }

    public String getGraphImageBase64() {
        return graphImageBase64;
    }

    public int getHairLossResultValue() {
        return hairLossResultValue;
    }

    public int getHairDensityValue() {
        return hairDensityValue;
    }

    public int getHairDensityExtValue() {
        return hairDensityExtValue;
    }
}
