package be.jalrato.daisyonlineandroid.app.core.misc;

import io.reactivex.disposables.Disposable;

/**
 * Mutable slot for a disposable, so a lambda can refer to a subscription that is assigned only
 * after the lambda is created.
 */
public class DisposableHolder {

    public Disposable disposable;
}
