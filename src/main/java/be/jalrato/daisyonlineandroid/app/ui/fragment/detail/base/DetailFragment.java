/*
 * Shows the details of one Content item and lets the user act on it. The fragment creates a
 * DetailController with itself as the UIHandler, then starts it once the view exists. The
 * controller calls back through the UIHandler methods to render the content, player state, sample
 * availability, action buttons and dialogs. renderContent clears the info container, then fills
 * the header, summary and a series of label/value records, each filtered by AllowedInfoRecords.
 * User input goes back to the controller: the play button to togglePlay, action buttons to submit,
 * and clickable creator/narrator labels to search.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.detail.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;
import be.jalrato.daisyonlineandroid.app.core.misc.LocaleCompat;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.util.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.activity.SearchActivity;
import be.jalrato.daisyonlineandroid.app.ui.custom.DetailInfo;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Implements DetailController.UIHandler so the controller it creates can push rendering calls back
 * into this fragment. Its view and controller fields are protected, so subclasses can reach them.
 */
public class DetailFragment extends BaseFragment implements DetailController.UIHandler {

    // Date formatter for formatting Content expiration dates:
    private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("dd/MM/yyyy");

    // Views:
    protected ImageView imgCover;
    protected TextView txtAuthors;
    protected TextView txtTitle;
    protected RatingBar ratingBar;
    protected FloatingActionButton fabPlay;
    protected ImageView imgBtnPlayPause;
    protected ImageView imgLanguage;
    protected TextView txtLanguage;
    protected ImageView imgBooktype;
    protected ImageView imgBooktypeAudio;
    protected TextView txtBooktype;
    protected ProgressBar actionProgress;
    protected Button btnAction1;
    protected Button btnAction2;
    /**
     * Title view above the summary, marked as an accessibility heading in setHeadings.
     */
    protected TextView getTxtSummaryTitle;
    protected TextView txtSummary;
    protected TextView informationTitle;
    /**
     * Holds one DetailInfo child per rendered record. Children are only appended by
     * renderInfoRecord and are cleared at the start of renderContent.
     */
    protected ViewGroup infoContainer;
    // Controller:
    protected DetailController controller;
    // Last shown error dialog:
    private AlertDialog errorDialog;
    // Last shown info dialog:
    private AlertDialog infoDialog;
    // Last shown pending dialog:
    private AlertDialog pendingDialog;

