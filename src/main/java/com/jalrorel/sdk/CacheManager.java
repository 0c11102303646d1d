/*
 * Downloads, verifies and installs a versioned set of extra resource files into local storage,
 * then serves them as streams. download blocks its caller, while downloadAsynch starts a worker
 * thread running downloadProc. That worker resolves one or two index URLs, fetches and CRC-checks
 * the index, asks the user once to approve the size, picks a storage directory with room, and
 * unpacks every zip pack into it while writing a local index file. Progress and outcome reach an
 * OnResultListener through setDownloadState, either as a percent from 0 to 100 or as a negative
 * code: -1 already present, -2 show wait screen, -3 installed, -4 failed, -5 cancelled. The
 * installed directory is kept in a saved global property and in fCacheDir, which isExists and a
 * successful download set and delete clears.
 */
package com.jalrorel.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.gui.Label;
import com.jalrorel.sdk.gui.WindowController;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AndroidUtils;

/**
 * Static-only holder with two locks: CACHE_PATH_PRP guards starting a download and deleting, while
 * DOWNLOAD_CACHE_URL_MAIN makes whole download runs happen one at a time, so two workers never
 * unpack into storage at once.
 */
class CacheManager {
    
    /** Адрес загрузки кеша - основной */
    static private final byte[] DOWNLOAD_CACHE_URL_MAIN = {0, 104, 104, 116, 116, 112, 58, 47, 47, 99, 100, 110, 46, 104, 101, 114, 111, 99, 114, 97, 102, 116, 46, 99, 111, 109, 47, 101, 120, 116, 101, 114, 110, 97, 108, 47, 97, 112, 105, 47, 99, 100, 110, 47, 63, 103, 105, 100, 61, 123, 103, 105, 100, 125, 38, 112, 102, 109, 61, 123, 112, 102, 109, 125, 38, 118, 101, 114, 61, 123, 118, 101, 114, 125, 38, 115, 101, 116, 61, 123, 115, 101, 116, 125, 38, 116, 121, 112, 101, 61, 123, 116, 121, 112, 101, 125, 38, 105, 100, 120, 61, 123, 105, 100, 120, 125};
    
    /** Адрес загрузки кеша - запасной */
    static private final byte[] DOWNLOAD_CACHE_URL_RESERVE = {0, 73, 104, 116, 116, 112, 115, 58, 47, 47, 115, 51, 46, 97, 109, 97, 122, 111, 110, 97, 119, 115, 46, 99, 111, 109, 47, 104, 99, 95, 114, 101, 115, 47, 123, 103, 105, 100, 125, 95, 123, 112, 102, 109, 125, 95, 123, 115, 101, 116, 125, 123, 116, 121, 112, 101, 125, 95, 118, 123, 118, 101, 114, 125, 95, 105, 123, 105, 100, 120, 125, 46, 100, 97, 116};
    
    /** Имя глобального свойства, хранящего путь к директории с загруженным кешем */
    static private final String CACHE_PATH_PRP = new String(new byte[]{67, 65, 67, 72, 69, 80, 65, 84, 72, 80, 82, 80});
    
    /** Имя файла индекса кеша */
    static private final String CACHE_INDEX_NAME = "index.kdsch";
    
    /** Последний достигнутый процент загрузки */
    static private int iLastProgressPercent = -1;
    
    /** Флаг, запрашивающий остановку закачки */
    static private volatile boolean bCancelDownload = false;
    
    /** Путь к директории с загруженным кешем */
    static private File fCacheDir = null;
    
