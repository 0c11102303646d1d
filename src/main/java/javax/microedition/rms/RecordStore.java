/*
 * Implements a record store on top of Android's app-private file storage. Each store is one header
 * file holding the record counter, version and last-modified time, and each record is its own file
 * named by the store name, the suffix and the record ID. openRecordStore hands out one shared
 * instance per name from a static table and counts opens, so closeRecordStore drops the instance
 * only at the last close; the record operations check that count first. A write goes to the record
 * file first, then bumps the version and timestamp, rewrites the header through saveRSInfo and
 * notifies the listeners. Record IDs grow from 1 and are never reused, so deleted IDs leave gaps,
 * which the nested enumeration skips by checking whether each record file exists.
 */
package javax.microedition.rms;

import android.content.Context;
import android.util.Log;

import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.android.AppCtrl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("unused")
public class RecordStore {
    /**
     * File-name form of the store name, with U+0000 swapped for FILE_NUL; the header and record
     * file names are all built from it.
     */
    private String strRecordStoreName = null;
    /**
     * Highest record ID ever assigned, persisted in the header; deleteRecord does not lower it, so
     * IDs 1 to this value may include deleted ones.
     */
    private int iRecordsCounter = 0;
    private int iRecordStoreVersion = 0;
    private long lRecordStoreLastModified = 0;
    /**
     * Number of opens not yet matched by closeRecordStore; at zero or below the accessors throw
     * RecordStoreNotOpenException.
     */
    private int iOpenedCounter = 0;

    private final Vector vRecordListeners = new Vector();

    /**
     * Maps the name passed by the caller to its shared open instance, and is also the lock that
     * serializes file access across all stores.
     */
    private final static Hashtable htRSOpened = new Hashtable();

    private static final char FILE_NUL = '\u2400';
    /**
     * EXT ends the header file name, and record files add "_" and the ID after it, so a suffix
     * match on EXT finds only headers.
     */
    private static String EXT = ".datrms",
            DEBUG_TAG = "RS";

    public static final int AUTHMODE_PRIVATE = 0;
    public static final int AUTHMODE_ANY = 1;

    /**
     * Event codes passed to notifyRecordListeners to choose which listener callback runs.
     */
    private static final int EVENT_RECORD_ADDED = 0;
    private static final int EVENT_RECORD_CHANGED = 1;
    private static final int EVENT_RECORD_DELETED = 2;

    /**
     * Reads the header file if it exists. If it is missing, this either fails with
     * RecordStoreNotFoundException or, when create is set, writes a fresh header with zero
     * records, version zero and the current time.
     */
    private RecordStore(String name, boolean create)
            throws RecordStoreException, RecordStoreNotFoundException {

        strRecordStoreName = name.replace('\0', FILE_NUL); // a file name can't hold U+0000
        iRecordsCounter = 0;
        iRecordStoreVersion = 0;
        lRecordStoreLastModified = System.currentTimeMillis();

        try {
            // loadRSInfo reports a missing file as FileNotFoundException apart from its other
            // failures, and this catch must stay ahead of the generic one to tell an absent store
            // from an unreadable one.
            loadRSInfo();
        } catch (FileNotFoundException fnfe) {
            if (!create) {
                throw new RecordStoreNotFoundException();
            }
            saveRSInfo();
        } catch (Exception e) {
            System.out.println("!!! TUT !!!" +
                    " strRecordStoreName = " + strRecordStoreName +
                    "  iRecordsCounter = " + iRecordsCounter +
                    " iRecordStoreVersion =  " + iRecordStoreVersion +
                    "  lRecordStoreLastModified = " + lRecordStoreLastModified);
            // On any other read error with create set, the header is rewritten from whatever the
            // fields hold, which may include values loadRSInfo read before it failed.
            if (!create) {
                throw new RecordStoreException("constr " + e);
            }
            saveRSInfo();
        }
    }

    /**
     * Deletes every record file and the header, sending a delete event per ID, and removes the
     * instance from the open table. Opening with create false makes an unknown, unopened name fail
     * with RecordStoreNotFoundException.
     */
    public static void deleteRecordStore(String name)
            throws RecordStoreException, RecordStoreNotFoundException {

        synchronized (htRSOpened) {
            RecordStore rs = (RecordStore) htRSOpened.get(name);

            rs = RecordStore.openRecordStore(name, false);

            // IDs run from 1 to the counter, including ones already deleted; deleteFile on a
            // missing file only returns false, yet the version still rises and listeners still
            // fire.
            for (int i = 1; i <= rs.getNumRecords(); i++) {
                rs.deleteRecord(i);
            }
            // Forcing the open count to one lets the single close below remove the instance from
            // the table however many opens are outstanding.
            rs.iOpenedCounter = 1;
            rs.closeRecordStore();

            AppCtrl.context.deleteFile(name.replace('\0', FILE_NUL) + EXT);
        }
    }

