/*
 * Base for buffer-read messages that set their direction to 2.
 */
package com.veldalia.gtwinterface.messages

abstract class AbsMsgInd : AbsMsgDown() {
    init {
        direction = 2
    }
}
