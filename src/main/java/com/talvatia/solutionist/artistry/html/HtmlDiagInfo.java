/*
 * Holds the inputs for one diagnosis section of an HTML report: a mode name, a string map, an
 * average value, two diagnosis values, a level and two lists of image strings. Only the average
 * and the two diagnosis values can change after construction, through their setters. The map and
 * lists are kept by reference, so changes made by the caller after construction show through the
 * getters.
 */
package com.talvatia.solutionist.artistry.html;

import java.util.ArrayList;
import java.util.HashMap;

public class HtmlDiagInfo {
    private String modeName;
    private HashMap<String, String> strMap;
    private int avgValue;
    private int diagValue1;
    private int diagValue2;
    private ArrayList<String> orgImageList;
    private ArrayList<String> diagImageList;
    private int level;

    /**
     * The parameter order differs from the field order: level comes before the two image lists, so
     * callers must pass the int before the lists.
     */
    public HtmlDiagInfo(String modeName, HashMap<String, String> strMap, int avgValue, int diagValue1, int diagValue2, int level, ArrayList<String> orgImageList, ArrayList<String> diagImageList) {
        this.modeName = modeName;
        this.strMap = strMap;
        this.avgValue = avgValue;
        this.diagValue1 = diagValue1;
        this.diagValue2 = diagValue2;
        this.orgImageList = orgImageList;
        this.diagImageList = diagImageList;
        this.level = level;
    }

    public String getModeName() {
        return modeName;
    }

    public int getAvgValue() {
        return avgValue;
    }

    public int getDiagValue1() {
        return diagValue1;
    }

    public int getDiagValue2() {
        return diagValue2;
    }

    public void setAvgValue(int avgValue) {
        this.avgValue = avgValue;
    }

    public void setDiagValue1(int diagValue1) {
        this.diagValue1 = diagValue1;
    }

    public void setDiagValue2(int diagValue2) {
        this.diagValue2 = diagValue2;
    }

    public HashMap<String, String> getStrMap() {
        return strMap;
    }

    public ArrayList<String> getOrgImageList() {
        return orgImageList;
    }

    public ArrayList<String> getDiagImageList() {
        return diagImageList;
    }

    public int getLevel() {
        return level;
    }
}
