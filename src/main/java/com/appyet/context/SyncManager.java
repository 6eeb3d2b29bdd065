package com.appyet.context;

import util.BackgroundTask;

/**
 * Syncs the modules: reads the metadata file and the modules again, in the background.
 */
public class SyncManager {

    public ApplicationContext appContext;
    /* What to call when a manual sync is done; the main activity hands it on */
    public Runnable onManualSyncDone;

    public SyncManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /* moduleId null syncs every module */
    public void sync(Long moduleId, final boolean isManual) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                appContext.loadMetadata();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                if (isManual && onManualSyncDone != null) {
                    onManualSyncDone.run();
                }
            }
        }.execute();
    }
}
