/*
 * Static helpers that run Maven or other commands through the process component and return the
 * result; the @ValtenixClass mark makes the classpath scan emit an importClass for it.
 */
package com.valtenix.ext.components;

import com.valtenix.core.util.annotation.ValtenixClass;
import com.valtenix.ext.components.process.Process;
import com.valtenix.ext.components.process.ProcessResponse;

import java.io.IOException;

@ValtenixClass
public class Maven {

    public static boolean hasError(String content){
        // True when content is null or contains [ERROR] anywhere.
        if (content != null && content.indexOf( "[ERROR]" ) == -1 ) return  false;
        return  true;
    }

    public static ProcessResponse run(String base,String[] args,boolean isToWait) throws IOException {
        // mvn is placed before the caller's arguments, so {clean, install} becomes {mvn, clean,
        // install}.
        String[]newArgs = new String[1 + args.length];
        System.arraycopy(args, 0, newArgs, 1, args.length);
        newArgs[0] = "mvn";
        Process process = new Process(newArgs);
        process.wait(isToWait);
        process.base(base);
        process.exec();
        return process.result();
    }

    public static ProcessResponse run(String base,String[] args) throws IOException {
        return  run(base, args, false);
    }

    public static ProcessResponse run(String[] args) throws IOException {
        Process process = new Process(args);
        process.exec();
        return process.result();
    }


}
