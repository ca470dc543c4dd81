/*
 * Shows the current user's periodicals with the subscribed ones marked and lets the user subscribe
 * or cancel. `getContentList` fetches periodicals and subscriptions together, marks matches and
 * stores the subscription list on the user. `refresh` reloads only when not already loading, and
 * `renderContentList` sorts by the user's chosen order. Subscribe and cancel call the service,
 * post `SubscriptionChangedEvent` on success and reload. A submitted book action on the detail
 * screen also triggers a reload through the bus.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISubscriptionsController;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Comparators;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.subscriptions.Subscription;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionController extends RequestActionsController implements ISubscriptionsController {

	/**
	 * Posted on the bus after a successful subscribe or cancel.
	 */
	public static class SubscriptionChangedEvent {
	}

	public interface UIHandler extends RequestActionsController.UIHandler {
		void renderLoading(boolean state);
		void renderError(int errorMessage);
		void renderEmpty();
		void render(List<Content> contentList, Layout layout);
		void renderDetails();

		void renderSortSettings(SortType currentSortType, SortType[] sortTypeList);
	}

	private final Context context;
	private final UIHandler uiHandler;
	/**
	 * A `LinkedHashMap` keeps sort types in insertion order, which the sort dialog lists.
	 */
	private final Map<SortType, Comparator<Content>> comparatorMap = new LinkedHashMap<>();

	private Action issueContentAction;
	private Action returnContentAction;

	private boolean initialized;
	/**
	 * True while a list request is in flight; `refresh` is ignored while it is set.
	 */
	private boolean loading;
	private boolean destroyed;

	public SubscriptionController(Context context, UIHandler uiHandler) {
		super(context, uiHandler);

		this.context = context.getApplicationContext();
		this.uiHandler = uiHandler;

		init();
	}

	private void init() {
		issueContentAction = new Action("issueContent", context.getString(R.string.issue_content));
		returnContentAction = new Action("returnContent", context.getString(R.string.popup_item_return_book));

		addRxBusDisposable(RxBus.getInstance().register(DetailController.BookActionSubmittedEvent.class, event -> refresh()));

		layout = Layout.LIST;

		comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
		comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);
		comparatorMap.put(SortType.SORT_BY_LAST_USED, Comparators.LAST_USED_COMPARATOR);
		comparatorMap.put(SortType.SORT_BY_ADDED_DATE, Comparators.DATE_COMPARATOR);
	}

	/**
	 * Both requests must succeed, because `zip` fails when either fails. Each periodical gives a
	 * `Subscription` and a `Content` at the same index, so index i in both lists is the same
	 * periodical. Subscription items whose id matches no periodical are ignored.
	 */
	private Single<List<Content>> getContentList() {
		Session session = SessionManager.getInstance().getCurrent();
		return Single.zip(
				ServiceManager.getInstance().requestContent(session, ContentType.PERIODICALS),
				ServiceManager.getInstance().requestContent(session, ContentType.SUBSCRIPTIONS),
				(periodicals, subscriptions) ->  {
					List<Subscription> fullContentSubscriptions = Stream
							.of(periodicals)
							.map( periodical -> new Subscription(periodical.id,periodical.title,session.getUser()))
							.toList();

					List<Content> allPeriodicalList = Stream
							.of(fullContentSubscriptions)
							.map(fullContentSubscription -> new Content(fullContentSubscription, session.getUser()))
							.toList(); //all items of periodicals

					List<Subscription> subscriptionList = new ArrayList<Subscription>();

					for (ContentListResponse.ContentItem contentItem : subscriptions) {

						for (int i = 0; i< allPeriodicalList.size(); i++){

							if (allPeriodicalList.get(i).getContentId().equals(contentItem.id)){
								allPeriodicalList.get(i).setSubscribed(true);
								subscriptionList.add(fullContentSubscriptions.get(i));
							}

						}

					}

					session.getUser().setSubscriptionList(subscriptionList);
					
					return allPeriodicalList;
				})
				.map(periodicals -> {

					Collections.sort(periodicals, new Comparator<Content>() {
						@Override
						public int compare(Content content, Content t1) {
							// The arguments are reversed so subscribed items come first; ties fall
							// back to title order.
							int result = Boolean.compare(t1.isSubscribed(), content.isSubscribed());

							if(result != 0) {
								return result;
							}

							return content.getTitle().compareTo(t1.getTitle());
						}
					});

					return periodicals;
				});
	}

	/**
	 * Keeps the `loading` flag in step with the spinner so `refresh` knows whether a request is
	 * running.
	 */
	private void renderLoading(boolean state) {
		loading = state;
		uiHandler.renderLoading(state);
	}

	private void renderSubscriptions() {
		renderLoading(true);
		DisposableUtil
				.addToComposite(getContentList(), getCompositeDisposable())
				.subscribe(contentList -> {
					this.contentList = contentList;
					renderContentList();
					renderLoading(false);
				}, e -> {
						uiHandler.renderError(R.string.error_general);
						renderLoading(false);
				});
	}

	/**
	 * Runs the first load only once per controller; later reloads go through `refresh`.
	 */
	public void initialize() {
		if (initialized) {
			return;
		}

		initialized = true;
		refresh();
	}

	/**
	 * Pending work is disposed before a new request starts. When offline, an error is shown and
	 * the current list stays.
	 */
	public void refresh() {
		if (loading) {
			return;
		}

		dispose();

		if (NetworkManager.getInstance().online()) {
			renderSubscriptions();
		} else {
			uiHandler.renderError(R.string.error_no_internet);
		}
	}

	@Override
	protected void destroy() {
		destroyed = true;
		super.destroy();
	}

	@Override
	protected void stop() {
		// Clears `loading` after stopping, otherwise a later `refresh` would be ignored forever.
		super.stop();
		renderLoading(false);
	}

	@Override
	protected void dispose() {
		super.dispose();
	}

	/**
	 * Only the layout switch reports the option as handled; the sort option shows its dialog and
	 * still returns false. The new layout is saved in system settings.
	 */
	public boolean processMenuOption(int id) {
		if (id == R.id.switch_layout) {
			layout = layout.rotate();
			SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);
			renderContentList();
			return true;
		} else if (id == R.id.sort_options) {
			// The current sort type comes from the user's settings, with the server's default sort
			// type also passed to `Comparators.getSortType`.
			SortType sortType = Comparators.getSortType(comparatorMap, SessionManager.getInstance().getCurrent().getUser().getSettings(), session.getServer().getDefaultSortType());
			uiHandler.renderSortSettings(sortType, getSortTypes());
		}
		return false;
	}

	public void setSelectedSortingMethod(SortType selectedSortingMethod) {
		// The choice is saved in the user's settings and the list is re-sorted at once without a
		// new request.
		SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.BOOKSHELF_SORT, selectedSortingMethod);
		renderContentList();
	}

	private SortType[] getSortTypes() {
		// The order follows LinkedHashMap iteration, the put order in init.
		SortType[] sortTypes = new SortType[comparatorMap.size()];
		int index = 0;
		for (SortType sortType : comparatorMap.keySet()) {
			sortTypes[index] = sortType;
			index++;
		}
		return sortTypes;
	}

	private void renderContentList() {
		// An empty list shows the empty view; otherwise the list is re-sorted by the chosen
		// comparator, replacing the subscribed-first order from loading.
		if (contentList.isEmpty()) {
			uiHandler.renderEmpty();
		} else {
			SortType sortBy = Comparators.getSortType(comparatorMap, SessionManager.getInstance().getCurrent().getUser().getSettings(), session.getServer().getDefaultSortType());
			// The sorted list is kept, so a row update finds its row at the same index.
			contentList = Stream
					.of(contentList)
					.sorted(comparatorMap.get(sortBy))
					.toList();

			uiHandler.render(contentList, layout);
		}
	}

	@Override
	public void subscribe(Content content) {
		DisposableUtil
				.addToComposite(ServiceManager.getInstance().requestIssueContent(session, content.getContentId()), getCompositeDisposable())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
						if (result.isIssued()){
							uiHandler.renderInfo(context.getString(R.string.subscription_success));
							RxBus.getInstance().post(new SubscriptionChangedEvent());
							refresh();
						}else {
							uiHandler.renderError(R.string.error_submit_failed);
						}
						uiHandler.renderPending(null, false, null);
					}, error -> {
						uiHandler.renderPending(null, false, null);
						uiHandler.renderError(R.string.error_submit_failed);
					}

				);

		uiHandler.renderPending(issueContentAction.getLabel(), true, () -> {
			dispose();
			renderLoading(false);
		});
	}

	@Override
	public void cancelSubscription(Content content) {
		DisposableUtil.addToComposite(ServiceManager.getInstance().returnContent(session, content.getContentId()), getCompositeDisposable())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> {
						uiHandler.renderPending(null, false, null);
						if (result.isReturned()){
							uiHandler.renderInfo(context.getString(R.string.subscription_canceled));
							RxBus.getInstance().post(new SubscriptionChangedEvent());
							refresh();
						}else {
							uiHandler.renderError(R.string.error_submit_failed);
						}
					}, error -> {
						uiHandler.renderPending(null, false, null);
						uiHandler.renderError(R.string.error_submit_failed);
					}
		);

		uiHandler.renderPending(returnContentAction.getLabel(), true, () -> {
			dispose();
			renderLoading(false);
		});
	}

	@Override
	public void details(Content content) {
		Cache.put(Key.DETAIL_CONTENT, content);
		uiHandler.renderDetails();
	}
}
