/*
 * Drives a Colibrio-based reader for EPUB and PDF publications and the spoken playback that goes
 * with it. init reads settings and the cached readable, builds an ExoPlayer and subscribes to
 * RxBus events; initialize then picks EPUB or PDF rendering, and the view reports back through
 * publicationLoaded, readingPositionChanged, onProgress, onPlayerSet and enqueue. For
 * text-to-speech, utterances from enqueue wait in ttsQueue, speak synthesizes each into audio
 * chunks in audioQueue, playTtsUri plays them, and onPlayerStateChanged advances and reports
 * boundaries to Colibrio. Jumps go through pageAboutToChange, which empties the speech state so
 * stale synthesis results are ignored.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc.BookmarkController;
import be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc.HeadingController;
import be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc.PageController;
import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubAudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubFontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubNavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.FontStyle;
import be.jalrato.daisyonlineandroid.app.core.enums.HighlightColour;
import be.jalrato.daisyonlineandroid.app.core.enums.LineSpacing;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.ThemeColour;
import be.jalrato.daisyonlineandroid.app.core.enums.TtsEngine;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.factory.ColibrioRendererFactory;
import be.jalrato.daisyonlineandroid.app.core.factory.TtsEngineFactory;
import be.jalrato.daisyonlineandroid.app.core.misc.EpubStreamableRandomAccessDataSource;
import be.jalrato.daisyonlineandroid.app.core.misc.ParcelFileDescriptorRandomAccessDataSource;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.colibrio.ColibrioModel;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Lastmark;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubStreamReadable;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.core.player.tts.TtsLocale;
import be.jalrato.daisyonlineandroid.app.core.player.tts.base.BaseTtsEngine;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.files.Zippedfile;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;

import com.colibrio.core.base.AttributeData;
import com.colibrio.core.io.RandomAccessDataSource;
import com.colibrio.core.locator.SimpleLocatorData;
import com.colibrio.core.publication.base.ContentDocumentLayout;
import com.colibrio.readingsystem.base.ColibrioReadingSystemView;
import com.colibrio.readingsystem.base.FetchNavigationItemReferencesOptions;
import com.colibrio.readingsystem.base.NavigationCollectionType;
import com.colibrio.readingsystem.base.PublicationStylePalette;
import com.colibrio.readingsystem.base.ReaderDocument;
import com.colibrio.readingsystem.base.ReaderPublication;
import com.colibrio.readingsystem.base.ReaderPublicationNavigationCollectionData;
import com.colibrio.readingsystem.base.ReaderPublicationNavigationData;
import com.colibrio.readingsystem.base.ReaderPublicationNavigationItemData;
import com.colibrio.readingsystem.base.ReaderPublicationNavigationItemReferenceData;
import com.colibrio.readingsystem.base.ReadingSessionOptions;
import com.colibrio.readingsystem.base.Renderer;
import com.colibrio.readingsystem.base.SearchResultItem;
import com.colibrio.readingsystem.base.SyncMediaPlayer;
import com.colibrio.readingsystem.base.TtsSynthesizerCallbacks;
import com.colibrio.readingsystem.base.TtsUtteranceData;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class EpubReaderController extends DisposableController implements Player.Listener
{
	/**
	 * Length of the sleep-timer fade in milliseconds; with the 250 ms interval below it gives
	 * 15000 / 250 = 60 volume steps.
	 */
	private static final int SLEEP_TIMER_FADEOUT_TIME = 15000; // milliseconds
	private static final int SLEEP_TIMER_FADEOUT_TIME_INTERVAL = 250; // milliseconds

	/**
	 * Set by onPlayerSet. In TTS mode speech is synthesized here and played through the ExoPlayer,
	 * while pausing in any other mode goes to the SyncMediaPlayer.
	 */
	public enum PlayMode
	{
		TTS,
		AUDIO
	}

	/**
	 * Tracked separately from the players and flipped by togglePlay, the onPlay* and onError
	 * callbacks and onPlayerError; most playback decisions branch on it.
	 */
	public enum State
	{
		PLAYING,
		PAUSED
	}

	/**
	 * Value holder placed in the cache under COLIBRIO_BOOKMARK by toc (with an empty title) and
	 * addBookmark (with the current chapter title) for other screens to read.
	 */
	public static class EpubBookmark
	{
		final Content content;
		final SimpleLocatorData location;
		final String title;

		public EpubBookmark(Content content, SimpleLocatorData location, String title)
		{
			this.content = content;
			this.location = location;
			this.title = title;
		}

		public Content getContent()
		{
			return content;
		}

		public SimpleLocatorData getLocation()
		{
			return location;
		}

		public String getTitle()
		{
			return title;
		}
	}

	/**
	 * Set by previous() for sentence and page steps, so enqueue keeps stepping back past
	 * utterances that shouldPlayUtterance rejects; cleared by the first accepted utterance or by
	 * heading-level steps.
	 */
	private boolean previous = false;
	private State currentState = State.PAUSED;
	private final Context context;
	private final UIHandler uiHandler;
	/**
	 * Taken from the cache under Key.READABLE in init; the EPUB and PDF paths expect an
	 * EpubReadable or EpubStreamReadable here.
	 */
	private be.jalrato.daisyonlineandroid.app.core.model.readable.Readable readable;
	private UserSettings userSettings;

	/**
	 * Null until publicationLoaded. toc, nextLevel, previousLevel and the title and page-name
	 * lookups read the first reader publication through it.
	 */
	private ColibrioReadingSystemView colibrioReadingSystemView;

	/**
	 * Updated by readingPositionChanged; while null, getCurrentTitle and getCurrentPageName fail
	 * with "no position".
	 */
	private SimpleLocatorData currentLocation;

	/**
	 * Default locator URL of the loaded publication, substituted by getCorrectBookmarkUri for
	 * stored placeholder URIs.
	 */
	private String locatorUri;

	/**
	 * Both stay null until onProgress; getProgress falls back to the stored content progress while
	 * pages is null, and toc waits for pages before opening.
	 */
	private Integer pages = null;
	private Integer currentPage = null;

	/**
	 * One engine per language code, created on first use in speak and disposed in destroy.
	 */
	private final Map<String, BaseTtsEngine> ttsEngines = new HashMap<>();
	/**
	 * Utterances handed over by Colibrio through enqueue and not yet spoken; every jump empties
	 * it.
	 */
	private final List<TtsUtteranceData> ttsQueue = new ArrayList<>();
	private TtsSynthesizerCallbacks ttsSynthesizerCallbacks;
	/**
	 * Utterance now being synthesized or played. Asynchronous callbacks compare it with the
	 * utterance they were started for and drop their result when it no longer matches.
	 */
	private TtsUtteranceData currentUtterance;

	private SimpleExoPlayer player;
	private ProgressiveMediaSource.Factory factory;

	/**
	 * Keys for addSingleDisposable: 0 for synthesis, 1 for the fade-out, 2 for the sleep-timer
	 * poll. Each key is different, so the three subscriptions are tracked apart.
	 */
	private int audioDisposable = 0;

	/**
	 * Audio URIs of the current utterance's synthesized chunks, played in order and emptied at the
	 * start of each speak.
	 */
	private final List<Uri> audioQueue = new ArrayList<>();

	private EpubNavigationMode navigationMode;
	private Navigation navigation;

	private final List<TreeNode<Heading>> headings = new ArrayList<>();

	private ReaderPublicationNavigationData navigationData = null;

	private PlayMode playMode = PlayMode.TTS;
	private SyncMediaPlayer mediaPlayer;

	/**
	 * Starts as sentence and page steps only, until onNavigationData rebuilds it from the heading
	 * tree.
	 */
	private List<Navigation> navigationList = Arrays.asList(Navigation.SENTENCE, Navigation.PAGE);

	/**
	 * Set by onPlayerSet when auto-play is on in TTS mode, so the first enqueue starts playback
	 * once there is an utterance to speak; togglePlay clears it.
	 */
	private boolean playAfterUtteranceAdded = false;
	private int fadeOutDisposable = 1;
	private int sleepTimerDisposable = 2;

	/**
	 * init runs right away, so a logged-in session and a cached readable must exist before the
	 * controller is built.
	 */
	public EpubReaderController(Context context, UIHandler uiHandler)
	{
		this.context = context;
		this.uiHandler = uiHandler;

		init();
	}

	/**
	 * Reapplies theme, font, highlight and navigation mode. This covers settings changed while
	 * paused and a switch between day and night mode, which applyReaderSettings reads from the
	 * current configuration.
	 */
	@Override protected void resume()
	{
		super.resume();

		applyReaderSettings();
	}

	/**
	 * The order matters: the ExoPlayer is built before updateMute and setReadingSpeed use it. The
	 * state is still PAUSED here, so updateMute does not toggle playback.
	 */
	private void init()
	{
		// Removes leftover synthesized audio files from the TTS temp directory, leaving
		// subdirectories alone.
		for (File f : Storage.getInstance().getTtsTempFile().listFiles())
		{
			if (!f.isDirectory())
				f.delete();
		}

		userSettings = SessionManager.getInstance().getCurrent().getUser().getSettings();
		navigationMode = userSettings.<EpubNavigationMode>get(UserSetting.EPUB_NAVIGATION_MODE, EpubNavigationMode.class, Application.getInstance().getConfig().getDefaultEpubNavigationMode());

		navigation = SystemSettings.get(SystemSetting.NAVIGATION_LEVEL, Navigation.class, Navigation.SENTENCE);

		be.jalrato.daisyonlineandroid.app.core.model.readable.Readable epub = Cache.<be.jalrato.daisyonlineandroid.app.core.model.readable.Readable>get(Key.READABLE);

		// Other readable types show a general error, but init still runs to the end with that
		// readable.
		if (!(epub instanceof EpubReadable) && !(epub instanceof EpubStreamReadable))
		{
			uiHandler.renderError(R.string.error_general);
		}

		this.readable = epub;

		// Polls the sleep timer every 500 ms. repeatWhen resubscribes to Single.just after each
		// completion, and errors are ignored so polling continues. The check runs on the main
		// thread, where the players it pauses live.
		addSingleDisposable(sleepTimerDisposable, Single.just(true).repeatWhen(completed -> completed.delay(500, TimeUnit.MILLISECONDS)).observeOn(AndroidSchedulers.mainThread()).subscribe(__ -> checkSleeptimer(), throwable -> {}));

		SimpleExoPlayer.Builder pb = new SimpleExoPlayer.Builder(context);
		pb.setTrackSelector(new DefaultTrackSelector(context));

		player = pb.build();

		updateMute();

		setReadingSpeed();

		// Registers this controller for onPlayerStateChanged and onPlayerError, which move the TTS
		// chunk and utterance queues forward.
		player.addListener(this);
		// Builds progressive media sources for the local audio URIs that the TTS engines produce.
		factory = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName())));

		// sync bookmarks
		BookmarkManager.getInstance().syncBookmarksAndForget(epub.content, null);

		addRxBusDisposable(RxBus.getInstance().register(BookmarkController.BookmarkNavigatedEvent.class, event -> {
			// Bookmark positions may hold a placeholder URI, which is replaced by the
			// publication's default locator URL before jumping.
			renderLocator(new SimpleLocatorData(getCorrectBookmarkUri(event.position.getUri()), Collections.singletonList(event.position.getReference())));
		}));
		addRxBusDisposable(RxBus.getInstance().register(HeadingController.ColibrioLocatorEvent.class, event -> renderLocator(event.locatorData)));
		addRxBusDisposable(RxBus.getInstance().register(PageController.ColibrioPageNavigatedEvent.class, event -> renderPage(event.index)));
		addRxBusDisposable(RxBus.getInstance().register(ReadingSpeedDialogController.ReadingSpeedChangedEvent.class, event -> setReadingSpeed()));
		// Calls updateMute(false), so switching TTS on or off also pauses playback that is
		// running.
		addRxBusDisposable(RxBus.getInstance().register(EpubReaderMenuController.ToggleTts.class, tts -> updateMute()));
		addRxBusDisposable(RxBus.getInstance().register(EpubReaderMenuController.AddBookmark.class, bookmark -> addBookmark()));
		addRxBusDisposable(RxBus.getInstance().register(EpubReaderMenuController.TOC.class, toc -> toc()));
		addRxBusDisposable(RxBus.getInstance().register(EpubReaderMenuController.Search.class, search -> uiHandler.renderSearchText()));
		addRxBusDisposable(RxBus.getInstance().register(SearchEpubTextController.ColibrioNavigateEvent.class, event -> jumpToSearchResult(event.item)));
		addRxBusDisposable(RxBus.getInstance().register(EpubReaderMenuController.Position.class, position -> renderPosition()));
		// togglePlay flips the state, so it is called only while playing, which makes this event a
		// pause and never a resume.
		addRxBusDisposable(RxBus.getInstance().register(EpubReaderMenuController.PausePlayerEvent.class, pasuePlayerEvent -> {
			if(currentState.equals(State.PLAYING)) {
				togglePlay();
			}
		}));
		addRxBusDisposable(RxBus.getInstance().register(SleepTimerController.SleepTimerEvent.class, sleepTimerEvent -> {
			triggerSleepTimer();
		}));
	}

	/**
	 * A local file counts as EPUB when it opens as a zip containing container.xml; a read failure
	 * returns false right away. Other sources, and zips without that entry, fall back to a
	 * case-insensitive check of the "epub" extension.
	 */
	private boolean isEpubFile()
	{
		if (readable.source instanceof IoFile)
		{
			IFile c;
			try
			{
				c = new Zippedfile(context, (IFile) readable.source).findFile("container.xml");
			}
			catch (IOException e)
			{
				return false;
			}

			if (c != null)
				return true;
		}

		String extension = ((IFile) readable.source).getExtension();
		return extension != null && extension.equalsIgnoreCase("epub");
	}

	/**
	 * Reads the first four bytes of a local file and compares them with "%PDF". A file shorter
	 * than four bytes returns false with no extension check, while an IOException falls through to
	 * a case-insensitive check of the "pdf" extension.
	 */
	private boolean isPdfFile()
	{
		if (readable.source instanceof IoFile)
		{
			try (FileInputStream fis = new FileInputStream(((IoFile) readable.source).getFile()))
			{
				byte[] buffer = new byte[4];

				if (fis.read(buffer) == buffer.length)
				{
					String magicNumber = new String(buffer);

					return "%PDF".equals(magicNumber);
				}

				return false;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		String extension = ((IFile) readable.source).getExtension();
		return extension != null && extension.equalsIgnoreCase("pdf");
	}

	/**
	 * SLEEP_TIME holds an absolute end time in epoch milliseconds, and 0 means no timer. Once that
	 * time has passed, an event is posted; triggerSleepTimer removes the setting, so the timer
	 * fires only once.
	 */
	private void checkSleeptimer()
	{
		long endTime = SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L);

		if (endTime > 0 && sleeptimeElapsed(endTime))
		{
			RxBus.getInstance().post(new SleepTimerController.SleepTimerEvent(true));
		}
	}

	private boolean sleeptimeElapsed(long endTime)
	{
		long currentTime = System.currentTimeMillis();
		// For example, an end time of 1000 with the clock at 1500 gives -500, which counts as
		// elapsed.
		return endTime - currentTime <= 0;
	}

	/**
	 * A local EPUB is opened read-only through the ContentResolver, using the descriptor's stat
	 * size as its length. A streamed one reads from its URL with its known size. A missing file or
	 * any other readable type gives null, and the render methods then do nothing.
	 */
	private RandomAccessDataSource getDataSource()
	{
		if (readable instanceof EpubReadable)
		{
			EpubReadable epubReadable = (EpubReadable) readable;
			Uri uri = epubReadable.source.getUri();
			try
			{
				ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
				return new ParcelFileDescriptorRandomAccessDataSource(parcelFileDescriptor, parcelFileDescriptor.getStatSize());
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		else if (readable instanceof EpubStreamReadable)
		{
			EpubStreamReadable epubStreamReadable = (EpubStreamReadable) readable;
			return new EpubStreamableRandomAccessDataSource(epubStreamReadable.source.url, epubStreamReadable.source.size);
		}
		return null;
	}

	/**
	 * The "0" and "META-INF/container.xml" URIs are replaced by the publication's default locator
	 * URL once it is known; any other URI, or any URI before loading, is returned unchanged.
	 */
	private String getCorrectBookmarkUri(String uri)
	{
		if (uri.equals("0") || uri.equals("META-INF/container.xml"))
		{
			if (!TextUtils.isEmpty(locatorUri))
				return locatorUri;
		}

		return uri;
	}

	private void renderEpub()
	{
		RandomAccessDataSource dataSource = getDataSource();
		if (dataSource != null)
		{
			// The session id is a name-based UUID built from the content id bytes, so the same
			// book gets the same id every time it is opened.
			ReadingSessionOptions sessionOptions = new ReadingSessionOptions(UUID.nameUUIDFromBytes(readable.content.getId().getBytes()).toString(), SessionManager.getInstance().getCurrent().getUser().getUsername());
			uiHandler.renderEpub(dataSource, sessionOptions);
		}
	}

	private void renderPdf()
	{
		RandomAccessDataSource dataSource = getDataSource();
		if (dataSource != null)
		{
			ReadingSessionOptions sessionOptions = new ReadingSessionOptions(UUID.nameUUIDFromBytes(readable.content.getId().getBytes()).toString(), SessionManager.getInstance().getCurrent().getUser().getUsername());
			uiHandler.renderPdf(dataSource, sessionOptions);
		}
	}

	/**
	 * Remaining sleep time in milliseconds, never negative. An end time of 10000 with the clock at
	 * 4000 gives 6000, a passed end time gives 0, and 0 (no timer) gives 0.
	 */
	private long calculateCountdownTime(long endTime)
	{
		long delta = 0;
		if (endTime > 0)
		{
			long currentTime = System.currentTimeMillis();
			delta = endTime - currentTime;
			if (delta <= 0)
				delta = 0;
		}
		return delta;
	}

	/**
	 * Called asynchronously after publicationLoaded fetches the navigation. It keeps the data for
	 * id lookups, rebuilds the heading tree, and then recomputes and renders the navigation
	 * choices; "any" is always rendered as unavailable here.
	 */
	private void onNavigationData(ReaderPublicationNavigationData navigationData)
	{
		this.navigationData = navigationData;

		// create tree of headings
		HeadingController.HeadingsBuilder builder = new HeadingController.HeadingsBuilder(null, null, navigationData);

		headings.clear();
		headings.addAll(builder.getHeadings());

		navigationList = getNavigationList(headings);

		uiHandler.renderNavigationList(navigationList);
		uiHandler.renderNavigation(navigation, false);
	}

	/**
	 * The speed is stored as a percentage, so 150 becomes a playback rate of 1.5. Both players are
	 * null-checked, because the SyncMediaPlayer only arrives later through onPlayerSet.
	 */
	private void setReadingSpeed()
	{
		int speed = SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, context.getResources().getInteger(R.integer.reading_speed_default));

		if (player != null)
		{
			PlaybackParameters playbackParameters = new PlaybackParameters(speed / 100f);
			player.setPlaybackParameters(playbackParameters);
		}

		if (mediaPlayer != null)
		{
			mediaPlayer.setPlaybackRate(speed / 100f);
		}
	}

	/**
	 * Uses the engine set in the app config, falling back to the user-defined engine when that
	 * engine lacks the locale or its native library fails to load. The result is stored for the
	 * language either way, so creation is not retried.
	 */
	private void initTTSEngine(String lang)
	{
		BaseTtsEngine ttsEngine;
		TtsEngine te = Application.getInstance().getConfig().getTtsEngine();
		try
		{
			ttsEngine = TtsEngineFactory.create(context, te, new TtsLocale(lang));

			if (ttsEngine != null && !ttsEngine.localeExists())
				ttsEngine = TtsEngineFactory.create(context, TtsEngine.USER_DEFINED, new TtsLocale(lang));
		}
		catch (UnsatisfiedLinkError e)
		{
			ttsEngine = TtsEngineFactory.create(context, TtsEngine.USER_DEFINED, new TtsLocale(lang));
		}
		ttsEngines.put(lang, ttsEngine);
	}

	private boolean isTtsEnabled()
	{
		return playMode.equals(PlayMode.TTS);
	}

	private void renderNavigationMode(EpubNavigationMode navigationMode)
	{
		this.navigationMode = navigationMode;
		uiHandler.renderNavigationMode(navigationMode);
	}

	/**
	 * Language comes from the utterance text and defaults to "en"; "no" is mapped to the Norwegian
	 * Bokmål code "nb". audioQueue is emptied before the skip check so that, for a skipped
	 * utterance, the call to onPlayerStateChanged finds no chunks left and reports the utterance
	 * as ended, which moves on to the next one.
	 */
	private void speak(TtsUtteranceData data)
	{
		if (!isTtsEnabled() || isMuted())
			return;

		currentUtterance = data;
		String language;
		if (!TextUtils.isEmpty(currentUtterance.getText().getLang()))
			language = currentUtterance.getText().getLang();
		else
			language = "en";

		if (language.equalsIgnoreCase("no"))
			language = "nb";

		if (!ttsEngines.containsKey(language))
		{
			initTTSEngine(language);
		}

		audioQueue.clear();

		if (!shouldPlayUtterance(data))
		{
			onPlayerStateChanged(true, Player.STATE_ENDED);
			return;
		}

		// The text is split into chunks that are synthesized on an IO thread, while the resulting
		// URIs arrive on the main thread, where audioQueue and the ExoPlayer are used.
		ttsEngines.get(language).synthesize(BaseTtsEngine.splitText(currentUtterance.getText().getValue())).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Uri>()
		{
			@Override public void onSubscribe(@NonNull Disposable d)
			{
				addSingleDisposable(audioDisposable, d);
			}

			// Chunks are only collected here; playback starts in onComplete, once every chunk of
			// the utterance has been synthesized.
			@Override public void onNext(@NonNull Uri audioUri)
			{
				audioQueue.add(audioUri);
			}

			// A failure for an utterance that has since been replaced is ignored. Otherwise
			// Colibrio is told of the error with the exception message, or an empty string when
			// there is none, and the next queued utterance is spoken while still playing.
			@Override public void onError(@NonNull Throwable e)
			{
				e.printStackTrace();

				if (currentUtterance != data)
					return;

				if (ttsSynthesizerCallbacks != null)
					ttsSynthesizerCallbacks.onUtteranceError(data.getId(), e.getMessage() != null ? e.getMessage() : "");

				currentUtterance = null;
				audioQueue.clear();

				if (!ttsQueue.isEmpty() && currentState.equals(State.PLAYING))
					speak(ttsQueue.remove(0));
			}

			@Override public void onComplete()
			{
				// A jump meanwhile dropped the utterance, and playTtsUri holds a pause. Text that
				// gave no audio counts as spoken, like a skipped utterance.
				if (currentUtterance != data)
					return;

				if (audioQueue.isEmpty())
					onPlayerStateChanged(true, Player.STATE_ENDED);
				else
					playTtsUri(audioQueue.remove(0));
			}
		});
	}

	/**
	 * Only the SKIP_SKIPPABLE_PAGE_NUMBERS setting can reject an utterance. It does so when any
	 * attribute value of the utterance's node contains "page" in any case, so an attribute value
	 * such as "pagebreak" causes a skip. Utterances without node data are always played.
	 */
	private boolean shouldPlayUtterance(TtsUtteranceData data)
	{
		EpubAudioSkip audioSkip = SessionManager.getInstance()
				.getCurrent()
				.getUser()
				.getSettings()
				.get(UserSetting.EPUB_AUDIO_SKIP_SETTING, EpubAudioSkip.class, Application.getInstance().getConfig().getDefaultEpubAudioSkip());

		if (audioSkip == EpubAudioSkip.SKIP_SKIPPABLE_PAGE_NUMBERS)
		{
			if (data.getNodeData() != null)
			{
				for (AttributeData attributeData : data.getNodeData().getAttributes())
				{
					if (attributeData.getValue().toLowerCase().contains("page"))
						return false;
				}
			}
		}

		return true;
	}

	private boolean isMuted()
	{
		return SystemSettings.get(SystemSetting.COLIBRIO_MUTE, Boolean.class, false);
	}

	private void updateMute()
	{
		updateMute(false);
	}

	/**
	 * The mute flag comes from system settings; the parameter only decides whether a running
	 * playback is paused. initialize passes true to render without pausing, while the no-argument
	 * form pauses.
	 */
	private void updateMute(boolean mute)
	{
		boolean isMuted = isMuted();

		uiHandler.renderControls(Application.getInstance().getConfig().supportsEpubControls(), isMuted);
		uiHandler.renderHighlightColorEnabled(isMuted);

		// pause playing
		if (!mute && currentState == State.PLAYING)
		{
			togglePlay();
		}
	}

	/**
	 * Does nothing until both the page count and the navigation data are known. It caches the
	 * current position and a model for the TOC screen, clears the previous current item, then
	 * looks up the TOC or custom item at the current location. The TOC is rendered whether the
	 * lookup succeeds or fails.
	 */
	private void toc()
	{
		if (pages != null && navigationData != null)
		{
			Cache.put(Key.COLIBRIO_BOOKMARK, new EpubBookmark(readable.content, currentLocation, ""));
			Cache.put(Key.COLIBRIO_MODEL, new ColibrioModel(readable.content, pages, navigationData, isEpubFile()));

			ReaderPublication rp = colibrioReadingSystemView.getReadingSystemEngine().getReaderPublications().get(0);

			Cache.remove(Key.COLIBRIO_CURRENT_NAV_ITEM);
			rp.getContentLocation(currentLocation).fetchNavigationItemReferences(new FetchNavigationItemReferencesOptions(Arrays.asList(NavigationCollectionType.TOC, NavigationCollectionType.CUSTOM), true), data -> {
						List<ReaderPublicationNavigationItemReferenceData> itemsInRange = data.getItemsInRange();

						if (!itemsInRange.isEmpty())
						{
							ReaderPublicationNavigationItemData navigationItemData = getNavigationItemDataForId(itemsInRange.get(0).getNavigationItemId());
							Cache.put(Key.COLIBRIO_CURRENT_NAV_ITEM, navigationItemData);
						}

						uiHandler.renderToc();

						return null;
					},
					throwable -> {
						uiHandler.renderToc();
						return null;
					});
		}
	}

	/**
	 * Stops speech first so the old utterance queue is not spoken after the jump.
	 */
	private void jumpToSearchResult(SearchResultItem searchResultItem)
	{
		pageAboutToChange();
		uiHandler.renderSearchResult(searchResultItem);
	}

	/**
	 * Returns a percentage. With a sync media player it is elapsed time over the summed segment
	 * durations; when the duration is 0 or elapsed is -1, pages are used instead, counting the
	 * visible end page (the last of 10 pages gives 100). Example: 30000 of 120000 ms gives 25.
	 * Without a sync player pages are used too, and before pages are known the stored content
	 * progress is returned.
	 */
	private int getProgress()
	{
		int progress = 0;

		if (mediaPlayer != null)
		{
			int elapsed = mediaPlayer.getApproximateElapsedTime();
			int duration = 0;

			for (int i = 0; i < mediaPlayer.getTimeline().getSegments().size(); i++)
			{
				duration += mediaPlayer.getTimeline().getSegments().get(i).getApproximateDurationMs();
			}

			if (duration == 0 || elapsed == -1)
			{
				// Fallback when the timeline has no usable time.
				elapsed = currentPage + 1;
				duration = pages;
			}

			progress = (int) Math.round(((double) elapsed / duration) * 100);
		}
		else if (pages != null)
		{
			progress = (int) Math.round(((double) (currentPage + 1) / pages) * 100);
		}
		else
		{
			return readable.content.getProgress();
		}

		return progress;
	}

	/**
	 * Runs only once a SyncMediaPlayer exists. The segment durations are summed, then the page
	 * name and the chapter title are fetched one after the other. A failed page lookup shows an
	 * empty page, and a failed title lookup shows an empty chapter. Times are passed in whole
	 * seconds, so 125999 ms shows as 125.
	 */
	private void renderPosition()
	{
		if (colibrioReadingSystemView != null)
		{
			SyncMediaPlayer player = colibrioReadingSystemView.getReadingSystemEngine().getReaderView().getSyncMediaPlayer();
			if (player != null)
			{
				int totalTime = 0;
				for (int i = 0; i < player.getTimeline().getSegments().size(); i++)
				{
					totalTime += player.getTimeline().getSegments().get(i).getApproximateDurationMs();
				}

				final int elapsedTime = player.getApproximateElapsedTime();
				final int duration = totalTime;
				DisposableUtil.addToComposite(getCurrentPageName(), getCompositeDisposable()).subscribe((page, pageError) -> {
					if (page == null)
					{
						page = "";
					}
					final String final_page = page;

					DisposableUtil.addToComposite(getCurrentTitle(), getCompositeDisposable()).subscribe(title -> uiHandler.renderPosition(
							readable.content.getTitle(),
							title,
							final_page,
							elapsedTime / 1000,
							duration / 1000,
							getProgress()), error -> uiHandler.renderPosition(
							readable.content.getTitle(),
							"",
							final_page,
							elapsedTime / 1000,
							duration / 1000,
							getProgress()));
				});
			}
		}
	}

	/**
	 * Emits the text of the first TOC or custom item at the current location, or an empty string
	 * if its id is not found. With no item in range it emits the book title with underscores
	 * turned into spaces, so "My_Book" becomes "My Book". Colibrio errors are passed through.
	 */
	@NonNull private Single<String> getCurrentTitle()
	{
		return Single.create(emitter -> {

			if (currentLocation == null)
			{
				emitter.onError(new Exception("no position"));
				return;
			}

			ReaderPublication rp = colibrioReadingSystemView.getReadingSystemEngine().getReaderPublications().get(0);

			rp.getContentLocation(currentLocation).fetchNavigationItemReferences(new FetchNavigationItemReferencesOptions(Arrays.asList(NavigationCollectionType.TOC, NavigationCollectionType.CUSTOM), true), data -> {
						List<ReaderPublicationNavigationItemReferenceData> itemsInRange = data.getItemsInRange();

						if (!itemsInRange.isEmpty())
						{
							ReaderPublicationNavigationItemData navigationItemData = getNavigationItemDataForId(itemsInRange.get(0).getNavigationItemId());
							emitter.onSuccess((navigationItemData != null) ? navigationItemData.getTextContent() : "");
						}
						else if (readable != null && readable.content != null)
							emitter.onSuccess(readable.content.getTitle().replace("_", " "));
						else
							emitter.onError(new Exception("could not get title"));
						return null;
					},
					throwable -> {
						emitter.onError(throwable);
						return null;
					});
		});
	}

	/**
	 * Same lookup as getCurrentTitle, but over the page list; an empty string means no page label
	 * covers the current location.
	 */
	@NonNull private Single<String> getCurrentPageName()
	{
		return Single.create(emitter -> {

			if (currentLocation == null)
			{
				emitter.onError(new Exception("no position"));
				return;
			}

			ReaderPublication rp = colibrioReadingSystemView.getReadingSystemEngine().getReaderPublications().get(0);

			rp.getContentLocation(currentLocation).fetchNavigationItemReferences(new FetchNavigationItemReferencesOptions(Collections.singletonList(NavigationCollectionType.PAGE_LIST), true), data -> {
						List<ReaderPublicationNavigationItemReferenceData> itemsInRange = data.getItemsInRange();

						String pageName = "";
						if (!itemsInRange.isEmpty())
						{
							ReaderPublicationNavigationItemData navigationItemData = getNavigationItemDataForId(itemsInRange.get(0).getNavigationItemId());
							pageName = (navigationItemData != null) ? navigationItemData.getTextContent() : "";
						}

						emitter.onSuccess(pageName);
						return null;
					},
					throwable -> {
						emitter.onError(throwable);
						return null;
					});
		});
	}

	/**
	 * Flattens every collection depth-first on each call and returns the first item with the id,
	 * or null. navigationData must already be set, which holds once onNavigationData has run.
	 */
	private ReaderPublicationNavigationItemData getNavigationItemDataForId(int id)
	{
		List<ReaderPublicationNavigationItemData> listOfAllItems = new ArrayList<>();
		List<ReaderPublicationNavigationCollectionData> collections = navigationData.getNavigationCollections();
		for (ReaderPublicationNavigationCollectionData collection : collections)
		{
			for (ReaderPublicationNavigationItemData item : collection.getChildren())
			{
				listOfAllItems.addAll(getItemDataList(item));
			}
		}

		for (ReaderPublicationNavigationItemData item : listOfAllItems)
		{
			if (item.getId() == id)
			{
				return item;
			}
		}

		return null;
	}

	/**
	 * Pre-order: the item itself first, then each child's subtree, which keeps document order.
	 */
	private List<ReaderPublicationNavigationItemData> getItemDataList(ReaderPublicationNavigationItemData data)
	{
		List<ReaderPublicationNavigationItemData> list = new ArrayList<>();
		list.add(data);

		for (ReaderPublicationNavigationItemData child : data.getChildren())
		{
			list.addAll(getItemDataList(child));
		}

		return list;
	}

	/**
	 * Speech is dropped before the jump, as in every navigation path.
	 */
	private void renderPage(ReaderPublicationNavigationItemData data)
	{
		pageAboutToChange();
		uiHandler.renderPage(data);
	}

	private void renderLocator(SimpleLocatorData locatorData)
	{
		pageAboutToChange();
		uiHandler.renderLocator(locatorData);
	}

	/**
	 * The setting is removed first so the 500 ms poll cannot fire again. The fade and the optional
	 * toast happen only while playing.
	 */
	private void triggerSleepTimer()
	{
		SystemSettings.remove(SystemSetting.SLEEP_TIME);
		if (currentState == State.PLAYING)
		{
			fadeOut();
			if(Application.getInstance().getConfig().isSupportsSleeptimerEndedMessage()){
				Toast.makeText(context.getApplicationContext(), context.getString(R.string.sleeptimer_toast_ended), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Both players must exist. Each 250 ms tick lowers each volume by 1/60 of its starting value,
	 * so 1.0 drops by about 0.0167 per tick. The interval counts ticks from 0 and fadeOutDone runs
	 * at tick 60, about 15.25 s after the start. An error in the interval also ends the fade.
	 */
	private void fadeOut()
	{
		if (player == null || mediaPlayer == null)
			return;

		final float ctsVolm = (float) mediaPlayer.getVolume();
		final float epubVolm = player.getVolume();

		final float subMediaCTSVolmSteps = ctsVolm / (SLEEP_TIMER_FADEOUT_TIME / SLEEP_TIMER_FADEOUT_TIME_INTERVAL);
		final float subPlayerVolmSteps = epubVolm / (SLEEP_TIMER_FADEOUT_TIME / SLEEP_TIMER_FADEOUT_TIME_INTERVAL);

		addSingleDisposable(fadeOutDisposable, Observable.interval(SLEEP_TIMER_FADEOUT_TIME_INTERVAL, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(position -> {
			if (player != null)
				player.setVolume(player.getVolume() - subPlayerVolmSteps);
			if (mediaPlayer != null)
				mediaPlayer.setVolume(mediaPlayer.getVolume() - subMediaCTSVolmSteps);

			if (position == SLEEP_TIMER_FADEOUT_TIME / SLEEP_TIMER_FADEOUT_TIME_INTERVAL)
			{
				fadeOutDone(ctsVolm, epubVolm);
			}
		}, throwable -> fadeOutDone(ctsVolm, epubVolm)));
	}

	/**
	 * Pausing happens before the volumes are restored, so the next play starts at the original
	 * loudness instead of silence. Disposing the interval then stops further ticks.
	 */
	private void fadeOutDone(float ctsVolm, float epubVolm)
	{
		// pause playing
		if (currentState == State.PLAYING)
		{
			togglePlay();
		}

		if (player != null)
			player.setVolume(epubVolm);

		if (mediaPlayer != null)
			mediaPlayer.setVolume(ctsVolm);

		disposeSingleDisposable(fadeOutDisposable);
	}

	/**
	 * The chunk is always prepared, but it only starts when playing. Otherwise it waits, and
	 * togglePlay starts it because currentUtterance is still set.
	 */
	private void playTtsUri(Uri audioUri)
	{
		player.prepare(factory.createMediaSource(new MediaItem.Builder().setUri(audioUri).build()));

		if (currentState == State.PLAYING)
		{
			player.setPlayWhenReady(true);
		}
	}

	/**
	 * Sentence and page are always offered, and "any" only for EPUB. A Navigation value at ordinal
	 * k is then added when some heading reaches level k + 1. With a deepest heading of level 3,
	 * the values at ordinals 0 to 2 are added. next and previous map such a value back to level
	 * ordinal + 1.
	 */
	private List<Navigation> getNavigationList(List<TreeNode<Heading>> input)
	{
		List<Navigation> navigationItems = new ArrayList<>();

		navigationItems.add(Navigation.SENTENCE);
		navigationItems.add(Navigation.PAGE);

		if (isEpubFile())
		{
			navigationItems.add(Navigation.ANY);
		}

		int headingsCount = 0;
		for (TreeNode<Heading> item : input)
		{
			int maxHeadingLevel = getMaxLevel(item);
			if (maxHeadingLevel > headingsCount)
				headingsCount = maxHeadingLevel;
		}

		Navigation[] values = Navigation.values();
		for (Navigation navigation : values)
		{
			if (headingsCount - 1 >= navigation.ordinal())
				navigationItems.add(navigation);
		}

		return navigationItems;
	}

	/**
	 * Recursive maximum of the heading levels in one subtree.
	 */
	private int getMaxLevel(TreeNode<Heading> heading)
	{
		int maxLevel = heading.getItem().getLevel();
		List<TreeNode<Heading>> children = heading.getChildren();

		for (TreeNode<Heading> child : children)
		{
			int childMax = getMaxLevel(child);

			if (childMax > maxLevel)
				maxLevel = childMax;
		}
		return maxLevel;
	}

	/**
	 * Flattens the heading forest in pre-order, which is document order; nextLevel scans it
	 * forward and previousLevel reversed.
	 */
	private List<Heading> flattenTreeList(List<TreeNode<Heading>> treeNodes)
	{
		List<Heading> headings = new ArrayList<>(0);

		for (TreeNode<Heading> headingItemTreeNode : treeNodes)
		{
			List<Heading> list = flattenTree(headingItemTreeNode);
			headings.addAll(list);
		}

		return headings;
	}

	private List<Heading> flattenTree(TreeNode<Heading> headingTreeNode)
	{
		List<Heading> headings = new ArrayList<>(0);

		headings.add(headingTreeNode.getItem());

		for (TreeNode<Heading> child : headingTreeNode.getChildren())
		{
			List<Heading> list = flattenTree(child);
			headings.addAll(list);
		}

		return headings;
	}

	/**
	 * Must follow construction. EPUB enables search and PDF disables it, and a source that is
	 * neither renders nothing further. updateMute(true) refreshes the controls without pausing.
	 */
	public void initialize()
	{
		uiHandler.renderControls(Application.getInstance().getConfig().supportsEpubControls(), isMuted());

		uiHandler.renderCover(readable.content.getCover());
		renderNavigationMode(navigationMode);
		if (isEpubFile())
		{
			RxBus.getInstance().post(new EpubReaderMenuController.AllowSearch(true));
			renderEpub();
		}
		else if (isPdfFile())
		{
			RxBus.getInstance().post(new EpubReaderMenuController.AllowSearch(false));
			renderPdf();
		}

		updateMute(true);
	}

	/**
	 * The title lookup runs first, so the bookmark carries the chapter title. With no position yet
	 * the error message, such as "no position", is shown.
	 */
	public void addBookmark()
	{
		DisposableUtil.addToComposite(getCurrentTitle(), getCompositeDisposable()).subscribe(title -> {
			Cache.put(Key.COLIBRIO_BOOKMARK, new EpubBookmark(readable.content, currentLocation, title));
			uiHandler.renderAddBookmark();
		}, e -> uiHandler.renderError(e.getMessage()));
	}

	public void jumpTo(SimpleLocatorData locatorData)
	{
		jumpTo(locatorData, false);
	}

	/**
	 * renderLocator already stops speech. With playIfPaused, a paused reader also starts playing
	 * after the jump.
	 */
	public void jumpTo(SimpleLocatorData locatorData, boolean playIfPaused)
	{
		if (locatorData != null)
		{
			renderLocator(locatorData);
			if (currentState.equals(State.PAUSED) && playIfPaused)
			{
				togglePlay();
			}
		}
	}

	/**
	 * Stored in system settings, so init restores the level next time.
	 */
	public void setNavigation(Navigation navigation)
	{
		this.navigation = navigation;
		SystemSettings.set(SystemSetting.NAVIGATION_LEVEL, navigation);
	}

	/**
	 * This and the next two callbacks come from the reader's own player. They only sync the state
	 * and the button, without calling togglePlay.
	 */
	public void onPlayStarted()
	{
		currentState = State.PLAYING;
		uiHandler.renderPause();
	}

	public void onPlayPaused()
	{
		currentState = State.PAUSED;
		uiHandler.renderPlay();
	}

	public void onError()
	{
		currentState = State.PAUSED;
		uiHandler.renderPlay();
	}

	/**
	 * Reads the day settings, or the night settings when the configuration is in night mode, where
	 * DEFAULT becomes WHITE_ON_BLACK. The DEFAULT theme leaves the colours empty, so no palette is
	 * passed. Dark themes turn the page buttons orange instead of black.
	 */
	public void applyReaderSettings()
	{
		FontStyle fontStyle = userSettings.get(UserSetting.FONT_STYLE, FontStyle.class, FontStyle.DEFAULT);
		EpubFontSize fontSize = userSettings.get(UserSetting.EPUB_FONT_SIZE, EpubFontSize.class, EpubFontSize.NORMAL);
		LineSpacing lineSpacing = userSettings.get(UserSetting.LINE_SPACING, LineSpacing.class, LineSpacing.DEFAULT);

		HighlightColour highlightColour = userSettings.get(UserSetting.HIGHLIGHT_COLOUR, HighlightColour.class, HighlightColour.BLUE_ON_YELLOW);
		ThemeColour themeColours = userSettings.get(UserSetting.THEME_COLOURS, ThemeColour.class, ThemeColour.DEFAULT);

		int nextPrevButtonColor = ContextCompat.getColor(context, R.color.black);

		// if night mode
		if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
		{
			highlightColour = userSettings.get(UserSetting.HIGHLIGHT_COLOUR_NIGHT, HighlightColour.class, HighlightColour.YELLOW_ON_BLUE);
			themeColours = userSettings.get(UserSetting.THEME_COLOURS_NIGHT, ThemeColour.class, ThemeColour.WHITE_ON_BLACK);

			if (themeColours == ThemeColour.DEFAULT)
				themeColours = ThemeColour.WHITE_ON_BLACK;
		}

		PublicationStylePalette publicationStylePalette = null;
		String primaryBackground = "", primaryColour = "", contrastBackground = "", contrastColour = "", accent = "#d48872";

		switch (themeColours)
		{
			case BLACK_ON_WHITE:
				// The chained assignment sets primaryColour to the background first, and the next
				// line overwrites it with the text colour.
				primaryBackground = contrastBackground = primaryColour = "#FFFFFF";
				primaryColour = contrastColour = "#000000";

				break;

			case WHITE_ON_BLACK:
				primaryBackground = contrastBackground = primaryColour = "#000000";
				primaryColour = contrastColour = "#FFFFFF";

				nextPrevButtonColor = ContextCompat.getColor(context, R.color.orange);
				break;

			case YELLOW_ON_BLACK:
				primaryBackground = contrastBackground = primaryColour = "#000000";
				primaryColour = contrastColour = "#FFFF00";

				nextPrevButtonColor = ContextCompat.getColor(context, R.color.orange);
				break;

			case SEPIA:
				primaryBackground = contrastBackground = primaryColour = "#f9e6d9";
				primaryColour = contrastColour = "#000000";

				break;
		}

		if (!TextUtils.isEmpty(primaryBackground) && !TextUtils.isEmpty(primaryColour))
			publicationStylePalette = new PublicationStylePalette(accent, primaryBackground, contrastBackground, primaryColour, contrastColour);

		// Highlights that pair blue and yellow use the "difference" blend, while green and light
		// blue use "multiply". Any other value sends empty colours with "multiply".
		String highlightBackground = "", highlightText = "", blendMode = "multiply";

		switch (highlightColour)
		{
			case BLUE_ON_YELLOW:
				blendMode = "difference";
				highlightBackground = "yellow";
				highlightText = "blue";
				break;

			case YELLOW_ON_BLUE:
				blendMode = "difference";
				highlightBackground = "blue";
				highlightText = "yellow";
				break;

			case BLACK_ON_GREEN:
				highlightBackground = "green";
				highlightText = "black";
				blendMode = "multiply";
				break;

			case BLACK_ON_LIGHT_BLUE:
				highlightBackground = "#03A9F4";
				highlightText = "black";
				blendMode = "multiply";
				break;
		}

		// DEFAULT keeps a multiplier of 1. Other settings are scaled against NORMAL, so a value
		// twice NORMAL's gives 2.0.
		double lineSpacingMultiplier = 1;
		if (lineSpacing != LineSpacing.DEFAULT)
		{
			lineSpacingMultiplier = (double) lineSpacing.getValue() / LineSpacing.NORMAL.getValue();
		}

		// Re-read here so a mode changed in settings applies on resume, not only at init.
		navigationMode = userSettings.get(UserSetting.EPUB_NAVIGATION_MODE, EpubNavigationMode.class, Application.getInstance().getConfig().getDefaultEpubNavigationMode());
		renderNavigationMode(navigationMode);

		uiHandler.renderReaderSettings(publicationStylePalette, fontStyle, fontSize.getValue(), lineSpacingMultiplier, highlightText, highlightBackground, blendMode, isMuted());
		uiHandler.renderNextPrevPageButtonsColor(nextPrevButtonColor);
	}

	/**
	 * Called by the view once Colibrio's player exists. Mute and speed are applied to it first.
	 * With auto-play enabled while paused, TTS mode waits for the first utterance through
	 * playAfterUtteranceAdded, and other modes start right away.
	 */
	public void onPlayerSet(SyncMediaPlayer player, PlayMode mode)
	{
		playMode = mode;
		mediaPlayer = player;

		updateMute();

		setReadingSpeed();

		uiHandler.renderPlayerControls();

		if (Application.getInstance().getConfig().supportsAutoPlay() && currentState == State.PAUSED)
		{
			// auto-play if enabled and not already playing
			if (playMode == PlayMode.TTS)
			{
				playAfterUtteranceAdded = true;
			}
			else
			{
				togglePlay();
			}
		}
	}

	/**
	 * The fields are set before getProgress, which reads them to compute the stored percentage.
	 */
	public void onProgress(int currentPage, int pages)
	{
		this.pages = pages;
		this.currentPage = currentPage;
		readable.content.setProgress(getProgress());
		uiHandler.renderProgress(currentPage, pages);
	}

	/**
	 * In TTS mode speech is dropped and the ExoPlayer paused, so the utterances Colibrio enqueues
	 * at the new position start fresh. Steps need the SyncMediaPlayer. "Any" targets the level of
	 * the last entry in navigationList, so an entry at ordinal 2 means headings of level 3.
	 */
	public void next()
	{
		if (isTtsEnabled())
		{
			ttsQueue.clear();
			player.setPlayWhenReady(false);
			currentUtterance = null;
		}

		if (mediaPlayer != null)
		{
			if (navigation.equals(Navigation.SENTENCE))
			{
				mediaPlayer.seekToNextSegment(false);
			}
			else if (navigation.equals(Navigation.PAGE))
			{
				nextPage();
			}
			else if (navigation.equals(Navigation.ANY))
			{
				nextLevel(navigationList.get(navigationList.size() - 1).ordinal() + 1);
			}
			else
			{
				nextLevel((navigation).ordinal() + 1);
			}
		}
	}

	/**
	 * Mirrors next. The previous flag is set for sentence and page steps so enqueue keeps stepping
	 * back over skippable utterances. Heading steps clear it because they jump to a locator
	 * instead of a segment.
	 */
	public void previous()
	{
		if (isTtsEnabled())
		{
			ttsQueue.clear();
			player.setPlayWhenReady(false);
			currentUtterance = null;
		}

		if (mediaPlayer != null)
		{
			previous = true;
			if (navigation.equals(Navigation.SENTENCE))
			{
				mediaPlayer.seekToPreviousSegment(false);
			}
			else if (navigation.equals(Navigation.PAGE))
			{
				previousPage();
			}
			else if (navigation.equals(Navigation.ANY))
			{
				previous = false;
				final int level = navigationList.get(navigationList.size() - 1).ordinal() + 1;
				previousLevel(level);
			}
			else
			{
				previous = false;
				previousLevel((navigation).ordinal() + 1);
			}
		}
	}

	public void previousPage()
	{
		pageAboutToChange();
		uiHandler.renderPreviousPage();
	}

	public void nextPage()
	{
		pageAboutToChange();
		uiHandler.renderNextPage();
	}

	/**
	 * Finds the TOC item at the current location and the first heading whose title equals its
	 * text, then jumps to the first later heading of exactly the given level. Matching is by
	 * title, so a repeated title matches its first occurrence. Speech stops even when no target
	 * exists, and errors are ignored.
	 */
	public void nextLevel(final int level)
	{
		ReaderPublication rp = colibrioReadingSystemView.getReadingSystemEngine().getReaderPublications().get(0);

		rp.getContentLocation(currentLocation).fetchNavigationItemReferences(new FetchNavigationItemReferencesOptions(Arrays.asList(NavigationCollectionType.TOC, NavigationCollectionType.CUSTOM), true), data -> {
					List<ReaderPublicationNavigationItemReferenceData> itemsInRange = data.getItemsInRange();

					if (!itemsInRange.isEmpty())
					{
						int id = itemsInRange.get(0).getNavigationItemId();
						ReaderPublicationNavigationItemData navigationItemData = getNavigationItemDataForId(id);

						if (navigationItemData != null)
						{
							pageAboutToChange();
							List<Heading> headings = flattenTreeList(this.headings);

							int found = 0;
							for (Heading heading : headings)
							{
								if (found == 0 && heading.getTitle().equals(navigationItemData.getTextContent()))
								{
									found = 1;
									continue;
								}

								if (found != 0 && heading.getLevel() == level)
								{
									Log.e("current item", navigationItemData.getTextContent());
									Log.e("target item", heading.getTitle());
									jumpTo(heading.getLocator());
									return null;
								}
							}
						}
					}

					return null;
				},
				throwable -> null);
	}

	/**
	 * Same search over the reversed list, so it reaches the nearest earlier heading at the level.
	 * A repeated title here matches its last occurrence.
	 */
	public void previousLevel(final int level)
	{
		ReaderPublication rp = colibrioReadingSystemView.getReadingSystemEngine().getReaderPublications().get(0);
		rp.getContentLocation(currentLocation).fetchNavigationItemReferences(new FetchNavigationItemReferencesOptions(Arrays.asList(NavigationCollectionType.TOC, NavigationCollectionType.CUSTOM), true), data -> {
					List<ReaderPublicationNavigationItemReferenceData> itemsInRange = data.getItemsInRange();

					if (!itemsInRange.isEmpty())
					{
						int id = itemsInRange.get(0).getNavigationItemId();
						ReaderPublicationNavigationItemData navigationItemData = getNavigationItemDataForId(id);

						if (navigationItemData != null)
						{
							pageAboutToChange();
							List<Heading> headings = flattenTreeList(this.headings);
							Collections.reverse(headings);
							int found = 0;

							for (Heading heading : headings)
							{
								if (found == 0 && heading.getTitle().equals(navigationItemData.getTextContent()))
								{
									found = 1;
									continue;
								}

								if (found != 0 && heading.getLevel() == level)
								{
									Log.e("current item", navigationItemData.getTextContent());
									Log.e("target item", heading.getTitle());
									jumpTo(heading.getLocator());
									return null;
								}
							}
						}
					}

					return null;
				},
				throwable -> null);
	}

	/**
	 * Clearing currentUtterance makes pending synthesis callbacks drop their results. currentState
	 * is left as is, so while playing, enqueue begins speaking the utterances that arrive from the
	 * new position.
	 */
	public void pageAboutToChange()
	{
		if (isTtsEnabled())
		{
			ttsQueue.clear();
			player.setPlayWhenReady(false);
			currentUtterance = null;
		}
	}

	/**
	 * The clipboard is replaced only when the text is longer than the configured maximum, with
	 * that many leading characters; with a limit of 500, an 800-character text copies its first
	 * 500. Shorter text leaves the clipboard unchanged.
	 */
	public void updateClipBoard(ClipboardManager clipboardManager, String text)
	{
		int maxLength = Application.getInstance().getConfig().maximumCharactersToCopyFromReader();
		if (text.length() > maxLength)
		{
			ClipData clip = ClipData.newPlainText("", text.substring(0, maxLength));
			clipboardManager.setPrimaryClip(clip);
		}
	}

	/**
	 * Any manual toggle cancels pending auto-play. Playing in TTS mode resumes the prepared chunk
	 * if there is an utterance, or else starts the next queued one, and the SyncMediaPlayer is
	 * told to play in both modes. Pausing stops the ExoPlayer in TTS mode and the SyncMediaPlayer
	 * otherwise.
	 */
	public void togglePlay()
	{
		playAfterUtteranceAdded = false;
		if (currentState.equals(State.PAUSED))
		{
			uiHandler.renderPause();
			currentState = State.PLAYING;
			if (isTtsEnabled())
			{
				if (currentUtterance != null)
				{
					player.setPlayWhenReady(true);
				}
				else if (!ttsQueue.isEmpty())
				{
					speak(ttsQueue.remove(0));
				}
			}

			if (mediaPlayer != null)
			{
				mediaPlayer.play();
			}
		}
		else
		{
			if (isTtsEnabled())
			{
				player.setPlayWhenReady(false);
			}
			else
			{
				if (mediaPlayer != null)
				{
					mediaPlayer.pause();
				}
			}
			uiHandler.renderPlay();
			currentState = State.PAUSED;
		}
	}

	/**
	 * Shows the remaining sleep time in milliseconds, which is 0 when no timer is set.
	 */
	public void renderMinisleeptimer()
	{
		long endTime = SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L);
		long time = calculateCountdownTime(endTime);

		uiHandler.renderMiniSleepTimer(time);
	}

	public void resumeAndCancelSleepTimer()
	{
		SystemSettings.remove(SystemSetting.SLEEP_TIME);
		if (currentState == State.PAUSED)
		{
			togglePlay();
		}
	}

	/**
	 * Stores an absolute end time. A time of 600000 ends ten minutes from now, and the 500 ms poll
	 * detects it.
	 */
	public void resumeAndSetSleepTimer(long time)
	{
		SystemSettings.set(SystemSetting.SLEEP_TIME, System.currentTimeMillis() + time);
		if (currentState == State.PAUSED)
		{
			togglePlay();
		}
	}

	public void showPlaybackSpeed()
	{
		uiHandler.renderSetPlaybackSpeed();
	}

	/**
	 * progress is a page count and pages must already be known. 25 of 200 pages gives 12.5, which
	 * Math.round turns into 13. Speech is dropped as for any jump.
	 */
	public void progressChanged(int progress)
	{
		double prog = (double) progress / (double) pages;
		readable.content.setProgress((int) Math.round(prog * 100));
		if (isTtsEnabled())
		{
			ttsQueue.clear();
			player.setPlayWhenReady(false);
			currentUtterance = null;
		}
	}

	/**
	 * Called by the view once the publication has loaded. The stack renderer depends on whether
	 * the default layout is reflowable. Navigation is fetched asynchronously into
	 * onNavigationData, and reading resumes at the stored last mark or the first page.
	 */
	public void publicationLoaded(ReaderPublication rp, ColibrioReadingSystemView view)
	{
		colibrioReadingSystemView = view;
		locatorUri = rp.getDefaultLocatorUrl();

		boolean isReflowable = rp.getSourcePublication().getDefaultLayout() == ContentDocumentLayout.REFLOWABLE;

		uiHandler.renderRenderer(ColibrioRendererFactory.stackRenderer(isReflowable));
		uiHandler.renderReaderDocuments(rp.getSpine());

		rp.fetchPublicationNavigation(data -> {
			onNavigationData(data);
			return null;
		}, throwable -> null);

		Lastmark lastmark = BookmarkManager.getInstance().getLastMark(readable.content, null);

		if (lastmark != null)
		{
			uiHandler.renderLocator(new SimpleLocatorData(getCorrectBookmarkUri(lastmark.getUri()), Collections.singletonList(lastmark.getNcxRef())));
		}
		else
		{
			uiHandler.renderFirstPage();
		}

		applyReaderSettings();
	}

	/**
	 * Each position change posts an event and overwrites the last mark with the first selector and
	 * the source URL, resetting both offsets to 0. The location must carry at least one selector.
	 */
	public void readingPositionChanged(SimpleLocatorData lastLocation)
	{
		RxBus.getInstance().post(new PositionAvailableEvent());
		currentLocation = lastLocation;
		Lastmark lastmark = BookmarkManager.getInstance().getLastMark(readable.content, null);

		if (lastmark == null)
		{
			lastmark = new Lastmark(readable.content, null, lastLocation.getSelectors().get(0), lastLocation.getSourceUrl(), 0, 0);
		}
		else
		{
			lastmark.setNcxRef(lastLocation.getSelectors().get(0));
			lastmark.setUri(lastLocation.getSourceUrl());
			lastmark.setTimeOffset(0);
			lastmark.setCharOffset(0);
		}

		BookmarkManager.getInstance().setLastMark(lastmark);
	}

	public void processCoverClicked()
	{
		// The content is cached under DETAIL_CONTENT so the details screen can read it.
		Cache.put(Key.DETAIL_CONTENT, readable.content);
		uiHandler.renderDetails();
	}

	public void setTtsSynthesizerCallbacks(TtsSynthesizerCallbacks ttsSynthesizerCallbacks)
	{
		this.ttsSynthesizerCallbacks = ttsSynthesizerCallbacks;
	}

	/**
	 * When stepping back lands on a skippable utterance, it is not queued and previous() steps
	 * back again, until an accepted utterance clears the flag. Pending auto-play starts through
	 * togglePlay. Otherwise the utterance is spoken at once only while playing with nothing in
	 * progress.
	 */
	public void enqueue(TtsUtteranceData ttsUtteranceData)
	{
		if (previous && !shouldPlayUtterance(ttsUtteranceData))
		{
			previous();
			return;
		}

		previous = false;

		ttsQueue.add(ttsUtteranceData);

		if (playAfterUtteranceAdded)
		{
			togglePlay();
		}
		else if (currentUtterance == null && !player.isPlaying() && currentState.equals(State.PLAYING))
		{
			speak(ttsQueue.remove(0));
		}
	}

	public void error(Exception error)
	{
		uiHandler.renderError(error.getMessage());
	}

	/**
	 * Stops playback without releasing anything. The ExoPlayer listener is removed so a final
	 * state change cannot advance the queues.
	 */
	public void stopPlayer()
	{
		 dispose();

		if (mediaPlayer != null)
		{
			mediaPlayer.pause();
		}

        if (player != null)
        {
            player.removeListener(this);
            player.stop();
        }
	}

	/**
	 * Releases the ExoPlayer and disposes every TTS engine before emptying the maps and the queue.
	 */
	@Override protected void destroy()
	{
		super.destroy();

		if (player != null)
		{
			player.removeListener(this);
			player.release();
		}

		Iterator<Map.Entry<String, BaseTtsEngine>> it = ttsEngines.entrySet().iterator();

		while (it.hasNext())
		{
			Map.Entry<String, BaseTtsEngine> entry = it.next();

			entry.getValue().dispose();
			it.remove();
		}

		ttsEngines.clear();
		ttsQueue.clear();
	}

	// player listeners
	@Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
	{
		if (playbackState == Player.STATE_ENDED && ttsSynthesizerCallbacks != null)
		{
			if (currentUtterance != null && audioQueue.size() == 0)
			{
				ttsSynthesizerCallbacks.onUtteranceBoundary(currentUtterance.getId(), 0, currentUtterance.getText().getValue().length());
				ttsSynthesizerCallbacks.onUtteranceEnd(currentUtterance.getId());

				currentUtterance = null;
			}

			if (audioQueue.size() > 0)
			{
				playTtsUri(audioQueue.remove(0));
			}
			else if (!ttsQueue.isEmpty() && currentState.equals(State.PLAYING))
			{
				speak(ttsQueue.remove(0));
			}
		}
	}

	/**
	 * A playback failure pauses the state and, when an utterance is active, reports it to Colibrio
	 * with the message or an empty string.
	 */
	@Override public void onPlayerError(PlaybackException error)
	{
		currentState = State.PAUSED;
		uiHandler.renderPlay();

		if(ttsSynthesizerCallbacks != null && currentUtterance != null)
		{
			ttsSynthesizerCallbacks.onUtteranceError(currentUtterance.getId(), error.getMessage() != null ? error.getMessage() : "");
		}
	}

	/**
	 * Implemented by the view; the controller sends all rendering through it and never touches
	 * widgets itself.
	 */
	public interface UIHandler
	{
		void renderRenderer(Renderer renderer);

		void renderReaderDocuments(List<ReaderDocument> spine);

		void renderDetails();

		void renderPrevious();

		void renderCover(String coverUri);

		void renderError(String error);

		void renderError(@StringRes int error);

		void renderProgress(int currentPage, int pages);

		void renderNavigationList(List<Navigation> list);

		void renderNavigationMode(EpubNavigationMode navigationMode);

		/**
		 * The mute flag lets the view adapt its controls when speech is off.
		 */
		void renderControls(boolean supportsEpubControls, boolean isMuted);

		void renderPause();

		void renderPlay();

		void renderPlayerControls();

		void renderSearchText();

		void renderHighlightColorEnabled(boolean enabled);

		void renderNextPage();

		void renderPreviousPage();

		void renderNextPrevPageButtonsColor(int color);

		void renderAddBookmark();

		void renderToc();

		void renderLocator(SimpleLocatorData simpleLocatorData);

		void renderMiniSleepTimer(long time);

		/**
		 * lineHeight is the multiplier from applyReaderSettings, and empty highlight colours come
		 * from unknown highlight settings.
		 */
		void renderReaderSettings(PublicationStylePalette publicationStylePalette, FontStyle fontStyle, double fontSize, double lineHeight, String textHighlight, String backgroundHighlight, String blendMode, boolean isMuted);

		void renderFirstPage();

		void renderPage(ReaderPublicationNavigationItemData data);

		void renderNavigation(Navigation navigation, boolean isAnyAvailable);

		/**
		 * elapsedTime and duration are in whole seconds; percentage comes from getProgress.
		 */
		void renderPosition(String bookTitle, String chapter, String currentPage, int elapsedTime, int duration, int percentage);

		void renderSearchResult(SearchResultItem searchResultItem);

		void renderPdf(@NonNull RandomAccessDataSource randomAccessDataSource, @NonNull ReadingSessionOptions readingSessionOptions);

		void renderEpub(@NonNull RandomAccessDataSource randomAccessDataSource, @NonNull ReadingSessionOptions readingSessionOptions);

		void renderSetPlaybackSpeed();
	}

	/**
	 * Posted with no data on every reading position change, telling listeners a current location
	 * now exists.
	 */
	public static class PositionAvailableEvent
	{
	}
}
