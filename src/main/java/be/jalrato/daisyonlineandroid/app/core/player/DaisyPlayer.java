/*
 * An Android media service that plays a DAISY book through ExoPlayer, using recorded audio (local
 * files, or streamed with the session cookie) or a text-to-speech producer for nodes with no audio
 * file. The setup order is reset, setReadable, then initialize(true). That call builds the player,
 * notification and bus subscriptions, loads the providers, resolves the last mark and calls start
 * once the SMIL files are downloaded. start runs a 32 ms poll that reports elapsed time, updates
 * progress, checks the sleep timer and moves to the next node when playback passes the current
 * clip's end. Navigation requests go through an InputBehaviour that is swapped to ignoreInput
 * while a lookup runs. State changes reach the DaisyPlayerListeners and the RxBus, and the last
 * mark is saved on pauses, node switches and destroy.
 */
package be.jalrato.daisyonlineandroid.app.core.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.App;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.DaisyReaderController;
import be.jalrato.daisyonlineandroid.app.core.controller.ReadingSpeedDialogController;
import be.jalrato.daisyonlineandroid.app.core.controller.SearchTextController;
import be.jalrato.daisyonlineandroid.app.core.controller.SleepTimerController;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.BookmarkController;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.HeadingController;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.PageController;
import be.jalrato.daisyonlineandroid.app.core.enums.AudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Lastmark;
import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.player.audio.AudioProducer;
import be.jalrato.daisyonlineandroid.app.core.player.audio.AudioStreamProducer;
import be.jalrato.daisyonlineandroid.app.core.player.audio.LocalAudioProducer;
import be.jalrato.daisyonlineandroid.app.core.player.audio.TtsAudioProducer;
import be.jalrato.daisyonlineandroid.app.core.player.behaviour.AllowInput;
import be.jalrato.daisyonlineandroid.app.core.player.behaviour.IgnoreInput;
import be.jalrato.daisyonlineandroid.app.core.player.error.DaisyPlayerErrorHandler;
import be.jalrato.daisyonlineandroid.app.core.player.interfaces.InputBehaviour;
import be.jalrato.daisyonlineandroid.app.core.player.misc.DurationCalculator;
import be.jalrato.daisyonlineandroid.app.core.player.misc.ElapsedTimeCalculator;
import be.jalrato.daisyonlineandroid.app.core.player.misc.ParseInfoHelper;
import be.jalrato.daisyonlineandroid.app.core.player.notification.DaisyPlayerNotificationManager;
import be.jalrato.daisyonlineandroid.app.core.player.smil.SmilDownloader;
import be.jalrato.daisyonlineandroid.app.core.player.smil.SmilProducer;
import be.jalrato.daisyonlineandroid.app.core.player.tts.interfaces.TtsEngine;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.daisyparser.Position;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.core.service.MediaService;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DaisyPlayer extends MediaService implements Player.Listener,
	MediaService.MediaButtonListener,
	DaisyPlayerNotificationManager.NotificationListener,
	DaisyPlayerErrorHandler.DaisyPlayerErrorHandlerListener {

	private static final String TAG = "DaisyPlayer";
	
	/**
	 * Poll period for start(), so the clip-end check and time reports run about 31 times a second.
	 */
	private static final long HANDLER_INTERVAL_MS = 32;
	/**
	 * If expectedCall has not cancelled the timer within this delay after init, the service drops
	 * its starting notification and posts a stop.
	 */
	private static final long SERVICE_CREATED_NOTIFICATION_TIMER_MS = 3000;

	/**
	 * Gap in milliseconds used by switchNode with filter on: current clipEnd 10000 and next
	 * clipBegin 10030 differ by 30, which is not above 50, so no seek is made and audio continues
	 * without a jump.
	 */
	private static final long MINIMUM_SEEK_THRESHOLD = 50;

	/**
	 * Fade-out length split into steps of the next constant: 15000 / 250 gives 60 volume steps.
	 */
	private static final int SLEEP_TIMER_FADEOUT_TIME = 15000;
	private static final int SLEEP_TIMER_FADEOUT_TIME_INTERVAL = 250;

	/**
	 * Shared instance that blocks input while a navigation lookup is in flight; allowInput is
	 * built by setAllowInput once both book and nodeProvider exist.
	 */
	private final InputBehaviour ignoreInput = new IgnoreInput();

	private final Config config = Application.getInstance().getConfig();

	/**
	 * Starts as ignoreInput, so togglePlay only queues a manual play until setAllowInput runs in
	 * playFirstNode.
	 */
	private InputBehaviour inputBehaviour = ignoreInput;
	private InputBehaviour allowInput;

	private Content content;
	private AsyncDaisyBook book;
	private DurationCalculator durationCalculator;

	/**
	 * Holds the subscriptions of the current book; reset disposes it and installs a fresh one,
	 * while onDestroy only disposes it.
	 */
	private CompositeDisposable cd = new CompositeDisposable();
	
	private Disposable initialNotificationRemover;
	private Disposable bookmarkDisposable;
	private Disposable fadeOutDisposable;
	private Disposable audioDisposable;
	
	private SimpleExoPlayer player;
	private DaisyPlayerErrorHandler errorHandler;
	
	private final List<DaisyPlayerListener> daisyPlayerListeners = new ArrayList<>();
	
	private DaisyPlayerNotificationManager notificationManager;
	private Notification notification;

	/**
	 * Created without a looper argument, so it posts to the thread that built the service;
	 * switchToNextNode reposts through it and onDestroy clears its queue.
	 */
	private final Handler handler = new Handler();

	/**
	 * Producer for nodes that have an audio filename; nodes without one, or every node when this
	 * is null, go to ttsAudioProducer. Each producer is paired with the media source factory below
	 * that matches its URIs.
	 */
	private AudioProducer<Node> audioProducer;
	private TtsAudioProducer ttsAudioProducer;

	private ProgressiveMediaSource.Factory mediaSourceFactory;
	private ProgressiveMediaSource.Factory ttsMediaSourceFactory;

	public enum State {
		PLAYING,
		PAUSED
	}

	/**
	 * The intended play/pause state kept by this class, separate from ExoPlayer's own state;
	 * stateAtAudioFocusLoss records whether to resume when audio focus returns.
	 */
	private State state = State.PLAYING;
	private State stateAtAudioFocusLoss = State.PAUSED;

	private Navigation navigation;

	/**
	 * True when the user asked to play before input was allowed; playFirstNode consumes it and
	 * sets it back to null, and null counts as false.
	 */
	private Boolean queuedPlay;
	/**
	 * Last playback state reported through onPlayerStateChanged; the poll reads it to notice
	 * STATE_ENDED, and reset puts it back to 0.
	 */
	private int playerState;
	/**
	 * True while a switch to the next node is running, so the poll does not start a second switch
	 * before the callback clears it.
	 */
	private boolean isPending;
	/**
	 * True while the current node plays through TTS; the poll then skips the clip-end check and
	 * onPlayerStateChanged feeds the queued chunks instead.
	 */
	private boolean isPlayingTts;

	/**
	 * NULL_NODE marks that no node has been chosen since the last reset.
	 */
	private Node currentNode = AsyncDaisyBook.NULL_NODE;
	/**
	 * URIs the producer emitted for the current node; the first one is prepared when the producer
	 * completes and, for TTS, the rest are played one by one as each ends.
	 */
	private final List<Uri> audioQueue = new ArrayList<>();
	private NodeProvider nodeProvider;

	private boolean initialized = false;

	/**
	 * Bus event; once initialize(true) has registered for it, receiving one removes the foreground
	 * notification and stops the service.
	 */
	public static class StopDaisyPlayer {
	}

	/**
	 * Bus event posted by setStateInternal on each state change.
	 */
	public static class PlayerStateChanged {

		private final State state;

		public PlayerStateChanged(State state) {
			this.state = state;
		}

		public State getState() {
			return state;
		}
	}

	public static void stop() {
		RxBus.getInstance()
			.post(new StopDaisyPlayer());
	}

	/**
	 * Stops only when the cached readable is a DaisyReadable whose content directory equals the
	 * given one; when the cache holds no DaisyReadable the player is stopped regardless.
	 */
	public static void stop(Content content) {
		//only if the content matches
		if (Cache.get(Key.READABLE) != null && Cache.get(Key.READABLE) instanceof DaisyReadable) {
			DaisyReadable daisyReadable = Cache.get(Key.READABLE);

			if (daisyReadable != null && daisyReadable.content.getDirectory().equals(content.getDirectory())) {
				DaisyPlayer.stop();
			}
		} else {
			DaisyPlayer.stop();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// init does nothing when the app is not in the foreground.
		init();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The last mark is saved before content is cleared and before the player is released,
		// since it needs both the content and the current playback position.
		stopForeground(true);

		//final move, save the last mark and sync the bookmarks
		saveLastMark(content);

		if (content != null) {
			BookmarkManager.getInstance()
				.syncBookmarksAndForget(content, content.getCurrentVolume());

			content = null;
		}

		// Drops any pending switchToNextNode retry so it cannot run after teardown.
		handler.removeCallbacksAndMessages(null);

		cd.dispose();

		if (initialNotificationRemover != null) {
			initialNotificationRemover.dispose();
			initialNotificationRemover = null;
		}

		if (fadeOutDisposable != null) {
			fadeOutDisposable.dispose();
			fadeOutDisposable = null;
		}

		if (audioDisposable != null) {
			audioDisposable.dispose();
			audioDisposable = null;
		}

		if (ttsAudioProducer != null) {
			ttsAudioProducer.dispose();
			ttsAudioProducer = null;
		}

		if (notificationManager != null) {
			notificationManager.dispose();
			notificationManager = null;
		}

		if (bookmarkDisposable != null) {
			bookmarkDisposable.dispose();
			bookmarkDisposable = null;
		}

		// Detaching the listener before release keeps late ExoPlayer callbacks from reaching a
		// destroyed service.
		if (player != null) {
			player.removeListener(this);
			player.release();
		}

		daisyPlayerListeners.clear();

		super.onDestroy();
	}

	/**
	 * An existing audio producer is kept; only when none is set does the book get a local
	 * producer, and setProviders may later replace it with a streaming one.
	 */
	public void setReadable(DaisyReadable readable) {
		this.content = readable.content;
		this.book = readable.source;

		if (audioProducer == null) {
			setAudioProducer(new LocalAudioProducer(book, getApplicationContext()));
		}
	}

	public void setNodeProvider(NodeProvider nodeProvider) {
		this.nodeProvider = nodeProvider;
	}

	/**
	 * A streaming producer gets an HTTP source with 8 second connect and read timeouts,
	 * cross-protocol redirects and, when a session exists, its cookie on every request; any other
	 * producer gets the default data source. prepareForPlay uses this factory for every
	 * recorded-audio node.
	 */
	public void setAudioProducer(AudioProducer<Node> audioProducer) {
		this.audioProducer = audioProducer;

		if (audioProducer instanceof AudioStreamProducer) {
			DefaultHttpDataSource.Factory factory =
				new DefaultHttpDataSource.Factory()
					.setUserAgent(Util.getUserAgent(this, getPackageName()))
					.setAllowCrossProtocolRedirects(true)
					.setConnectTimeoutMs(8000)
					.setReadTimeoutMs(8000);

			if (SessionManager.getInstance().getCurrent() != null) {
				factory.setDefaultRequestProperties(
					Collections.singletonMap(
						"Cookie",
						SessionManager.getInstance().getCurrent().getCookie()
					)
				);
			}

			this.mediaSourceFactory = new ProgressiveMediaSource.Factory(factory);
		} else {
			this.mediaSourceFactory = new ProgressiveMediaSource.Factory(
				new DefaultDataSourceFactory(
					this,
					Util.getUserAgent(this, getPackageName())
				)
			);
		}
	}

	//custom tts engine
	public void setTtsEngine(TtsEngine ttsEngine) {
		// Also builds the factory that prepareForPlay pairs with TTS output for nodes lacking an
		// audio filename.
		ttsAudioProducer = new TtsAudioProducer(ttsEngine);

		ttsMediaSourceFactory =
			new ProgressiveMediaSource.Factory(
				new DefaultDataSourceFactory(
					this,
					Util.getUserAgent(this, getPackageName())
				)
			);
	}

	public void setNavigation(Navigation navigation) {
		this.navigation = navigation;
	}

	public void addDaisyPlayerListener(DaisyPlayerListener listener) {
		daisyPlayerListeners.add(listener);
	}

	public void removeDaisyPlayerListener(DaisyPlayerListener listener) {
		daisyPlayerListeners.remove(listener);
	}

	/**
	 * Tears down the current book so another can be loaded; the player is released but not rebuilt
	 * here, so initialize(true) must follow before playback. The error handler is created first so
	 * failures during the new setup are still reported.
	 */
	public void reset() {
		cd.dispose();
		cd = new CompositeDisposable();

		//register as error handler in case of error during set up
		errorHandler = new DaisyPlayerErrorHandler(this);
		cd.add(errorHandler);

		audioQueue.clear();

		if (notificationManager != null) {
			notificationManager.dispose();
		}

		if (player != null) {
			player.removeListener(this);
			player.stop();
			player.clearMediaItems();
			player.release();
		}

		if (ttsAudioProducer != null) {
			ttsAudioProducer.dispose();
		}

		isPlayingTts = false;

		ttsAudioProducer = null;
		ttsMediaSourceFactory = null;

		book = null;
		content = null;

		if (nodeProvider != null) {
			nodeProvider.dispose();
		}

		nodeProvider = null;
		audioProducer = null;

		isPending = false;

		// State goes back to PLAYING, but setupPlayer later overwrites it from the auto-play
		// setting.
		state = State.PLAYING;
		stateAtAudioFocusLoss = State.PAUSED;

		playerState = 0;

		currentNode = AsyncDaisyBook.NULL_NODE;
	}

	/**
	 * Plays the first node, then starts the poll. switchMapSingle drops a pending elapsed-time
	 * calculation when the next tick arrives, so only the newest result reaches the subscriber.
	 * Progress is time / duration * 100: at 30000 ms of a 120000 ms book it is 25. Without a
	 * duration, the first listener returning a non-null page progress supplies it.
	 */
	public void start(Position position) {
		playFirstNode(position);

		cd.add(
			Flowable.interval(HANDLER_INTERVAL_MS, TimeUnit.MILLISECONDS)
				.onBackpressureDrop()
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.switchMapSingle(time ->
					ElapsedTimeCalculator.calculateElapsedTime(
						content.getParseInfo(),
						book,
						getPlaybackPosition()
					)
				)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
					time -> {
						// Progress and the sleep check are skipped during a fade-out, so the
						// fading tail neither changes progress nor fires the timer again.
						if (fadeOutDisposable == null) {
							double duration = 0;

							if (durationCalculator != null) {
								duration = (int) durationCalculator.getDuration();
							}

							//without parse info support, use the progress given
							//by daisy player components
							if (config.supportsBookshelfProgress()) {
								if (duration > 0) {
									//update the content progress here
									content.setProgress((int) ((time / duration) * 100));
								} else {
									for (DaisyPlayerListener listener : daisyPlayerListeners) {
										Integer progress = listener.getPageProgress();

										if (progress != null) {
											content.setProgress(progress);
											break;
										}
									}
								}
							}
						}

						for (DaisyPlayerListener listener : daisyPlayerListeners) {
							listener.onPlaybackTimeChanged((int) Math.round(time));
						}

						if (fadeOutDisposable == null) {
							// The stored sleep time is an absolute deadline in epoch milliseconds;
							// 0 means no timer is set.
							long sleepTime = SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L);

							if (sleepTime > 0 && sleeptimeElapsed(sleepTime)) {
								RxBus.getInstance()
									.post(new SleepTimerController.SleepTimerEvent(true));

								return;
							}
						}

						if (isPending
							|| isPlayingTts
							|| currentNode.equals(AsyncDaisyBook.NULL_NODE)) {
							return;
						}

						long playbackPosition = player.getCurrentPosition();
						final long clipEnd = currentNode.getClipEnd();

						// Passing clipEnd, or the player reaching the end of its media, ends the
						// node. On the last node the book pauses once, because the state check
						// stops the analytics log from repeating on later ticks.
						if (playbackPosition > clipEnd || playerState == Player.STATE_ENDED) {
							if (book.isLastNode()) {
								if (state != State.PAUSED) {
									if (content != null && !content.isLocal()) {
										AnalyticsManager.getInstance()
											.log("Book ended",
												content.getContentId(),
												"lydhor");
									}

									pause();
								}

								return;
							}

							// Set before the switch starts so the following ticks return early
							// until the callback clears it.
							isPending = true;

							switchToNextNode(value -> isPending = false);
						}
					},
					throwable -> errorInternal(throwable.getMessage())
				)
		);
	}

	/**
	 * Fully available content uses the resources it already has; otherwise they are fetched for
	 * the current session and stored on the content before being returned.
	 */
	public Single<List<Resource>> getContentResources(Content content) {
		if (content.is("FULLY_AVAILABLE")) {
			return Single.just(
				content.getResources()
			);
		} else {
			return ServiceManager.getInstance()
				.requestResources(SessionManager.getInstance().getCurrent(), content.getContentId())
				.map(
					resources -> {
						content.setResources(resources);
						return content.getResources();
					}
				);
		}
	}

	/**
	 * Fully available content keeps the current audio producer and only gets a node provider;
	 * other content gets a streaming producer and a node provider built from freshly fetched
	 * resources.
	 */
	public Single<Boolean> setProviders() {
		if (content.is("FULLY_AVAILABLE")) {
			setNodeProvider(new NodeProvider(book, new SmilProducer(content.getResources())));

			return Single.just(true);
		} else {
			return getContentResources(content)
				.map(
					resources -> {
						setAudioProducer(
							new AudioStreamProducer(resources)
						);

						setNodeProvider(
							new NodeProvider(book, new SmilProducer(resources))
						);

						return true;
					}
			);
		}
	}

	/**
	 * Cancels the startup timer set in init and promotes the service to foreground, keeping it
	 * alive past the three second limit.
	 */
	public void expectedCall() {
		disposeNotificationRemover();

		startForeground();
	}

	/**
	 * With full true this is the first-time setup for the book; with full false it only replays
	 * the current state, content, time, navigation and highlight to the listeners. Nothing happens
	 * while no content is set.
	 */
	public void initialize(boolean full) {
		if (content == null) {
			return;
		}

		if (full) {
			updateMediaSession(content);

			setupPlayer();
			setupNotification();

			final RxBus rxBus = RxBus.getInstance();

			// Each bus registration goes into cd, so reset or destroy ends it together with the
			// book.
			cd.add(
				rxBus.register(
					ReadingSpeedDialogController.ReadingSpeedChangedEvent.class,
					event -> setReadingSpeed(event.readingSpeed)
				)
			);

			cd.add(
				rxBus.register(
					PageController.BookPageNavigatedEvent.class,
					e -> play(e.index)
				)
			);

			cd.add(
				rxBus.register(
					HeadingController.BookHeadingNavigatedEvent.class,
					e -> play(e.index, 0)
				)
			);

			cd.add(
				rxBus.register(
					BookmarkController.BookmarkNavigatedEvent.class,
					e -> play(e.position, true)
				)
			);

			cd.add(
				rxBus.register(
					SearchTextController.NavigateByNodeIdEvent.class,
					e -> play(e.id)
				)
			);

			cd.add(
				rxBus.register(
					SleepTimerController.SleepTimerEvent.class,
					e -> triggerSleepTimer()
				)
			);

			cd.add(
				RxBus.getInstance()
					.register(
						StopDaisyPlayer.class,
						v -> {
							stopForeground(true);
							stopSelf();
						}
					)
			);

			// The book is disposed together with the composite.
			cd.add(book);

			// Once the providers are ready, the stored last mark becomes the resume Position; with
			// no mark it stays null and playback starts at the book's current node.
			DisposableUtil.addToComposite(setProviders(), cd)
				.subscribe(
					ok -> {
						final SmilDownloader downloader = new SmilDownloader();

						Position load = null;
						Bookmark bookmark = BookmarkManager.getInstance()
							.getLastMark(this.content, this.content.getCurrentVolume());

						if (bookmark != null) {
							load = new Position(
								bookmark.getUri(),
								bookmark.getNcxRef(),
								bookmark.getTimeOffset(),
								bookmark.getCharOffset()
							);
						}

						final Position finalLoad = load;

						// start is posted to the main looper because the download chain runs on an
						// io thread; the one second delay holds back reading parse info until
						// after that post.
						DisposableUtil.addToComposite(
							downloader.download(this.content)
								// A download failure still starts playback, without parse info.
								.doOnError(throwable -> new Handler(Looper.getMainLooper()).post(() -> start(finalLoad)))
								.map(
									ok2 -> {
										// Playback starts once the SMIL files are downloaded,
										// before parse info is read.
										new Handler(Looper.getMainLooper()).post(() -> start(finalLoad));

										return ok2;
									}
								)
								.delay(1000, TimeUnit.MILLISECONDS),
							cd
						)
							.flatMapMaybe(files -> ParseInfoHelper.getParseInfo(book, content))
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(
								parseInfo -> onParseInfoRetrieved(),
								throwable -> throwable.printStackTrace()
							);

						// Added to cd so a reset or destroy cancels the download.
						cd.add(downloader);
					},
					throwable -> errorInternal(throwable.getMessage())
				);
		} else {
			// Light re-initialisation: parse info already present is announced again before the
			// per-listener replay below.
			if (content.getParseInfo() != null) {
				onParseInfoRetrieved();
			}

			for (DaisyPlayerListener listener : daisyPlayerListeners) {
				listener.onStateChanged(state);

				listener.onContentChanged(
					book,
					book.getTextFile(currentNode)
				);

				// Elapsed time is computed once per listener from the current playback position
				// and sent only to that listener; errors are ignored.
				DisposableUtil.addToComposite(
					ElapsedTimeCalculator.calculateElapsedTime(
						this.content.getParseInfo(),
						this.book,
						getPlaybackPosition()
					),
					cd
				)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(
						time -> listener.onPlaybackTimeChanged((int) Math.round(time)),
						error -> {
						}
					);

				listener.onNavigationAvailable(book.getNavigationList());

				if (!currentNode.equals(AsyncDaisyBook.NULL_NODE)) {
					listener.onHighlightChanged(currentNode);
				}
			}
		}
	}

	/**
	 * Returns without a notification when the app is in the background. Otherwise it arms the
	 * startup timer, builds a placeholder notification and enters foreground. If the timer fires,
	 * startForeground is called before stopForeground, then a stop is posted on the bus.
	 */
	private void init() {
		if (!((App) getApplication()).isAppInForeground()) {
			return;
		}

		initialized = true;

		if (initialNotificationRemover == null) {
			final long startTime = System.currentTimeMillis();

			initialNotificationRemover =
				Observable.timer(SERVICE_CREATED_NOTIFICATION_TIMER_MS, TimeUnit.MILLISECONDS)
					.subscribe(
						v -> {
							Log.e("daisy", "notification remover triggered after " + (System.currentTimeMillis() - startTime));

							//should not happen!
							startForeground();
							stopForeground(true);
							stop();
						},
						e -> {
						}
					);
		}

		// The placeholder shows the starting text until DaisyPlayerNotificationManager delivers
		// its own notification through onNotificationStarted.
		DaisyPlayerNotificationManager.createChannel(this, "DAISY PLAYBACK");
		notification = new NotificationCompat.Builder(getApplicationContext(), "DAISY PLAYBACK")
			.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
			.setOngoing(true)
			.setContentText(getString(R.string.player_starting))
			.setSmallIcon(R.mipmap.ic_launcher)
			.build();

		startForeground();

		//initial error handler
		errorHandler = new DaisyPlayerErrorHandler(this);
		cd.add(errorHandler);

		setMediaButtonListener(this);
	}

	/**
	 * Syncs bookmarks every given number of seconds while playing; 0 or less leaves the current
	 * uploader running. A tick that finds the player paused syncs one last time and then disposes
	 * itself; the next switch to PLAYING restarts it. With 60 the sync runs every minute.
	 */
	private void bookmarkUploader(int seconds) {
		if (seconds > 0) {
			if (bookmarkDisposable != null) {
				bookmarkDisposable.dispose();
			}

			bookmarkDisposable =
				Flowable.interval(seconds,  TimeUnit.SECONDS)
					.onBackpressureDrop()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(
						i -> {
							if (this.content != null) {
								BookmarkManager.getInstance()
									.syncBookmarksAndForget(this.content, this.content.getCurrentVolume());
							}

							if (state == State.PAUSED) {
								if (bookmarkDisposable != null) {
									bookmarkDisposable.dispose();
								}
							}
						},
						e -> {
						}
					);
		}
	}

	private void disposeNotificationRemover() {
		if (initialNotificationRemover != null) {
			initialNotificationRemover.dispose();
			initialNotificationRemover = null;
		}
	}

	/**
	 * The stored deadline is removed first so the poll does not fire the timer again; the fade
	 * only starts when playing.
	 */
	private void triggerSleepTimer() {
		SystemSettings.remove(SystemSetting.SLEEP_TIME);

		if (state == State.PLAYING) {
			fadeOut();

			if (config.isSupportsSleeptimerEndedMessage()) {
				Toast
					.makeText(
						getApplicationContext(),
						getString(R.string.sleeptimer_toast_ended),
						Toast.LENGTH_SHORT
					)
					.show();
			}
		}
	}

	public AsyncDaisyBook getBook() {
		return book;
	}

	/**
	 * Posts true only for an AllowInput, so the reader controller can enable or disable its
	 * controls to match.
	 */
	private void updateInputBehavior(InputBehaviour behavior) {
		inputBehaviour = behavior;

		RxBus.getInstance().post(
			new DaisyReaderController.InputChange(inputBehaviour instanceof AllowInput)
		);
	}

	/**
	 * Input stays ignored until playFirstNode allows it. The auto-play setting picks the initial
	 * state; only when that is PLAYING are the media session activated and audio focus requested.
	 */
	private void setupPlayer() {
		updateInputBehavior(new IgnoreInput());

		//set up exoplayer
		final SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);

		builder.setTrackSelector(new DefaultTrackSelector(this));

		//build the player
		player = builder.build();
		player.addListener(this);
		//set player state to valid status

		final int defaultReadingSpeed = getResources().getInteger(R.integer.reading_speed_default);

		setReadingSpeed(SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, defaultReadingSpeed));

		state = (config.supportsAutoPlay() ? State.PLAYING : State.PAUSED);

		setStateInternal(state);

		if (state == State.PLAYING) {
			setMediaSessionActive();
			requestFocus();
			setMediaPlaybackState(true);
		} else {
			setMediaPlaybackState(false);
		}

		for (DaisyPlayerListener listener : daisyPlayerListeners) {
			listener.onStateChanged(state);
		}
	}

	/**
	 * Needs the media session token and the player, so it must run after updateMediaSession and
	 * setupPlayer, as initialize does.
	 */
	private void setupNotification() {
		notificationManager = new DaisyPlayerNotificationManager(
			this,
			"DAISY PLAYBACK",
			mediaSession.getSessionToken(),
			player,
			this,
			this::handleNotificationAction
		);
	}

	/**
	 * time is an absolute deadline in milliseconds; the result is true at or after it.
	 */
	private boolean sleeptimeElapsed(long time) {
		return time - System.currentTimeMillis() <= 0;
	}

	/**
	 * Returns false while book or nodeProvider is missing; callers then drop the request.
	 */
	private boolean setAllowInput() {
		if (book == null || nodeProvider == null) {
			return false;
		}

		updateInputBehavior(
			allowInput = new AllowInput(book, nodeProvider)
		);

		return true;
	}

	/**
	 * Expects currentNode to be NULL_NODE, as after a reset; otherwise it reports error 644. With
	 * no resume position it navigates to the book's current node without forcing PLAYING, so the
	 * state chosen by setupPlayer still decides whether audio starts, unless a manual play was
	 * queued.
	 */
	private void playFirstNode(Position resumePosition) {
		setAllowInput();

		if (!currentNode.equals(AsyncDaisyBook.NULL_NODE)) {
			errorInternal(
				"644 " + getApplicationContext().getString(R.string.error_open)
			);
		} else {
			nodeProvider.getNode(
				book.getCurrentNode(),
				startNode -> {
					for (DaisyPlayerListener listener : daisyPlayerListeners) {
						listener.onContentChanged(
							book,
							book.getTextFile(startNode)
						);

						listener.onNavigationAvailable(book.getNavigationList());
					}

					if (resumePosition == null) {
						navigate(
							startNode,
							queuedPlay != null && queuedPlay
						);
					} else {
						play(
							resumePosition,
							queuedPlay != null && queuedPlay
						);
					}

					queuedPlay = null;
				}
			);
		}
	}

	/**
	 * Stops the player unless it is idle or ready. TTS is chosen when there is no audio producer
	 * or the node has no audio filename. The previous producer subscription is disposed so late
	 * URIs from an earlier node cannot enter the queue, and regular files in the TTS temp
	 * directory are deleted. Only recorded audio is seeked to clipBegin, since each TTS file
	 * begins with the node itself.
	 */
	private void prepareForPlay(Node node) {
		if (player != null) {
			if (playerState != Player.STATE_IDLE && playerState != Player.STATE_READY) {
				player.stop();
			}

			AudioProducer<Node> producer;
			ProgressiveMediaSource.Factory factory;
			boolean seekInternalBoundaries = false;

			if (audioProducer == null || node.getAudioFilename() == null) {
				isPlayingTts = true;

				//play using tts
				producer = ttsAudioProducer;
				factory = ttsMediaSourceFactory;
			} else {
				isPlayingTts = false;

				producer = audioProducer;
				factory = mediaSourceFactory;

				seekInternalBoundaries = true;
			}

			if (audioDisposable != null) {
				audioDisposable.dispose();
				audioDisposable = null;
			}

			File toDelete = Storage.getInstance().getTtsTempFile();
			File[] files = toDelete.listFiles();

			for (File file : files) {
				if (!file.isDirectory()) {
					file.delete();
				}
			}

			audioQueue.clear();

			final boolean boundaryFlag = seekInternalBoundaries;
			final ProgressiveMediaSource.Factory finalFactory = factory;

			// Observed on the main thread, so audioQueue is only touched there; all URIs are
			// collected first and the first one is prepared when the producer completes.
			audioDisposable = producer.getAudio(node)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(
					uri -> audioQueue.add(uri),
					throwable -> {
						isPlayingTts = false;

						errorInternal(
							throwable.getMessage()
						);

						throwable.printStackTrace();
					},
					() -> {
						player.prepare(
							finalFactory.createMediaSource(
								new MediaItem.Builder()
									.setUri(audioQueue.remove(0))
									.build()
							)
						);

						if (state == State.PLAYING) {
							player.setPlayWhenReady(true);
						}

						if (boundaryFlag) {
							player.seekTo(node.getClipBegin());
						}
					}
				);
		}
	}

	/**
	 * Stop marks the state PAUSED before posting the stop, so listeners see a pause before the
	 * service goes away.
	 */
	private void handleNotificationAction(String action) {
		switch (action) {
			case "be.jalrato.daisyonlineandroid.action.play":
				play();

				break;

			case "be.jalrato.daisyonlineandroid.action.pause":
				pause(true);

				break;

			case "be.jalrato.daisyonlineandroid.action.next":
				next();

				break;

			case "be.jalrato.daisyonlineandroid.action.prev":
				previous();

				break;

			case "be.jalrato.daisyonlineandroid.action.stop":
				setStateInternal(State.PAUSED);

				stop();

				break;

			default:
				break;
		}
	}

	/**
	 * Prepares the next TTS chunk from the queue; no seek is needed because each chunk starts at
	 * its beginning.
	 */
	private void playTtsUri(Uri uri) {
		player.prepare(
			ttsMediaSourceFactory.createMediaSource(
				new MediaItem.Builder()
					.setUri(uri)
					.build()
			)
		);

		if (state == State.PLAYING) {
			player.setPlayWhenReady(true);
		}
	}

	/**
	 * Does nothing without a player or when already playing. The reading speed is read again from
	 * settings before playback resumes.
	 */
	private void play() {
		if (player != null && state != State.PLAYING) {
			startForeground();
			setMediaSessionActive();
			requestFocus();

			final int defaultReadingSpeed = getResources().getInteger(R.integer.reading_speed_default);
			setReadingSpeed(SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, defaultReadingSpeed));

			player.setPlayWhenReady(true);

			setStateInternal(State.PLAYING);
		}
	}

	public void pause() {
		pause(false);
	}

	/**
	 * save is true for user pauses from the notification and togglePlay, which store the last mark
	 * and sync bookmarks; pauses from focus loss, headphones, the sleep timer or the book ending
	 * skip that.
	 */
	public void pause(boolean save) {
		if (player != null && state != State.PAUSED) {
			//sync last mark
			if (content != null && save) {
				saveLastMark(content);

				BookmarkManager.getInstance()
					.syncBookmarksAndForget(content, content.getCurrentVolume());
			}

			player.setPlayWhenReady(false);

			setStateInternal(State.PAUSED);
		}
	}

	public void togglePlay() {
		togglePlay(false);
	}

	/**
	 * Before input is allowed, a manual toggle is remembered in queuedPlay and honoured by
	 * playFirstNode; a non-manual one is dropped.
	 */
	public void togglePlay(boolean manual) {
		if (!(inputBehaviour instanceof AllowInput)) {
			if (manual) {
				queuedPlay = true;
			}

			return;
		}

		switch (state) {
			case PLAYING:
				pause(true);

				break;

			case PAUSED:
				play();

				break;
		}
	}

	/**
	 * Each play overload snapshots the active behaviour, switches to ignoreInput while the lookup
	 * runs, then navigates with PLAYING forced and restores allowInput in the callback. A request
	 * made during another lookup therefore goes to ignoreInput.
	 */
	public void play(int position, int answer) {
		if (allowInput != null || setAllowInput()) {
			final InputBehaviour current = inputBehaviour;

			updateInputBehavior(ignoreInput);

			current.play(
				position,
				answer,
				node -> {
					navigate(node, true);
					updateInputBehavior(allowInput);
				}
			);
		}
	}

	public void play(int position) {
		if (allowInput != null || setAllowInput()) {
			final InputBehaviour current = inputBehaviour;

			updateInputBehavior(ignoreInput);

			current.play(
				position,
				node -> {
					navigate(node, true);
					updateInputBehavior(allowInput);
				}
			);
		}
	}

	/**
	 * Unlike the other overloads, the caller decides whether the resolved node starts playing.
	 */
	public void play(Position interruptedPosition, boolean shouldPlay) {
		if (allowInput != null || setAllowInput()) {
			final InputBehaviour current = inputBehaviour;

			updateInputBehavior(ignoreInput);

			current.play(
				interruptedPosition,
				node -> {
					navigate(node, shouldPlay);
					updateInputBehavior(allowInput);
				}
			);
		}
	}

	/**
	 * The node is looked up by id using the content's parse info.
	 */
	public void play(String id) {
		if (allowInput != null || setAllowInput()) {
			final InputBehaviour current = inputBehaviour;

			updateInputBehavior(ignoreInput);

			current.play(
				id,
				content.getParseInfo(),
				node -> {
					navigate(node, true);
					updateInputBehavior(allowInput);
				}
			);
		}
	}

	/**
	 * Sets the node, updates the highlight and optionally forces PLAYING before preparing audio;
	 * seekTo then also seeks recorded audio to clipBegin straight away.
	 */
	public void navigate(Node node, boolean play) {
		currentNode = node;

		for (DaisyPlayerListener listener : daisyPlayerListeners) {
			listener.onHighlightChanged(node);
		}

		if (play) {
			setStateInternal(State.PLAYING);
		}

		prepareForPlay(node);
		seekTo(node);
	}

	/**
	 * Works only when parse info exists; filter off makes switchNode seek even within the same
	 * audio file.
	 */
	public void jumpTo(long elapsedTime) {
		ParseInfo parseInfo = content.getParseInfo();

		if (parseInfo != null) {
			DisposableUtil.addToComposite(book.getNodeFromTime(elapsedTime, parseInfo), cd)
				.subscribe(
					node -> switchNode(node, false),
					throwable -> {
					}
				);
		}
	}

	public void previous() {
		previous(navigation);
	}

	/**
	 * The current position goes to the behaviour with the navigation type. When the resolved node
	 * should be skipped, sentence navigation steps back again, and the book's next node is
	 * fetched: if that is playable input is restored and playback moves forward a sentence,
	 * otherwise it steps back a sentence.
	 */
	public void previous(Navigation nav) {
		if (player != null) {
			if (allowInput != null || setAllowInput()) {
				final long position = player.getCurrentPosition();
				final InputBehaviour current = inputBehaviour;

				updateInputBehavior(ignoreInput);

				current.previous(
					nav,
					position,
					node -> {
						if (!shouldPlayNode(node)) {
							if (nav == Navigation.SENTENCE) {
								previous(Navigation.SENTENCE);
							}

							DisposableUtil.addToComposite(book.getNextNode(), cd)
								.subscribe(
									newStartNode -> {
										if (!shouldPlayNode(newStartNode)) {
											previous(Navigation.SENTENCE);

											return;
										}

										updateInputBehavior(allowInput);

										next(Navigation.SENTENCE);
									},
									throwable -> {
									}
								);

							return;
						}

						switchNode(node);

						updateInputBehavior(allowInput);
					}
				);
			}
		}
	}

	public void next() {
		next(navigation);
	}

	/**
	 * Same pattern as previous with the directions swapped: a skipped node triggers another
	 * sentence step forward, and the fetched next node decides between stepping back a sentence
	 * and continuing forward.
	 */
	public void next(Navigation nav) {
		if (player != null) {
			if (allowInput != null || setAllowInput()) {
				final long position = player.getCurrentPosition();
				final InputBehaviour current = inputBehaviour;

				updateInputBehavior(ignoreInput);

				current.next(
					nav,
					position,
					node -> {
						if (!shouldPlayNode(node)) {
							next(Navigation.SENTENCE);

							DisposableUtil.addToComposite(book.getNextNode(), cd)
								.subscribe(
									newStartNode -> {
										if (!shouldPlayNode(newStartNode)) {
											next(Navigation.SENTENCE);

											return;
										}

										updateInputBehavior(allowInput);

										previous(Navigation.SENTENCE);
									},
									throwable -> Log.e("err", "err")
								);

							return;
						}

						switchNode(node);

						updateInputBehavior(allowInput);
					});
			}
		}
	}

	/**
	 * 0 when there is no player; saveLastMark treats 0 as nothing to save.
	 */
	public long getPlaybackPosition() {
		return player != null ? player.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return durationCalculator != null ? (int) durationCalculator.getDuration() : 0;
	}

	/**
	 * The setting is a percentage: 150 becomes a speed of 1.5. The player must already exist.
	 */
	public void setReadingSpeed(int percentage) {
		//percentage, divide by 100 to get the speed
		final PlaybackParameters params = new PlaybackParameters(percentage / 100f);

		player.setPlaybackParameters(params);
	}

	@Override
	protected void onHeadPhonesDisconnected() {
		// Pauses without saving the last mark.
		if (player != null && state == State.PLAYING) {
			pause();
		}
	}

	@Override
	protected void audioFocusChanged(boolean gained) {
		// On loss the current state is remembered and playback paused; on gain it resumes only if
		// it was playing at the loss. A call arriving while the book plays pauses it, and the book
		// resumes when focus returns.
		if (gained) {
			if (stateAtAudioFocusLoss == State.PLAYING && player != null) {
				play();
			}
		} else {
			stateAtAudioFocusLoss = state;

			if (player != null) {
				pause();
			}
		}
	}

	/**
	 * Skipped at position 0; otherwise the stored last mark for the current volume is updated in
	 * place, or created when none exists, and handed back to BookmarkManager.
	 */
	private void saveLastMark(Content content) {
		long playPosition = getPlaybackPosition();

		if (playPosition != 0) {
			Position position = book.getPosition(playPosition);

			if (position != null && content != null) {
				Lastmark mark = BookmarkManager.getInstance()
					.getLastMark(content, content.getCurrentVolume());

				if (mark == null) {
					mark = new Lastmark(
						content,
						content.getCurrentVolume(),
						position.getReference(),
						position.getUri(),
						position.getTimeOffset(),
						position.getCharOffset()
					);
				} else {
					mark.setNcxRef(position.getReference());
					mark.setUri(position.getUri());
					mark.setTimeOffset(position.getTimeOffset());
					mark.setCharOffset(position.getCharOffset());
				}

				BookmarkManager.getInstance().setLastMark(mark);
			}
		}
	}

	private void switchNode(Node node) {
		switchNode(node, false);
	}

	//compare node to current node
	private void switchNode(Node newNode, boolean filter) {
		saveLastMark(content);

		if (!newNode.equals(AsyncDaisyBook.NULL_NODE)) {
			for (DaisyPlayerListener listener : daisyPlayerListeners) {
				listener.onHighlightChanged(newNode);
			}

			if (!currentNode.shareSameTextFile(newNode)) {
				for (DaisyPlayerListener listener : daisyPlayerListeners) {
					listener.onContentChanged(book, book.getTextFile(newNode));
				}
			}

			if (!currentNode.shareSameAudioFile(newNode)) {
				prepareForPlay(newNode);
			} else if (!filter || Math.abs(newNode.getClipBegin() - currentNode.getClipEnd()) > MINIMUM_SEEK_THRESHOLD) {
				player.seekTo(newNode.getClipBegin());
			} else {
				//set current and do nothing
				currentNode = newNode;

				return;
			}

			seekTo(newNode);
		}

		currentNode = newNode;
	}

	/**
	 * Every switch to PLAYING restarts the bookmark uploader with the configured interval, where 0
	 * keeps it off.
	 */
	private void setStateInternal(State state) {
		this.state = state;

		if (state == State.PLAYING) {
			final int seconds = SystemSettings.get(SystemSetting.BOOKMARK_SYNC_REPEAT_TIME, Integer.class, 0);

			bookmarkUploader(seconds);
		}

		RxBus.getInstance().post(new PlayerStateChanged(state));

		setMediaPlaybackState(state == State.PLAYING);

		for (DaisyPlayerListener listener : daisyPlayerListeners) {
			listener.onStateChanged(state);
		}
	}

	/**
	 * Uses notification id 1. Until the notification manager exists, the notification is also
	 * posted directly. On API 31 and later, ForegroundServiceStartNotAllowedException is
	 * swallowed; any other exception is rethrown.
	 */
	private void startForeground() {
		try {
			if (notification != null) {
				startForeground(1, notification);
			}

			if (notificationManager == null && notification != null) {
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.notify(1, notification);
			}
		} catch (Exception e) {
			//ignore android.app.ForegroundServiceStartNotAllowedException
			//from api 31 onward
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
				!(e instanceof android.app.ForegroundServiceStartNotAllowedException)) {
				throw e;
			}
		}
	}

	/**
	 * Nodes without an audio filename play through TTS and are not seeked.
	 */
	private void seekTo(Node node) {
		if (node.getAudioFilename() != null) {
			long clipBegin = node.getClipBegin();

			player.seekTo(clipBegin);
		}
	}

	/**
	 * Listeners see PAUSED and the error, then the service stops itself; the overload below does
	 * the same with a numeric code.
	 */
	private void errorInternal(String error) {
		for (DaisyPlayerListener listener : daisyPlayerListeners) {
			listener.onStateChanged(State.PAUSED);
			listener.onError(error);
		}

		//call startForeground before stopping the service
		startForeground();
		stopForeground(true);
		stopSelf();
	}

	private void errorInternal(int code) {
		for (DaisyPlayerListener listener : daisyPlayerListeners) {
			listener.onStateChanged(State.PAUSED);
			listener.onError(code);
		}

		startForeground();
		stopForeground(true);
		stopSelf();
	}

	private void switchToNextNode(Callback<Boolean> callback) {
		switchToNextNode(callback, false);
	}

	/**
	 * Resume is true when this switch paused playback itself, to pass an unplayable node, while
	 * it played; a pause the user gave while the next node was fetched stays.
	 */
	private void switchToNextNode(Callback<Boolean> callback, boolean resume) {
		// For a node that should be skipped it pauses, records whether it was playing, and retries
		// through the handler with that flag. A playable node is switched to with filter on, so
		// back-to-back clips do not cause a seek. The callback, which clears isPending, runs only
		// once a playable node is reached.
		nodeProvider.getNode(
			book.getNextNode(),
			newNode -> {
				if (!shouldPlayNode(newNode)) {
					final boolean playing = resume || state == State.PLAYING;

					pause();

					handler.post(
						() -> switchToNextNode(callback, playing)
					);

					return;
				}

				switchNode(newNode, true);

				if (resume) {
					play();
				}

				if (callback != null) {
					callback.invoke(true);
				}
			}
		);
	}

	/**
	 * The skip list comes from the user's setting as a JSON array, defaulting to the configured
	 * list serialised with Gson, and a current session is required. With note skipping, a note is
	 * skipped unless the current node is itself a note. A node without audio is skipped only if
	 * the book has audio elsewhere, so books read only by TTS still play.
	 */
	private boolean shouldPlayNode(Node node) {
		String defaultAudioSkip = new Gson().toJson(Application.getInstance().getConfig().getDefaultAudioSkip());

		List<AudioSkip> audioSkip = Arrays.asList(
			new Gson().fromJson(
				SessionManager.getInstance().getCurrent().getUser().getSettings().get(UserSetting.AUDIO_SKIP_SETTING, String.class, defaultAudioSkip),
				AudioSkip[].class
			)
		);

		if (audioSkip.contains(AudioSkip.SKIP_NOTES)) {
			//when the current node is a note, keep playing
			if (currentNode.getType() == Node.Type.NOTE) {
				return true;
			}

			if (node.getType() == Node.Type.NOTE) {
				//skip this node
				return false;
			}
		}

		if (audioSkip.contains(AudioSkip.SKIP_NODES_WITHOUT_AUDIO)) {
			if (TextUtils.isEmpty(node.getAudioFilename())) {
				if (content != null) {
					//check for audio files
					//mp3
					if (!content.isLocal() && !content.is("FULLY_AVAILABLE")) {
						// Streamed content is checked for any audio resource; local or fully
						// available content is checked for an mp3 file in the book directory.
						for (Resource resource : content.getResources()) {
							if (resource.isAudio()) {
								//audio
								return false;
							}
						}
					} else if (book != null) {
						for (IFile file : book.getDirectory().listFiles()) {
							String extension = file.getExtension();

							if (extension != null && extension.equalsIgnoreCase("mp3")) {
								//audio
								return false;
							}
						}
					}
				}
			}
		}

		//if we reach this just play the node
		return true;
	}

	/**
	 * Blocks input and saves the last mark, then lowers the volume by a sixtieth of its start
	 * value every 250 ms: starting at 1.0 each step is about 0.0167. The interval counts from 0,
	 * so the tick numbered 60 ends the fade about 15 seconds in.
	 */
	private void fadeOut() {
		if (player == null) {
			return;
		}

		updateInputBehavior(ignoreInput);

		final float volume = player.getVolume();
		final int div = SLEEP_TIMER_FADEOUT_TIME / SLEEP_TIMER_FADEOUT_TIME_INTERVAL;

		float incr = volume / div;

		saveLastMark(content);

		if (fadeOutDisposable != null) {
			fadeOutDisposable.dispose();
			fadeOutDisposable = null;
		}

		fadeOutDisposable =
			Observable.interval(SLEEP_TIMER_FADEOUT_TIME_INTERVAL, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
					value-> {
						player.setVolume(player.getVolume() - incr);

						if (value == div ) {
							fadeOutDone(volume);
						}
					},
					throwable -> fadeOutDone(volume)
				);
	}

	/**
	 * Pauses, restores the starting volume so the next play is audible, re-enables input, and
	 * moves back with the SKIP_15_SECONDS navigation so resumed playback repeats part of the faded
	 * audio.
	 */
	private void fadeOutDone(float volume) {
		pause();

		if (player != null) {
			player.setVolume(volume);
		}

		if (allowInput == null) {
			setAllowInput();
		}

		updateInputBehavior(allowInput);
		previous(Navigation.SKIP_15_SECONDS);

		if (fadeOutDisposable != null) {
			fadeOutDisposable.dispose();
			fadeOutDisposable = null;
		}
	}

	/**
	 * With a duration calculator the poll can report progress as a percentage instead of asking
	 * listeners for page progress.
	 */
	public void onParseInfoRetrieved() {
		if (content == null) {
			return;
		}

		durationCalculator = new DurationCalculator(content.getParseInfo());

		for (DaisyPlayerListener listener : daisyPlayerListeners) {
			listener.onParseInfo();
		}
	}

	@Override
	public Single<Boolean> onSessionTimeout() {
		return setProviders()
			.map(
				ok -> {
					nodeProvider.getNode(
						book.getCurrentNode(),
						this::prepareForPlay
					);

					return ok;
				}
			);
	}

	@Override
	public void onFatalError(int code) {
		errorInternal(code);
	}

	@Override
	public void onPlayerError(PlaybackException error) {
		// ExoPlaybackException goes to its own handleError overload; any other PlaybackException
		// uses the general one.
		if (error instanceof ExoPlaybackException) {
			errorHandler.handleError((ExoPlaybackException) error);
		} else {
			errorHandler.handleError(error);
		}
	}

	@Override
	public void onNotificationStarted(int notificationId, Notification notification) {
		// Replaces the placeholder from init with the notification manager's own notification
		// before entering foreground again.
		this.notification = notification;

		startForeground();
	}

	@Override
	public void onNotificationCanceled() {
		stopForeground(true);
		stopSelf();
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// The state is stored for the poll's end check. Only for TTS does an ended chunk matter
		// here: the next queued chunk plays, and after the last one playback moves to the next
		// node unless this is the book's last, with isPending guarding the switch.
		playerState = playbackState;

		if (!isPlayingTts || playbackState != Player.STATE_ENDED) {
			return;
		}

		if (audioQueue.size() > 0) {
			playTtsUri(audioQueue.remove(0));
		} else {
			isPending = true;
			isPlayingTts = false;

			if (!book.isLastNode()) {
				switchToNextNode(
					value -> isPending = false
				);
			} else {
				//reset input lock
				isPending = false;
			}
		}
	}

	@Override
	public void onMediaButtonPlay() {
		play();
	}

	@Override
	public void onMediaButtonPause() {
		pause();
	}

	@Override
	public void onMediaButtonNext() {
		next();
	}

	@Override
	public void onMediaButtonPrevious() {
		previous();
	}

	/**
	 * getPageProgress supplies progress when there is no duration; null means the listener has
	 * none.
	 */
	public interface DaisyPlayerListener {
		void onStateChanged(State state);
		void onContentChanged(AsyncDaisyBook book, IFile file);
		void onHighlightChanged(Node node);
		void onPlaybackTimeChanged(int time);
		void onParseInfo();
		void onNavigationAvailable(List<Navigation> navigations);
		void onError(String message);
		void onError(int code);
		Integer getPageProgress();
	}
}