    /**
     * Private so no instance is ever made; all state lives in static fields.
     */
    private CacheManager(){
    }

    
    /**
     * Blocking variant of downloadAsynch: the listener turns the stream of codes into a Boolean,
     * and the value from Utils.waitResult is cast back to that Boolean. The result is true when
     * files were already present (-1) or were just installed (-3), and false on failure (-4) or
     * user cancel (-5).
     */
    static final boolean download(final int cache_version, final String cache_set, final String cache_type) {
        CommonResultListener listener = new CommonResultListener() {
            // Created only when code -2 arrives, so nothing is shown when the files are already
            // present and -1 is the first code.
            WindowController waitDialogCtrl = null;
            // The same label object is reused for the whole run; each percent only changes its
            // text and refreshes the open dialog.
            final Label lblProgress = new Label(null);

            @Override
            public synchronized void onResult(Object aResExtra) {
                int iRes = ((Integer)aResExtra).intValue();
                
                // Non-negative values are percents; before -2 opens the dialog, only the label
                // text changes.
                if(iRes >= 0) {
                    lblProgress.text = iRes + "%";
                    if(waitDialogCtrl!=null) {
                        waitDialogCtrl.refresh(); 
                    }
                } else {
                    switch(iRes) {
                        // -1 means the right version is already installed and -3 means the
                        // download finished; both let the caller go on with true.
                        case -1:
                        case -3:
                            disableWaitDialog();
                            //ничего не предпринимаем, игра может стартовать
                            super.onResult(true);
                            return;
                        // -4 is any failure, which has already shown its message, and -5 is a user
                        // cancel; both report false.
                        case -4:
                        case -5:
                            disableWaitDialog();
                            super.onResult(false);
                            return;
                        case -2:
                            // Opened once; the background flag is set here and cleared only in
                            // disableWaitDialog, so the two stay paired.
                            if (waitDialogCtrl == null) {
                                waitDialogCtrl = HCLib.getGUI().showWaitScreen(lblProgress, null);
                                Utils.setAppOnBackground(true);
                            }
                            return;
                    }
                }//if
            }//onResult
            
            // Does nothing if the dialog was never opened, so a -1 that arrives first leaves the
            // background flag untouched.
            private void disableWaitDialog() {
                if (waitDialogCtrl != null) {
                    waitDialogCtrl.close();
                    waitDialogCtrl = null;
                    Utils.setAppOnBackground(false);
                }//if
            }//disableWaitDialog
        };
        
        // With a non-null listener this either reports -1 at once or starts the worker, so
        // waitResult gets a result either way.
        downloadAsynch(cache_version, cache_set, cache_type, listener);
        final Object oResult = Utils.waitResult(listener);
        return ((Boolean)oResult).booleanValue();
    }//download
    
    
    
    /**
     * Returns false when the requested version is already installed, after reporting -1 to a
     * non-null listener. Returns true once a worker thread has been started; the outcome then
     * arrives only through the listener. A null listener is accepted only in the already-installed
     * case and otherwise raises IllegalArgumentException.
     */
    static final boolean downloadAsynch(final int cache_version, final String cache_set, final String cache_type, final OnResultListener listener) {
        
        synchronized(CACHE_PATH_PRP) {
            // Cleared before each new start so that an earlier cancelDownload cannot stop this
            // run.
            bCancelDownload = false;

            if(isExists(cache_version)) {
                if(listener!=null) {
                    setDownloadState(-1, listener, null);
                }
                return false;
            }//if
            if(listener == null) {
                throw new IllegalArgumentException("listener==null");
            }

            // downloadProc's boolean result is dropped here; the listener codes are the only
            // outcome the caller sees.
            Thread thr = new Thread(new Runnable() {
                public void run() {
                    CacheManager.downloadProc(cache_version, cache_set, cache_type, listener);
                }//run
            });

            thr.start();
            
            // Gives the new thread a chance to run, so its -2 and 0 codes can go out early.
            Thread.yield();
            return true;
        }//synchronized
    }//downloadAsynch
    
    
    
    /**
     * Removes the installed directory named in the saved property and forgets it. File errors are
     * ignored, so the property and fCacheDir are cleared even if some files remain on disk.
     */
    static final void delete() {
        synchronized(CACHE_PATH_PRP) {
            try {
                final String strPrevDir = HCLib.getGlobalProperty(CACHE_PATH_PRP);
                // A null or empty property means nothing was installed, so no directory is
                // touched.
                if(strPrevDir!=null && strPrevDir.length()>0) {
                    AndroidUtils.deleteDirectory(new File(strPrevDir));
                }
            } catch(Throwable e) {
            }

            fCacheDir = null;
            // Saved at once so that a restart does not point isExists at a directory that no
            // longer exists.
            HCLib.setGlobalProperty(CACHE_PATH_PRP, null);
            HCLib.saveGlobalProperties();
        }//synchronized
    }//delete

