/*
 * Builds the list of feature cards for the onboarding features screen, after the base onboarding
 * controller has initialized with its fixed page path. Each card is added according to the app
 * config or to the features the server supports. The server comes from the current session; when
 * there is no session, the first entry of the bundled servers.json asset is used instead. The
 * order of the checks fixes the order of the cards, and the settings card is always present.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.onboarding;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IFeaturesController;
import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.base.OnboardingScreenController;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.parser.ServerResourcesParser;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class KeyFeaturesController extends OnboardingScreenController implements IFeaturesController {
    private final Context context;
    private final UIHandler uiHandler;

    public KeyFeaturesController(UIHandler uiHandler, Context context) {
        // The lambda supplies the fixed path "onboarding/features.html" to the base controller.
        super(uiHandler, context, () -> "onboarding/features.html");
        this.context = context;
        this.uiHandler = uiHandler;
    }

    @Override
    public void initialize() {
        // Base initialization runs first, then the feature list is rendered.
        super.initialize();

        renderFeatures();
    }

    private void renderFeatures() {
        Config config = Application.getInstance().getConfig();
        // The server is null when there is no session and the fallback yields nothing. Every
        // server check below tests for null, so in that case only the config-driven cards and the
        // settings card appear.
        Server server = getServer();

        List<Feature> features = new ArrayList<>();

        if (config.supportsNewspaperBookshelf()) {
            features.add(new Feature(R.drawable.ic_book, R.string.OFBooksFeatureTitle, R.string.OFBooksFeatureDescription));
        }

        if (config.supportsNewspaperBookshelf()) {
            features.add(new Feature(R.drawable.ic_newspaper, R.string.OFNewspapersFeatureTitle, R.string.OFNewspaperFeatureDescription));
        }
        // Server-driven cards follow in a fixed order. For example, a server supporting only
        // SEARCH and FEEDBACK adds the search card here and the feedback card after settings.
        if (server != null && server.supports(be.jalrato.daisyonlineandroid.app.core.enums.Feature.SUBSCRIPTION)) {
            features.add(new Feature(R.drawable.ic_baseline_subscriptions, R.string.OFSubscriptionsFeatureTitle, R.string.OFSubscriptionsFeatureDescription));
        }
        if (server != null && server.supports(be.jalrato.daisyonlineandroid.app.core.enums.Feature.SEARCH)) {
            features.add(new Feature(R.drawable.ic_search, R.string.OFSearchFeatureTitle, R.string.OFSearchFeatureDescription));
        }
        if (server != null && server.supports(be.jalrato.daisyonlineandroid.app.core.enums.Feature.MOST_READ)) {
            features.add(new Feature(R.drawable.ic_content_discovery, R.string.OFMostReadFeatureTitle, R.string.OFMostReadFeatureDescription));
        }
        if (server != null && server.supports(be.jalrato.daisyonlineandroid.app.core.enums.Feature.BROWSE)) {
        }
        // BROWSE_DEDICON adds the browse-catalog card and BROWSE adds the new-content card below.
        // Both share the content-discovery icon with MOST_READ, so a server supporting all three
        // shows three cards with that icon.
        if (server != null && server.supports(be.jalrato.daisyonlineandroid.app.core.enums.Feature.BROWSE_DEDICON)) {
            features.add(new Feature(R.drawable.ic_content_discovery, R.string.OFBrowseCatalogFeatureTitle, R.string.OFBrowseCatalogFeatureDescription));
        }
        if (server != null && server.supports(be.jalrato.daisyonlineandroid.app.core.enums.Feature.BROWSE)) {
            features.add(new Feature(R.drawable.ic_content_discovery, R.string.OFNewContentFeatureTitle, R.string.OFNewContentFeatureDescription));
        }
        if (server != null && server.supports(be.jalrato.daisyonlineandroid.app.core.enums.Feature.WISHLIST)) {
            features.add(new Feature(R.drawable.ic_star_border, R.string.OFWishlistFeatureTitle, R.string.OFWishlistFeatureDescription));
        }
        if (server != null && server.supports(be.jalrato.daisyonlineandroid.app.core.enums.Feature.RESERVATIONS)) {
            features.add(new Feature(R.drawable.ic_reserved, R.string.OFReservationsFeatureTitle, R.string.OFReservationsFeatureDescription));
        }
        if (server != null && server.supports(be.jalrato.daisyonlineandroid.app.core.enums.Feature.ANNOUNCEMENTS)) {
            features.add(new Feature(R.drawable.ic_message, R.string.OFMessagesFeatureTitle, R.string.OFMessagesFeatureDescription));
        }
        if (config.supportsLocalBookshelf()) {
            features.add(new Feature(R.drawable.ic_folder, R.string.OFLocalBooksFeatureTitle, R.string.OFLocalBooksFeatureDescription));
        }

        if (config.isSupportsUserManual()) {
            features.add(new Feature(R.drawable.ic_info, R.string.OFManualFeatureTitle, R.string.OFManualFeatureDescription));
        }

        // The settings card is the only one added regardless of config or server.
        features.add(new Feature(R.drawable.ic_settings, R.string.OFSettingsFeatureTitle, R.string.OFSettingsFeatureDescription));

        if (server != null && server.supports(be.jalrato.daisyonlineandroid.app.core.enums.Feature.FEEDBACK)) {
            features.add(new Feature(R.drawable.ic_baseline_feedback_24, R.string.OFFeedbackFeatureTitle, R.string.OFFeedbackFeatureDescription));
        }

        // The list reaches the UI in insertion order. With no usable server and all config checks
        // false, it holds just the settings card.
        uiHandler.renderFeatures(features);
    }

    private Server getServer() {
        // The fallback asset is read only when there is no current session. If a session exists,
        // its server is used as returned, even when that is null.
        return SessionManager.getInstance().getCurrent() != null ? SessionManager.getInstance().getCurrent().getServer() : getFallbackServer();
    }

    private Server getFallbackServer() {
        // Both readers are closed by try-with-resources, including when parsing throws.
        try (final InputStream inputStream = context.getAssets().open("servers.json");
             final JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream))) {

            // Server.Resources is parsed by ServerResourcesParser, which is given the context. The
            // TypeToken lets Gson build a List<Server> despite type erasure.
            List<Server> servers = new GsonBuilder()
                    .registerTypeAdapter(Server.Resources.class, new ServerResourcesParser(context))
                    .create()
                    .fromJson(jsonReader, new TypeToken<List<Server>>() {
                    }.getType());

            // An empty array yields null; otherwise only the first server is used.
            if (servers.isEmpty()) {
                return null;
            } else {
                return servers.get(0);
            }
        } catch (IOException e) {
            // A missing or unreadable asset yields null instead of propagating, so the screen can
            // still render its config-driven cards.
            return null;
        }
    }

    public interface UIHandler extends OnboardingScreenController.UIHandler {
        /**
         * Receives the assembled cards in display order.
         */
        void renderFeatures(List<Feature> features);
    }

    //region Classes

    public static class Feature {
        /**
         * These are resource ids: a drawable for the icon and string ids for the title and
         * description.
         */
        public final int drawable;
        public final int title;
        public final int description;

        public Feature(int drawable, int title, int description) {
            this.drawable = drawable;
            this.title = title;
            this.description = description;
        }
    }

    //endregion
}
