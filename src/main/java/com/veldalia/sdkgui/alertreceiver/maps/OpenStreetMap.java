/*
 * Defines an osmdroid online tile source for a single tile server, building each tile URL in the
 * form base/zoom/x/y.png. The tile size in pixels scales with the constructor argument, and the
 * supported zoom range is 3 to 18.
 */
package com.veldalia.sdkgui.alertreceiver.maps;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

import tiles.TileIndex;

public class OpenStreetMap extends  OnlineTileSourceBase {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String[] gMapsBaseURLs = new String[] {

            "http://a.tile.openstreetmap.org",
    };

    // ===========================================================
    // Constructors
    // ===========================================================

    public OpenStreetMap(int pZoomLevel) {
        // The tile size is pZoomLevel times 256, so an argument of 2 gives 512-pixel tiles; the
        // URL method appends its own .png suffix.
        super("OSM", 3, 18,
                pZoomLevel * 256,
                "", gMapsBaseURLs);
    }

    /**
     * For a zoom of 12 with x 2048 and y 1361, the result is base/12/2048/1361.png; with one entry
     * in the URL array, every tile comes from that server.
     */
    @Override
    public String getTileURLString(final long pMapTileIndex) {
        // Builds base/zoom/x/y.png. The zoom level comes from the bits at position 58 and above in the
        // tile index.
        return getBaseUrl()
                + "/" + (int)(pMapTileIndex>>58)
                + "/" + TileIndex.getX(pMapTileIndex)
                + "/" + TileIndex.getY(pMapTileIndex)
                + ".png";

    }
}
