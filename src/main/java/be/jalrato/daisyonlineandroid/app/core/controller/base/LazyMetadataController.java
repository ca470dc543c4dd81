package be.jalrato.daisyonlineandroid.app.core.controller.base;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.ILazyMetadataController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A content list of the current session that asks for each item's metadata only while its row
 * is on screen, and updates the row when the metadata arrives.
 */
public abstract class LazyMetadataController extends DisposableController implements ILazyMetadataController {

    public interface UIHandler {

        void renderContentUpdate(ListUpdate update, Layout layout);
    }

    protected final ServiceManager service = ServiceManager.getInstance();
    protected Session session;
    /**
     * The list on screen. Row updates are found by their index in it.
     */
    protected List<Content> contentList = Collections.emptyList();
    protected Layout layout;

    private final UIHandler uiHandler;
    /**
     * The metadata request of each row on screen; a row that is hidden cancels its own.
     */
    private final Map<Content, Disposable> metadataRequests = new HashMap<>();

    public LazyMetadataController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        session = SessionManager.getInstance().getCurrent();
        layout = SystemSettings.get(SystemSetting.BOOKSHELF_LAYOUT, Layout.class, Application.getInstance().getConfig().getDefaultLayout());
    }

    /**
     * Content without an identifier has no metadata yet (setMetadata sets it), so it is asked for
     * once the row shows.
     */
    @Override
    public void processVisible(Content content) {
        if (allowMetadataRequest() && content.isLocal()) {
            processHidden(content);
            metadataRequests.put(content, DisposableUtil.addToComposite(service.requestMetadata(session, content.getContentId()), getCompositeDisposable())
                    .subscribe(metadata -> {
                        content.setMetadata(metadata);
                        renderContentUpdate(content);
                    }, Throwable::printStackTrace));
        }
    }

    @Override
    public void processHidden(Content content) {
        Disposable request = metadataRequests.remove(content);
        if (request != null) {
            request.dispose();
        }
    }

    /**
     * No metadata is asked for while this returns false.
     */
    protected boolean allowMetadataRequest() {
        return true;
    }

    /**
     * Content that is not in the list gets no row update.
     */
    protected void renderContentUpdate(Content content) {
        int index = contentList.indexOf(content);
        if (index > -1) {
            uiHandler.renderContentUpdate(ListUpdate.change(index), layout);
        }
    }
}
