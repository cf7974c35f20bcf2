/*
 * Scans every jar on the JVM class path for classes that carry the Valtenix annotations and
 * exposes them to scripts. Classes marked @ValtenixClass are collected into one returned string of
 * importClass statements. Classes marked @ValtenixObject are instantiated and bound directly into
 * the given scope.
 */
package com.valtenix.core.util;

import com.valtenix.core.error.ScriptException;
import com.valtenix.core.util.annotation.ValtenixClass;
import com.valtenix.core.util.annotation.ValtenixObject;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Kit;

public class ValtenixScriptUtil {

    public static String createEntitiesByAnnotations(Scriptable scope) throws IOException {
        String classpath = System.getProperty("java.class.path");
        String[] locations = classpath.split(System.getProperty("path.separator"));
        StringBuffer javaExtension = new StringBuffer();
        // search for classes with valtenix annotation
        for (String location:locations){
            // Only entries whose text after the last dot is .jar are opened, so lib/tools.jar is
            // scanned while a class directory such as target/classes is skipped.
            int dot = location.lastIndexOf(".");
            if (dot != -1){
                String extension = location.substring(dot,location.length());
                if (".jar".equals(extension)){
                    try (JarFile jarFile = new JarFile(location)) {
                        Enumeration<JarEntry> entries = jarFile.entries();
                        while(entries.hasMoreElements()){
                            ZipEntry zipEntry = entries.nextElement();
                            if (zipEntry.getName().endsWith(".class")){
                                String className = zipEntry.getName();
                                // convert resource to class
                                className = className.replace(".class","").replace("/",".");
                                // Kit.classOrNull yields null instead of throwing when the class
                                // cannot be loaded, so such entries are passed over.
                                Class<?> clazz = Kit.classOrNull(className);
                                try {
                                    // search annotation
                                   if ( Objects.nonNull(clazz) ){
                                       ValtenixObject valtenixObject = null;
                                       ValtenixClass clazzValtenixAnnotation = null;
                                       // Failures while reading annotations are swallowed and
                                       // leave both values null, so that class is simply not
                                       // registered.
                                       try{
                                            valtenixObject = clazz.getAnnotation(ValtenixObject.class);
                                            clazzValtenixAnnotation = clazz.getAnnotation(ValtenixClass.class);
                                       }catch (Exception ignored){}

                                       if (clazzValtenixAnnotation!= null ){
                                           // e.g. "importClass(com.valtenix.ext.components.Maven);"
                                           javaExtension.append("importClass("+clazz.getName()+");");
                                       }
                                       // search @ValtenixObject
                                       if ( valtenixObject != null){
                                           String name = valtenixObject.name();
                                           // Needs an accessible no-argument constructor; any
                                           // failure here is rethrown as ScriptException and stops
                                           // the whole scan. A later class with the same name
                                           // replaces the earlier binding.
                                           ScriptableObject.putProperty(scope,name,clazz.newInstance());
                                       }
                                   }
                                }catch (Exception e){
                                    throw new ScriptException(e.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        }
        return javaExtension.toString();
    }
}