    /**
     * The volatile flag is checked only between buffer reads in downloadAndUnpack, which then
     * reports -5. Index fetching and directory setup are not interrupted by it.
     */
    static final void cancelDownload() {
        bCancelDownload = true;
    }//cancelDownload
    

    /**
     * Returns null until isExists or a successful download has set fCacheDir, and also for a null
     * name or a file that cannot be opened. The caller owns the returned stream and must close it.
     */
    static final InputStream getCachedResourceAsStream(String filename) {
        InputStream resultStream = null;
        
        if(fCacheDir != null && filename != null) {
            try {
                resultStream = new FileInputStream(new File(fCacheDir, filename));
            }catch(Exception e) {
            }
        }//if
        
        return resultStream;
    }//getCachedResourceAsStream
    
    
    
    /**
     * Проверка на наличие уже загруженного кеша запрашиваемой версии
     * 
     * @param   cache_version версия кеша
     * 
     * @return  true - кеш уже загружен
     */
    static private final boolean isExists(int cache_version) {
        boolean res = false;

        try {
            final String strDir = HCLib.getGlobalProperty(CACHE_PATH_PRP);
            if(strDir!=null && strDir.length()>0) {
                final File dir = new File(strDir);
                final File indexFile = new File(strDir, CACHE_INDEX_NAME);
                
                // Both the directory and its index file must exist before the index is read at
                // all.
                res = dir.exists() && dir.isDirectory() && indexFile.exists() && indexFile.isFile();
                if(res) {
                    final DataInputStream dis= new DataInputStream(new FileInputStream(indexFile));
                    try {
                    // The index starts with the version int; any other version counts as not
                    // installed and forces a new download.
                    if(dis.readInt()!=cache_version) {
                        res = false;
                    } else {
                        // Next comes a long count followed by that many UTF names. With count 2
                        // and names "a" and "b", the result stays true only if both exist under
                        // the directory.
                        final long count = dis.readLong();
                        
                        for(long i=0; i<count; i++) {
                            File f = new File(strDir+File.separator+dis.readUTF());
                            if(!f.exists()) {
                                res = false;
                                break;
                            }//if
                        }//for i

                        if(res) {
                            // Side effect: a successful check makes getCachedResourceAsStream
                            // serve from this directory.
                            fCacheDir = new File(strDir);
                        }
                    }//if
                    } finally {
                        Utils.closeInputStream(dis);
                    }//try-finally
                }//if
            }//if
        } catch (Exception e) {
            // Any read error, such as an index truncated before all names (EOFException), counts
            // as not installed.
            res = false;
        }//try-catch

        return res;
    }//isExists
    
    
    
