/*
 * Reads survey answers from a binary frame file: getSurveyAnswers pulls frames with readNextFrame
 * until it returns null, keeping each frame's non-null survey answer and skipping the rest. The
 * file must be opened first, as Survey does with openFileReadMode.
 */
package com.veldalia.localeventmgr;

import com.veldalia.gtwinterface.AbstractBinFile;
import com.veldalia.gtwinterface.attrs.AttrFrame;
import com.veldalia.gtwinterface.attrs.AttrSurveyAnswer;

import java.util.ArrayList;
import java.util.List;

public class SurveyBinFile extends AbstractBinFile {
    public List<AttrSurveyAnswer> getSurveyAnswers() {
        List<AttrSurveyAnswer> arrayList = new ArrayList();
        for (AttrFrame readNextFrame = readNextFrame(); readNextFrame != null; readNextFrame = readNextFrame()) {
            if (readNextFrame.surveyAnswer() != null) {
                arrayList.add(readNextFrame.surveyAnswer());
            }
        }
        return arrayList;
    }
}
