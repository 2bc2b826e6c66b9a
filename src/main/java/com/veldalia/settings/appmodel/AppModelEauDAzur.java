/*
 * Returns fixed resource names for the colors, theme and splash layout; primary and dark primary
 * share one color name.
 */
package com.veldalia.settings.appmodel;

public class AppModelEauDAzur extends AppModelBase {

    public String getPrimaryColor() { return "eaudazur_bleu_prim"; }

    public String getPrimaryDarkColor() { return "eaudazur_bleu_prim"; }

    public String getStyle() { return "EaudAzurTheme"; }

    public String getSplashScreenLayout() { return "activity_eaudazur_splash_screen"; }
}
