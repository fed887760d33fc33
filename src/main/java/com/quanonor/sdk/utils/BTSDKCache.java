package com.quanonor.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * 本地缓存；
 * 每个 key 一个文件，保存在 context.getCacheDir() 下的 BTSDKCache 目录中。
 * Strings are stored as UTF-8 text and read back with getAsString; other values are stored with
 * Java serialization and read back with getAsObject.
 */
public class BTSDKCache {

    private static final String DIR_NAME = "BTSDKCache";
    /**
     * One lock for every instance, since all instances of one app share the same files.
     */
    private static final Object LOCK = new Object();

    private final File mDir;

    private BTSDKCache(File dir) {
        mDir = dir;
    }

    /**
     * Each call returns a new instance over the same directory; the static LOCK keeps all of them
     * mutually exclusive.
     */
    public static BTSDKCache get(Context context) {
        // The application context outlives any activity, so a kept instance never holds one; the
        // fallback covers a null application context.
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        File dir = new File(app.getCacheDir(), DIR_NAME);
        // The result is ignored because false also means the directory already exists; a real
        // failure later surfaces as an exception caught in put.
        dir.mkdirs();
        return new BTSDKCache(dir);
    }

    /**
     * The file name is the MD5 of the key, so any key (an email, a slash...) makes a valid name.
     */
    private File fileOf(String key) {
        return new File(mDir, MD5Utils.encode(key));
    }

    public void put(String key, Serializable value) {
        synchronized (LOCK) {
            // Overwrites any earlier value of this key, of either kind. Write failures are only
            // printed; put never throws.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)))) {
                out.writeObject(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void put(String key, String value) {
        synchronized (LOCK) {
            try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
                // A null value throws here after the file is already truncated, so the key then
                // reads back as "".
                out.write(value.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null when the key was never stored or its file cannot be deserialized (e.g. it holds a
     * string stored by put(String, String)).
     */
    public Object getAsObject(String key) {
        synchronized (LOCK) {
            File file = fileOf(key);
            if (!file.exists()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Null when the key was never stored or its file cannot be read.
     */
    public String getAsString(String key) {
        synchronized (LOCK) {
            File file = fileOf(key);
            if (!file.exists()) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(file)) {
                // Sized from the file length; the loop stops early if fewer bytes arrive, and only
                // the bytes read are decoded.
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return new String(bytes, 0, read, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