    /**
     * Runs on the worker thread and holds DOWNLOAD_CACHE_URL_MAIN for the whole run. It ends with
     * exactly one of -3, -4 or -5 on every path that reaches the listener, and returns true only
     * after -3.
     */
    static private final boolean downloadProc(int cache_version, String cache_set, String cache_type, OnResultListener listener) {
         
        synchronized(DOWNLOAD_CACHE_URL_MAIN) {
            // -2 opens the wait screen, then 0 puts 0% in it.
            setDownloadState(-2, listener, null);
            setDownloadState(0, listener, null);
            
            // Null set and type become empty strings, so the URL templates get nothing instead of
            // the text "null".
            if(cache_set == null) {
                cache_set = "";
            }//if
            if(cache_type == null) {
                cache_type = "";
            }//if
            
            //Сбрасываем последней достигнутое занчение, чтобы сразу пошла реакция пользователю на 0%
            iLastProgressPercent = 0 - 1;
            
            if(checkNetworks()) {
                // Kept outside the source loop, so the user is asked only once even when a later
                // source is tried after the first one failed.
                boolean bCacheApproved = false;
                Vector<String> vIdxUrl = getIndexURLs(cache_version, cache_set, cache_type);

                // Sources are tried in the order getIndexURLs returned them; the first that
                // installs fully returns true.
                for(int iSource = 0; iSource<vIdxUrl.size(); iSource++)  {
                    
                    boolean bResult = true;
                    OutputStream fout = null;
                    CachePackInfo packs[];
                    
                    try {
                        //Если кеш все таки уже был загружен в какой-нить предыдущей папке
                        //то его необходимо убить
                        delete();
                        
                        long size, size_serv, idx_size;
                        
                        String idx_url = vIdxUrl.elementAt(iSource);
                        
                        // The pack base is everything up to and including the last '/', which must
                        // not be the last character. For a 20-character index URL with its last
                        // '/' at index 12, the base is the first 13 characters and pack file names
                        // are appended to it.
                        int iPos = idx_url.lastIndexOf("/");
                        bResult = iPos!=-1 && iPos<idx_url.length()-1;
                        if(bResult) {
                            //адрес на сам кеш совпадаетс адресом индекса,
                            //но с учетом первым /
                            String url = idx_url.substring(0, iPos+1);
                            
                            final long[] idxSizes = new long[3];
                            
                            packs = downloadIndex(idx_url, idxSizes);
                            // Assignment inside the condition: an index with no packs, or none at
                            // all, fails this source.
                            if(bResult = packs!=null && packs.length>=1) {
                                size = idxSizes[0];
                                size_serv = idxSizes[1];
                                idx_size = idxSizes[2];
                                
                                if(!bCacheApproved) {
                                    // The approved size is idxSizes[0]; the space check below uses
                                    // idx_size instead.
                                    bResult = Utils.getUserChoise("Загрузка", "Необходимо скачать из интернета " + Formatter.formatFileSize(AppCtrl.context, size), Strings.getProperty(Strings.TXT_OK), Strings.getProperty(Strings.TXT_CANCEL));
                                    if (!bResult) {
                                        setDownloadState(-5, listener, null);
                                        return false;
                                    }
                                    bCacheApproved = true;
                                }//if

                                // 1% marks approval; it is also the starting point for the
                                // progress split below.
                                setDownloadState(1, listener, null);
                                Thread.yield();
                                
                                // A null result has already sent -4 with its message, so this
                                // returns without trying the other sources.
                                File fDownloadDir = getCacheDir(idx_size, listener);
                                if(fDownloadDir == null) {
                                    //сообщение о проблеме уже показано в getCacheDir
                                    return false;
                                }//if

                                // Splits the remaining percent over the unpacked size in KB. With
                                // progress at 1 and idx_size 10,485,760 bytes (10240 KB), each KB
                                // is worth 99/10240, about 0.0097 percent. idx_size/1024 is long
                                // division, so its remainder below 1 KB is dropped.
                                int iPreviousProgress = iLastProgressPercent;
                                double double_left_percent = 100 - iPreviousProgress;
                                double double_idx_size = idx_size/1024;
                                double split_percent_val = double_left_percent / double_idx_size;
                                
                                //создаем новый файл индекс
                                fout = new DataOutputStream(new FileOutputStream(new File(fDownloadDir, CACHE_INDEX_NAME)));
                                DataOutputStream dos = (DataOutputStream)fout;
                                
                                //Формируем заголовок для файла индекса
                                dos.writeInt(cache_version);
                                // Header in the layout isExists reads back: the version, then
                                // idxSizes[1] as the count, then each name written by
                                // downloadAndUnpack.
                                dos.writeLong(size_serv);

                                // Stops at the first pack that fails after its retries; the loop
                                // then moves on to the next source.
                                for(int p=0; bResult && p<packs.length; p++) {
                                    final CachePackInfo pi = packs[p];
                                    // Each pack starts from the percent reached so far, so
                                    // progress keeps rising across packs.
                                    bResult = downloadAndUnpack(pi, url, fDownloadDir, listener, iLastProgressPercent, split_percent_val, (DataOutputStream)fout);
                                    Thread.yield();
                                }//for p
                                
                                // Recorded only after every pack succeeded, so an interrupted run
                                // is never marked installed.
                                if(bResult) {
                                    //теперь обновляем настройки игры, указав новую папку с кешем
                                    fCacheDir = fDownloadDir;
                                    HCLib.setGlobalProperty(CACHE_PATH_PRP, fDownloadDir.getPath());
                                    HCLib.saveGlobalProperties();
                                    //теперь обновляем индикатор  установки
                                    setDownloadState(100, listener, null);
                                    // Brief pause so 100% can be seen before -3 closes the dialog.
                                    Utils.sleep(100);
                                    setDownloadState(-3, listener, null);
                                    return true;
                                }
                            }//if
                        }//if
                    }catch(Throwable e) {
                    }finally {
                        // Runs on every exit from the try, including the returns inside it, so the
                        // index file is always closed.
                        Utils.closeOutputStream(fout);
                    }//try-catch
                }//for iSources
                
                
                //Если процесс развертывания кеша дошел до этого места,
                //значит есть проблемы.
                setDownloadState(-4, listener, "Неудается скачать файлы. Попоробуйте через некоторое время.");
            } else {
                // No active network: -4 with a message, and no source is tried.
                setDownloadState(-4, listener, "Необходим доступ в интернет для загрузки дополнительных файлов. Пожалуйста, включите доступ и перезапустите игру." );
            }//if
        }//synchronized
        
        return false;
    }//downloadProc
    
    
    
