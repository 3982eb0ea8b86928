package com.fensanix.ussdfaster.entities;

/**
 * Base of the stored entities: a row id and a title. toString is the title, which the spinners
 * show.
 */
public class TitledEntity {

    private long id;
    private String title;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
