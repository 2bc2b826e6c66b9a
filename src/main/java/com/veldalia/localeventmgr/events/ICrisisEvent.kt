/*
 * Lets callers read or set the crisis context id of any crisis-linked event.
 */
package com.veldalia.localeventmgr.events

interface ICrisisEvent {
    var crisisId : Long
}
