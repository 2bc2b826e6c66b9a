/*
 * Immutable value holder for a crisis id, type, title and note.
 */
package com.veldalia.crisismgr;

public final class CrisisSummary {

    public final long summaryId;
    public final String summaryTitle;
    public final int summaryType;
    public final String summaryNote;

    /**
     * Arguments take type before title, unlike the field order; the last one fills summaryNote.
     */
    public CrisisSummary(long summaryId, int summaryType, String summaryTitle, String summaryNode) {
        this.summaryId = summaryId;
        this.summaryTitle = summaryTitle;
        this.summaryType = summaryType;
        this.summaryNote = summaryNode;
    }
}
