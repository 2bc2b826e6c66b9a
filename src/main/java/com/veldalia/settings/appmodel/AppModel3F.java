/*
 * Returns fixed resource names for the colors and app title; primary and dark primary share one
 * color name.
 */
package com.veldalia.settings.appmodel;

public class AppModel3F extends AppModelBase
{
    public String getPrimaryColor() { return "troisf_bleu_prim"; }

    public String getPrimaryDarkColor() { return "troisf_bleu_prim"; }

    public String getAppNameRessourceName(){ return "troisFAppTitle"; }
}
