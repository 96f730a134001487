/*
 * Drives a swipeable gallery of product images and videos on the product detail screen, with a row
 * of thumbnails that mirrors it. The constructor binds an adapter to the activity's pager. The
 * adapter turns the alternate-view info into gallery items, images first and videos after, and
 * inflates one cell per page. Each cell and thumbnail part is tagged with a prefix plus its
 * position, so the widget and its page-change listener find views by tag instead of holding
 * references. Video files are fetched once per URL and tracked in a status map, and a video plays
 * in its cell only after its file is downloaded; scrolling starts the settled page's video and
 * stops the others.
 */
package com.amazon.myhabit.activity.productdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.entities.AlternateView;
import com.amazon.myhabit.entities.ProductGalleryItem;
import com.amazon.myhabit.entities.TeenagerLevelProductInfo;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.services.BaseService;
import com.amazon.myhabit.services.GetVideoService;
import com.amazon.myhabit.utils.ConnectionUtil;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.myhabit.utils.VideoUtil;
import com.amazon.myhabit.widget.ImageViewTouch;
import com.amazon.quarterdeck.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AltViewWidget {
    private static final String TAG = "AltViewWidget";
    /**
     * Static, so one value is shared by every widget and by AltViewWidgetPager; while it is true
     * the pager stops intercepting touches. It is cleared when the gallery is shown again and when
     * a thumbnail is clicked.
     */
    public static boolean isProductImageZoomedIn = false;

    /**
     * Each tag prefix below is joined with a page index, e.g. "VideoView" + 4 gives "VideoView4".
     * findViewWithTag depends on these exact strings, so they must match wherever tags are set and
     * looked up.
     */
    private static final String IMAGE_PROGRESSBAR_PREFIX = "ImageViewTouchProgressBar";
    private static final String IMAGE_VIEW_PREFIX = "ImageViewTouch";
    private static final String BLANK_VIEW_PREFIX = "BlankView";
    private static final String VIDEO_VIEW_PREFIX = "VideoView";

    /**
     * These are the values stored in videoFileStatus. A URL with no entry has either never been
     * requested or its last download failed.
     */
    private static final String VIDEO_FILE_STATUS_DOWNLOADED = "downloaded";
    private static final String VIDEO_FILE_STATUS_DOWNLOADING = "downloading";
    /**
     * Prefix for the root view of each pager cell, e.g. "CELL2" for page 2.
     */
    private static final String ALTVIEW_CELL = "CELL";

    private static final String THUMBNAIL_IMAGE_PREFIX = "thumbnailImage";
    private static final String THUMBNAIL_INDICATOR_PREFIX = "thumbnailIndicator";
    private static final String THUMBNAIL_PROGRESSBAR_PREFIX = "thumbnailProgressBar";
    /**
     * Download status per video URL, shared by getVideo, the service callbacks and initVideoView.
     * A video is handed to its VideoView only once its entry reads downloaded.
     */
    private Map<String, String> videoFileStatus = new HashMap<String, String>();
    private ProductDetailActivity mContext;
    private AltViewWidgetAdapter altViewWidgetAdapter;
    private AltViewWidgetPager altviewWidgetPager;
    private LinearLayout altviewNavContainer;
    /**
     * Display density used to turn dp sizes into pixels, e.g. 45 dp at density 2.0 gives 90 px.
     */
    private float mDensity;
    /**
     * The pager page treated as selected. onPageSelected compares against it and then updates it,
     * and onPageScrolled plays video only when the pager's current item equals it.
     */
    int selectedAltImgIndex = 0;
    private TeenagerLevelProductInfo productAlternateView;
    private Listener listener;
    /**
     * Thumbnail size in dp, scaled by mDensity. The margin is passed unscaled, so it is 3 pixels
     * on every screen.
     */
    private static final int ALTVIEW_NAV_ITEM_WIDTH = 45;
    private static final int ALTVIEW_NAV_ITEM_HEIGHT = 45;
    private static final int ALTVIEW_NAV_ITEM_MARGIN = 3;

    /**
     * Expects the activity's layout to already contain the pager and the thumbnail container. The
     * adapter builds its gallery items here from prodAltViewObj.
     */
    public AltViewWidget(final ProductDetailActivity context, TeenagerLevelProductInfo prodAltViewObj, final Listener listener) {
        this.listener = listener;
        this.mContext = context;
        this.productAlternateView = prodAltViewObj;
        this.mDensity = ApplicationEx.getDeviceDisplayDensity();

        this.altViewWidgetAdapter = new AltViewWidgetAdapter(mContext, productAlternateView);
        this.altviewWidgetPager = (AltViewWidgetPager) mContext.findViewById(R.id.altviewpager);
        this.altviewWidgetPager.setAdapter(altViewWidgetAdapter);
        this.altviewWidgetPager.setOnPageChangeListener(new MyPageChangeListener());

        this.altviewNavContainer = (LinearLayout) this.mContext.findViewById(R.id.altviewNavContainer);
    }

    /**
     * Shows the pager with the thumbnail row hidden. Items are rebuilt from the current
     * productAlternateView, so info set through setAsinLevelProductInfo reaches the pager here.
     * INVISIBLE keeps the nav panel's layout space.
     */
    void showExceptForThumbnailsNavigation() {
        isProductImageZoomedIn = false;
        altViewWidgetAdapter.resetAltViewItems(productAlternateView);

        RelativeLayout altViewContainer = (RelativeLayout) mContext.findViewById(R.id.altViewContainer);
        altViewContainer.setVisibility(View.VISIBLE);
        getAltViewNavPanel().setVisibility(View.INVISIBLE);
        // Because getItemPosition returns POSITION_NONE, this makes the pager discard and
        // re-instantiate every live page.
        altViewWidgetAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the thumbnail row, then prefetches every video, but only on Wi-Fi; on other
     * connections a video is fetched only when its page is instantiated. The index counts all
     * items, so it matches each video's pager position.
     */
    public void showThumbnailsNavigation() {
        constructAltViewNavBar();
        getAltViewNavPanel().setVisibility(View.VISIBLE);

        if(ConnectionUtil.isWIFIConnected(mContext)) {
            int index = 0;
            for(ProductGalleryItem productGalleryItem : altViewWidgetAdapter.getGalleryItems()) {
                if (productGalleryItem.isVideo()) {
                    String videoUrl = productGalleryItem.getVideoURL();
                    getVideo(videoUrl, index);
                }
                index++;
            }
        }

        // Runs after constructAltViewNavBar has turned on only the first indicator, so the
        // indicator moves to the current selection.
        showOnlyThumbnailIndicatorAt(selectedAltImgIndex);
    }

    private RelativeLayout getAltViewNavPanel() {
        return (RelativeLayout) mContext.findViewById(R.id.altviewNavPanel);
    }

    
    /**
     * Builds one thumbnail per gallery item, in pager order, and tags its parts with the item's
     * index. Image thumbnails show a progress bar, load a resized URL and fall back to a
     * placeholder on error. Video thumbnails show the play drawable instead.
     */
    private void constructAltViewNavBar() {
        // Clears thumbnails from any earlier call so that indices and tags are not duplicated.
        altviewNavContainer.removeAllViews();
        
        // One params object is shared by all thumbnails. At density 1.5 each thumbnail is 67 by 67
        // px, because the cast truncates 67.5.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (ALTVIEW_NAV_ITEM_WIDTH * mDensity), (int) (ALTVIEW_NAV_ITEM_HEIGHT * mDensity));
        lp.setMargins(ALTVIEW_NAV_ITEM_MARGIN, 0, ALTVIEW_NAV_ITEM_MARGIN, 0);
        
        LayoutInflater inflaterObject = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int count = 0;
        for(ProductGalleryItem productGalleryItem : altViewWidgetAdapter.getGalleryItems()) {
            RelativeLayout navRelativeLayout = (RelativeLayout)inflaterObject.inflate(R.layout.altview_widget_navbar_item_layout, null);
            navRelativeLayout.setTag("THUMBNAIL" + count);
            ImageView navImageItem = (ImageView) navRelativeLayout.findViewById(R.id.altviewNavImage);
            if (productGalleryItem.isVideo()) {
                navImageItem.setImageResource(R.drawable.play);
            } else {
                ProgressBar progressBar = (ProgressBar)navRelativeLayout.findViewById(R.id.altviewNavProgressbar);
                progressBar.setTag(THUMBNAIL_PROGRESSBAR_PREFIX + count);
                progressBar.setVisibility(View.VISIBLE);
                // logging for image failure
                QuarterdeckImage.with(mContext)
                    .load(resizeThumbnailUrl(productGalleryItem.getThumbnailUrl()))
                        .metrics("Detail", MetricType.ProductImageError)
                        .error(R.drawable.no_thumbnail).into(navImageItem);
            } 
            // The click handler below reads this tag back to find the page, so the tag must stay
            // prefix plus index.
            navImageItem.setTag(THUMBNAIL_IMAGE_PREFIX + (count));
            navImageItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            navImageItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    isProductImageZoomedIn = false;
                    String tagValue = (String) view.getTag();
                    if (tagValue != null) {
                        // Strips the prefix to recover the index, e.g. "thumbnailImage3" gives 3.
                        // It then smooth-scrolls the pager to that page, which triggers
                        // onPageSelected.
                        int itemIndex = Integer.parseInt(tagValue.replace(THUMBNAIL_IMAGE_PREFIX, ""));
                        altviewWidgetPager.setCurrentItem(itemIndex, true);
                    }
                }
            });
            
            View altviewNavIndicator = navRelativeLayout.findViewById(R.id.altviewNavIndicator);
            altviewNavIndicator.setTag(THUMBNAIL_INDICATOR_PREFIX + count);
            // The post-increment means the test sees the old count. Only the first thumbnail's
            // indicator starts visible, and count still advances for every item.
            if(count++ == 0) {
                altviewNavIndicator.setVisibility(View.VISIBLE);
            }
            altviewNavContainer.addView(navRelativeLayout, lp);
        }
    }
    
    /**
     * Replaces the last ten characters of the URL with a suffix that carries a pixel width and
     * height for 90 by 100 dp; at density 2.0 the suffix holds 180,200. A URL shorter than ten
     * characters makes substring throw StringIndexOutOfBoundsException.
     */
    String resizeThumbnailUrl(String pOrgUrl) {
        int w = 90, h = 100;
        String rd = ".01._QL100_SR" + (int) (w * mDensity) + "," + (int) (h * mDensity) + "_SCLZZZZZZZ_.jpg";
        return pOrgUrl.substring(0, pOrgUrl.length() - 10) + rd;
    }

    /**
     * Shows the indicator at pPosition and hides the rest. Each indicator is looked up by tag, so
     * the thumbnail row must already be built for the current gallery items.
     */
    private void showOnlyThumbnailIndicatorAt(int pPosition) {
        for(int i=0; i< altViewWidgetAdapter.getGalleryItems().size(); i++) {
            View v = altviewNavContainer.findViewWithTag(THUMBNAIL_INDICATOR_PREFIX + i);
            if(pPosition == i) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called for each video page as it is instantiated and, on Wi-Fi, for each video when the
     * thumbnails are shown. The download result arrives through the service listener at
     * onGetVideoFinished or onGetVideoFailed.
     */
    public void getVideo(final String videoUrl, final int position) {
        // Starts a download only when no status is recorded and no file is cached; otherwise the
        // file is marked downloaded unless a fetch is still in flight.
        if(videoFileStatus.get(videoUrl) == null && !VideoUtil.checkFileExists(videoUrl)) {
            GetVideoService videoService = GetVideoService.createGetVideoService(videoUrl, position);
            videoService.setServiceListener(new BaseService.Listener<String>() {
                @Override
                public void onServiceFailed(String serviceName, Object serviceContext, Exception e) {
                    onGetVideoFailed(videoUrl, position);
                }

                @Override
                public void onServiceSuccess(String serviceName, Object serviceContext, String videoURL) {
                    onGetVideoFinished(videoURL, position);
                }
            });
            videoService.run(null, "Detail");
            // Recording downloading right away stops later calls for the same URL from starting a
            // second download.
            videoFileStatus.put(videoUrl, VIDEO_FILE_STATUS_DOWNLOADING);
        } else if (!VIDEO_FILE_STATUS_DOWNLOADING.equals(videoFileStatus.get(videoUrl))) {
            // Reached when the file already exists or a status is already recorded. A downloading
            // entry is left as it is, so a fetch in flight is not reported as finished.
            videoFileStatus.put(videoUrl, VIDEO_FILE_STATUS_DOWNLOADED);
        }
    }

    /**
     * Marks the URL downloaded and, if the pager still holds the cell for this position, sets up
     * playback in it. When the cell has been destroyed, only the status is kept, and
     * onPageScrolled sets the video up once the page is shown again.
     */
    public void onGetVideoFinished(String videoURL, final int position) {
        videoFileStatus.put(videoURL, VIDEO_FILE_STATUS_DOWNLOADED);

        ViewGroup cellRelativeLayout = (ViewGroup)altviewWidgetPager.findViewWithTag(ALTVIEW_CELL+position);
        if (cellRelativeLayout != null) {
            VideoView mVideoView = (VideoView)cellRelativeLayout.findViewWithTag(VIDEO_VIEW_PREFIX + position);
            View blankView = cellRelativeLayout.findViewById(R.id.blankView);

            // Reads mGalleryItems directly from the inner adapter; position must be a valid index
            // into it.
            altViewWidgetAdapter.mGalleryItems.get(position).setVideoDownloaded(true);

            initVideoView(videoURL, position, mVideoView, blankView);
        }
    }

    /**
     * Removing the status lets the next getVideo call for this URL start a fresh download.
     */
    public void onGetVideoFailed(String videoURL, final int position) {
        videoFileStatus.remove(videoURL);

        // Skips the item update when position lies beyond the current list, e.g. after the items
        // were rebuilt with fewer entries.
        if(altViewWidgetAdapter.getCount() > position) {
            altViewWidgetAdapter.mGalleryItems.get(position).setVideoDownloaded(false);
            // Rebuilds all pages. A rebuilt video cell calls getVideo again, which starts a new
            // download when no file is cached.
            altViewWidgetAdapter.notifyDataSetChanged();
        }

        // Video cells also tag their progress bar with the image prefix, so this hides the spinner
        // in the failed video's cell if that cell is attached.
        hideProgressBar(position);
    }

    /**
     * Points the VideoView at the cached file and wires up touch, prepare and error handling. It
     * acts only when the view exists, the URL's status is recorded and is not downloading, and the
     * item at position is a video with the same URL; otherwise it returns without change. Playback
     * itself starts in onPrepared.
     */
    private void initVideoView(final String videoURL, final int position, final VideoView mVideoView, final View blankView) {
        if(mVideoView != null && videoFileStatus.get(videoURL) != null && !videoFileStatus.get(videoURL).equals(VIDEO_FILE_STATUS_DOWNLOADING)) {
            final ProductGalleryItem productGalleryItem = altViewWidgetAdapter.mGalleryItems.get(position);

            // The last clause holds whenever the product lists at least one video URL.
            if(productGalleryItem != null && productGalleryItem.isVideo() && videoURL.equals(productGalleryItem.getVideoURL())
                    && (productAlternateView.getVideoUrls().length > 1 || productAlternateView.getVideoUrls().length == 1)) {
                // The blank view stays over the video until 500 ms after the player is prepared.
                blankView.setVisibility(View.VISIBLE);

                Uri videoFile = Uri.fromFile(VideoUtil.getVideoFile(videoURL));
                mVideoView.setVideoURI(videoFile);
                // Returning true consumes every touch on the video, so none of these events reach
                // the pager. Lifting the finger closes the alternate view through the activity.
                mVideoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                mContext.closeAltView();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });

                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        blankView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                blankView.setVisibility(View.GONE);
                            }
                        }, 500);

                        // Looping replays the clip while its page stays selected; onPageScrolled
                        // stops it when the user swipes away.
                        mp.setLooping(true);

                        mVideoView.setVisibility(View.VISIBLE);
                        mVideoView.start();
                        hideProgressBar(position);
                    }
                });

                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e(TAG, "the error is " + what + ",extra is " + extra);
                        // Returning true tells VideoView the error has been handled, so the log
                        // line is the only outcome.
                        return true;
                    }
                });
                mVideoView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up the cell's spinner by tag. A null result means the cell is not attached to the
     * pager, and nothing happens.
     */
    private void hideProgressBar(int position) {
        ProgressBar pb = (ProgressBar) altviewWidgetPager.findViewWithTag(IMAGE_PROGRESSBAR_PREFIX + position);
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Supplies one page per gallery item and builds pages on demand. Because getItemPosition
     * returns POSITION_NONE, every notifyDataSetChanged rebuilds all pages.
     */
    private class AltViewWidgetAdapter extends PagerAdapter{
        private List<AlternateView> mAlternateViews;
        private List<ProductGalleryItem> mGalleryItems;
        private ProductDetailActivity mContext;

        public AltViewWidgetAdapter(ProductDetailActivity pContext, TeenagerLevelProductInfo alternateView) {
            this.mContext = pContext;
            resetAltViewItems(alternateView);
        }

        /**
         * Recreates the gallery list with one image item per alternate view, in order, followed by
         * one video item per video URL, so videos take the last positions. E.g. 4 alternate views
         * and 1 video give images at positions 0 to 3 and the video at 4. A null video array adds
         * no videos.
         */
        public void resetAltViewItems(TeenagerLevelProductInfo alternateView) {
            this.mAlternateViews = alternateView.getAlternateViewList();

            mGalleryItems = new ArrayList<ProductGalleryItem> ();

            for(int i=0; i<mAlternateViews.size(); i++) {
                ProductGalleryItem productGalleryItem = new ProductGalleryItem();
                productGalleryItem.setThumbnailUrl(mAlternateViews.get(i).getThumbnail());
                productGalleryItem.setZoomItemURL(mAlternateViews.get(i).getZoomImage());
                // Is zoom image a zoom image or voucher
                productGalleryItem.setHasRealZoomImage(mAlternateViews.get(i).hasRealZoomImage());

                mGalleryItems.add(productGalleryItem);
            }

            if(alternateView.getVideoUrls() != null && alternateView.getVideoUrls().length > 0) {
                for(int p = 0; p < alternateView.getVideoUrls().length; p++ ) {
                    final ProductGalleryItem productGalleryItem = new ProductGalleryItem();
                    productGalleryItem.setVideoURL(alternateView.getVideoUrls()[p]);
                    productGalleryItem.setVideo(true);

                    mGalleryItems.add(productGalleryItem);
                }
            }
        }

        @Override
        public int getItemPosition(Object object){
            // Reporting every page as gone makes the pager destroy and re-instantiate all pages on
            // each data change.
            return POSITION_NONE;
        }
        
        @Override
        public int getCount(){
            return mGalleryItems.size();
        }
        
        @Override
        public Object instantiateItem(View collection, int position) {
            LayoutInflater inflaterObject = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup cellRelativeLayout = (ViewGroup) inflaterObject.inflate(R.layout.altview_widget_item_layout, null);
            cellRelativeLayout.setTag(ALTVIEW_CELL+position);

            ProgressBar pb = (ProgressBar) cellRelativeLayout.findViewById(R.id.altViewCellProgressbar);
            pb.setTag(IMAGE_PROGRESSBAR_PREFIX + position);

            View blankview = cellRelativeLayout.findViewById(R.id.blankView);
            blankview.setTag(BLANK_VIEW_PREFIX + position);

            ProductGalleryItem productGalleryItem = mGalleryItems.get(position);

            if (productGalleryItem.isVideo()) {
                blankview.setVisibility(View.VISIBLE);
                VideoView myVideoView = (VideoView) cellRelativeLayout.findViewById(R.id.altViewCellVideo);
                myVideoView.setTag(VIDEO_VIEW_PREFIX + position);

                String videoUrl = productGalleryItem.getVideoURL();
                getVideo(videoUrl, position);

                myVideoView.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
            } else {
                ImageViewTouch imageViewTouch = (ImageViewTouch) cellRelativeLayout.findViewById(R.id.altViewCellImage);
                imageViewTouch.setmListener(mContext);
                imageViewTouch.setTag(IMAGE_VIEW_PREFIX + position);
                imageViewTouch.setHasRealZoomImage(productGalleryItem.hasRealZoomImage());

                String zoomImageURL = productGalleryItem.getZoomItemURL();
                if (!TextUtils.isEmpty(zoomImageURL)) {
                    if (productGalleryItem.hasRealZoomImage()) {
                        zoomImageURL = StringUtil.appendParametersToImageString(zoomImageURL);
                    }

                    // The spinner is shown only when there is an image URL to load; an empty URL
                    // leaves the touch view without an image.
                    cellRelativeLayout.findViewById(R.id.altViewCellProgressbar).setVisibility(View.VISIBLE);

                    // logging for image failure
                    QuarterdeckImage.with(mContext)
                            .load(zoomImageURL)
                            .metrics("Detail", MetricType.ProductImageError)
                            .into((Target) imageViewTouch);
                }

                imageViewTouch.setVisibility(View.VISIBLE);
            }

            ((ViewPager) collection).addView(cellRelativeLayout,0);

            // Returned as the page key; isViewFromObject matches it by identity.
            return cellRelativeLayout;
        }
        
        /**
         * Removes the exact view that instantiateItem returned for this page.
         */
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);            
        }

        public List<ProductGalleryItem> getGalleryItems() {
            return mGalleryItems;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
        @Override
        public void finishUpdate(View container) {
        }
        
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null, together with the empty restoreState, means no pager state survives
         * recreation; pages are rebuilt from the gallery items.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
        
    }

    /**
     * Keeps the selection, thumbnail indicators, zoom images and video playback in step with the
     * pager.
     */
    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        /**
         * Notifies the listener with the new and previous items before selectedAltImgIndex
         * changes, so the previous item is still looked up with the old index.
         */
        @Override
        public void onPageSelected(final int position) {
            // ignore the trigger when the selected position is the current one.
            if(position != selectedAltImgIndex) {
                List<ProductGalleryItem> galleryItems = altViewWidgetAdapter.getGalleryItems();

                final ProductGalleryItem selectedItem = galleryItems.get(position);
                final ProductGalleryItem previouslySelectedItem = galleryItems.get(selectedAltImgIndex);

                listener.alternateViewSelected(selectedItem, previouslySelectedItem);

                // Only image pages carry this tag, so on a video page the lookup is null and no
                // image work happens here. An image page whose load left it empty gets its zoom
                // image requested again.
                final ImageViewTouch imageViewTouch = (ImageViewTouch) altviewWidgetPager.findViewWithTag(IMAGE_VIEW_PREFIX + position);
                if (imageViewTouch != null) {
                    if(imageViewTouch.isEmptyImage()) {
                        ProductGalleryItem productGalleryItem = selectedItem;
                        String zoomImageURL = productGalleryItem.getZoomItemURL();
                        if (productGalleryItem.hasRealZoomImage()) {
                            zoomImageURL = StringUtil.appendParametersToImageString(zoomImageURL);
                        }
                        // logging for image failure
                        QuarterdeckImage.with(mContext)
                                .load(zoomImageURL)
                                .metrics("Detail", MetricType.ProductImageError)
                                .into((Target) imageViewTouch);
                    }
                }

                showOnlyThumbnailIndicatorAt(position);
                if(selectedAltImgIndex != position) {
                    // Reloads the full image of the page just left into its touch view through
                    // setImageBitmapReset, so that page is redrawn from a fresh bitmap.
                    final ImageViewTouch imageViewTouchPrevious = (ImageViewTouch) altviewWidgetPager.findViewWithTag(IMAGE_VIEW_PREFIX+selectedAltImgIndex);
                    if(imageViewTouchPrevious != null) {
                        ProductGalleryItem productGalleryItem = altViewWidgetAdapter.getGalleryItems().get(selectedAltImgIndex);
                        String zoomImageURL = productGalleryItem.getZoomItemURL();
                        zoomImageURL = StringUtil.appendParametersToImageString(zoomImageURL);
                        QuarterdeckImage.with(mContext)
                                .load(zoomImageURL)
                                .into(new Target() {
                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable)
                                    {
                                        //No-op
                                    }

                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom)
                                    {
                                        imageViewTouchPrevious.setImageBitmapReset(bitmap, true);
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable failureDrawable)
                                    {
                                        //No-op
                                    }
                                });
                    }
                }
                // Updated last, so every step above sees the previous index.
                selectedAltImgIndex = position;
            }
        }

        /**
         * Runs on every scroll frame and walks all video items. When the pager has settled (offset
         * 0) on the selected page, a hidden video in the cell at position is set up and played;
         * otherwise every attached video is covered, hidden and stopped. E.g. settling on image
         * page 2 finds no VideoView tagged 2, so initVideoView does nothing.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            int index = 0;
            for(ProductGalleryItem productGalleryItem : altViewWidgetAdapter.getGalleryItems()) {
                if(productGalleryItem.isVideo()) {
                    VideoView myVideoView = (VideoView) altviewWidgetPager.findViewWithTag(VIDEO_VIEW_PREFIX + index);
                    View blankView = altviewWidgetPager.findViewWithTag(BLANK_VIEW_PREFIX + index);

                    // A null view means that video's page is not attached to the pager right now.
                    if (myVideoView != null ) {
                        int curViewPosition = altviewWidgetPager.getCurrentItem();

                        if (positionOffsetPixels == 0 && curViewPosition == selectedAltImgIndex) { // video play when swiping to video view.
                            if (myVideoView.getVisibility() != View.VISIBLE) {
                                ViewGroup cellRelativeLayout = (ViewGroup)altviewWidgetPager.findViewWithTag(ALTVIEW_CELL + position);
                                if (cellRelativeLayout != null) {
                                    VideoView mVideoView = (VideoView) cellRelativeLayout.findViewWithTag(VIDEO_VIEW_PREFIX + position);
                                    initVideoView(productGalleryItem.getVideoURL(), position, mVideoView, blankView);
                                }
                            }
                        } else { // hide and stop video when swiping away from video view.
                            blankView.setVisibility(View.VISIBLE);

                            // stopPlayback runs only on the change away from visible, not on every
                            // scroll frame.
                            if (myVideoView.getVisibility() != View.GONE) {
                                myVideoView.setVisibility(View.GONE);
                                myVideoView.stopPlayback();
                            }
                        }
                    }
                }
                index++;
            }
        }

    }

    public TeenagerLevelProductInfo getProductAlternateView() {
        return productAlternateView;
    }
    
    /**
     * Stores the new info and returns to page 0. The adapter's items are rebuilt from it only when
     * showExceptForThumbnailsNavigation runs.
     */
    public void setAsinLevelProductInfo(TeenagerLevelProductInfo productAlternateView) {
        
        this.productAlternateView = productAlternateView;
        resetSelection();
    }
    
    /**
     * Stops and hides every video view still attached to the pager; detached pages have no view to
     * stop.
     */
    public void cleanUp(){
        int index = 0;
        for(ProductGalleryItem productGalleryItem : altViewWidgetAdapter.getGalleryItems()) {
            if (productGalleryItem.isVideo()) {
                VideoView myVideoView = (VideoView) altviewWidgetPager.findViewWithTag(VIDEO_VIEW_PREFIX + index);
                if (myVideoView != null) {
                    myVideoView.setOnCompletionListener(null);
                    myVideoView.stopPlayback();
                    myVideoView.setVisibility(View.GONE);
                }
            }
            index++;
        }
    }
    
    /**
     * A pager whose touch interception defers to the shared zoom flag, so gestures reach a zoomed
     * image instead of turning pages.
     */
    public static class AltViewWidgetPager extends ViewPager {
        public AltViewWidgetPager(Context context){
            super(context);
        }
        
        public AltViewWidgetPager(Context context, AttributeSet attrs){
            super(context, attrs);
        }
        
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event){
            if (isProductImageZoomedIn) {
                return false;   // Do not let touch events reach view pager
            }
            
            return super.onInterceptTouchEvent(event);
        }
    }
    
    /**
     * Receives each change of selected gallery item from onPageSelected, with the new item first.
     */
    public interface Listener {
        void alternateViewSelected(ProductGalleryItem selectedItem, ProductGalleryItem previouslySelectedItem);
    }
    
    public int getSelectedAltImgIndex() {
        return selectedAltImgIndex;
    }
    
    /**
     * Zeroing the index before setCurrentItem means the resulting onPageSelected(0) hits the
     * same-position guard, so there is no listener call and no image reload.
     */
    public void resetSelection() {
        selectedAltImgIndex = 0;
        altviewWidgetPager.setCurrentItem(0, false);
    }
}
