/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: options of
 * the stack renderer (not used by the stand-in, which shows one document at a time).
 */
package com.colibrio.readingsystem.renderer;

/**
 * Holds stack renderer settings as read-only values; the no-argument constructor fills fixed
 * defaults, such as 300 ms animations and a white page background, and the reflowable argument is
 * taken but neither stored nor returned.
 */
public class StackRendererOptions {

    private final boolean disable3dPerspective;
    private final boolean fixDisappearingCharactersInChromeForAndroid;
    private final double pageTurnShadowMaxOpacity;
    private final double perspectiveFactor;
    private final double rendererBackgroundShadowOpacity;
    private final double rubberBandElasticity;
    private final boolean showPageTurnShadow;
    private final boolean showRendererBackgroundShadow;
    private final int animationDurationMs;
    private final boolean disableAnimations;
    private final int goToAnimationDurationMs;
    private final String pageBackgroundColor;

    public StackRendererOptions() {
        this(false, false, 0.5, 1, 0.5, 0.5, true, true, 300, false, 300, true, "#ffffff");
    }

    public StackRendererOptions(boolean disable3dPerspective, boolean fixDisappearingCharactersInChromeForAndroid, double pageTurnShadowMaxOpacity,
                                double perspectiveFactor, double rendererBackgroundShadowOpacity, double rubberBandElasticity,
                                boolean showPageTurnShadow, boolean showRendererBackgroundShadow, int animationDurationMs,
                                boolean disableAnimations, int goToAnimationDurationMs, boolean reflowable, String pageBackgroundColor) {
        this.disable3dPerspective = disable3dPerspective;
        this.fixDisappearingCharactersInChromeForAndroid = fixDisappearingCharactersInChromeForAndroid;
        this.pageTurnShadowMaxOpacity = pageTurnShadowMaxOpacity;
        this.perspectiveFactor = perspectiveFactor;
        this.rendererBackgroundShadowOpacity = rendererBackgroundShadowOpacity;
        this.rubberBandElasticity = rubberBandElasticity;
        this.showPageTurnShadow = showPageTurnShadow;
        this.showRendererBackgroundShadow = showRendererBackgroundShadow;
        this.animationDurationMs = animationDurationMs;
        this.disableAnimations = disableAnimations;
        this.goToAnimationDurationMs = goToAnimationDurationMs;
        this.pageBackgroundColor = pageBackgroundColor;
    }

    public boolean getDisable3dPerspective() {
        return disable3dPerspective;
    }

    public boolean getFixDisappearingCharactersInChromeForAndroid() {
        return fixDisappearingCharactersInChromeForAndroid;
    }

    public double getPageTurnShadowMaxOpacity() {
        return pageTurnShadowMaxOpacity;
    }

    public double getPerspectiveFactor() {
        return perspectiveFactor;
    }

    public double getRendererBackgroundShadowOpacity() {
        return rendererBackgroundShadowOpacity;
    }

    public double getRubberBandElasticity() {
        return rubberBandElasticity;
    }

    public boolean getShowPageTurnShadow() {
        return showPageTurnShadow;
    }

    public boolean getShowRendererBackgroundShadow() {
        return showRendererBackgroundShadow;
    }

    public int getAnimationDurationMs() {
        return animationDurationMs;
    }

    public boolean getDisableAnimations() {
        return disableAnimations;
    }

    public int getGoToAnimationDurationMs() {
        return goToAnimationDurationMs;
    }

    public String getPageBackgroundColor() {
        return pageBackgroundColor;
    }
}
