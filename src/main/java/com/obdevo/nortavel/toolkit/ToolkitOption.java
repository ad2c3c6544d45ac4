package com.obdevo.nortavel.toolkit;

/**
 * One answer of the check-in questionnaire; fastjson writes the list of answers into the remark
 * through the getters.
 */
public class ToolkitOption{
    private int index;
    private String name;
    private String title;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
