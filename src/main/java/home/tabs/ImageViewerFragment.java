/*
 * Shows one image, either from a network link or from a local file path, in a zoomable drawee
 * view, and toggles the activity's action bar and low-profile system UI when the user taps it.
 * onCreate restores the position and link, reads the cookie arguments, and computes a resize bound
 * from the display. It also registers a menu-visibility listener and installs a process-wide
 * default CookieHandler. onViewCreated then builds a Fresco controller for the link, and both of
 * its listeners hide the progress bar and pass the decoded size to the view. The action bar's menu
 * listener and scheduleAutoHide share handler, hideRunnable and actionBarVisible to hide the bars
 * 4 seconds after the menu closes, and onPause cancels that pending hide.
 */
package home.tabs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;

import com.appyet.context.ApplicationContext;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.interview.qa.nxtech.R;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import logging.Logger;
import ui.ActivityUtils;

import java.io.File;
import java.net.CookieHandler;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.photodraweeview.OnViewTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * Its views are looked up in onViewCreated, so the callbacks that use imageView and progressBar
 * assume that method has run.
 */
public class ImageViewerFragment extends Fragment implements OnViewTapListener {

    public ApplicationContext appContext = null;

    public PhotoDraweeView imageView = null;
    public ProgressBar progressBar = null;

    /**
     * In the shown code this is only written to and read back from the saved-instance bundle.
     */
    public int position;
    public Handler handler;
    public Runnable hideRunnable;
    /**
     * A link that starts with "http" is loaded over the network, and any other value is treated as
     * a file path.
     */
    public String imageLink;

    public ResizeOptions imageSize;

    /**
     * The menu listener writes this, and the auto-hide runnable reads it when it fires, not when
     * it is posted.
     */
    public boolean actionBarVisible;
    /**
     * The cookie string is sent only to hosts that match cookieDomain, through the default
     * CookieHandler installed in onCreate.
     */
    public String cookieString;
    public String cookieDomain;
    public ActionBar.OnMenuVisibilityListener menuVisibilityListener;