    /**
     * Opens in private mode with writable set.
     */
    public static RecordStore openRecordStore(String name, boolean create)
            throws RecordStoreException, RecordStoreFullException,
            RecordStoreNotFoundException {
        return openRecordStore(name, create, AUTHMODE_PRIVATE, true);
    }

    public static RecordStore openRecordStore(String name,
                                              boolean create, int authmode, boolean writable)
            throws RecordStoreException, RecordStoreFullException,
            RecordStoreNotFoundException {

        // Names must be 1 to 32 characters and authmode must be one of the two constants; anything
        // else throws IllegalArgumentException before any file is touched.
        if (name == null || name.length() < 1 || name.length() > 32 ||
                (authmode != RecordStore.AUTHMODE_PRIVATE &&
                        authmode != RecordStore.AUTHMODE_ANY)) {
            throw new IllegalArgumentException();
        }

        synchronized (htRSOpened) {
            RecordStore rs = (RecordStore) htRSOpened.get(name);

            // The first open of a name reads or creates the files. Later opens reuse the same
            // object, so all callers share its counters and listeners, and each open needs its own
            // close.
            if (rs == null) {
                rs = new RecordStore(name, create);
                rs.iOpenedCounter = 1;
                htRSOpened.put(name, rs);
            } else {
                rs.iOpenedCounter++;
            }

            return rs;
        }
    }

    /**
     * The vendor and suite names play no part here; this opens the named store without creating
     * it.
     */
    public static RecordStore openRecordStore(String name, String vendorName, String suiteName)
            throws RecordStoreException, RecordStoreNotFoundException {
        return openRecordStore(name, false);
    }

    /**
     * Validates authmode, throwing IllegalArgumentException for any value other than the two
     * constants.
     */
    public void setMode(int authmode, boolean writable)
            throws RecordStoreException {
        if (authmode != RecordStore.AUTHMODE_PRIVATE &&
                authmode != RecordStore.AUTHMODE_ANY) {
            throw new IllegalArgumentException();
        }
    }

    public void closeRecordStore()
            throws RecordStoreNotOpenException, RecordStoreException {

        synchronized (htRSOpened) {
            if (iOpenedCounter <= 0) {
                throw new RecordStoreNotOpenException();
            }
            // At the last close the instance leaves the table and loses its listeners, so a later
            // open builds a new object from the header on disk.
            if (--iOpenedCounter <= 0) {
                htRSOpened.remove(strRecordStoreName);
                vRecordListeners.removeAllElements();
            }
        }

    }

    /**
     * Lists store names by scanning app files that end in EXT and undoing the FILE_NUL
     * substitution. Returns null, not an empty array, when there are none or the scan fails.
     */
    public static String[] listRecordStores() {

        synchronized (htRSOpened) {
            try {
                File[] list = AppCtrl.context.getFilesDir().listFiles(new FilenameFilter() {
                    public boolean accept(File _dir, String _name) {
                        return _name != null && _name.endsWith(EXT);
                    }
                });

                if (list == null || list.length <= 0) {
                    return null;
                }
                String[] stores = new String[list.length];
                for (int q = 0; q < list.length; ++q) {
                    // String.replace removes every occurrence of EXT, not only the trailing one.
                    stores[q] = list[q].getName().replace(EXT, "").replace(FILE_NUL, '\0');
                }
                return stores;
            } catch (Exception e) {
                Log.e(DEBUG_TAG, "lRS " + e.getMessage());
            }
            return null;
        }
    }


    public String getName()
            throws RecordStoreNotOpenException {
        if (iOpenedCounter <= 0) {
            throw new RecordStoreNotOpenException();
        }

        return strRecordStoreName;
    }

    public int getVersion()
            throws RecordStoreNotOpenException {
        if (iOpenedCounter <= 0) {
            throw new RecordStoreNotOpenException();
        }

        return iRecordStoreVersion;
    }

