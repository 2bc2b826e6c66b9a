/*
 * Base for buffer-read messages that set their direction to 1.
 */
package com.veldalia.gtwinterface.messages

abstract class AbsMsgResp : AbsMsgDown() {
    init {
        direction = 1
    }
}