    /**
     * Обновляем инфу о процессе загрузки.
     * 
     * @param state если значение <0, то оно указывает код состояния загрузки.
     * Если же >=0, то это процент загрузки, где 100% завершение загрузки.
     * 
     * @param listener  слушатель о загрузке
     * 
     */
    static private final void setDownloadState(int state, OnResultListener listener, String error_message) {
        
        // The message is shown before the listener hears the code.
        if(error_message!=null) {
            Utils.showMessage("Загрузка", error_message, Strings.getProperty(Strings.TXT_OK));
        }//if
        
        // A percent is forwarded only when it differs from the last one and is capped at 100. Many
        // fractional steps truncate to the same int, so repeated values are dropped.
        if (state >= 0) {
            if (iLastProgressPercent != state) {
                iLastProgressPercent = state > 100 ? 100 : state;
                listener.onResult(Integer.valueOf(iLastProgressPercent));
            }
        }else {
            // Negative codes are always forwarded, even if they repeat.
            listener.onResult(Integer.valueOf(state));
        }
        
    }//setDownloadState
    
    
    
    /**
     * Проверяет состояние сети устройств и присутствует ли связь с интернетом
     * 
     * @return  true - интернет доступен
     */
    static private final boolean checkNetworks() {
        // Any exception gives false, including the one thrown when getActiveNetworkInfo returns
        // null because no network is active.
        try {
            final ConnectivityManager cm = (ConnectivityManager)AppCtrl.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo ni = cm.getActiveNetworkInfo();
            if( ni.isConnected() ) {
                final int type_val = ni.getType();
                 
                return true;
            } else {
                throw new Exception("no net");
            }//if
        }catch(Throwable e) {
        }//try-catch
        
        return false;
    }//checkNetworks
    
    
    
