package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.veldalia.localeventmgr.EventMediaAttachment
import m8.e_2

class VoiceMemoEvent(event: AttrEventV2) : AttrEventV2(event) {
    init {
        e_2().c(VoiceMemoEvent::class.java, EventInstanceCreator(this)).b().i(parameters().string(), VoiceMemoEvent::class.java)
    }

    /**
     * Returns null when the list is null or when no entry has type VOICE_MEMO_BIN_FILE; otherwise
     * returns the first match in list order.
     */
    fun getVoiceMemoMediaAttachment(): EventMediaAttachment? {
        var voiceMemoEvtMediaAttachment: EventMediaAttachment? = null
        val mediaList = getMediaAttachmentList()
        if (mediaList != null) {
            val candidate = mediaList.firstOrNull { it.typeEnum == EventMediaAttachment.EventAttachmentType.VOICE_MEMO_BIN_FILE }
            voiceMemoEvtMediaAttachment =  candidate
        }
        return voiceMemoEvtMediaAttachment
    }
}
