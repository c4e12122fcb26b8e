/*
 * Keeps an ordered list of SDKClass services, built by reflection from the class names in the
 * "serviceClassPath" array of the project.json asset, and passes initialization, the GL view and
 * each activity lifecycle callback to every service in that order. The context must be stored
 * before loading. initWithView does this by setting it and then calling loadServiceClasses.
 * Calling init afterwards hands the context to the loaded services, while init before loading only
 * reaches the empty list made by the constructor. The single shared instance is created on the
 * first getInstance call.
 */
package com.smart.game.cocos2dx;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.smart.game.cocos2dx.service.SDKClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKServiceManager {
    private List<SDKClass> services;
    private static SDKServiceManager instance;
    private Context context = null;

    public static SDKServiceManager getInstance() {
        if (instance == null) {
            instance = new SDKServiceManager();
        }
        return instance;
    }

    public SDKServiceManager() {
        services = new ArrayList<SDKClass>();
    }

    public void init(Context context) {
        this.context = context;
        for (SDKClass service : services) {
            service.init(context);
        }
    }

    public Context getContext() {
        return context;
    }

    public void loadServiceClasses() {
        List<SDKClass> classes = new ArrayList<SDKClass>();

        try {
            // This runs inside the try. A null context, or an unreadable asset that yields an
            // empty string JSONObject rejects, ends the load with an empty service list instead of
            // throwing.
            String config = readAssetFile(context, "project.json");
            JSONObject json = new JSONObject(config);
            JSONArray array = json.getJSONArray("serviceClassPath");
            if (array == null) {
                return;
            }

            // Each entry must be the fully qualified name of an SDKClass with an accessible
            // no-argument constructor. A bad name or type throws, and the catch keeps only the
            // instances created before that entry.
            for (int i = 0, len = array.length(); i < len; i++) {
                Class<?> clazz = Class.forName(array.getString(i));
                classes.add((SDKClass) clazz.newInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaces the previous list outright, so services loaded earlier get no further callbacks
        // from this manager.
        services = classes;
    }

    private String readAssetFile(Context context, String assetFilePath) {
        StringBuilder content = new StringBuilder();
        InputStream is = null;
        BufferedReader reader = null;
        AssetManager manager = context.getAssets();

        try {
            is = manager.open(assetFilePath);
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            // Lines are joined without separators and the result is trimmed. On a read error the
            // buffer is cleared, so callers get an empty string rather than partial JSON.
            while (null != (line = reader.readLine())) {
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            content.delete(0, content.length());
        } finally {
            if (reader != null) {
                try {
                    // Closing the reader also closes the wrapped asset stream.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return content.toString().trim();
    }

    public void initWithView(GLSurfaceView mGlView, Context context) {
        this.context = context;
        loadServiceClasses();

        // Services get the GL view here but are not initialized; init(context) must be called
        // separately for that.
        for (SDKClass service : services) {
            service.setGLSurfaceView(mGlView);
        }
    }

    public void onResume() {
        for (SDKClass service : services) {
            service.onResume();
        }
    }

    public void onPause() {
        for (SDKClass service : services) {
            service.onPause();
        }
    }

    public void onDestroy(){
         for (SDKClass service : services) {
             service.onDestroy();
         }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SDKClass service : services) {
            service.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (SDKClass service : services) {
            service.onNewIntent(intent);
        }
    }

    public void onRestart() {
        for (SDKClass service : services) {
            service.onRestart();
        }
    }

    public void onStop() {
        for (SDKClass service : services) {
            service.onStop();
        }
    }

    public void onBackPressed() {
        for (SDKClass service : services) {
            service.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (SDKClass service : services) {
            service.onConfigurationChanged(newConfig);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (SDKClass service : services) {
            service.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (SDKClass service : services) {
            service.onSaveInstanceState(outState);
        }
    }

    public void onStart() {
        for (SDKClass service : services) {
            service.onStart();
        }
    }
 }
