/*
 * Callback contract for being told the verticality state changed.
 */
package com.veldalia.sostriggermgr.verticality;

public interface IVerticalityListener {
  void onVerticalityStateChanged();
}
