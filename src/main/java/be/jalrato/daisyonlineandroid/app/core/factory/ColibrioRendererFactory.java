/*
 * Builds stack renderer options for the Colibrio reading system and wraps them in a
 * Renderer.Stack. Every value is copied from a default StackRendererOptions except one flag, which
 * comes from the caller, so stackRenderer and stackRendererOptions yield the same settings for the
 * same argument.
 */
package be.jalrato.daisyonlineandroid.app.core.factory;

import com.colibrio.readingsystem.base.Renderer;
import com.colibrio.readingsystem.renderer.StackRendererOptions;

/**
 * ColibrioRenderer factory class.
 */
public class ColibrioRendererFactory {

    public static StackRendererOptions stackRendererOptions(boolean is3dPerspective) {

        // This default instance supplies all but one of the values, so those values follow
        // whatever defaults the library's no-argument constructor sets.
        StackRendererOptions defaultOptions = new StackRendererOptions();

        // Arguments are positional and must keep the constructor's order. The caller's flag fills
        // the twelfth slot, the only one without a name comment, and disable3dPerspective in the
        // first slot keeps its default value.
        StackRendererOptions options = new StackRendererOptions(
                defaultOptions.getDisable3dPerspective(),                               // disable3dPerspective
                defaultOptions.getFixDisappearingCharactersInChromeForAndroid(),        // fixDisappearingCharactersInChromeForAndroid
                defaultOptions.getPageTurnShadowMaxOpacity(),                           // pageTurnShadowMaxOpacity
                defaultOptions.getPerspectiveFactor(),                                  // perspectiveFactor
                defaultOptions.getRendererBackgroundShadowOpacity(),                    // rendererBackgroundShadowOpacity
                defaultOptions.getRubberBandElasticity(),                               // rubberBandElasticity
                defaultOptions.getShowPageTurnShadow(),                                 // showPageTurnShadow
                defaultOptions.getShowRendererBackgroundShadow(),                       // showRendererBackgroundShadow
                defaultOptions.getAnimationDurationMs(),                                // animationDurationMs
                defaultOptions.getDisableAnimations(),                                  // disableAnimations
                defaultOptions.getGoToAnimationDurationMs(),                            // goToAnimationDurationMs
                is3dPerspective,
                defaultOptions.getPageBackgroundColor()                                 // pageBackgroundColor
        );
        return options;
    }

    /**
     * Each call builds new options and a new renderer; nothing is cached between calls.
     */
    public static Renderer.Stack stackRenderer(boolean is3dPerspective) {
        return new Renderer.Stack(stackRendererOptions(is3dPerspective));
    }
}