    // // Lifecycle handling
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The controller field must already be set by createController at this point, since it is
        // dereferenced here without a null check.
        super.onViewCreated(view, savedInstanceState);
        // Initialize controller:
        controller.initialize();
        // Add heading semantics to relevant strings
        setHeadings();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismiss dialogs:
        Dialogs.dismiss(errorDialog, infoDialog, pendingDialog);
        // The fields are cleared so the fragment no longer holds the dialogs after its view is
        // gone; later render calls store new ones.
        errorDialog = infoDialog = pendingDialog = null;
    }


    // // Implementation of abstract methods
    // -------------------------------------------------------------------------------------------------------------

    @Override
    protected BaseController createController() {
        // Create controller:
        controller = new DetailController(getContext(), this);
        // The controller gets this fragment as its UIHandler and is also kept in the field, so
        // click listeners and togglePlay can call it.
        return controller;
    }


    @Override
    protected int getLayoutResource() {
        // bindViews looks up all of its views in the fragment_detail layout returned here.
        return R.layout.fragment_detail;
    }


    @Override
    protected void bindViews(View view) {
        imgCover = view.findViewById(R.id.imageview_bookcover);
        txtAuthors = view.findViewById(R.id.textview_authors);
        txtTitle = view.findViewById(R.id.textview_title);
        ratingBar = view.findViewById(R.id.ratingBar);
        fabPlay = view.findViewById(R.id.fab_play);
        // Clicks go through togglePlay rather than straight to the controller, so a subclass that
        // overrides togglePlay changes what the button does.
        fabPlay.setOnClickListener(buttonView -> togglePlay());
        imgBtnPlayPause = view.findViewById(R.id.imageview_play_pause);
        imgBooktype = view.findViewById(R.id.img_booktype);
        imgBooktypeAudio = view.findViewById(R.id.img_booktype_audio);
        imgLanguage = view.findViewById(R.id.img_language);
        txtLanguage = view.findViewById(R.id.textview_language);
        txtBooktype = view.findViewById(R.id.textview_book_type);
        actionProgress = view.findViewById(R.id.progressBar_actions);
        btnAction1 = view.findViewById(R.id.button_action1);
        btnAction2 = view.findViewById(R.id.button_action2);
        getTxtSummaryTitle = view.findViewById(R.id.textview_summary_title);
        txtSummary = view.findViewById(R.id.textview_summary);
        informationTitle = view.findViewById(R.id.textview_information_title);
        infoContainer = view.findViewById(R.id.info_container);
    }

    /**
     * Four text views act as headings: authors, title, summary title and information title. Each
     * gets its own delegate, which keeps the default node info and adds the heading flag.
     */
    private void setHeadings() {
        // Make text used as titles/headers be seen as such by a11y services
        ViewCompat.setAccessibilityDelegate(txtAuthors, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // setHeading lets screen readers announce the view as a heading and reach it
                // through heading navigation.
                info.setHeading(true);
            }
        });
        ViewCompat.setAccessibilityDelegate(txtTitle, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
        ViewCompat.setAccessibilityDelegate(getTxtSummaryTitle, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
        ViewCompat.setAccessibilityDelegate(informationTitle, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
    }


// // Helper methods
    // -------------------------------------------------------------------------------------------------------------

    // Renders the header information.
    private void renderHeader(Content content) {
        // Glide shows the nocover drawable in imgCover until the cover image has loaded.
        GlideApp.with(getContext()).load(content.getCover()).placeholder(R.drawable.nocover).into(imgCover);
        this.txtTitle.setText(content.getTitle());
        this.txtAuthors.setText(content.getCreator());
        // Book type and languages can hide their icons and text, so the header adapts to what the
        // content provides.
        renderBookType(content.isAudio(), content.isText());
        renderHeaderLanguages(content.getLanguages());
    }


    // Renders the summary information.
    private void renderSummary(Content content) {
        this.txtSummary.setText(content.getDescription());
    }


    // Renders the detail information of the given Content instance.
    private void renderInformation(Content content, boolean providesSearch, DetailController.AllowedInfoRecords allowedRecords) {
        // Expiration date, if available:
        if (content.getExpirationDate() != null) {
            // Only a non-null expiration date produces a record, formatted by the shared formatter
            // as two-digit day, two-digit month and four-digit year.
            renderInfoRecord(R.string.label_expiration_date, DATE_FORMATTER.format(content.getExpirationDate()), allowedRecords);
        }
        // Under production record:
        renderInfoRecord(R.string.label_under_production, content.getUnderProduction(), allowedRecords);
        // Format:
        renderInfoRecord(R.string.label_format, content.getFormat(), allowedRecords);
        // Render file size:
        // Size must be at least 1024 bytes (1KB), otherwise, just ignore this field:
        if (content.getSize() >= 1024) {
            // Sizes below 1024 bytes give no record, so 512 bytes is skipped. 2048 bytes is passed
            // to Formatter.formatFileSize, which returns a localized, unit-scaled string for the
            // current context.
            renderInfoRecord(R.string.label_size,
                    Formatter.formatFileSize(getContext(), content.getSize()), allowedRecords);
        }
        // Renders audio duration, if available.
        if (content.getAudioDuration() != 0) {
            // The duration is split into hours, minutes and seconds by dividing by 3600 and 60.
            // For example, 3725 gives floor(3725/3600)=1 hour, floor(125/60)=2 minutes and
            // 125%60=5 seconds, which renders as 01:02:05.
            double hoursDouble = Math.floor(content.getAudioDuration() / (double) 3600);
            double minutesDouble = Math.floor((content.getAudioDuration() % 3600) / (double) 60);
            double secondsDouble = (content.getAudioDuration() % 3600) % 60;
            // %02d pads to at least two digits, so 5 becomes 05, while a value of 100 hours still
            // prints all three digits.
            String strHours = String.format("%02d", (int) hoursDouble);
            String strMinutes = String.format("%02d", (int) minutesDouble);
            String strSeconds = String.format("%02d", (int) secondsDouble);
            renderInfoRecord(R.string.label_audio_duration, strHours + ":" + strMinutes + ":" + strSeconds, allowedRecords);
        }
        // Creator & Narrator:
        if (providesSearch) {
            // If searching is provided, set handler for creators and narrators:
            renderInfoRecord(R.string.label_creator,
                    content.getCreators(),
                    v -> search(content.getCreators()), allowedRecords);
            // With search provided, tapping the narrator label (and likewise the creator label)
            // searches on the whole joined list, not a single name.
            renderInfoRecord(R.string.label_narrator,
                    content.getNarrators(),
                    v -> search(content.getNarrators()), allowedRecords);
        }
        else {
            // Otherwise, render these fields like any other field:
            renderInfoRecord(R.string.label_creator,
                    content.getCreators(), allowedRecords);
            // Without search support the creator and narrator records are plain records with no
            // click listener.
            renderInfoRecord(R.string.label_narrator,
                    content.getNarrators(), allowedRecords);
        }
        // Translator:
        renderInfoRecord(R.string.label_translator, content.getTranslator(), allowedRecords);
        // Languages are rendered with their display names:
        renderLanguages(content.getLanguages(), allowedRecords);
        // The other records:
        renderInfoRecord(R.string.label_audience, content.getAudience(), allowedRecords);
        // The call order in this method sets the order of the records in infoContainer, because
        // each accepted record is appended at the end.
        renderInfoRecord(R.string.label_publisher, content.getPublisher(), allowedRecords);
        renderInfoRecord(R.string.label_identifier, content.getIdentifier(), allowedRecords);
        renderInfoRecord(R.string.label_reading_type, content.getReadingType(), allowedRecords);
        renderInfoRecord(R.string.label_categories, content.getCategories(), allowedRecords);
        renderInfoRecord(R.string.label_published_on, content.getPublishedYear(), allowedRecords);
        renderInfoRecord(R.string.label_available_on, content.getAvailableDate(), allowedRecords);
        renderInfoRecord(R.string.label_isbn, content.getISBN(), allowedRecords);
        renderInfoRecord(R.string.label_booknumber, content.getBookNumber(), allowedRecords);
        renderInfoRecord(R.string.label_subject, content.getSubject(), allowedRecords);
        renderInfoRecord(R.string.label_orginaltitle, content.getOriginalTitle(), allowedRecords);
        renderInfoRecord(R.string.label_genre, content.getGenre(), allowedRecords);
        renderInfoRecord(R.string.label_series, content.getSeries(), allowedRecords);
        renderInfoRecord(R.string.label_voice, content.getVoice(), allowedRecords);
        renderInfoRecord(R.string.label_originallanguage, content.getOriginalLanguage(), allowedRecords);
        renderInfoRecord(R.string.label_originalpublisher, content.getOriginalPublisher(), allowedRecords);
        renderInfoRecord(R.string.label_dtb_producer, content.getDtbProducer(), allowedRecords);
        renderInfoRecord(R.string.label_pages, content.getPages(), allowedRecords);
        renderInfoRecord(R.string.label_subtitle, content.getSubtitle(), allowedRecords);
        renderInfoRecord(R.string.label_edition, content.getEdition(), allowedRecords);
        renderInfoRecord(R.string.label_keywords, content.getKeywords(), allowedRecords);
        renderInfoRecord(R.string.label_bib_not, content.getBibNot(), allowedRecords);
        renderInfoRecord(R.string.label_back_cover_id, content.getBackCoverId(), allowedRecords);
    }


    // Render languages in the header, These are joined by ','.
    private void renderHeaderLanguages(List<String> languages) {
        // A null or empty list hides both the language icon and its text instead of showing an
        // empty line.
        if (languages != null && !languages.isEmpty()) {
            imgLanguage.setVisibility(View.VISIBLE);
            txtLanguage.setVisibility(View.VISIBLE);

            // These languages are joined by ","
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < languages.size(); i++) {
                if (i != 0) {
                    builder.append(", ");
                }
                // Language are rendered as follows: <language> (<country>), if no
                // country code is available, no brackets are added.
                Locale language = LocaleCompat.forLanguageTag(languages.get(i));
                // When the tag yields no display language, the raw tag string is shown unchanged.
                // Otherwise the capitalized language name is followed by the country in brackets
                // when one exists, so two tags give "<Language> (<Country>), <Language>".
                if (!TextUtils.isEmpty(language.getDisplayLanguage())) {
                    builder.append(WordUtils.capitalize(language.getDisplayLanguage()));
                    if (!TextUtils.isEmpty(language.getDisplayCountry())) {
                        builder.append(" (");
                        builder.append(language.getDisplayCountry());
                        builder.append(")");
                    }
                }
                else {
                    builder.append(languages.get(i));
                }
            }
            this.txtLanguage.setText(builder.toString());
        }
        else {
            // Hide the textview and image:
            imgLanguage.setVisibility(View.GONE);
            txtLanguage.setVisibility(View.GONE);
        }
    }

    private void renderBookType(boolean isAudio, boolean isText) {
        // Reset book type icons:
        imgBooktype.setVisibility(View.GONE);
        // Both icons are reset first, so an icon left visible by an earlier render does not remain
        // when the type changes.
        imgBooktypeAudio.setVisibility(View.GONE);

        // There are three cases. Audio and text shows both icons with the combined label, audio
        // alone shows only the audio icon, and text alone shows only the text icon.
        if (isAudio || isText) {
            txtBooktype.setVisibility(View.VISIBLE);

            if (isAudio && isText) {
                imgBooktype.setVisibility(View.VISIBLE);
                imgBooktypeAudio.setVisibility(View.VISIBLE);
                // In the combined case only imgBooktype gets a content description, so the pair is
                // announced once with the combined label.
                imgBooktype.setContentDescription(getString(R.string.audio_text_book_type));
                txtBooktype.setText(R.string.audio_text_book_type);
            }
            else if (isAudio) {
                imgBooktypeAudio.setVisibility(View.VISIBLE);
                imgBooktypeAudio.setContentDescription(getString(R.string.audio_book_type));
                txtBooktype.setText(R.string.audio_book_type);
            }
            else {
                imgBooktype.setVisibility(View.VISIBLE);
                imgBooktype.setContentDescription(getString(R.string.text_book_type));
                txtBooktype.setText(R.string.text_book_type);
            }
        }
    }


    // Helper method for rendering languages
    private void renderLanguages(List<String> languages, DetailController.AllowedInfoRecords allowedRecords) {
        if (languages != null && !languages.isEmpty()) {
            // These languages are joined by ","
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < languages.size(); i++) {
                if (i != 0) {
                    builder.append(", ");
                }
                // Language are rendered as follows: <language> (<country>), if no
                // country code is available, no brackets are added.
                Locale language = LocaleCompat.forLanguageTag(languages.get(i));
                // Each tag is shown as its capitalized display language, with the display country
                // in brackets when it is not empty.
                builder.append(WordUtils.capitalize(language.getDisplayLanguage()));
                if (!TextUtils.isEmpty(language.getDisplayCountry())) {
                    builder.append(" (");
                    builder.append(language.getDisplayCountry());
                    builder.append(")");
                }
            }
            // The whole list becomes one label_language record, which allowedRecords still filters
            // like any other record.
            renderInfoRecord(R.string.label_language, builder.toString(), allowedRecords);
        }
    }


    // Adds information record corresponding to the given parameters to the view:
    private void renderInfoRecord(int labelResourceId, String value, DetailController.AllowedInfoRecords allowedRecords) {
        // allowedRecords.renderRecord decides from the label id and value whether the record is
        // added. A rejected record leaves infoContainer unchanged, and each accepted call adds a
        // new DetailInfo view.
        if (allowedRecords.renderRecord(labelResourceId, value)) {
            DetailInfo record = new DetailInfo(getContext(), getString(labelResourceId), value);
            infoContainer.addView(record);
        }
    }


    // Adds an information record corresponding to the given parameters to the view:
    private void renderInfoRecord(int labelResourceId, String value, View.OnClickListener labelClickListener,
                                  DetailController.AllowedInfoRecords allowedRecords) {
        if (allowedRecords.renderRecord(labelResourceId, value)) {
            // Works the same as the plain overload, except the DetailInfo also receives the click
            // listener for its label.
            DetailInfo record = new DetailInfo(getContext(), getString(labelResourceId), value, labelClickListener);
            infoContainer.addView(record);
        }
    }


    // Helper method for joining a list of Strings and rendering them as a single information record.
    private void renderInfoRecord(int labelResourceId, List<String> values, DetailController.AllowedInfoRecords allowedRecords) {
        // Null or empty lists add nothing. Otherwise the values are joined with "; ", so ["A",
        // "B"] becomes "A; B", and the result goes through the String overload, where
        // allowedRecords still filters it.
        if (values != null && !values.isEmpty()) {
            // These values are joined by "; "
            StringBuilder builder = new StringBuilder();

            // Unwind the string array to a compressed string
            for (int i = 0; i < values.size(); i++) {
                if (i != 0) {
                    builder.append("; ");
                }
                builder.append(values.get(i));
            }
            renderInfoRecord(labelResourceId, builder.toString(), allowedRecords);
        }
    }


    // Helper method for joining a list of Strings and rendering them as a single information record,
    // adds the OnClickListener for action when this element is clicked.
    private void renderInfoRecord(int labelResourceId, List<String> values, View.OnClickListener labelClickListener,
                                  DetailController.AllowedInfoRecords allowedRecords) {
        // Joins exactly like the overload above, then keeps the listener by passing it to the
        // String overload that takes a listener.
        if (values != null && !values.isEmpty()) {
            // These values are joined by "; "
            StringBuilder builder = new StringBuilder();

            // Unwind the string array to a compressed string
            for (int i = 0; i < values.size(); i++) {
                if (i != 0) {
                    builder.append("; ");
                }
                builder.append(values.get(i));
            }
            renderInfoRecord(labelResourceId, builder.toString(), labelClickListener, allowedRecords);
        }
    }


    private void search(List<String> values) {
        // A null list starts no search, but an empty list still calls controller.search with an
        // empty string.
        if (values != null) {
            // These values are joined by "; "
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < values.size(); i++) {
                builder.append(values.get(i));
                // The separator goes only between items, so the search text matches the displayed
                // record; ["A", "B"] searches for "A; B".
                if (i + 1 < values.size()) {
                    builder.append("; ");
                }
            }
            controller.search(builder.toString());
        }
    }


    // Helper method for toggling the play state.
    protected void togglePlay() {
        // Protected so subclasses can change play handling; here it only forwards to the
        // controller.
        controller.togglePlay();
    }



    // // DetailController.UIHandler implementation
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public void renderContent(Content content, boolean providesSearch, DetailController.AllowedInfoRecords allowedRecords) {
        // Records are only ever appended, so the container is cleared first. Without this, a
        // second renderContent call would show every record twice.
        infoContainer.removeAllViews();
        renderHeader(content);
        renderSummary(content);
        renderInformation(content, providesSearch, allowedRecords);
    }

    @Override
    public void renderPlayerState(DetailController.State state) {
        // Only STOPPED and PLAYING change the button; any other state leaves its icon and
        // description as they were. The content description changes with the icon, so screen
        // readers announce what a tap will do.
        switch (state) {
            case STOPPED:
                // Update play button appearance:
                fabPlay.setImageResource(R.drawable.ic_play);
                fabPlay.setContentDescription(getString(R.string.play_description));
                break;
            case PLAYING:
                // Update play button appearance:
                fabPlay.setImageResource(R.drawable.ic_stop);
                fabPlay.setContentDescription(getString(R.string.stop_description));
                break;
        }
    }

    @Override
    public void renderSample(boolean sampleAvailable) {
        // fabPlay uses show and hide, which animate the floating button, while the play/pause
        // image is switched with plain visibility.
        if (sampleAvailable) {
            fabPlay.show();
            imgBtnPlayPause.setVisibility(View.VISIBLE);
        }
        else {
            // Hide functionality that triggers playing, which isn't available now:
            fabPlay.hide();
            imgBtnPlayPause.setVisibility(View.GONE);
        }
    }

    @Override
    public void renderActionProgress(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        actionProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void renderActions(List<Action> actions) {
        // The action buttons are only visible when an action is available:
        if (!actions.isEmpty()) {
            // Render first action:
            final Action action1 = actions.get(0);
            // Only the first two actions get buttons; any further actions in the list are not
            // shown. Each listener captures its own final Action, so a tap submits the action
            // whose label is on that button.
            btnAction1.setVisibility(View.VISIBLE);
            btnAction1.setText(action1.getLabel());
            btnAction1.setOnClickListener(v -> controller.submit(action1));
            // With a single action, btnAction2 is hidden.
            if (actions.size() > 1) {
                // Render second action:
                final Action action2 = actions.get(1);
                btnAction2.setVisibility(View.VISIBLE);
                btnAction2.setText(action2.getLabel());
                btnAction2.setOnClickListener(v -> controller.submit(action2));
            }
            else {
                // Hidden explicitly because a previous render may have shown a second action.
                btnAction2.setVisibility(View.GONE);
            }
        }
        else {
            // Hide action buttons:
            btnAction1.setVisibility(View.GONE);
            btnAction2.setVisibility(View.GONE);
        }
    }

    @Override
    public void renderError(int message) {
        // A message id of 0 means no error, and no dialog is shown.
        if (message != 0) {
            // Stored so onDestroyView can dismiss it; each new error puts its newest dialog in the
            // field.
            errorDialog = Dialogs.error(getContext(), message);
            errorDialog.show();
        }
    }

    @Override
    public void renderInfo(String message, be.jalrato.daisyonlineandroid.framework.core.general.Action requestor) {
        // The info dialog has no title and is stored in infoDialog, so onDestroyView can dismiss
        // it along with the others.
        infoDialog = Dialogs.message(getContext(), null, message, requestor);
        infoDialog.show();
    }

    @Override
    public void renderPending(String action, boolean visible, be.jalrato.daisyonlineandroid.framework.core.general.Action cancelRequestor) {
        if (visible) {
            // The action name is inserted into the performing_action_subtext string, and the
            // progress dialog receives cancelRequestor.
            String message = getString(R.string.performing_action_subtext, action);
            pendingDialog = Dialogs.progress(getContext(), R.string.label_wait, message, cancelRequestor);
            pendingDialog.show();
        }
        else {
            // Hiding dismisses the stored pending dialog, but the field keeps its reference until
            // onDestroyView.
            Dialogs.dismiss(pendingDialog);
        }
    }

    @Override
    public void renderActionSubmitted() {
        // Go back:
        goBack();
    }

    @Override
    public void renderSearch() {
        // After SearchActivity starts, the host activity is finished, so going back from the
        // search screen does not return to this detail screen.
        launch(SearchActivity.class, false, true);
        // Finish this activity:
        getActivity().finish();
    }

    protected boolean renderExpirationDate() {
        return true;
    }

}
