/*
 * Loads bitmaps into ImageViews from three sources in order: the shared MemoryCache keyed by URL,
 * a downsampled decode of the FileCache file, and a blocking Glide download. displayImage records
 * which URL each view currently wants, then either shows a cached bitmap at once or starts a
 * DownloadImageTask. That task calls getBitmap on a background thread, stores the result in the
 * memory cache, and sets it on the view in onPostExecute. The imageViews map is the shared state
 * that lets a task see that its view has since been given another URL and drop its result.
 */
package mx.prinotor.sixtynite.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mx.prinotor.sixtynite.R;

public class ImageLoader {
    
    MemoryCache memoryCache;
    FileCache fileCache;
    /**
     * Maps each view to the last URL requested for it. Keys are weak, so views that go away drop
     * out. The map is synchronized because displayImage writes it on the caller's thread while
     * tasks read it in the background.
     */
    private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executorService;
    final int stub_id = R.drawable.logo;
    private int screenWidth;
    private Context context;

    public ImageLoader(Context context, int screenWidth, MemoryCache memoryCache) {
        this.memoryCache = memoryCache;

        this.screenWidth = screenWidth;
        this.context = context;
        fileCache = new FileCache(context);
        executorService = Executors.newFixedThreadPool(5);
    }

    /**
     * Recording the URL before anything else is what later lets imageViewReused reject stale
     * results for the same view. A cache hit is shown synchronously. An empty URL never touches
     * the caches and just blanks the view to a dark background.
     */
    public void displayImage(String url, String defaultUrl, ImageView imageView) {
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null && !url.isEmpty()) {
            imageView.setImageBitmap(bitmap);
        } else if (!url.isEmpty()) {
            queuePhoto(url, defaultUrl, imageView, screenWidth);
        } else {
            imageView.setImageBitmap(null);
            imageView.setBackgroundColor(Color.rgb(16, 17, 19));
        }
    }

    /**
     * Every task goes through AsyncTask.SERIAL_EXECUTOR, so loads run one after another in request
     * order.
     */
    private void queuePhoto(String url, String defaultUrl, ImageView imageView, int screenWidth) {
        DownloadImageTask downloadImageTask = new DownloadImageTask();
        downloadImageTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new PhotoToLoad(url, defaultUrl, imageView, screenWidth));
    }

    /**
     * Tries the cached file first, then blocks on a Glide download, so it must run off the main
     * thread, as it does from doInBackground. The downloaded file is decoded at full size, without
     * the sampling decodeFile applies. Any failure yields null. An OutOfMemoryError also empties
     * the memory cache and Glide's memory cache before returning.
     */
    private Bitmap getBitmap(String url) {
        if ("".equals(url))
            return null;
        File f=fileCache.getFile(url);
        //from SD cache
        Bitmap b = decodeFile(f);
        if (b != null) {
            return b;
        }

        //from web
        try {
            FutureTarget<File> download = Glide.with(context.getApplicationContext())
                    .download(url)
                    .submit();

            File image = download.get();
            return BitmapFactory.decodeFile(image.getPath());
        } catch(Throwable t) {
            if(t instanceof OutOfMemoryError) {
                memoryCache.clear();
                Glide.get(context.getApplicationContext()).clearMemory();
            }

            if (t instanceof FileNotFoundException)
                Log.v("ImageLoader", "FileNotFoundException...."+url);

            if (t instanceof IllegalArgumentException) {
                Glide.get(context.getApplicationContext()).clearMemory();
            }

            return null;
        }
    }

    //decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f){
        // missing files are not decoded
        if(!f.isFile()){
            return null;
        }

        try {

            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions into o.outWidth and o.outHeight, without
            // allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f),null,o);

            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE=240;
            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            int scale=1;

            // Halves both sides while each halved side stays at least 240. For a 1000x800 image,
            // 500x400 passes (scale 2). Then 250x200 fails on height, so scale stays 2 and the
            // bitmap comes out about 500x400.
            while(true){
                if (width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE)
                    break;

                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {
            System.out.println("FileNotFoundException => "+e.getMessage());
        }
        return null;
    }

    //Task for the queue
    public class PhotoToLoad  {
        public String url;
        public String defaultUrl;
        public ImageView imageView;
        public int screenWidth;

        public PhotoToLoad(String u, String defaultUrl, ImageView i, int width){
            url=u;
            this.defaultUrl = defaultUrl;
            imageView=i;
            this.screenWidth = width;
        }
    }

    /**
     * Runs one load for one PhotoToLoad: doInBackground fetches off the main thread, and
     * onPostExecute applies the result on the main thread.
     */
    public class DownloadImageTask extends AsyncTask<PhotoToLoad, Void, Bitmap> {

        private PhotoToLoad photoToLoad;
        @Override
        protected Bitmap doInBackground(PhotoToLoad... params) {
            try {
                photoToLoad = params[0];
                // Checked before the fetch to skip work for a view that already wants another URL.
                // Checked again after, because the view may be rebound while the download runs.
                if(imageViewReused(photoToLoad))
                    return null;
                Bitmap bmp = getBitmap(photoToLoad.url);
                // A failed primary load falls back to defaultUrl, but the result is still cached
                // under the primary URL, so later requests for that URL get the default image from
                // memory. A null result is stored too and counts as zero bytes.
                if (bmp == null) {
                    bmp = getBitmap(photoToLoad.defaultUrl);
                }
                memoryCache.put(photoToLoad.url,bmp);
                if(imageViewReused(photoToLoad))
                    return null;
                return bmp;
            } catch(Throwable t) {
                if(t instanceof OutOfMemoryError)
                    memoryCache.clear();
                if (t instanceof FileNotFoundException)
                    Log.v("ImageLoader", "FileNotFoundException...."+photoToLoad.url);
                if (t instanceof IllegalArgumentException)
                    Log.v("ImageLoader", "IllegalArgumentException....");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap, whether from failure or from a rebound view, leaves whatever the view
            // currently shows.
            if(bitmap != null){
                photoToLoad.imageView.setImageBitmap(bitmap);
                photoToLoad.imageView.invalidate();
            }
        }
    }

    /**
     * Returns true when the view's latest URL differs from the task's, or when no URL is recorded
     * for the view.
     */
    boolean imageViewReused(PhotoToLoad photoToLoad) {
        String tag=imageViews.get(photoToLoad.imageView);
        if(tag == null || !tag.equals(photoToLoad.url))
            return true;
        return false;
    }

    /**
     * The MemoryCache is passed in from outside, so this empties it for every holder of that
     * instance, not just this loader.
     */
    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }
}
