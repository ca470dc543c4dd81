/*
 * Base for a login flow that waits for a single session cookie from a Maybe. execute stores the
 * callback and lets the subclass start the request; on success the subclass builds and persists a
 * user, which is wrapped in a session carrying the cookie and passed to the callback. Errors, a
 * failed persist and a completion without cookie all reach onFail, and each terminal event
 * releases the cd disposables; after cancel every event is ignored.
 */
package be.jalrato.daisyonlineandroid.app.core.model.login.base;

import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableMaybeObserver;

import java.sql.SQLException;

public abstract class Login<U extends User, S extends Session<U>> extends DisposableMaybeObserver<String> {

    protected final CompositeDisposable cd = new CompositeDisposable();
    private final ServiceManager serviceManager = ServiceManager.getInstance();
    private final DatabaseManager databaseManager = DatabaseManager.getInstance();
    private Callback callback;

    protected Login() {
    }

    public Disposable execute(Callback callback) {
        // Once the observer is disposed, for example after cancel, nothing is started and the
        // disposed observer is returned.
        if (!isDisposed()) {
            this.callback = callback;

            executeInternal(serviceManager);
        }

        return this;
    }

    public void cancel() {
        dispose();
        cd.dispose();
        callback = null;
    }

    @Override
    public void onSuccess(String cookie) {
        if (!isDisposed()) {
            cd.dispose();

            U user = createUser();
            try {
                persistUser(databaseManager, user);
            } catch (SQLException e) {
                onError(e);
                return;
            }
            S session = createSession(user);
            session.setCookie(cookie);
            if (callback != null) {
                callback.onSuccess(session);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        if (!isDisposed()) {
            cd.dispose();

            if (callback != null) {
                callback.onFail(e);
            }
        }
    }

    @Override
    public void onComplete() {
        if (!isDisposed()) {
            cd.dispose();

            if (callback != null) {
                // A Maybe that completes without a value delivered no cookie, so it is reported as
                // a failure with a null throwable.
                callback.onFail(null);
            }
        }
    }

    protected abstract void executeInternal(ServiceManager serviceManager);

    protected abstract U createUser();

    protected abstract void persistUser(DatabaseManager databaseManager, U user) throws SQLException;

    protected abstract S createSession(U user);

    public interface Callback {
        void onRequested(Disposable d);

        void onFail(Throwable e);

        void onSuccess(Session user);
    }
}
