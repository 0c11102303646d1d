package com.jalrorel.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class AsyncImage {

    private static final String PREF_PROTOCOL_RESOURCE = "res://";
    private static final String PREF_PROTOCOL_RMS = "rms://";

    /**
     * This record holds the cache index. Each cached body is stored in a record named RMS_NAME
     * plus its slot number.
     */
    private static final String RMS_NAME = "AIRS9067";

    private static final Hashtable CACHE = new Hashtable();
    private static boolean bLoaded = false;

    /**
     * 24 * 14 = 336 hours. An entry with an unparsable timestamp counts as time 0 and therefore
     * expires.
     */
    private final static int CACHE_TIMEOUT_HOURS = 24 * 14; // cache storage time in hours

    private static final int CACHE_IND_SLOT = 0;
    private static final int CACHE_IND_TIMESTAMP = 1;
    private static final int CACHE_IND_ID = 2;
    private static final int CACHE_PARAMS_LEN = 3;

    private static final int PROTOCOL_RESOURCE = 0;
    private static final int PROTOCOL_RMS = 1;
    private static final int PROTOCOL_WEB = 2;

    /**
     * Worker that takes the head of LOADING and removes it once handled. It exits and clears
     * loader when the queue is empty. ThreadSynch keeps a newly started Loader waiting until the
     * exiting one has finished.
     */
    private static class Loader extends Thread {
        public void run() {
            synchronized(ThreadSynch) {
                while(true) {
                    try {
                        AsyncImage obj = null;
                        synchronized(LOADING) {
                            if(LOADING.size() <= 0) {
                                if(loader == this) loader = null;
                                break;
                            }
                            obj = (AsyncImage)LOADING.elementAt(0);
                        }
                        Utils.sleep(5);
                        if(obj == null) continue;

                        if(!obj.isReady() && obj.URL != null) {
                            boolean bLoaded = obj.loadImageData();
                            if(!bLoaded) {
                                int protocol = getProtocol(obj.URL);
                                if(protocol == PROTOCOL_WEB) {
                                    obj.load_try++;
                                    // A web load gets one retry, re-queued at the tail. The
                                    // removeElement below removes the first occurrence, which is
                                    // the head, so the re-queued copy survives.
                                    if(obj.load_try <= 1) add2LoadQueue(obj);
                                    else obj.bError = true;
                                } else obj.bError = true;
                            }
                        }

                        synchronized(LOADING) {
                            LOADING.removeElement(obj);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
    };

    private static final Object ThreadSynch = new Object();
    private static final Vector LOADING = new Vector();
    private static Loader loader = null;

    private String URL = null;
    private String URL_frm = null;
    private int width = 0;
    private int height = 0;
    private String cache_id = null;
    private boolean bAnimation = false;

    private javax.microedition.lcdui.Image image = null;
    private byte[][] animation = null;
    private int load_try = 0;
    private boolean bLoad = false;
    private boolean bError = false;

    private AsyncImage() {
    }

    public AsyncImage(String URL, int width, int height, String cache_id) {
        if(URL == null || URL.length() == 0) throw new IllegalArgumentException("null url");

        this.URL = URL;
        this.width = width;
        this.height = height;
        this.cache_id = cache_id;
        bAnimation = false;
    }

    public AsyncImage(String URL, String URL_frm, int width, int height, String cache_id) {
        if(URL == null || URL.length() == 0 || URL_frm == null || URL_frm.length() == 0) throw new IllegalArgumentException("null url");

        this.URL = URL;
        this.URL_frm = URL_frm;
        this.width = width;
        this.height = height;
        this.cache_id = cache_id;
        bAnimation = true;
    }

    public AsyncImage(javax.microedition.lcdui.Image image) {
        this.image = image;
        bAnimation = false;
    }

    /**
     * Frames must be null or exactly two byte arrays.
     */
    public AsyncImage(byte[][] animation) {
        if(animation != null) {
            if(animation.length != 2) throw new IllegalArgumentException("anm size: " + animation.length);
        }
        this.animation = animation;
        bAnimation = true;
    }

    public AsyncImage(String URL, int width, int height, String cache_id, boolean immediately_load, boolean wait_load) {
        this(URL, width, height, cache_id);
        if(immediately_load) {
            load();
            if(wait_load) waitLoad();
        }
    }

    public AsyncImage(String URL, String URL_frm, int width, int height, String cache_id, boolean immediately_load, boolean wait_load) {
        this(URL, URL_frm, width, height, cache_id);
        if(immediately_load) {
            load();
            if(wait_load) waitLoadAnimation();
        }
    }

    /**
     * Queues the object at most once until unload(). Objects that already hold data are not
     * queued.
     */
    public void load() {
        synchronized(LOADING) {
            if(!bLoad) {
                bError = false;
                if(!isReady() && URL != null && URL.length() > 0) add2LoadQueue(AsyncImage.this);
                bLoad = true;
            }
        }
    }

    /**
     * Only URL-backed objects drop their data. Objects built from an Image or byte arrays keep it.
     */
    public void unload() {
        synchronized(LOADING) {
            if(URL != null && URL.length() > 0) {
                LOADING.removeElement(AsyncImage.this);
                image = null; animation = null;
            }
            bLoad = false;
        }
    }

    /**
     * Returns null if loading failed or was never queued.
     */
    public javax.microedition.lcdui.Image waitLoad() {
        while(LOADING.contains(this)) Utils.sleep(10);
        return getImage();
    }

    public byte[][] waitLoadAnimation() {
        waitLoad();
        return getAnimation();
    }

    public boolean isAnimation() { return bAnimation; }

    public javax.microedition.lcdui.Image getImage() { return image; }
    public byte[][] getAnimation() { return animation; }

    public String getURL() { return URL; }

    /**
     * A loaded still image reports its real size. Otherwise the size given to the constructor is
     * returned.
     */
    public int getWidth() {
        return (!isAnimation() && image != null) ? image.getWidth() : width;
    }

    public int getHeight() {
        return (!isAnimation() && image != null) ? image.getHeight() : height;
    }

    public boolean isReady() {
        return ((isAnimation() && animation != null) || (!isAnimation() && image != null));
    }

    public boolean isLoadingError() { return bError; }

    public static final void deleteCache(String URL) {
        synchronized(CACHE) {
            if(URL != null && URL.length() > 0) {
                loadCacheInfo();
                String tmp[] = (String[])CACHE.get(URL);
                String slot = tmp != null ? tmp[CACHE_IND_SLOT] : null;
                if(slot != null) {
                    Utils.deleteData(RMS_NAME + slot);
                    CACHE.remove(URL);
                    saveCacheInfo();
                }
            }
        }
    }

    public static final void deleteAllCache() {
        synchronized(CACHE) {
            loadCacheInfo();
            for(Enumeration en = CACHE.keys(); en.hasMoreElements();) {
                try {
                    String URL = (String)en.nextElement();
                    String tmp[] = (String[])CACHE.get(URL);
                    Utils.deleteData(RMS_NAME + tmp[CACHE_IND_SLOT]);
                } catch (Exception ex) {
                    continue;
                }
            }
            CACHE.clear();
            saveCacheInfo();
        }
    }

    /**
     * Clears memory only. RMS records remain, and the index is reread on next access.
     */
    public static final void reset() {
        synchronized(CACHE) {
            CACHE.clear(); bLoaded = false;
            LOADING.removeAllElements();
        }
    }

    /**
     * Field order must match readFrom.
     */
    public void writeTo(DataOutputStreamEx dos) throws IOException {
        dos.writeBoolean(bAnimation);
        dos.writeXUTF(URL);
        dos.writeXUTF(URL_frm);
        dos.writeInt(width);
        dos.writeInt(height);
        dos.writeXUTF(cache_id);
    }

    public void readFrom(DataInputStreamEx dis) throws IOException {
        bAnimation = dis.readBoolean();
        URL = dis.readXUTF();
        URL_frm = dis.readXUTF();
        width = dis.readInt();
        height = dis.readInt();
        cache_id = dis.readXUTF();
    }

    /**
     * Only the description is restored. Call load() to get the image data.
     */
    public static final AsyncImage createAsyncImageFrom(DataInputStreamEx dis) throws IOException {
        AsyncImage obj = new AsyncImage();
        obj.readFrom(dis);
        return obj;
    }

    private boolean loadImageData() {
        try {
            int images_count = isAnimation() ? 2 : 1;
            byte[][] image_data = new byte[images_count][];
            String sURL[] = null;
            if(isAnimation()) sURL = new String[] { URL, URL_frm };
            else sURL = new String[] { URL };

            for(int i = 0; i < images_count; ++i) {
                // Tries the cache first, then the source. Only web data with a non-null cache_id
                // is stored. If any frame is missing, the whole load fails and partial data is
                // discarded.
                image_data[i] = loadDataFromCache(sURL[i], cache_id);
                if(image_data[i] == null || image_data[i].length == 0) {
                    image_data[i] = loadDataFromURL(sURL[i]);
                    if(image_data[i] != null && image_data[i].length > 0 && cache_id != null) {
                        if(getProtocol(sURL[i]) == PROTOCOL_WEB) saveDataToCache(sURL[i], cache_id, image_data[i]);
                    }
                }
                if(image_data[i] == null || image_data[i].length == 0) {
                    return false;
                }
            }

            if(isAnimation()) animation = image_data;
            else image = Image.createImage(image_data[0], 0, image_data[0].length);

            return true;
        } catch (Exception ex) {
        }

        return false;
    }

    private static final byte[] loadDataFromURL(String URL) {
        DataInputStreamEx dis = null;
        try {
            switch(getProtocol(URL)) {
            case PROTOCOL_RESOURCE:
                dis = new DataInputStreamEx(Utils.getResourceAsStream(URL.substring(PREF_PROTOCOL_RESOURCE.length())));
                return dis.readStreamToEnd();

            case PROTOCOL_RMS:
                dis = Utils.loadData(URL.substring(PREF_PROTOCOL_RMS.length()));
                return dis.readStreamToEnd();

            case PROTOCOL_WEB:
                return Utils.httpRequest(URL, "GET", null);
            }
        } catch (Exception ex) {
        } finally {
            Utils.closeInputStream(dis); dis = null;
        }

        return null;
    }

    private static final byte[] loadDataFromCache(String URL, String cache_id) {
        synchronized(CACHE) {
            if(URL == null || URL.length() == 0 || cache_id == null) return null;
            loadCacheInfo();
            String tmp[] = (String[])CACHE.get(URL);
            if(tmp != null && tmp[CACHE_IND_SLOT] != null) {
                // An entry stored under another cache_id is deleted and treated as a miss.
                // Changing cache_id therefore forces a fresh download.
                if(!cache_id.equals(tmp[CACHE_IND_ID])) {
                    deleteCache(URL);
                    return null;
                }

                DataInputStreamEx dis = null;
                try {
                    dis = Utils.loadData(RMS_NAME + tmp[CACHE_IND_SLOT]);
                    // Record layout: int length followed by that many bytes.
                    byte[] data = new byte[dis.readInt()];
                    dis.readFully(data);
                    return data;
                } catch (Exception ex) {
                } finally {
                    Utils.closeInputStream(dis); dis = null;
                }
            }
            return null;
        }
    }

    private static final void saveDataToCache(String URL, String cache_id, byte[] data) {
        if(URL == null || cache_id == null || data == null) return;

        synchronized(CACHE) {
            loadCacheInfo();
            DataOutputStreamEx dos = null;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStreamEx(baos);
                dos.writeInt(data.length);
                dos.write(data);
                // When all 100 slots are taken, getFreeSlot wipes the whole cache first. The new
                // body then goes into slot 0.
                String slot = getFreeSlot();
                Utils.closeOutputStream(dos); dos = null;
                Utils.saveData(RMS_NAME + slot, baos.toByteArray());

                String tmp[] = new String[CACHE_PARAMS_LEN];
                tmp[CACHE_IND_SLOT] = slot;
                tmp[CACHE_IND_TIMESTAMP] = "" + System.currentTimeMillis();
                tmp[CACHE_IND_ID] = cache_id;
                CACHE.put(URL, tmp); saveCacheInfo();
            } catch (Exception ex) {
            } finally {
                Utils.closeOutputStream(dos); dos = null;
            }
        }
    }

    final void setImage(Image image) { this.image = image; }

    private static final void loadCacheInfo() {
        synchronized(CACHE) {
            // The index is read once until reset(). A missing or corrupt record leaves the cache
            // empty, and bLoaded is still set.
            if(bLoaded) return;
            CACHE.clear();
            DataInputStreamEx dis = null;
            try {
                dis = Utils.loadData(RMS_NAME);
                long time = System.currentTimeMillis();
                int count = dis.readInt();
                for(int i = 0; i < count; ++i) {
                    String URL = dis.readXUTF();
                    String tmp[] = new String[CACHE_PARAMS_LEN];
                    for(int j = 0; j < tmp.length; ++j) tmp[j] = dis.readXUTF();
                    long lTime = 0;
                    try {
                        lTime = Long.parseLong(tmp[CACHE_IND_TIMESTAMP]);
                    } catch (Exception ex) {
                    }

                    // The limit is 1,209,600,000 ms, which still fits in an int. Because of
                    // Math.abs, a timestamp far in the future expires too. The bodies of expired
                    // entries are deleted, but the index is only rewritten on the next save.
                    if(Math.abs(time - lTime) < CACHE_TIMEOUT_HOURS * 60 * 60 * 1000) CACHE.put(URL, tmp);
                    else Utils.deleteData(RMS_NAME + tmp[CACHE_IND_SLOT]);
                }
            } catch (Exception ex) {
            } finally {
                Utils.closeInputStream(dis); dis = null;
                bLoaded = true;
            }
        }
    }

    private static final void saveCacheInfo() {
        synchronized(CACHE) {
            DataOutputStreamEx dos = null;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStreamEx(baos);
                dos.writeInt(CACHE.size());
                for(Enumeration en = CACHE.keys(); en.hasMoreElements();) {
                    String URL = (String)en.nextElement();
                    String tmp[] = (String[])CACHE.get(URL);
                    dos.writeXUTF(URL);
                    for(int i = 0; i < tmp.length; ++i) dos.writeXUTF(tmp[i]);
                }
                Utils.closeOutputStream(dos); dos = null;
                Utils.saveData(RMS_NAME, baos.toByteArray());
            } catch (Exception ex) {
            } finally {
                Utils.closeOutputStream(dos); dos = null;
            }
        }
    }

    /**
     * Returns the lowest slot number from 0 to 99 that no index entry uses.
     */
    private static final String getFreeSlot() {
        synchronized(CACHE) {
            loadCacheInfo();
            int max_count = 100;
            for(int slot = 0; slot < max_count; ++slot) {
                boolean bFound = false;
                for(Enumeration en = CACHE.keys(); en.hasMoreElements();) {
                    String URL = (String)en.nextElement();
                    String tmp[] = (String[])CACHE.get(URL);
                    if(("" + slot).equals(tmp[CACHE_IND_SLOT])) {
                        bFound = true;
                        break;
                    }
                }
                if(!bFound) return "" + slot;
            }
            deleteAllCache();
            return "0";
        }
    }

    private static final int getProtocol(String URL) {
        if(URL == null || URL.length() == 0) return -1;
        else if(URL.startsWith(PREF_PROTOCOL_RESOURCE)) {
            return PROTOCOL_RESOURCE;

        } else if(URL.startsWith(PREF_PROTOCOL_RMS)) {
            return PROTOCOL_RMS;
        }
        return PROTOCOL_WEB;
    }

    /**
     * Starts a worker only if none is running. A running worker picks up the new entry itself.
     */
    private static final void add2LoadQueue(AsyncImage obj) {
        synchronized(LOADING) {
            LOADING.addElement(obj);
            if(loader == null) {
                loader = new Loader();
                loader.start();
            }
        }
    }
}
