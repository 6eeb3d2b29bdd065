package com.appyet.context;

import android.app.Application;

import com.appyet.data.DataService;
import com.appyet.data.Metadata;
import com.appyet.data.Module;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import logging.Logger;

/**
 * The application: starts Fresco and holds what the screens share.
 */
public class ApplicationContext extends Application {

    public DataService dataService;
    public Module homeModule;
    public Preferences preferences;
    public Metadata metadata;
    public SyncManager syncManager;
    public PageController pageController;
    public ImageHelper imageHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // No native code: Java memory chunks and downsampling in Java.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setDownsampleEnabled(true)
                .build(), null, false);

        dataService = new DataService(this);
        preferences = new Preferences(this);
        syncManager = new SyncManager(this);
        pageController = new PageController();
        imageHelper = new ImageHelper();
        loadMetadata();
    }

    /* Reads the metadata file and the home module, at start and on each sync */
    public void loadMetadata() {
        try {
            metadata = new Metadata(this);
            for (Module module : dataService.getModules()) {
                if (module.getType().equals("Home")) {
                    homeModule = module;
                }
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }
}
