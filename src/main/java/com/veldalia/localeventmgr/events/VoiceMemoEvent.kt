/*
 * Wraps a voice memo event that declares no JSON fields of its own. It picks out the voice memo
 * file from the base event's media attachments.
 */
package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.veldalia.localeventmgr.EventMediaAttachment
import com.google.gson.GsonBuilder

class VoiceMemoEvent(event: AttrEventV2) : AttrEventV2(event) {
    init {
        GsonBuilder().registerTypeAdapter(VoiceMemoEvent::class.java, EventInstanceCreator(this)).create().fromJson(parameters().string(), VoiceMemoEvent::class.java)
    }

    /**
     * Returns the first VOICE_MEMO_BIN_FILE attachment. It returns null both when the list is null
     * and when no entry has that type, so callers cannot tell the two cases apart.
     */
    fun getVoiceMemoMediaAttachment(): EventMediaAttachment? {
        var voiceMemoEvtMediaAttachment: EventMediaAttachment? = null
        val mediaList = getMediaAttachmentList()
        // The search is skipped when the base event returns no list.
        if (mediaList != null) {
            val candidate = mediaList.firstOrNull { it.typeEnum == EventMediaAttachment.EventAttachmentType.VOICE_MEMO_BIN_FILE }
            voiceMemoEvtMediaAttachment =  candidate
        }
        return voiceMemoEvtMediaAttachment
    }
}