    @Override
    public void onViewTap(View view, float x, float y) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // The action bar's current visibility decides the direction of the toggle, so each tap
        // flips between hidden and shown.
        if (actionBar.isShowing()) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);

            // Saved state is read first, so an IMAGE_LINK in the arguments read later overrides a
            // restored link.
            if (bundle != null) {
                if (bundle.containsKey("POSITION")) {
                    position = bundle.getInt("POSITION", 0);
                }
                if (bundle.containsKey("IMAGE_LINK")) {
                    imageLink = bundle.getString("IMAGE_LINK");
                }
            }

            // This is kept for onViewCreated, which asks its imageHelper for an alternate network
            // URI.
            appContext = (ApplicationContext) getActivity().getApplicationContext();

            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // The longer screen side is scaled by 1.5. For example, 1080x1920 gives (int)(1920 *
            // 1.5) = 2880, so the bound is 2880x2880. Only the file branch of onViewCreated uses
            // it.
            int max = (int) ((width > height ? width : height) * 1.5);
            imageSize = new ResizeOptions(max, max);

            Bundle args = getArguments();
            if (args != null) {
                if (args.containsKey("IMAGE_LINK")) {
                    imageLink = getArguments().getString("IMAGE_LINK");
                }
                if (args.containsKey("COOKIE_STRING")) {
                    cookieString = args.getString("COOKIE_STRING");
                }
                if (args.containsKey("COOKIE_DOMAIN")) {
                    cookieDomain = args.getString("COOKIE_DOMAIN");
                }
            }

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // The listener is stored in a field so that onDestroy can remove this same instance.
            actionBar.addOnMenuVisibilityListener(menuVisibilityListener = new ActionBar.OnMenuVisibilityListener() {
                @Override
                public void onMenuVisibilityChanged(boolean isVisible) {
                    actionBarVisible = isVisible;

                    // When the menu closes, a hide is scheduled. While the menu is open,
                    // actionBarVisible is true, so a pending hide does nothing when it runs.
                    if (!isVisible) {
                        scheduleAutoHide();
                    }
                }
            });

            // The header list is built once from cookieString as it stands now, so later changes
            // to the field are not sent.
            final HashMap<String, List<String>> headers = new HashMap<String, List<String>>();
            headers.put("Cookie", Collections.singletonList(cookieString));
            // Network images are fetched with HttpURLConnection, which takes each request's cookies
            // from the default handler: hosts in cookieDomain get the Cookie header.
            CookieHandler.setDefault(new CookieHandler() {
                @Override
                public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
                    // A host outside cookieDomain gets an empty map, so its request carries no
                    // Cookie header.
                    return HttpCookie.domainMatches(cookieDomain, uri.getHost()) ? headers : new HashMap<String, List<String>>();
                }

                @Override
                public void put(URI uri, Map<String, List<String>> responseHeaders) {
                }
            });


        } catch (Exception ex) {
            // Any exception is logged and not rethrown, so the setup steps after the failing one
            // are skipped.
            Logger.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent view group.
        return inflater.inflate(R.layout.image_viewer_item, null);
    }

    @Override
    public void onDestroy() {
        // The action bar outlives this fragment, so its listener goes with the fragment.
        ((AppCompatActivity) getActivity()).getSupportActionBar().removeOnMenuVisibilityListener(menuVisibilityListener);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The bitmap reference is dropped when the fragment leaves its activity.
        imageView.setImageBitmap(null);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both are created lazily in scheduleAutoHide, so they stay null until the first hide is
        // scheduled.
        if ((null != handler) && (null != hideRunnable)) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public void onResume() {
        ActivityUtils.onActivityResumed(getActivity());

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onCreate reads these keys back when the fragment is recreated.
        outState.putInt("POSITION", position);
        outState.putString("IMAGE_LINK", imageLink);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // Image view
            View parent = getView();

            progressBar = parent.findViewById(R.id.progress);

            imageView = parent.findViewById(R.id.image);
            try {

                // With a null link no controller is set, and only the tap listener below is
                // installed.
                if (imageLink != null) {
                    // The prefix check also accepts "https" links.
                    if (imageLink.startsWith("http")) {
                        Uri uri = Uri.parse(imageLink);
                        // When this alternate URI is non-null, it is placed before the full URI in
                        // the request list.
                        Uri lowUri = appContext.imageHelper.getAlternateUri(uri);
                        ImageRequest lowRequest = null;
                        if (lowUri != null) {
                            lowRequest = ImageRequestBuilder.newBuilderWithSource(lowUri)
                                    .setProgressiveRenderingEnabled(false)
                                    .setLocalThumbnailPreviewsEnabled(false)
                                    .build();

                        }
                        ImageRequest request = null;
                        if (uri != null) {
                            request = ImageRequestBuilder.newBuilderWithSource(uri)
                                    .setProgressiveRenderingEnabled(false)
                                    .setLocalThumbnailPreviewsEnabled(false)
                                    .build();

                        }

                        // The lower request comes first. When lowRequest is null, onlyRequest is
                        // passed instead so the array holds no null entry.
                        ImageRequest[] requests = {lowRequest, request};
                        ImageRequest[] onlyRequest = {request};

                        // Fresco tries the requests in array order and shows the first one that
                        // yields an image. Passing the old controller lets the view reuse it.
                        imageView.setController(Fresco.newDraweeControllerBuilder()
                                .setFirstAvailableImageRequests(lowRequest != null ? requests : onlyRequest)
                                .setAutoPlayAnimations(true)
                                .setOldController(imageView.getController())
                                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                    @Override
                                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                                    }

                                    @Override
                                    public void onFailure(String id, Throwable t) {
                                        // On failure the progress bar is hidden and the view is
                                        // left without an image.
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                        super.onFinalImageSet(id, imageInfo, anim);
                                        progressBar.setVisibility(View.GONE);
                                        // A missing ImageInfo skips the size update but still
                                        // keeps the progress bar hidden.
                                        if (imageInfo == null) {
                                            return;
                                        }
                                        // Passes the decoded width and height to imageView.update.
                                        imageView.update(imageInfo.getWidth(), imageInfo.getHeight());
                                    }
                                })
                                .build());
                    } else {
                        // A non-http link is read as a file path. Only this request is decoded
                        // within the imageSize bound.
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(imageLink)))
                                .setProgressiveRenderingEnabled(false)
                                .setLocalThumbnailPreviewsEnabled(false)
                                .setResizeOptions(imageSize)
                                .build();

                        imageView.setController(Fresco.newDraweeControllerBuilder()
                                .setOldController(imageView.getController())
                                .setImageRequest(request)
                                .setAutoPlayAnimations(true)
                                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                    @Override
                                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                                    }


                                    @Override
                                    public void onFailure(String id, Throwable t) {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                        super.onFinalImageSet(id, imageInfo, anim);
                                        progressBar.setVisibility(View.GONE);
                                        if (imageInfo == null) {
                                            return;
                                        }
                                        // Same as the network branch: the decoded width and height
                                        // go to the view.
                                        imageView.update(imageInfo.getWidth(), imageInfo.getHeight());
                                    }
                                })
                                .build());
                    }
                }
            } catch (Exception ex) {
                Logger.log(ex);
            }
            // This call sits outside the inner try, so taps still toggle the bars even if building
            // the request threw.
            imageView.setOnViewTapListener(this);


        } catch (Exception ex) {
            Logger.log(ex);
        }


        super.onViewCreated(view, savedInstanceState);
    }

    /*
    * Helper methods
    */

    public final void scheduleAutoHide() {
        // A no-argument Handler binds to the looper of the calling thread, which here is the
        // thread running the menu callback.
        if (null == handler) {
            handler = new Handler();
        }
        if (null == hideRunnable) {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The flag is checked when the runnable fires, so a menu opened during the
                        // delay cancels the hide.
                        if (!actionBarVisible) {
                            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

                            actionBar.hide();

                            View overlayView = getActivity().getWindow().getDecorView();
                            overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                        }

                    } catch (Exception ex) {
                        Logger.log(ex);
                    }
                }
            };
        }
        // Removing before posting keeps at most one pending hide. Repeated calls restart the
        // timer, so the bars hide 4000 ms after the latest call.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 4000);
    }

    public final void hideSystemUi() {

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.hide();

        View overlayView = getActivity().getWindow().getDecorView();

        overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // The bars are already hidden, so any pending auto-hide is cancelled.
        if ((null != handler) && (null != hideRunnable)) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    /**
     * Nothing here schedules an auto-hide, so the bars stay visible until another tap or until the
     * menu closes.
     */
    public final void showSystemUi() {
		
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		
		actionBar.show();
		
    	View overlayView = getActivity().getWindow().getDecorView();
		
		overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
