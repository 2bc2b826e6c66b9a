/*
 * Lets callers read or set the SOS context id of any SOS-linked event.
 */
package com.veldalia.localeventmgr.events

interface ISosEvent {
  var sosId : Long
}
