// Stand-in for UTDID's obfuscated TransactionXMLFile (com.ta.utdid2.b.a.d): preferences kept as <dir>/<name>.xml in the
// SharedPreferences XML form (typed values); only the members c calls. Reads give an empty map when the file can't be read;
// only the editor's commit() reports a failed write.
package com.ta.utdid2.b.a;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class d {
    private final String dir;

    public d(String dir) {
        this.dir = dir;
    }

    public b a(String name, int mode) {
        return new Prefs(new File(dir, name + ".xml"));
    }

    private static class Prefs implements b {
        private final File file;
        private final Map<String, Object> map;

        Prefs(File file) {
            this.file = file;
            this.map = read(file);
        }

        @Override
        public synchronized Map<String, ?> getAll() {
            return new HashMap<>(map);
        }

        @Override
        public synchronized String getString(String key, String defValue) {
            Object v = map.get(key);
            return v instanceof String ? (String) v : defValue;
        }

        @Override
        public synchronized long getLong(String key, long defValue) {
            Object v = map.get(key);
            return v instanceof Long ? (Long) v : defValue;
        }

        @Override
        public a a() {
            return new Editor();
        }

        @Override
        public boolean a_5() {
            return file.exists();
        }

        private class Editor implements a {
            private final Map<String, Object> puts = new HashMap<>();
            private final Set<String> removes = new HashSet<>();
            private boolean clear;

            private a put(String key, Object value) {
                puts.put(key, value);
                removes.remove(key);
                return this;
            }

            public a a(String key, String value) { return put(key, value); }
            public a a(String key, int value) { return put(key, value); }
            public a a(String key, long value) { return put(key, value); }
            public a a(String key, float value) { return put(key, value); }
            public a a(String key, boolean value) { return put(key, value); }

            public a a(String key) {
                puts.remove(key);
                removes.add(key);
                return this;
            }

            public a b() {
                clear = true;
                return this;
            }

            // applies the staged changes like SharedPreferences.Editor (clear first) and writes the whole map;
            // the editor stays usable for later changes
            public boolean commit() {
                synchronized (Prefs.this) {
                    if (clear) {
                        map.clear();
                    }
                    map.keySet().removeAll(removes);
                    map.putAll(puts);
                    clear = false;
                    removes.clear();
                    puts.clear();
                    return write(file, map);
                }
            }
        }
    }

    private static Map<String, Object> read(File file) {
        Map<String, Object> map = new HashMap<>();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                String name = e == XmlPullParser.START_TAG ? p.getAttributeValue(null, "name") : null;
                if (name == null) {
                    continue;
                }
                String tag = p.getName();
                String value = p.getAttributeValue(null, "value");
                if ("string".equals(tag)) {
                    map.put(name, p.nextText());
                } else if ("int".equals(tag)) {
                    map.put(name, Integer.parseInt(value));
                } else if ("long".equals(tag)) {
                    map.put(name, Long.parseLong(value));
                } else if ("float".equals(tag)) {
                    map.put(name, Float.parseFloat(value));
                } else if ("boolean".equals(tag)) {
                    map.put(name, Boolean.parseBoolean(value));
                }
            }
        } catch (Exception e) {
            // missing or unreadable file: what was read so far
        } finally {
            close(in);
        }
        return map;
    }

    private static boolean write(File file, Map<String, Object> map) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            XmlSerializer s = Xml.newSerializer();
            s.setOutput(out, "UTF-8");
            s.startDocument("UTF-8", true);
            s.startTag(null, "map");
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object v = entry.getValue();
                String tag = v instanceof String ? "string" : v instanceof Integer ? "int" : v instanceof Long ? "long"
                        : v instanceof Float ? "float" : "boolean";
                s.startTag(null, tag);
                s.attribute(null, "name", entry.getKey());
                if (v instanceof String) {
                    s.text((String) v);
                } else {
                    s.attribute(null, "value", String.valueOf(v));
                }
                s.endTag(null, tag);
            }
            s.endTag(null, "map");
            s.endDocument();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
