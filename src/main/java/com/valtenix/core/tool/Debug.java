/*
 * Reads standard input line by line and applies prefixed commands to one shared script context
 * until input ends or a stop line arrives. run: executes the rest of the line, add: hands the rest
 * to the context, clean: resets it, and any other line is ignored.
 */
package com.valtenix.core.tool;

import com.valtenix.core.js.ValtenixContext;
import com.valtenix.ext.util.SystemUtil;

/**
 * Reads commands from standard input and applies them to the script context.
 */

public class Debug {

    private ValtenixContext context;

    public Debug(ValtenixContext context){
        this.context = context;
    }

    public void debug(){
        while (SystemUtil.INPUT.hasNext()) {
            String line = SystemUtil.INPUT.nextLine();
            if (line.startsWith("run:")){
                   try {
                       context.exec(line.substring("run:".length()));
                   }catch (Exception e){
                       System.out.println("error:"+e.getMessage());
                   }
            }else if (line.startsWith("clean:")){
                context.clean();
            }else if (line.startsWith("add:")){
                context.add(line.substring("add:".length()));
            }else if (line.equals("stop:")){
                break;
            }
        }
    }

}
