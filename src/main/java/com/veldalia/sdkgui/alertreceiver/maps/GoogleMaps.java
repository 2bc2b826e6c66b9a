/*
 * Builds map tile URLs by appending the tile's b, c and d values as x, y and z query parameters to
 * a base URL from a fixed list of four servers.
 */
package com.veldalia.sdkgui.alertreceiver.maps;

import mg.f_2;

import org.osmdroid.tileprovider.tilesource.d_2;

public class GoogleMaps extends d_2 {
      private static final String[] gMapsBaseURLs =
                new String[]{ "http://mt0.google.com/vt/hl=fr",
                              "http://mt1.google.com/vt/hl=fr",
                              "http://mt2.google.com/vt/hl=fr",
                              "http://mt3.google.com/vt/hl=fr",
                             };

      public GoogleMaps(int iDPIScale)
      {
         // The fourth argument scales 256 by iDPIScale, so a scale of 2 passes 512.
         super("GMaps",
               3,
               18,
               iDPIScale*256,
               "",
               gMapsBaseURLs);
      }

      @Override
      public String getTileURLString(f_2 lFTile)
      {
         return    this.getBaseUrl()
         +"&x="+lFTile.b()
         +"&y="+lFTile.c()
         +"&z="+lFTile.d();
      }
}