    /**
     * Returns the highest ID assigned, not the count of surviving records: after three adds and
     * one delete this still returns 3.
     */
    public int getNumRecords() throws RecordStoreNotOpenException {
        if (iOpenedCounter <= 0) {
            throw new RecordStoreNotOpenException();
        }

        return iRecordsCounter;
    }

    public int getSize() throws RecordStoreNotOpenException {
        if (iOpenedCounter <= 0) {
            throw new RecordStoreNotOpenException();
        }

        // Sums the file lengths of IDs 1 to the counter on top of a starting value of 2; a deleted
        // ID adds 0, because a missing file has length 0.
        int totalSize = 2;
        for (int q = 1; q <= iRecordsCounter; q++) {
            try {
                totalSize += getRecordSize(q);
            } catch (Exception e) {
            }
        }
        return totalSize;
    }

    public int getSizeAvailable() throws RecordStoreNotOpenException {
        if (iOpenedCounter <= 0) {
            throw new RecordStoreNotOpenException();
        }

        // fixed 10 MB reported as free space
        return 10485760;
    }

    public long getLastModified() throws RecordStoreNotOpenException {
        if (iOpenedCounter <= 0) {
            throw new RecordStoreNotOpenException();
        }

        return lRecordStoreLastModified;
    }

    /**
     * A listener stays registered until it is removed or the last close clears the list; null
     * entries are skipped when events are sent.
     */
    public void addRecordListener(RecordListener listener) {
        synchronized (vRecordListeners) {
            vRecordListeners.addElement(listener);
        }
    }

    public void removeRecordListener(RecordListener listener) {
        synchronized (vRecordListeners) {
            vRecordListeners.removeElement(listener);
        }
    }

    /**
     * addRecord assigns the counter plus one, so this matches the ID it will hand out: 5 after IDs
     * 1 to 4 were assigned, even if some were deleted.
     */
    public int getNextRecordID() throws RecordStoreNotOpenException,
            RecordStoreException {

        if (iOpenedCounter <= 0) {
            throw new RecordStoreNotOpenException();
        }

        return iRecordsCounter + 1;
    }

    public int addRecord(byte[] data, int offset, int numBytes)
            throws RecordStoreNotOpenException, RecordStoreException,
            RecordStoreFullException {

        if (iOpenedCounter <= 0) {
            throw new RecordStoreNotOpenException();
        }

        int newId = 0;
        synchronized (htRSOpened) {
            FileOutputStream os = null;
            try {
                // Copying the slice first means a bad offset or length fails before any file is
                // created. That failure, like any other here, including one thrown by a listener,
                // surfaces as RecordStoreException.
                byte[] b = new byte[numBytes];
                System.arraycopy(data, offset, b, 0, numBytes);

                // The file for the next ID is written before the counter moves, so a failed write
                // leaves the counter and header unchanged.
                os = AppCtrl.context.openFileOutput(strRecordStoreName + EXT + "_" + (iRecordsCounter + 1), Context.MODE_PRIVATE);
                os.write(b);
                os.flush();
                b = null;
                Utils.closeOutputStream(os);
                os = null;

                iRecordsCounter++;
                newId = iRecordsCounter;
                iRecordStoreVersion++;
                lRecordStoreLastModified = System.currentTimeMillis();
                // The header is saved before listeners run, so a listener that reads the store
                // sees the new counter and version.
                saveRSInfo();
                notifyRecordListeners(EVENT_RECORD_ADDED, iRecordsCounter);
            } catch (Exception e) {
                throw new RecordStoreException("aR " + e.getMessage());
            } finally {
                Utils.closeOutputStream(os);
            }
        }

        return newId;
    }

    /**
     * Removes only the record file and leaves the counter alone, so the ID stays in range:
     * getRecord on it then throws RecordStoreException and getRecordSize returns 0. Deleting the
     * same ID twice does not throw.
     */
    public void deleteRecord(int recordId)
            throws RecordStoreNotOpenException,
            InvalidRecordIDException, RecordStoreException {

        if (iOpenedCounter <= 0) {
            throw new RecordStoreNotOpenException();
        }

        if (recordId < 1 || recordId > iRecordsCounter) {
            throw new InvalidRecordIDException();
        }

        synchronized (htRSOpened) {

            AppCtrl.context.deleteFile(strRecordStoreName + EXT + "_" + recordId);

            iRecordStoreVersion++;
            lRecordStoreLastModified = System.currentTimeMillis();
            saveRSInfo();

            // Listeners are called synchronously on the caller's thread while the table lock is
            // held.
            notifyRecordListeners(EVENT_RECORD_DELETED, recordId);
        }
    }

