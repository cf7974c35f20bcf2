/*
 * Loads a Java properties file, optionally resolved against the working directory given by
 * user.dir. A failure while opening or reading prints a stack trace and returns null. Only a
 * failure to close the stream propagates as an IOException.
 */
package com.valtenix.ext.service;

import com.valtenix.core.util.annotation.ValtenixObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

@ValtenixObject(name = "properties")
public class PropertiesService {




    /**
     * When relative is set, the file resolves to user.dir plus the platform separator plus path;
     * otherwise path is used exactly as given.
     */
    public static Properties from(String path,boolean relative) throws IOException {
        FileInputStream is = null;
        try {

            if(relative){
                String pathRel = System.getProperty("user.dir");
                path = pathRel+ File.separator +path;
            }
            File file = new File(path);
            Properties properties = new Properties();
            is = new FileInputStream(file);
            properties.load(is);
            return properties;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return null;
    }
}
