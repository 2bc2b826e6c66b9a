/*
 * Holds a scenario's identifier, label, description and colour as a mutable record, using
 * same-named overloaded methods: the no-argument form reads a field and the one-argument form
 * replaces it.
 */
package com.veldalia.securityrulemgr;

import com.veldalia.gtwinterface.attrs.AttrObjectId;

public class Scenario {

    // Private Data
    private AttrObjectId    mId = null;
    /**
     * The label and description start as empty strings, while the id and colour stay null until
     * they are set.
     */
    private String          mLabel = "";
    private String          mDescription = "";
    private Integer         mColor = null;

    // Public methods
    public Integer color() {
        return mColor;
    }
    public String description() {
        return mDescription;
    }
    public AttrObjectId id() {
        return mId;
    }
    public String label() {
        return mLabel;
    }

    public void color(Integer color) {
        mColor = color;
    }
    public void description(String description) {
        mDescription = description;
    }
    public void id(AttrObjectId id) {
        mId = id;
    }
    public void label(String label) {
        mLabel = label;
    }
}
