/*
 * Parses the binary file's frames lazily and only once, keeping the plan-begin and
 * follow-up-report attributes returned by the two getters.
 */
package com.veldalia.crisismgr;

import com.veldalia.gtwinterface.AbstractBinFile;
import com.veldalia.gtwinterface.attrs.AttrFollowUpReport;
import com.veldalia.gtwinterface.attrs.AttrFrame;
import com.veldalia.gtwinterface.attrs.AttrPlanBegin;

public class CrisisBinFile extends AbstractBinFile {

    private AttrPlanBegin mAttrPlanBegin = null;
    private AttrFollowUpReport mAttrFollowUpReport = null;
    private boolean mIsRead = false;

    /**
     * Reads frames until readNextFrame returns null. A later frame of the same kind replaces an
     * earlier one, and a frame carrying both keeps only its plan begin. After one pass mIsRead
     * stays true, so later calls return the cached values, or null if a kind was never found.
     */
    private void readIfNeeded()
    {
        if( mIsRead ) return;
        AttrFrame lAttrFrame = readNextFrame();
        while( lAttrFrame != null )
        {
            if( lAttrFrame.planBegin() != null )
            {
                mAttrPlanBegin = lAttrFrame.planBegin();
            }
            else if( lAttrFrame.followUpReport() != null )
            {
                mAttrFollowUpReport = lAttrFrame.followUpReport();
            }
            lAttrFrame = readNextFrame();
        }
        mIsRead = true;
    }

    public AttrFollowUpReport getAttrFollowReport()
    {
        readIfNeeded();
        return mAttrFollowUpReport;
    }

    public AttrPlanBegin getAttrPlanBegin()
    {
        readIfNeeded();
        return mAttrPlanBegin;
    }
}
