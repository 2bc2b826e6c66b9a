package com.veldalia.settings.appmodel;

/**
 * Returns resource names, not ids; primary and dark share one colour.
 */
public class AppModel3F extends AppModelBase
{
    @Override
    public String getPrimaryColor() { return "troisf_bleu_prim"; }

    @Override
    public String getPrimaryDarkColor() { return "troisf_bleu_prim"; }

    @Override
    public String getAppNameRessourceName(){ return "troisFAppTitle"; }
}
