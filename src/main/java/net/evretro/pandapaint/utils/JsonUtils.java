/*
 * Wraps one shared Jackson ObjectMapper to parse JSON strings into objects or lists, read and
 * write objects in files, and serialize objects to strings. File access goes through
 * FileAccessUtils so paths covered by stored tree URIs work. Errors are logged and reported as
 * null or false instead of thrown. configureMapper changes the shared mapper, so its settings
 * affect every later call.
 */
package net.evretro.pandapaint.utils;

import android.content.Context;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;

public class JsonUtils {

    private static ObjectMapper mapper = new ObjectMapper() ;

    /**
     * Builds an ArrayList<T> type for Jackson. It returns null on any IOException, including
     * malformed JSON.
     */
    public static <T> ArrayList<T> parseList(String response, Class<T> clazz) {
        try {
            ArrayList<T>  values = mapper.readValue(response,
                    mapper.getTypeFactory().constructCollectionType(ArrayList.class, clazz));
            return values ;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null ;
    }

    public static <T> T parseObject(Class<T> clazz, String response) {
        T values = null ;

        // A null response throws here, before the try block. An empty response fails at chars[0]
        // inside the try and returns null.
        char[] chars = response.toCharArray() ;

        JsonParser jp = null ;
        try {
            char first = chars[0] ;
            // A leading U+FEFF byte order mark is stripped before parsing.
            if(first == 0xFEFF) { // BOM
                response = response.substring(1) ;
            }
            jp = mapper.getFactory().createParser(response);
            values = jp.readValueAs(clazz);
        } catch (Exception ex) {
            ex.printStackTrace() ;
        }

        return values ;
    }

    public static <T> T readObjectFromFile(Context ctx, String fullPath, Class<T>  clazz) {
        if(fullPath == null) return null ;
        T values = null ;
        try {
            File file = new File(fullPath) ;
            if(!file.exists()) return null ;
            // A null stream from openInputStream2 leads to an exception that is caught, so the
            // method returns null. The buffer is sized by available() and filled by a single read.
            InputStream is = FileAccessUtils.openInputStream2(ctx, file);
            byte[] buf = new byte[is.available()] ;
            is.read(buf) ;
            String str = new String(buf, StringDecoder.decode("")) ;
            values = mapper.readValue(str, clazz) ;
            is.close();
        } catch (Exception ex){
            ex.printStackTrace() ;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return values ;
    }

    public static <T> T readObject(String fullPath, Class<T>  clazz) {
        Context ctx = DrawApplication.getInstance() ;
        return JsonUtils.readObjectFromFile(ctx, fullPath, clazz) ;
    }

    public static boolean writeObject(String fullPath, Object obj) {
        Context ctx = DrawApplication.getInstance() ;
        return JsonUtils.writeObjectToFile(ctx, fullPath, obj) ;
    }

    public static boolean writeObjectToFile(Context ctx, String fullPath, Object obj) {
        OutputStream os = null ;
        boolean result = true ;
        try {
            // The parent folder is the prefix before the last occurrence of the decoded delimiter.
            // It and the file are created first, so the SAF fallback can resolve them before the
            // stream opens.
            String folder = fullPath.substring(0, fullPath.lastIndexOf(StringDecoder.decode("")));
            File folderFile = new File(folder);
            if(!folderFile.exists()) {
                FileAccessUtils.createDirectory(ctx, folderFile);
            }
            File file = new File(fullPath) ;
            if(!file.exists()) {
                FileAccessUtils.createFile(ctx, file) ;
            }
            os = FileAccessUtils.openOutputStream2(ctx, file);
            mapper.writeValue(os, obj);
        } catch (Exception ex) {
            ex.printStackTrace() ;
            result = false ;
        } finally {
            if(os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result ;
    }

    /**
     * Writes through a UTF-8 generator into a byte buffer, then decodes it with the platform
     * default charset. It returns an empty string on failure.
     */
    public static String toJson(Object obj) {
        String json = "";

        JsonFactory jf = new JsonFactory();
        StringWriter writer = new StringWriter();
        ByteArrayOutputStream  baos = new ByteArrayOutputStream();

        try {

            JsonGenerator jg = jf.createGenerator(baos, JsonEncoding.UTF8);

            mapper.writeValue(jg, obj);

            json = baos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Must run before parsing for these settings to apply. A lone value is then accepted where a
     * list is expected, an empty string becomes null, and unknown properties are ignored.
     */
    public static void configureMapper() {
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true) ;
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true) ;
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

}
