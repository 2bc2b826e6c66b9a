/*
 * Callback receiving each new image frame with its SOS id.
 */
package com.veldalia.sosmgr;

import com.veldalia.gtwinterface.attrs.AttrImageFrame;

public interface ISOSImageListener {
    public void onNewImageReceived(long sosId, AttrImageFrame imageFrame);
}
