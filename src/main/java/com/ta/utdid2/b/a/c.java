package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.f;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class c {
    private SharedPreferences a;
    private b a_5;
    private SharedPreferences.Editor a_6;
    private b.a a_7;
    private Context mContext;
    private d a_8;
    private String b = "";
    private String c = "";
    private boolean f_3;
    private boolean g;
    private boolean h;
    private boolean i;

    public c(Context context, String dirName, String prefName, boolean isWriteThrough, boolean isPreferI)
    {
        this.a = null;
        this.a_5 = null;

        this.a_6 = null;
        this.a_7 = null;

        this.mContext = null;

        this.a_8 = null;

        this.f_3 = false;
        this.g = false;
        this.h = false;

        this.i = false;

        this.f_3 = isWriteThrough;
        this.i = isPreferI;
        this.b = prefName;
        this.c = dirName;
        this.mContext = context;
        long it = 0L;
        if (this.mContext != null) {
            this.a = context.getSharedPreferences(prefName, 0);
            it = this.a.getLong("t", 0L);
        }

        String storageState = null;
        try
        {
            storageState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (f.a(storageState)) {
            this.h = false;
            this.g = false;
        } else {
            if (storageState.equals("mounted"))
            {
                this.h = true;
                this.g = true;
            } else if (storageState.equals("mounted_ro"))
            {
                this.g = true;
                this.h = false;
            }
            else this.h = (this.g = false);

        }

        long et = 0L;
        if ((this.g) || (this.h)) {
            if ((this.mContext != null) && (!f.a(dirName))) {
                this.a_8 = a(dirName);
                if (this.a_8 != null) {
                    try {
                        this.a_5 = this.a_8.a(prefName, 0);
                        et = this.a_5.getLong("t", 0L);

                        // Keep the copy with the newer timestamp and overwrite the other one
                        if (!isPreferI) {
                            if (it > et) {
                                a(this.a, this.a_5);
                                this.a_5 = this.a_8.a(prefName, 0);
                            } else if (it < et) {
                                a(this.a_5, this.a);
                                this.a = context.getSharedPreferences(prefName, 0);
                            } else if (it == et) {
                                a(this.a, this.a_5);
                                this.a_5 = this.a_8.a(prefName, 0);
                            }
                        } else {
                            it = this.a.getLong("t2", 0L);
                            et = this.a_5.getLong("t2", 0L);

                            if ((it < et) && (it > 0L))
                            {
                                a(this.a, this.a_5);
                                this.a_5 = this.a_8.a(prefName, 0);
                            }
                            else if ((it > et) && (et > 0L))
                            {
                                a(this.a_5, this.a);
                                this.a = context.getSharedPreferences(prefName, 0);
                            }
                            else if ((it == 0L) && (et > 0L))
                            {
                                a(this.a_5, this.a);
                                this.a = context.getSharedPreferences(prefName, 0);
                            }
                            else if ((et == 0L) && (it > 0L))
                            {
                                a(this.a, this.a_5);
                                this.a_5 = this.a_8.a(prefName, 0);
                            }
                            else if (it == et)
                            {
                                a(this.a, this.a_5);
                                this.a_5 = this.a_8.a(prefName, 0);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        if ((it != et) || ((it == 0L) && (et == 0L))) {
            long t = System.currentTimeMillis();
            if ((!this.i) || ((this.i) && (it == 0L) && (et == 0L))) {
                if (this.a != null) {
                    SharedPreferences.Editor ie = this.a.edit();
                    ie.putLong("t2", t);
                    ie.commit();
                }
                try
                {
                    if (this.a_5 != null) {
                        b.a ee = this.a_5.a();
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

    private d a(String libName)
    {
        File dir = a_5(libName);
        if (dir != null) {
            this.a_8 = new d(dir.getAbsolutePath());
            return this.a_8;
        }
        return null;
    }

    private File a_5(String libName) {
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

    private void a(SharedPreferences internal, b external)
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

    private void a(b external, SharedPreferences internal)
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

    private boolean b()
    {
        if (this.a_5 != null) {
            boolean saved = this.a_5.a_5();
            if (!saved) {
                commit();
            }
            return saved;
        }

        return false;
    }

    private void b_4()
    {
        if ((this.a != null) && (this.a_6 == null)) {
            this.a_6 = this.a.edit();
        }
        if ((this.h) && (this.a_5 != null) && (this.a_7 == null)) {
            this.a_7 = this.a_5.a();
        }

        b();
    }

    public void putString(String key, String value)
    {
        if ((f.a(key)) || (key.equals("t"))) {
            return;
        }

        b_4();
        if (this.a_6 != null) {
            this.a_6.putString(key, value);
        }
        if (this.a_7 != null)
            this.a_7.a(key, value);
    }

    public void remove(String key)
    {
        if ((f.a(key)) || (key.equals("t"))) {
            return;
        }

        b_4();
        if (this.a_6 != null) {
            this.a_6.remove(key);
        }
        if (this.a_7 != null)
            this.a_7.a(key);
    }

    public boolean commit()
    {
        long t = System.currentTimeMillis();
        boolean ok = true;

        if (this.a_6 != null) {
            if ((!this.i) && (this.a != null)) {
                this.a_6.putLong("t", t);
            }

            boolean committed = this.a_6.commit();
            if (!committed) {
                ok = false;
            }

        }

        if ((this.a != null) && (this.mContext != null)) {
            this.a = this.mContext.getSharedPreferences(this.b, 0);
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
                if (this.a_5 == null) {
                    d store = a(this.c);
                    if (store != null) {
                        this.a_5 = store.a(this.b, 0);

                        if (this.i)
                            a(this.a_5, this.a);
                        else {
                            a(this.a, this.a_5);
                        }
                        this.a_7 = this.a_5.a();
                    }
                } else {
                    try {
                        if (this.a_7 != null) {
                            boolean committed = this.a_7.commit();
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

            if ((storageState.equals("mounted")) || ((storageState.equals("mounted_ro")) && (this.a_5 != null))) {
                try
                {
                    if (this.a_8 != null)
                        this.a_5 = this.a_8.a(this.b, 0);
                }
                catch (Exception localException1)
                {
                }
            }
        }
        return ok;
    }

    public String getString(String key)
    {
        b();

        if (this.a != null) {
            String value = this.a.getString(key, "");
            if (!f.a(value)) {
                return value;
            }
        }

        if (this.a_5 != null) {
            return this.a_5.getString(key, "");
        }

        return "";
    }
}
