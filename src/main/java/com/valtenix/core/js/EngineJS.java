package com.valtenix.core.js;

import com.valtenix.core.system.WriteFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.Objects;

/**
 * This class is responsible to read a set os js scripts in the ext directory.
 * Every file must be end with '.js'.
 */
public class EngineJS {

    /**
     * Return the ext content from the home folder.
     * @param home
     * @return user and engine.js typed functions.
     * @throws IOException
     */
    public static String getExt(String home) throws IOException {

        // the home may not be set
        if (Objects.nonNull(home)) {

            // get engine
            String engine = readAll(home+File.separator+"ext", "engine.js");

            // get all ext from user
            return engine + readAll(home+File.separator+"ext", null);
        }

        // Reached only when home is null, so no file is read. Otherwise the result is engine.js
        // content followed by every other ext file.
        return "";
    }

    /**
     * Return all ext content from the home folder.
     * @return user and engine.js typed functions.
     * @throws IOException
     */
    public static String getExt() throws IOException {

        // get home folder location
        String home = System.getenv("VALTENIX_HOME");

        // the home may not be set
        if (Objects.nonNull(home)) {

            // get engine
            String engine = readAll(home+File.separator+"ext", "engine.js");

            // get all ext from user
            return engine + readAll(home+File.separator+"ext", null);
        }

        // Same as getExt(home), with home taken from VALTENIX_HOME.
        return "";
    }

    /**
     * Read all files from a path and return the js content.
     * @param path
     * @param name
     * @return script content.
     * @throws IOException
     */
    private static String readAll(String path, String name) throws IOException {
        
        // A missing or non-directory path yields "". Files come in dir.list() order, which File
        // leaves unspecified.
        File dir = new File(path);
        StringBuilder builder = new StringBuilder();
        
        if (dir.isDirectory()) {
            // read all dir files
            for (String f : dir.list()) {
                
                File file = Paths.get(path+File.separator+f).toFile();
                    
                // just js
                if (
                    !file.isDirectory() &&
                    "js".equals(getFileExtension( file ))
                ) {
                    // With a name, only that file is read and the loop stops at the first match.
                    // Without one, every js file except engine.js is read, so the engine is never
                    // included twice.
                    if (Objects.nonNull(name)) {
                        // reading the ext or engine file
                        if (file.getName().equals(name)) {
                            readJs(builder, file);
                            break;
                        }
                    } else {
                    
                        if (!file.getName().equals("engine.js")) {
                            readJs(builder, file);
                        }
                    }
                }
            }
        }
        
        return builder.toString();
    }

    /**
     * Read the js content from a selected file.
     * @param builder
     * @param file
     * @throws IOException
     */
    private static void readJs(StringBuilder builder, File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
        
            String line = "";
            while((line = reader.readLine()) != null) {
                // Each line gets a newline so statements and line comments from separate files
                // stay apart.
                builder.append(line).append("\n");
            }
        }
    }

    /**
     * Get the file extension, apply to a File object.
     * @param file
     * @return file extension if exist.
     */
    private static String getFileExtension(File file) {
        if(file == null) {
            return "";
        }
        String name = file.getName();
        int i = name.lastIndexOf('.');
        // i > 0 makes a leading dot count as no extension: ".js" gives "", "a.b.js" gives "js".
        return i > 0 ? name.substring(i + 1) : "" ;
    }

    /**
     * Read the engine.js resource bundled in the jar.
     * @return the engine content without line breaks.
     * @throws IOException
     */
    public static String getEngineJSFromJar() throws IOException {
        // Resolved from the classpath root.
        InputStream is = EngineJS.class.getResourceAsStream("/engine.js");
        InputStreamReader isr = new InputStreamReader(is);
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(isr);

        String line = null;

        while ((line = br.readLine()) != null) {
            // Lines are joined with no separator, so the resource must not rely on line breaks,
            // such as // comments or omitted semicolons.
            sb.append(line);
        }

        //Close our InputStream and Reader
        br.close();
        isr.close();
        is.close();

        return sb.toString();
    }

    /**
     * Read all files containing '.js' in the ext/js directory of the home.
     * @return the concatenated script content.
     * @throws IOException
     */
    public String loadExt() throws IOException {
        // With VALTENIX_HOME unset the root stays empty and extDir becomes absolute, for example
        // /ext/js.
        String rootDir = "";

        // get VALTENIX_HOME
        if (System.getenv("VALTENIX_HOME") != null) {
            // only when connected to home
            rootDir = System.getenv("VALTENIX_HOME");
        }

        // locate lib
        String extDir = rootDir+File.separator+"ext"+File.separator+"js";

        // get lib
        File libDir = new File(extDir);
        
        if (libDir.exists()) {

            // get script content
            StringBuilder scriptContent = new StringBuilder();
            String[] files = libDir.list();
            for (String file : files) {
                // A contains check, so names like "x.json" or "a.js.bak" are read too.
                if (file.contains(".js")) {
                    String content = new WriteFile().read( libDir+File.separator+file);
                    // Contents are appended back to back with nothing between files.
                    scriptContent.append(content);
                } 
            }

            return scriptContent.toString();
         }

        return "";
    }
}