    /**
     * Загружает в память индекс  
     * @param url адрес индекса
     * @param idxSizes выходные параметры индекса
     * @return список пакетов кеша или null
     */
    static private final CachePackInfo[] downloadIndex(String url, final long[] idxSizes) {
        try {
            // An empty or missing response gives null, and downloadProc then tries the next
            // source.
            final byte[] idx_data = Utils.httpRequest(url, "GET", null);
            if(idx_data==null || idx_data.length==0) {
                return null;
            }//if

            // A null result means the CRC check failed; only a non-null result is parsed.
            final byte[] crced_data = Utils.checkCRC32(idx_data);
            if(crced_data==null) {
                return null;
            }//

            final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(crced_data));
            // Layout: int pack count and three longs (total size, file count, unpacked size), then
            // per pack a UTF name, a long unpacked size and a long CRC32.
            final int count = dis.readInt();
            idxSizes[0] = dis.readLong();//размер кеша
            idxSizes[1] = dis.readLong();//количество файлов кеша
            idxSizes[2] = dis.readLong();//общий размер файлов с учетом раскрытия
            
            final CachePackInfo[] res = new CachePackInfo[count];
            for(int i=0; i<res.length; i++) {
                res[i] = new CachePackInfo(dis.readUTF(),  //имя cache pack-файла
                                            dis.readLong(),//размер разархивированного файла
                                            dis.readLong());   //контрольная сумма файла
            }//for i
            
            return res;
            
        } catch (Exception e) {
            // Any parse error, such as too few records for the count, is logged and gives null.
            e.printStackTrace();
        }
        
