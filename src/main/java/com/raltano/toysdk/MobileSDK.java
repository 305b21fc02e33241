/*
 * Wraps a native toy-recognition model behind static methods. init loads three native libraries
 * and then builds the model from three asset files through the AssetManager. recognize hands one
 * frame to native code, which fills a BoundingBox, and turns that box into a JSON string. While
 * recording is on, each result string is kept in a ring of at most MAX_RES_LENGTH entries, which
 * finishRecord returns oldest first, one per line. startRecord and recording need a successful
 * init first, because resList is only created there.
 */
package com.raltano.toysdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MobileSDK {

    private static final String TOY_DATA_FILE_STRING = "data_toy.json";
    private static final String TOY_GRAPH_FILE_STRING = "graph_toy.json";

    private static final String aggregationFileString = "config_toy_aggregation.json";

    private static final String versionName = "3.0.0-V110";

    private static boolean isInit = false;

    private static boolean startRecord = false;
    private static final int MAX_RES_LENGTH = 100;
    private static List<String> resList;
    private static int endRecordIndex = 0;

    public static class BoundingBox{
        public int x1, y1, x2, y2;
        public String score;
        public String category;
    }

    /**
     * Returns false instead of throwing when any of the libraries fails to link, so init can
     * quietly stop.
     */
    private static boolean loadJNISo() {
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("mobileSDK");
            System.loadLibrary("MNN");
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
        return true;
    }

    private static native boolean initModelNative(String DataPathString, String GraphPathString, String aggregationFileString, AssetManager manager);
    private static native void releaseModelNative();
    public static native void refreshNative();
    public static native boolean runNativeFrame(byte[] frame, int w, int h, int bpp, String imgType, BoundingBox box);

    public static void refresh() {
        refreshNative();
    }

    public static void clear() {
        releaseModelNative();
    }

    public static String recognize(byte[] data, int offset, int width, int height, int bpp) {
        BoundingBox box = new BoundingBox();

        // A nonzero offset copies the bytes from offset to the end, so native code sees the frame
        // starting at index 0. The returned flag is ignored, and the result is read back from box.
        runNativeFrame(offset == 0 ? data : Arrays.copyOfRange(data, offset, data.length), width, height, bpp, "RGB", box);

        JSONObject json = new JSONObject();
        try {
            json.put("status","PROCESSING");
            json.put("x1", box.x1);
            json.put("x2", box.x2);
            json.put("y1", box.y1);
            json.put("y2", box.y2);
            json.put("score", box.score);
            json.put("category", box.category);
            json.put("version", versionName);
            // Only the part before the first semicolon decides the status. For example, "Bear;x"
            // gives FINISH with toy "Bear", while a null category leaves PROCESSING.
            if(box.category != null){
                String[] categoryString = box.category.split(";");
                if(categoryString.length > 0){
                    String category = categoryString[0];
                    if(category.equals("PROCESSING")){
                        json.put("status","PROCESSING");
                    }
                    else{
                        json.put("status","FINISH");
                        json.put("toy", category);
                    }
                }
            }

        }catch (Exception e){
        }

        String res = json.toString();

        addRecord(res);

        return res;
    }

    public static void init(Context context) {
        long time = (new Date()).getTime();
        boolean isLoadSo = loadJNISo();

        if(!isLoadSo)   return;

        // A repeated init releases the earlier native model before building a new one.
        if(isInit){
            releaseModelNative();
        }

        boolean res = initModelNative(TOY_DATA_FILE_STRING, TOY_GRAPH_FILE_STRING, aggregationFileString, context.getResources().getAssets());
        if(!res) return;
        isInit = true;
        Log.d("mobileSDK", "initialization take: " + ((new Date()).getTime() - time) + " miliseconds");

        // Every successful init replaces the list, which drops any recorded results.
        resList = new ArrayList<>();

    }

    private static void addRecord(String res){
        // Results are kept only between startRecord and finishRecord, and at most MAX_RES_LENGTH
        // of them.
        if(!startRecord) return;
        if(resList.size() < MAX_RES_LENGTH){
            resList.add(res);
            endRecordIndex = resList.size();
        }
        else{
            // Once the list is full, endRecordIndex marks the oldest entry. For example, at 100
            // entries the next write goes to slot 100 % 100 = 0 and endRecordIndex becomes 1.
            int index = endRecordIndex % MAX_RES_LENGTH;
            resList.set(index, res);
            endRecordIndex = index + 1;
        }
    }

    public static void startRecord(){
        startRecord = true;
        // Earlier results are cleared so that each recording starts empty.
        resList.clear();
    }

    public static String finishRecord(){
        startRecord = false;
        StringBuilder builder = new StringBuilder();
        if(resList.size() < MAX_RES_LENGTH){
            for (String res : resList){
                builder.append(res).append("\n");
            }
        }
        else{
            // Reading from endRecordIndex to the end and then from 0 gives oldest-first order.
            // With endRecordIndex 1, this reads slots 1 to 99 and then slot 0.
            for(int i = endRecordIndex; i < MAX_RES_LENGTH; i++){
                builder.append(resList.get(i)).append("\n");
            }
            for(int i = 0; i < endRecordIndex; i++){
                builder.append(resList.get(i)).append("\n");
            }
        }
        return builder.toString();
    }
}
