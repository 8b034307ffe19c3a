/*
 * Holds bitmaps and strings in memory under string keys, with one byte counter shared by both maps
 * and a limit set to a quarter of the maximum heap. Both maps are synchronized and access-ordered,
 * so iteration begins with the least recently used entry. Each put adjusts the counter and calls
 * checkSize, which trims bitmaps first and then strings until usage falls to half the limit.
 * freeSpace applies the same trim on demand.
 */
package mx.prinotor.sixtynite.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {

    private static final String TAG = "MemoryCache";

    private Map<String, Bitmap> cache;
    private Map<String, String> cacheString;
    /**
     * Sum of getSizeInBytes over the bitmaps plus getSizeInBytesS over the strings. Every add,
     * replace, eviction and clear must keep it in step with the two maps.
     */
    private long size = 0;//current allocated size
    /**
     * The constructor replaces this default with a quarter of maxMemory.
     */
    private long limit = 1000000;//max memory in bytes
    private String tag;

    public MemoryCache(String tag){
        //use 25% of available heap size
        this.tag = tag;
        // The true third argument selects access order: get moves an entry to the end but
        // containsKey does not, which is why the eviction loops start from the front.
        cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
        cacheString = Collections.synchronizedMap(new LinkedHashMap<String, String>(10, 1.5f, true));
        setLimit(Runtime.getRuntime().maxMemory() / 4);
    }

    public void setLimit(long new_limit) {
        limit = new_limit;
        Log.i(TAG, tag+" MemoryCache will use up to " + limit / 1024. / 1024. + "MB");
    }

    /**
     * A hit through cache.get also refreshes the entry's recency. An unknown key returns null
     * without changing the order.
     */
    public Bitmap get(String id) {
        try {
            if (!cache.containsKey(id))
                return null;
            return cache.get(id);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * On replacement the old bitmap's bytes are subtracted first, so replacing an 800,000-byte
     * bitmap with a 200,000-byte one lowers size by 600,000 instead of adding to it. Any Throwable
     * is printed and not rethrown.
     */
    public void put(String id, Bitmap bitmap) {
        try {
            if(cache.containsKey(id))
                size-=getSizeInBytes(cache.get(id));
            cache.put(id, bitmap);
            size += getSizeInBytes(bitmap);
            checkSize();
        } catch(Throwable th) {
            th.printStackTrace();
        }
    }

    public String getS(String id) {
        try {
            if(!cacheString.containsKey(id))
                return null;
            return cacheString.get(id);

        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Strings are counted by getBytes() in the platform default charset, so a 10-character ASCII
     * string adds 10 bytes.
     */
    public void putS(String id, String s) {
        try {
            if (cacheString.containsKey(id))
                size -= getSizeInBytesS(cacheString.get(id));
            cacheString.put(id, s);

            size += getSizeInBytesS(s);

            checkSize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void printSize() {
        Log.i(TAG, tag + " cache size=" + size + " length=" + cache.size());
    }

    /**
     * Trimming starts only above the limit but goes down to half of it. With a 16 MB limit, an
     * overflow to 16.5 MB drops least recently used bitmaps until 8 MB or less remains, and then
     * strings if needed.
     */
    private void checkSize() {

        Log.i(TAG, tag+"limit:"+limit+" cache size=" + size + " length=" + cache.size());
        if (size > limit){
            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();//least recently accessed item will be the first one iterated

            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                size -= getSizeInBytes(entry.getValue());
                iter.remove();
                if (size <= limit * 0.5)
                    break;
            }
            // Strings share the counter, so they are evicted too when bitmaps alone don't suffice.
            Iterator<Map.Entry<String, String>> iterS = cacheString.entrySet().iterator();
            while (size > limit * 0.5 && iterS.hasNext()) {
                size -= getSizeInBytesS(iterS.next().getValue());
                iterS.remove();
            }
            try{
                System.gc();
            } catch (Exception ex){
                
            }
            Log.i(TAG, tag + " Clean cache. New size " + cache.size());
        }

    }

    /**
     * Unlike checkSize, this trims whenever usage is above half the limit, and it requests garbage
     * collection even when nothing was removed.
     */
    public void freeSpace(){
        Log.i(TAG, tag+" cache size=" + size + " length=" + cache.size());
        if (size > limit * 0.5){
            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();//least recently accessed item will be the first one iterated
            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                size -= getSizeInBytes(entry.getValue());
                iter.remove();
                if (size <= limit * 0.5)
                    break;
            }
            Iterator<Map.Entry<String, String>> iterS = cacheString.entrySet().iterator();
            while (size > limit * 0.5 && iterS.hasNext()) {
                size -= getSizeInBytesS(iterS.next().getValue());
                iterS.remove();
            }
            Log.i(TAG, tag+" Clean cache. New size " + cache.size());
        }
        try{
            System.gc();
        } catch (Exception ex){
            
        }
    }

    /**
     * Resets the counter together with both maps, so later puts start counting from zero.
     */
    public void clear() {
        try {
            cache.clear();
            cacheString.clear();
            size=0;
        } catch(NullPointerException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Counts row stride times height, so a 500x400 ARGB_8888 bitmap with 2,000-byte rows counts
     * 800,000 bytes. A null value counts zero.
     */
    long getSizeInBytes(Bitmap bitmap) {
        if (bitmap == null)
            return 0;
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    long getSizeInBytesS(String s) {
        if (s == null)
            return 0;
        return s.getBytes().length;
    }
}