    public int getRecordSize(int recordId)
            throws RecordStoreNotOpenException, InvalidRecordIDException,
            RecordStoreException {

        if (iOpenedCounter <= 0) {
            throw new RecordStoreNotOpenException();
        }

        if (recordId < 1 || recordId > iRecordsCounter) {
            throw new InvalidRecordIDException();
        }

        synchronized (htRSOpened) {
            int size = 0;
            try {
                // File.length gives 0 for a missing file, which is why deleted IDs report size 0;
                // the long result is cast to int.
                size = (int) AppCtrl.context.getFileStreamPath(strRecordStoreName + EXT + "_" + recordId).length();
            } catch (Exception e) {
            }

            return size;
        }
    }

    /**
     * Copies the record into buffer at offset and returns its length; an empty record returns 0
     * without touching the buffer. Example: a 7-byte record sent to a 10-byte buffer at offset 4
     * has room for only 6 bytes and throws ArrayIndexOutOfBoundsException.
     */
    public int getRecord(int recordId, byte[] buffer, int offset)
            throws RecordStoreNotOpenException, InvalidRecordIDException,
            RecordStoreException {

        byte[] b = getRecord(recordId);
        if (b == null || b.length == 0) {
            return 0;
        }

        if (buffer.length - offset < b.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        System.arraycopy(b, 0, buffer, offset, b.length);
        return b.length;
    }

    public byte[] getRecord(int recordId)
            throws RecordStoreNotOpenException, InvalidRecordIDException,
            RecordStoreException {

        if (iOpenedCounter <= 0) {
            throw new RecordStoreNotOpenException();
        }

        if (recordId < 1 || recordId > iRecordsCounter) {
            throw new InvalidRecordIDException();
        }

        synchronized (htRSOpened) {
            byte[] b = null;
            DataInputStream is = null;
            try {
                is = new DataInputStream(AppCtrl.context.openFileInput(strRecordStoreName + EXT + "_" + recordId));

                // The array is sized from available() on the newly opened file stream and then
                // filled by readFully.
                int avail = is.available();

                b = new byte[avail];
                is.readFully(b);
                Utils.closeInputStream(is);
                is = null;
            } catch (FileNotFoundException fnfe) {
                // The record file is absent, which is the case for a deleted ID that is still
                // within the counter.
                fnfe.printStackTrace();
                throw new RecordStoreException("gR FNF " + fnfe.getMessage());
            } catch (Exception e) {
                throw new RecordStoreException("gR " + e.getMessage());
            } finally {
                Utils.closeInputStream(is);
            }

            return b;
        }
    }

    /**
     * Rewrites the whole record file with the given slice, replacing its earlier contents; for a
     * deleted ID within the counter this creates the file again. It then bumps the version and
     * timestamp, saves the header and sends a change event.
     */
    public void setRecord(int recordId, byte[] newData, int offset, int numBytes)
            throws RecordStoreNotOpenException, InvalidRecordIDException,
            RecordStoreException, RecordStoreFullException {

        if (iOpenedCounter <= 0) {
            throw new RecordStoreNotOpenException();
        }

        if (recordId < 1 || recordId > iRecordsCounter) {
            throw new InvalidRecordIDException();
        }

        synchronized (htRSOpened) {
            FileOutputStream os = null;
            try {
                os = AppCtrl.context.openFileOutput(strRecordStoreName + EXT + "_" + recordId, Context.MODE_PRIVATE);

                os.write(newData, offset, numBytes);
                os.flush();
                Utils.closeOutputStream(os);
                os = null;

                iRecordStoreVersion++;
                lRecordStoreLastModified = System.currentTimeMillis();
                saveRSInfo();
                notifyRecordListeners(EVENT_RECORD_CHANGED, recordId);
            } catch (Exception e) {
                throw new RecordStoreException("sR " + e);
            } finally {
                Utils.closeOutputStream(os);
            }
        }

    }

    /**
     * The enumeration reads records through this instance, so its reads throw
     * RecordStoreNotOpenException once the store is fully closed.
     */
    public RecordEnumeration enumerateRecords(RecordFilter filter,
                                              RecordComparator comparator, boolean keepUpdated)
            throws RecordStoreNotOpenException {

        if (iOpenedCounter <= 0) {
            throw new RecordStoreNotOpenException();
        }

        return new RecordEnumerationImpl(this, filter, comparator, keepUpdated);
    }

    /**
     * Header layout is the record counter and the version as 4-byte ints, then the last-modified
     * time as an 8-byte long, 16 bytes in all; loadRSInfo reads them in the same order.
     */
    private void saveRSInfo() throws RecordStoreException {
        DataOutputStream os = null;
        try {
            os = new DataOutputStream(AppCtrl.context.openFileOutput(strRecordStoreName + EXT, Context.MODE_PRIVATE));
            os.writeInt(iRecordsCounter);
            os.writeInt(iRecordStoreVersion);
            os.writeLong(lRecordStoreLastModified);
            os.flush();
            Utils.closeOutputStream(os);
            os = null;
        } catch (IOException ioe) {
            Log.e(DEBUG_TAG, "sRSI '" + strRecordStoreName + "' w error!");
            throw new RecordStoreException("" + ioe.getMessage());
        } finally {
            Utils.closeOutputStream(os);
        }
    }

    /**
     * Fills the three header fields from the file. A missing file passes through as
     * FileNotFoundException, caught first because it is a subclass of IOException, while other
     * read errors become RecordStoreException.
     */
    private void loadRSInfo() throws RecordStoreException, FileNotFoundException {
        DataInputStream is = null;
        try {
            is = new DataInputStream(AppCtrl.context.openFileInput(strRecordStoreName + EXT));

            iRecordsCounter = is.readInt();
            iRecordStoreVersion = is.readInt();
            lRecordStoreLastModified = is.readLong();

            Utils.closeInputStream(is);
            is = null;
        } catch (FileNotFoundException fnfe) {
            throw fnfe;
        } catch (IOException ioe) {
            throw new RecordStoreException("" + ioe);
        } finally {
            Utils.closeInputStream(is);
        }
    }

    /**
     * Sends one event to each registered listener while holding the listener lock, so adding or
     * removing a listener waits until dispatch ends.
     */
    private void notifyRecordListeners(int event, int recID) {
        synchronized (vRecordListeners) {

            for (int q = 0; q < vRecordListeners.size(); q++) {
                RecordListener rl =
                        (RecordListener) vRecordListeners.elementAt(q);

                if (rl != null) {
                    switch (event) {
                        case EVENT_RECORD_ADDED:
                            rl.recordAdded(this, recID);
                            break;
                        case EVENT_RECORD_CHANGED:
                            rl.recordChanged(this, recID);
                            break;
                        case EVENT_RECORD_DELETED:
                            rl.recordDeleted(this, recID);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Enumeration over an array of record IDs that rebuild fills from the files present when it
     * runs.
     */
    private final static class RecordEnumerationImpl
            implements RecordEnumeration {
        private RecordStore recordStore = null;
        private RecordFilter recordFilter = null;
        private RecordComparator recordComparator = null;
        private boolean bKeepUpdated = false;
        private boolean bDestroyed = false;

        /**
         * Record IDs in enumeration order; index is the position of the element last returned, or
         * -1 before the first.
         */
        private int[] indexesRS = new int[0];
        private int index = 0;

        public RecordEnumerationImpl(RecordStore rs,
                                     RecordFilter filter, RecordComparator comparator,
                                     boolean keepUpdated) {
            recordStore = rs;
            recordFilter = filter;
            recordComparator = comparator;
            bKeepUpdated = keepUpdated;
            bDestroyed = false;
            // reset runs first so index starts at -1, which the clamp at the end of rebuild leaves
            // as it is.
            reset();
            rebuild();
        }

        public int numRecords() {
            checkState();
            return indexesRS.length;
        }

        public byte[] nextRecord()
                throws InvalidRecordIDException,
                RecordStoreNotOpenException, RecordStoreException {
            checkState();
            if (!hasNextElement()) {
                throw new InvalidRecordIDException();
            }
            // The pre-increment moves to the next position before reading. Trace: with IDs [3,5,7]
            // and index -1, hasNextElement sees 3 > 0, this returns record 3 and index becomes 0.
            return recordStore.getRecord(indexesRS[++index]);
        }

        public int nextRecordId() throws InvalidRecordIDException {
            checkState();
            if (!hasNextElement()) {
                throw new InvalidRecordIDException();
            }
            // Peeks at the next ID without moving index.
            return indexesRS[index + 1];
        }

        public byte[] previousRecord()
                throws InvalidRecordIDException,
                RecordStoreNotOpenException, RecordStoreException {
            checkState();
            if (!hasPreviousElement()) {
                throw new InvalidRecordIDException();
            }
            // Steps back one position from the last returned element: at index 2 over [3,5,7] this
            // returns record 5 and leaves index at 1.
            return recordStore.getRecord(indexesRS[--index]);
        }

        public int previousRecordId() throws InvalidRecordIDException {
            checkState();
            if (!hasPreviousElement()) {
                throw new InvalidRecordIDException();
            }
            return indexesRS[index - 1];
        }

        public boolean hasNextElement() {
            checkState();
            // True while a position exists past index: with three IDs, index 1 gives 3 > 2, but
            // index 2 does not.
            return (indexesRS.length > index + 1);
        }

        public boolean hasPreviousElement() {
            checkState();
            return (index > 0);
        }

        public void reset() {
            index = -1;
        }

        /**
         * Rescans IDs 1 to the store's counter, keeping existing records that pass the filter and
         * ordering them with the comparator.
         */
        public void rebuild() {

            if (bDestroyed) {
                throw new IllegalStateException("destroyed");
            }

            try {
                int recordsCount = recordStore.getNumRecords();
                if (recordsCount < 1) {
                    indexesRS = new int[0];
                    if (index >= indexesRS.length) {
                        index = indexesRS.length - 1;
                    }
                    return;
                }

                Vector vNewIndexesVector = new Vector();
                byte[] data = null;
                for (int q = 1; q <= recordsCount; q++) {
                    // Deleted IDs have no file and are skipped, so gaps never enter the list.
                    if (!AppCtrl.context.getFileStreamPath(recordStore.strRecordStoreName + EXT + "_" + q).exists()) {
                        continue;
                    }
                    // Record data is read only when a filter or comparator needs it.
                    if (recordFilter != null || recordComparator != null) {
                        data = recordStore.getRecord(q);
                    }
                    if (recordFilter != null) {
                        if (!recordFilter.matches(data)) {
                            continue;
                        }
                    }

                    // insertion sort: move back past every record the new one precedes
                    int placeID = vNewIndexesVector.size();
                    if (recordComparator != null) {
                        for (int w = vNewIndexesVector.size() - 1; w >= 0; w--) {
                            byte[] prevData = recordStore.getRecord(
                                    ((Integer) vNewIndexesVector.elementAt(w)).intValue());
                            // Each comparison rereads an earlier record from storage. The walk
                            // stops at the first record the new one does not precede, so equal
                            // records keep ascending ID order. Trace: with list [1,2] holding b
                            // and d, new record 3 holding c precedes d (placeID becomes 1) but not
                            // b, so the list becomes [1,3,2].
                            int cmp = recordComparator.compare(data, prevData);

                            if (cmp == RecordComparator.PRECEDES) {
                                placeID--;
                            } else {
                                break;
                            }
                        }
                    }
                    vNewIndexesVector.insertElementAt(new Integer(q), placeID);
                }
                indexesRS = new int[vNewIndexesVector.size()];
                for (int q = 0; q < indexesRS.length; q++) {
                    indexesRS[q] = ((Integer) vNewIndexesVector.elementAt(q)).intValue();
                }
            } catch (Exception e) {
                // Any failure, such as an unreadable record, leaves the enumeration empty rather
                // than partly built.
                indexesRS = new int[0];
            }

            // Clamps index to the last valid position after the list shrinks, or to -1 when it is
            // empty.
            if (index >= indexesRS.length) {
                index = indexesRS.length - 1;
            }
        }

        public void keepUpdated(boolean keepUpdated) {
            // Nothing is rebuilt here; the next call that goes through checkState rebuilds when
            // the flag is set.
            bKeepUpdated = keepUpdated;
        }

        public boolean isKeptUpdated() {
            return bKeepUpdated;
        }

        /**
         * After destroy, every method guarded by checkState, and rebuild itself, throws
         * IllegalStateException; reset and the keepUpdated accessors do not check.
         */
        public void destroy() {
            bDestroyed = true;
            indexesRS = null;
        }

        private final void checkState() {
            if (bDestroyed) {
                throw new IllegalStateException("destroyed");
            }

            // With keepUpdated set, every checked call rescans all record files. nextRecord and
            // previousRecord do it twice, once directly and again through hasNextElement or
            // hasPreviousElement.
            if (bKeepUpdated) {
                rebuild();
            }
        }
    }
}
