/*
 * Keeps one key-value set in two places: the app's private SharedPreferences named prefName, and a
 * store of type b opened through d in a directory under the external storage root. The constructor
 * reconciles the two copies once. It compares the "t" stamps, or the "t2" stamps when isPreferI is
 * set, and copies the whole content of one side over the other. putString and remove stage changes
 * on editors that are created lazily, and nothing is persisted until commit, which writes both
 * sides and reopens them. getString reads the internal copy first and falls back to the external
 * one.
 */
package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.f;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class c {
    private SharedPreferences mInternalPrefs;
    private b mExternalPrefs;
    private SharedPreferences.Editor mInternalEditor;
    private b.a mExternalEditor;
    private Context mContext;
    private d mXmlFile;
    private String mPrefName = "";
    private String mDirName = "";
    private boolean mWriteThrough;
    private boolean mExternalReadable;
    private boolean mExternalWritable;
    /**
     * Holds isPreferI. When true, reconciliation compares "t2" instead of "t", and commit neither
     * stamps "t" nor, on first external creation, overwrites the external copy.
     */
    private boolean i;

    public c(Context context, String dirName, String prefName, boolean isWriteThrough, boolean isPreferI)
    {
        this.mInternalPrefs = null;
        this.mExternalPrefs = null;

        this.mInternalEditor = null;
        this.mExternalEditor = null;

        this.mContext = null;

        this.mXmlFile = null;

        this.mWriteThrough = false;
        this.mExternalReadable = false;
        this.mExternalWritable = false;

        this.i = false;

        this.mWriteThrough = isWriteThrough;
        this.i = isPreferI;
        this.mPrefName = prefName;
        this.mDirName = dirName;
        this.mContext = context;
        long it = 0L;
        if (this.mContext != null) {
            this.mInternalPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            // The internal "t" stamp, or 0 when there is no context; it is compared against the
            // external stamp below.
            it = this.mInternalPrefs.getLong("t", 0L);
        }

        String storageState = null;
        try
        {
            storageState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Maps the storage state to access flags: "mounted" allows read and write, "mounted_ro"
        // allows read only, and any other state, or a state string for which f.a is true, allows
        // neither.
        if (f.a(storageState)) {
            this.mExternalWritable = false;
            this.mExternalReadable = false;
        } else {
            if (storageState.equals("mounted"))
            {
                this.mExternalWritable = true;
                this.mExternalReadable = true;
            } else if (storageState.equals("mounted_ro"))
            {
                this.mExternalReadable = true;
                this.mExternalWritable = false;
            }
            else this.mExternalWritable = (this.mExternalReadable = false);

        }

        long et = 0L;
        if ((this.mExternalReadable) || (this.mExternalWritable)) {
            if ((this.mContext != null) && (!f.a(dirName))) {
                this.mXmlFile = createXmlFile(dirName);
                if (this.mXmlFile != null) {
                    try {
                        this.mExternalPrefs = this.mXmlFile.a(prefName, 0);
                        // If opening or reading the external store throws, et stays 0 and the
                        // catch below skips reconciliation.
                        et = this.mExternalPrefs.getLong("t", 0L);

                        // Keep the copy with the newer timestamp and overwrite the other one
                        if (!isPreferI) {
                            if (it > et) {
                                copyToExternal(this.mInternalPrefs, this.mExternalPrefs);
                                this.mExternalPrefs = this.mXmlFile.a(prefName, 0);
                            } else if (it < et) {
                                copyToInternal(this.mExternalPrefs, this.mInternalPrefs);
                                this.mInternalPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                            } else if (it == et) {
                                copyToExternal(this.mInternalPrefs, this.mExternalPrefs);
                                this.mExternalPrefs = this.mXmlFile.a(prefName, 0);
                            }
                        } else {
                            // Here it and et are replaced by the "t2" stamps, so the stamping step
                            // below compares "t2" values in this mode.
                            it = this.mInternalPrefs.getLong("t2", 0L);
                            et = this.mExternalPrefs.getLong("t2", 0L);

                            // The lower non-zero "t2" wins, and a zero stamp always loses to a
                            // non-zero one. Example: it=100, et=200 copies internal over external;
                            // it=0, et=200 copies external over internal; 0 and 0 falls to the
                            // equality case and copies internal over external.
                            if ((it < et) && (it > 0L))
                            {
                                copyToExternal(this.mInternalPrefs, this.mExternalPrefs);
                                this.mExternalPrefs = this.mXmlFile.a(prefName, 0);
                            }
                            else if ((it > et) && (et > 0L))
                            {
                                copyToInternal(this.mExternalPrefs, this.mInternalPrefs);
                                this.mInternalPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                            }
                            else if ((it == 0L) && (et > 0L))
                            {
                                copyToInternal(this.mExternalPrefs, this.mInternalPrefs);
                                this.mInternalPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                            }
                            else if ((et == 0L) && (it > 0L))
                            {
                                copyToExternal(this.mInternalPrefs, this.mExternalPrefs);
                                this.mExternalPrefs = this.mXmlFile.a(prefName, 0);
                            }
                            else if (it == et)
                            {
                                copyToExternal(this.mInternalPrefs, this.mExternalPrefs);
                                this.mExternalPrefs = this.mXmlFile.a(prefName, 0);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // Stamps "t2" with the current time on both sides. In the default mode this happens
        // whenever the "t" values differed or both were 0. With isPreferI it happens only when
        // both "t2" values were 0, so "t2" is set once and then kept. Example: i=false, it=500,
        // et=300 restamps "t2" on both sides.
        if ((it != et) || ((it == 0L) && (et == 0L))) {
            long t = System.currentTimeMillis();
            if ((!this.i) || ((this.i) && (it == 0L) && (et == 0L))) {
                if (this.mInternalPrefs != null) {
                    SharedPreferences.Editor ie = this.mInternalPrefs.edit();
                    ie.putLong("t2", t);
                    ie.commit();
                }
                try
                {
                    if (this.mExternalPrefs != null) {
                        b.a ee = this.mExternalPrefs.a();
                        ee.a("t2", t);
                        ee.commit();
                    }
                }
                catch (Exception e2)
                {
                }
            }
        }
    }

    /**
     * Also caches the d instance in mXmlFile, which commit later uses to re-fetch the external
     * store. Returns null when there is no storage root.
     */
    private d createXmlFile(String libName)
    {
        File dir = getExternalDir(libName);
        if (dir != null) {
            this.mXmlFile = new d(dir.getAbsolutePath());
            return this.mXmlFile;
        }
        return null;
    }

    /**
     * Builds the path root + separator + libName and calls mkdirs when it does not exist. The File
     * is returned whether or not it existed before.
     */
    private File getExternalDir(String libName) {
        File sdDir = Environment.getExternalStorageDirectory();
        if (sdDir != null) {
            File ttdidDir = new File(String.format("%s%s%s", new Object[] { sdDir.getAbsolutePath(), File.separator, libName }));
            if (!ttdidDir.exists()) {
                ttdidDir.mkdirs();
            }
            return ttdidDir;
        }
        return null;
    }

    /**
     * Rewrites the external store with every String, Integer, Long, Float and Boolean entry of the
     * internal prefs; other value types are not carried over. The "t" and "t2" entries travel too,
     * so both sides end with the same stamps. A failing commit is swallowed.
     */
    private void copyToExternal(SharedPreferences internal, b external)
    {
        if ((internal == null) || (external == null)) {
            return;
        }

        b.a editor = external.a();
        if (editor != null) {
            editor.b();
            Map allMap = internal.getAll();
            Iterator Key = allMap.entrySet().iterator();

            while (Key.hasNext()) {
                Map.Entry entry = (Map.Entry)Key.next();
                String key = (String)entry.getKey();
                Object value = entry.getValue();

                if ((value instanceof String))
                    editor.a(key, (String)value);
                else if ((value instanceof Integer))
                    editor.a(key, ((Integer)value).intValue());
                else if ((value instanceof Long))
                    editor.a(key, ((Long)value).longValue());
                else if ((value instanceof Float))
                    editor.a(key, ((Float)value).floatValue());
                else if ((value instanceof Boolean)) {
                    editor.a(key, ((Boolean)value).booleanValue());
                }
            }

            try
            {
                editor.commit();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Clears the internal prefs and refills them with the external entries of the five supported
     * types, timestamps included, so internal ends up mirroring external.
     */
    private void copyToInternal(b external, SharedPreferences internal)
    {
        if ((external == null) || (internal == null)) {
            return;
        }

        SharedPreferences.Editor editor = internal.edit();
        if (editor != null) {
            editor.clear();
            Map allMap = external.getAll();
            Iterator Key = allMap.entrySet().iterator();

            while (Key.hasNext()) {
                Map.Entry entry = (Map.Entry)Key.next();
                String key = (String)entry.getKey();
                Object value = entry.getValue();

                if ((value instanceof String))
                    editor.putString(key, (String)value);
                else if ((value instanceof Integer))
                    editor.putInt(key, ((Integer)value).intValue());
                else if ((value instanceof Long))
                    editor.putLong(key, ((Long)value).longValue());
                else if ((value instanceof Float))
                    editor.putFloat(key, ((Float)value).floatValue());
                else if ((value instanceof Boolean)) {
                    editor.putBoolean(key, ((Boolean)value).booleanValue());
                }
            }

            editor.commit();
        }
    }

    /**
     * Returns the result of a_5 on the external store and calls commit() when it is false, which
     * flushes any pending edits. It returns false when no external store is open.
     */
    private boolean checkExternalFile()
    {
        if (this.mExternalPrefs != null) {
            boolean saved = this.mExternalPrefs.a_5();
            if (!saved) {
                commit();
            }
            return saved;
        }

        return false;
    }

    /**
     * Each editor is created once and then reused by later puts, removes and commits. The external
     * editor is made only if storage was writable when the object was built.
     */
    private void createEditors()
    {
        if ((this.mInternalPrefs != null) && (this.mInternalEditor == null)) {
            this.mInternalEditor = this.mInternalPrefs.edit();
        }
        if ((this.mExternalWritable) && (this.mExternalPrefs != null) && (this.mExternalEditor == null)) {
            this.mExternalEditor = this.mExternalPrefs.a();
        }

        checkExternalFile();
    }

    public void putString(String key, String value)
    {
        // Keys for which f.a is true are ignored, and so is "t", since "t" is written only by
        // commit as the internal timestamp.
        if ((f.a(key)) || (key.equals("t"))) {
            return;
        }

        createEditors();
        if (this.mInternalEditor != null) {
            this.mInternalEditor.putString(key, value);
        }
        if (this.mExternalEditor != null)
            this.mExternalEditor.a(key, value);
    }

    public void remove(String key)
    {
        // The same guard as putString, so the "t" stamp cannot be removed.
        if ((f.a(key)) || (key.equals("t"))) {
            return;
        }

        createEditors();
        if (this.mInternalEditor != null) {
            this.mInternalEditor.remove(key);
        }
        if (this.mExternalEditor != null)
            this.mExternalEditor.a(key);
    }

    /**
     * Returns false if either editor's commit returns false or the external commit throws. Other
     * external problems leave the result true.
     */
    public boolean commit()
    {
        long t = System.currentTimeMillis();
        boolean ok = true;

        if (this.mInternalEditor != null) {
            // Stamps "t" with the commit time in the default mode, so the next construction sees
            // this side as the newer one.
            if ((!this.i) && (this.mInternalPrefs != null)) {
                this.mInternalEditor.putLong("t", t);
            }

            boolean committed = this.mInternalEditor.commit();
            if (!committed) {
                ok = false;
            }

        }

        if ((this.mInternalPrefs != null) && (this.mContext != null)) {
            // Re-fetches the internal prefs after writing so later reads use the current object.
            this.mInternalPrefs = this.mContext.getSharedPreferences(this.mPrefName, Context.MODE_PRIVATE);
        }

        String storageState = null;
        try
        {
            storageState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!f.a(storageState)) {
            if (storageState.equals("mounted")) {
                // If storage is now mounted but no external store was opened at construction, one
                // is created and fully synced. With i set, external content replaces internal;
                // otherwise internal replaces external. Edits already staged for external are not
                // replayed, because no external editor existed for them.
                if (this.mExternalPrefs == null) {
                    d store = createXmlFile(this.mDirName);
                    if (store != null) {
                        this.mExternalPrefs = store.a(this.mPrefName, 0);

                        if (this.i)
                            copyToInternal(this.mExternalPrefs, this.mInternalPrefs);
                        else {
                            copyToExternal(this.mInternalPrefs, this.mExternalPrefs);
                        }
                        this.mExternalEditor = this.mExternalPrefs.a();
                    }
                } else {
                    try {
                        if (this.mExternalEditor != null) {
                            boolean committed = this.mExternalEditor.commit();
                            if (!committed) {
                                ok = false;
                            }
                        }
                    }
                    catch (Exception localException)
                    {
                        ok = false;
                    }

                }

            }

            // After a write, or on read-only media with a store already open, the external store
            // is re-fetched through mXmlFile.a. Failures leave the previous reference.
            if ((storageState.equals("mounted")) || ((storageState.equals("mounted_ro")) && (this.mExternalPrefs != null))) {
                try
                {
                    if (this.mXmlFile != null)
                        this.mExternalPrefs = this.mXmlFile.a(this.mPrefName, 0);
                }
                catch (Exception localException1)
                {
                }
            }
        }
        return ok;
    }

    /**
     * Runs checkExternalFile first, which may commit pending edits. An internal value for which
     * f.a is false is returned as is. Otherwise the external store's value is returned, or "" when
     * neither store is open.
     */
    public String getString(String key)
    {
        checkExternalFile();

        if (this.mInternalPrefs != null) {
            String value = this.mInternalPrefs.getString(key, "");
            if (!f.a(value)) {
                return value;
            }
        }

        if (this.mExternalPrefs != null) {
            return this.mExternalPrefs.getString(key, "");
        }

        return "";
    }
}