        return null;
    }//downloadIndex
    
    
    
    /**
     * Функция проверяет директорию для скачивания файлов кеша в зависимости от состояния sdcard.
     * 
     * @param    reqSize проверяемый размер требуемого пространства на устройстве
     * @param    listener  слушатель сообщений 
     * 
     * @return   путь в папке, куда можно скачать файлы кеша. null, если места нет
     */
    static private final File getCacheDir(long reqSize, OnResultListener listener) {
        File[] paths;
        File res = null;
        
        // Candidates are tried in order: external app storage when mounted, then internal files
        // dir.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalFilesDir exists from API 8 (FROYO); older builds get the same app path
            // built by hand.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO) {
                paths = new File[]{AppCtrl.context.getExternalFilesDir(null), AppCtrl.context.getFilesDir()};
            } else {
                String strPath = Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+AppCtrl.context.getPackageName()+"/files/";
                paths = new File[]{new File(strPath), AppCtrl.context.getFilesDir()};
            }//if
        } else {
            paths = new File[]{AppCtrl.context.getFilesDir()};
        }//if
        
        for(int i=0; i<paths.length; i++) {
            try {
                File f = paths[i];
                // Created if missing so StatFs can query the volume.
                if(!f.exists()) {
                   f.mkdirs(); 
                }//if
                
                StatFs sf = new StatFs(f.getPath());
                
                // Cast to long before multiplying, so available blocks × block size is computed in
                // 64 bits.
                long freeBytes = (long)sf.getAvailableBlocks();
                freeBytes*=sf.getBlockSize();
                
                //Проверяем доступное пространтсво на носителе.
                //Оставляем 1 MB для всякого
                if(freeBytes > reqSize + 4096*256) {
                    // The first candidate with more than reqSize + 1,048,576 bytes free wins; for
                    // a 50 MB need that is anything over 51 MB.
                    res = f;
                    break;
                }//if
            }catch(Exception e) {
                // A failing candidate, for example a null external dir, just moves on to the next
                // one.
                continue;
            }//try-catch
        }//for
        
        if(res!=null) {
            // The files go into a subfolder named by the app ID under the chosen root.
            res = new File(res, ""+HCLib.getAppID());
            
            if(res.exists()) {
                //если вдруг есть папка с кеш. Убиваем ее...
                try {
                    // A leftover folder is removed so files from an older version do not mix with
                    // the new ones.
                    AndroidUtils.deleteDirectory(res);
                } catch (Exception e) {}
            }//if
            
            // If the folder cannot be made, -4 is sent with error 19 and null is returned.
            if(res.mkdir() && res.exists()) {
                try {
                    // An Android ".nomedia" marker tells the media scanner to skip this folder;
                    // its single byte of content does not matter.
                    OutputStream os = new FileOutputStream(new File(res, ".nomedia"));
                    os.write(1);
                    Utils.closeOutputStream(os);
                }catch(Exception e) {}
            } else {
                setDownloadState(-4, listener, Strings.getProperty(Strings.TXT_ERROR) + " 19");
                res = null;
            }//if
            
        } else {
            // The message shows the same size the check used, the need plus 1 MB.
            setDownloadState(-4, listener, "Недостаточно свободного места! Для скачиваемых файлов необходимо: " + Formatter.formatFileSize(AppCtrl.context, reqSize+4096*256));
        }//if
        
        return res;
    }//getCacheDir
    
    
    
    /**
     * Возвращает адреса для скачивания индекса. Для проверки, адреса возвращаются по порядку.
     * 
     * @return Сформированные адреса для скачивания индекса с учетом параметров.
     */
    static private final Vector<String> getIndexURLs(int cache_version, String cache_set, String cache_type) {
        final Vector<String> v = new Vector<String>();
        // Placeholders and values pair by position; {idx} is always "0".
        final String[] tmplArg = {"{gid}", "{pfm}", "{ver}", "{set}", "{type}", "{idx}"};
        final String[] insArg = {HCLib.getAppID() + "", HCLib.getPlatformChar(), cache_version + "", cache_set, cache_type, "0"};

        try {
            // The main template is filled in and fetched, and the response text becomes the first
            // index URL; any failure just leaves it out.
            final String ut = Utils.stringReplace(Utils.utfBytes2String(DOWNLOAD_CACHE_URL_MAIN, true), tmplArg, insArg);
            //дополнительно по адресу делается еще запрос
            final byte[] data = Utils.httpRequest(ut, "GET", null);
            final String incorrectUrl = Utils.utfBytes2String(data, false);
            if(incorrectUrl!=null) {
                v.addElement(incorrectUrl);
            }//if
        }catch(Exception e)
        {//
        }

        // The reserve URL is always added last, so the list holds one or two entries.
        v.addElement(Utils.stringReplace(Utils.utfBytes2String(DOWNLOAD_CACHE_URL_RESERVE, true), tmplArg, insArg));
        
        return v;
    }//getIndexURLs
    
    
    
    /**
     * Makes up to five attempts to fetch and unpack one pack. It succeeds only when the total
     * uncompressed bytes equal pi.unpacked_size and the CRC32 of the raw downloaded bytes equals
     * pi.crc32. On user cancel it returns false at once, after sending -5.
     */
    static private final boolean downloadAndUnpack(final CachePackInfo pi, final String url, final File dstDir, final OnResultListener listener, final int cur_progerss, final double progress_step_per_KB, final DataOutputStream dosIndex) {
        
        boolean bResult = false;
        
        packs_loader:
        for(int iTrial = 0; iTrial < 5; iTrial++) {
            final long szWantUnPack = pi.unpacked_size;
            long szTotalUnPacked = 0;
            final CRC32 crc32gen = new CRC32();
            HttpConnection con = null;
            ZipInputStream zis = null;
            InputStream  is = null;
            DataOutputStreamEx dos = null;

            double double_progress;
            long crcValue = 0;
            int iDelta;

            // Each attempt restarts progress at the pack's start percent.
            setDownloadState(cur_progerss, listener, null);
            
            trial:
            try {
                // Pack URL is the index base plus the pack file name.
                con = Utils.httpConnection(url + pi.filename, "GET", null);

                // The labeled break leaves the try, so finally closes everything and the 5 s wait
                // comes before the next attempt.
                if(con==null || con.getResponseCode() != 200) {
                    break trial;
                }//if

                is = con.openInputStream();
                is = new CheckedInputStream(is, crc32gen);
                // The zip reader reads through the CheckedInputStream, so the CRC covers the
                // compressed bytes exactly as received.
                zis = new ZipInputStream(is);
                
                int iObjectProgress = cur_progerss;
                
                while(true) {
                    ZipEntry entry = zis.getNextEntry();
                    if(entry == null) {
                        break;
                    }//if

                    try {
                        // Backslash separators in entry names become the platform separator before
                        // the path is built.
                        String path = entry.getName().replace("\\", File.separator);
                        iDelta = 0;
                        final File fout = new File(dstDir.getPath() + File.separator + path);
                        
                        //не допускаем запись за пределы директории кеша
                        if(!fout.getCanonicalPath().startsWith(dstDir.getCanonicalPath() + File.separator)) {
                            // Caught by the outer catch, so an entry that resolves outside dstDir
                            // fails the whole attempt.
                            throw new IOException("bad entry");
                        }//if
                        
                        // Directory entries are created and also written to the index, so isExists
                        // checks them too.
                        if(entry.isDirectory()) {
                            fout.mkdirs();
                            dosIndex.writeUTF(path);
                            continue;
                        }//if
                        
                        // An existing file is deleted first; otherwise its parent folders are
                        // created.
                        if(fout.exists()) {
                            fout.delete();
                        } else {
                            File dir = fout.getParentFile();
                            if (dir != null && !dir.exists()) {
                                dir.mkdirs();
                            }//if
                        }//block
                        
                        dos = new DataOutputStreamEx(new FileOutputStream(fout, false));

                        int read = 0;
                        final byte[] buffer = new byte[1024];
                        while( (read=zis.read(buffer))!=-1 ) {
                            if(bCancelDownload) {
                                setDownloadState(-5, listener, null);
                                return false;
                            }
                            iDelta += read;
                            dos.write(buffer, 0, read);//не учитываем смещение
                            double_progress = iObjectProgress;
                            // iDelta/1024 is integer division, so the last partial KB does not
                            // count. With iObjectProgress 10, iDelta 3072 and a step of 0.5, this
                            // sends (int)11.5 = 11.
                            setDownloadState((int)(double_progress + iDelta/1024 * progress_step_per_KB), listener, null);
                        }//while read

                        //учитываем размер распакованного файла
                        szTotalUnPacked += iDelta;

                        double_progress = iObjectProgress;
                        // Moves the file's base forward by its full size, so the next entry
                        // continues from here.
                        iObjectProgress = (int)(double_progress + iDelta/1024 * progress_step_per_KB);

                        // A name is recorded only after its file has been written completely.
                        dosIndex.writeUTF(path);

                    }finally {
                        Utils.closeOutputStream(dos);
                        dos = null;
                        // closeEntry is called even when writing fails, before the reader moves to
                        // the next entry.
                        zis.closeEntry();
                    }//try-catch-finally
                }//while
                
                //Если находимся здесь, пора проверить посчитанную сумму СRC
                while(is.read() != -1); //дочитываем в конец
                // The stream is first drained past the last entry so the CRC covers the whole pack
                // file.
                crcValue = crc32gen.getValue();
                bResult = szWantUnPack==szTotalUnPacked && pi.crc32 == crcValue; 
                
                if(bResult) {
                    // A match ends the retry loop; a mismatch falls through to another attempt.
                    break packs_loader;
                }//if
            }catch(Throwable e) {
            }finally {
                Utils.closeOutputStream(dos);
                Utils.closeInputStream(zis);
                Utils.closeConnection(con);
            }//try-catch-finally 
            
            // The wait also runs after the fifth failed attempt, before false is returned.
            Utils.sleep(5000);
        }//for iTrial
        
        return bResult;
    }//downloadAndUnpack
    
    
    
    
    
    /******************************************************
     * contain informatio,n about cache pack item
     */
    private static final class CachePackInfo {
        /** pack filename */
        public  String filename = null;
        /** размер разархивированных данных */
        public  long   unpacked_size = 0;
        /** контрольная сумма, вычисленная для файла */
        public  long   crc32         = 0;

        /***
         * конструктор
         */
        public CachePackInfo(String filename_, long unpacked_size_check, long crc32_) {
            // Values come in index record order: name, unpacked size, CRC32 of the packed file.
            this.filename = filename_;
            this.unpacked_size = unpacked_size_check;
            this.crc32 = crc32_;
        }//CachePackInfo
    }//class CachePackInfo
    
}//class CacheManager
