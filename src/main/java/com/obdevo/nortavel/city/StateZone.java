/*
 * Serializable region record with name fields, hierarchy links and nested airport and train
 * station lists, used as a type 0 row and as a grid cell by SortAdapterReplace2. The adapter reads
 * shortName for section letters and depthName for the bracketed path, and toString prefers
 * depthName over name.
 */
package com.obdevo.nortavel.city;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 国家 省份
 */
public class StateZone implements Serializable, Comparable<StateZone> {

    /**
     * A fixed serialVersionUID keeps serialized objects readable as long as this value stays the
     * same.
     */
    private static final long serialVersionUID = -6876832338748160903L;

    private String allName;
    private String category;
    private String code;
    private String depth;
    /**
     * Comma-separated path. The adapter puts the text before its last comma in brackets after
     * name.
     */
    private String depthName;
    private String depthPath;
    private String enName;
    private String id;
    private int level;
    private String name;
    private String parentId;
    /**
     * Drives both sorting through compareTo and the section letter in the adapter, where its first
     * character is uppercased.
     */
    private String shortName;

    /**
     * Nested lists use StateZone itself as the element type, so stations share the same fields.
     */
    private ArrayList<StateZone> airport;//机场
    private ArrayList<StateZone> trainStation;//火车站

    private String childrenId;
    /**
     * Child regions one level down, held alongside the separate childrenId string.
     */
    private ArrayList<StateZone> child;

    public ArrayList<StateZone> getAirport() {
        return airport;
    }

    public void setAirport(ArrayList<StateZone> airport) {
        this.airport = airport;
    }

    public String getAllName() {
        return allName;
    }

    public void setAllName(String allName) {
        this.allName = allName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ArrayList<StateZone> getChild() {
        return child;
    }

    public void setChild(ArrayList<StateZone> child) {
        this.child = child;
    }

    public String getChildrenId() {
        return childrenId;
    }

    public void setChildrenId(String childrenId) {
        this.childrenId = childrenId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDepth() {
        return depth;
    }

    public void setDepth(String depth) {
        this.depth = depth;
    }

    public String getDepthName() {
        return depthName;
    }

    public void setDepthName(String depthName) {
        this.depthName = depthName;
    }

    public String getDepthPath() {
        return depthPath;
    }

    public void setDepthPath(String depthPath) {
        this.depthPath = depthPath;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public ArrayList<StateZone> getTrainStation() {
        return trainStation;
    }

    public void setTrainStation(ArrayList<StateZone> trainStation) {
        this.trainStation = trainStation;
    }

    @Override
    public int compareTo(@NonNull StateZone another) {
        // Natural order is String.compareTo on shortName, so uppercase sorts before lowercase.
        // Both objects must have a non-null shortName, or this throws.
        return this.shortName.compareTo(another.shortName);
    }

    @Override
    public String toString() {
        // An empty or null depthName falls back to name, e.g. depthName "A,B,C" prints as "A,B,C"
        // and a blank one prints the name.
        return TextUtils.isEmpty(depthName) ? name : depthName;
    }
}
