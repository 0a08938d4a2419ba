/*
 * Holds the inputs for a skin report cover: a string map, the profile and graph images as strings,
 * and integer values for U and T zone sebum, trouble and sensitivity. All fields are set once in
 * the constructor and have getters but no setters.
 */
package com.talvatia.solutionist.artistry.html;

import java.util.HashMap;

public class HtmlSkinCoverInfo {

    private HashMap<String, String> strMap;
    private String profileImageBase64;
    private String graphImageBase64;
    private int sebumUvalue;
    private int sebumTvalue;
    private int troubleValue;
    private int sensitivityValue;

    /**
     * The arguments come as trouble, sensitivity, U sebum, T sebum, which is not the order in
     * which the fields are declared. Because all four are ints, misordered arguments still
     * compile.
     */
    public HtmlSkinCoverInfo(HashMap<String, String> strMap, String profileImageBase64, String graphImageBase64, int trouble, int sensitivityValue, int sebumUvalue, int sebumTvalue) {
        this.strMap = strMap;
        this.profileImageBase64 = profileImageBase64;
        this.graphImageBase64 = graphImageBase64;
        this.sebumUvalue = sebumUvalue;
        this.sebumTvalue = sebumTvalue;
        this.troubleValue = trouble;
        this.sensitivityValue = sensitivityValue;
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

    public int getSebumUvalue() {
        return sebumUvalue;
    }

    public int getSebumTvalue() {
        return sebumTvalue;
    }

    /**
     * Returns troubleValue, the constructor argument named trouble, despite the T in this getter's
     * name.
     */
    public int getTroubleTvalue() {
        return troubleValue;
    }

    public int getSensitivityValue() {
        return sensitivityValue;
    }
}
