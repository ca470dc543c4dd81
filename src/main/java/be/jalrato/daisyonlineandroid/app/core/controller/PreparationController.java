/*
 * Runs at startup so that voice data from the newest expansion file is unpacked, then routes to
 * main, onboarding, server select or login. initialize compares the stored OBBVERSION with the
 * version parsed from the newest expansion file name. If the file is newer, renewExpansionData
 * runs on an io thread: it deletes the voice folders and older expansion files, then unzips the
 * voices. It stores the new version back on the main thread. Without storage write permission on
 * API 31 or lower, the work waits on the permission flow in eval.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.enums.ServerSelectMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.misc.ObbUtils;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.misc.ZipUtil;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.controller.PermissionController;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.permission.Permissible;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class PreparationController extends PermissionController
{
    private final UIHandler uiHandler;
    private boolean isInitialized;
    private boolean isLoading;
    private Storage storage;

    public PreparationController(UIHandler uiHandler, Context context)
    {
        // Passing the application context means the context used later is not tied to the calling
        // activity.
        super(uiHandler, context.getApplicationContext());
        this.uiHandler = uiHandler;

        // storage has to be set before initialize, which reads it at once.
        init();
    }

    public void initialize()
    {
        // If an unpack was started earlier, a repeated initialize shows the progress view again.
        if(isLoading)
        {
            uiHandler.renderProgress();
        }

        if(!isInitialized)
        {
            if(context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED ||
                    Build.VERSION.SDK_INT > Build.VERSION_CODES.S) // WRITE_EXTERNAL_STORAGE is not requested above API level 31
            {
                // With a stored value of 2 and a newest file of version 3, the data is renewed;
                // with 3 and 3, routing goes on directly. With no file, the file version is 0,
                // which does not exceed the unset default of 0.
                int obbVersion = SystemSettings.get(SystemSetting.OBBVERSION, Integer.class, 0);
                File curObb = storage.getMostRecentObbFile(context);
                int fileObbVersion = curObb != null ? ObbUtils.extractObbVersion(context, curObb.getName()) : 0;

                if(fileObbVersion > obbVersion)
                {
                    renewExpansionData();
                }
                else
                {
                    renderNext();
                }
            }
            else
            {
                eval();
            }
        }

        // Set even when the permission request is pending, so later initialize calls do not repeat
        // the check; the Permissible callbacks carry the flow on.
        isInitialized = true;
    }

    private void init()
    {
        storage = Storage.getInstance();
    }

    private void eval()
    {
        // After a grant, run starts the renewal. getRationale routes onward through renderNext
        // before it returns the message id. denied leaves the UI as it is.
        eval(new Permissible()
        {
            @Override
            public String getPermission()
            {
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }

            @Override
            public int getRationale()
            {
                renderNext();
                return R.string.storage_permission_rationale;
            }

            @Override
            public void run()
            {
                renewExpansionData();
            }

            @Override
            public void denied()
            {
            }
        });
    }

    private void renewExpansionData()
    {
        renderProgress();

        // The file work runs on Schedulers.io(), and the observer callbacks run on the Android
        // main thread.
        Completable.create(emitter ->
        {
            File curObb = storage.getMostRecentObbFile(context);

            // A missing file becomes an error, and onError still routes onward, so startup is not
            // blocked.
            if(curObb != null && curObb.exists())
            {
                // Cleanup has to run first: it removes the voice folder, so
                // copyObbToExternalMemory then finds it missing and unpacks fresh data.
                cleanUpOldData();
                copyObbToExternalMemory();
                emitter.onComplete();
            }
            else
            {
                emitter.onError(new Exception("No expansion file exists"));
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CompletableObserver()
        {
            @Override
            public void onSubscribe(Disposable d)
            {
                // Registering the disposable lets the controller cancel the work when it is
                // disposed.
                addDisposable(d);
            }

            @Override
            public void onComplete()
            {
                // Update obb version in settings
                int newObbVersion = ObbUtils.extractObbVersion(context,
                        storage.getMostRecentObbFile(context).getName());
                // Storing the version only after success means the next start skips the unpack.
                // After a failure the version is unchanged, so the next start tries again.
                SystemSettings.set(SystemSetting.OBBVERSION, newObbVersion);

                renderNext();
            }

            @Override
            public void onError(Throwable e)
            {
                e.printStackTrace();
                renderNext();
            }
        });
    }

    private void cleanUpOldData()
    {
        deleteVoices();
        // The version of the newest file is the threshold; files with lower versions are removed.
        deleteOldObbFiles(ObbUtils.extractObbVersion(context, storage.getMostRecentObbFile(context).getName()));
    }

    private void deleteVoices()
    {
        // Both the old and the current voice directory are removed so that no stale voices remain.
        File oldPath = storage.getOldVoicesDir();
        File path = storage.getTtsDir();

        if(oldPath.exists())
        {
            Files.deleteRecursive(oldPath, true);
        }

        if(path.exists())
        {
            Files.deleteRecursive(path, true);
        }
    }

    private void deleteOldObbFiles(int newObbVersion)
    {
        File obbDir = storage.getObbDir();

        if(obbDir.exists())
        {
            for(File file : obbDir.listFiles())
            {
                // With a threshold of 5, a file parsed as version 3 is deleted and version 5 is
                // kept, because the test is strictly less than.
                if(ObbUtils.extractObbVersion(context, file.getName()) < newObbVersion)
                {
                    file.delete();
                }
            }
        }
    }

    private void copyObbToExternalMemory()
    {
        File externalVoices = storage.getTtsDir();

        // The unpack runs only when the voice directory is missing or has no entries.
        if(!externalVoices.exists() || externalVoices.list().length <= 0)
        {
            String obbFrom = storage.getMostRecentObbFile(context).getAbsolutePath();

            try
            {
                copyOverVoices(obbFrom);
            }
            catch(IOException e)
            {
                // An unpack failure is printed and rethrown, so the Completable reports an error.
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    private void copyOverVoices(String obbFrom) throws IOException
    {
        File voicesDir = storage.getTtsDir();

        if(!voicesDir.exists())
        {
            // The target directory is created before unpacking in case cleanup removed it.
            voicesDir.mkdirs();
        }

        ZipUtil.unpackZip(obbFrom, voicesDir);
    }

    private void renderNext()
    {
        // Routing priority: a restored session goes to main. Otherwise onboarding is shown when
        // the config supports it and FIRST_RUN is true or unset. Failing that, the server select
        // mode picks the server list or login.
        if(SessionManager.getInstance().tryRestoreLastSession())
        {
            uiHandler.renderMain();
        }
        else
        {
            if(Application.getInstance().getConfig().supportsOnboarding() &&
                    SystemSettings.get(SystemSetting.FIRST_RUN, Boolean.class, true))
            {
                uiHandler.renderOnboarding();
            }
            else if(Application.getInstance().getConfig().getServerSelectMode() == ServerSelectMode.LIST)
            {
                uiHandler.renderServerSelect();
            }
            else
            {
                uiHandler.renderLogin();
            }
        }
    }

    private void renderProgress()
    {
        // isLoading is set together with the render, so a later initialize can show progress
        // again.
        isLoading = true;
        uiHandler.renderProgress();
    }

    public interface UIHandler extends PermissionController.UIHandler
    {
        void renderProgress();
        void renderOnboarding();
        void renderLogin();
        void renderServerSelect();
        void renderMain();
    }
}
