package com.valtenix.core.tool;

import com.valtenix.core.js.ValtenixContext;

import java.util.Scanner;

/**
 * Reads commands from standard input and applies them to the script context.
 */

public class Debug {

    // One scanner for every call: a new one each time would buffer lines ahead and lose them.
    private static final Scanner INPUT = new Scanner(System.in);

    private ValtenixContext context;

    public Debug(ValtenixContext context){
        this.context = context;
    }

    /**
     * Reads lines until input ends or a line is exactly "stop:". Lines with no known prefix are
     * ignored.
     */
    public void debug(){
        Scanner s = INPUT;
        while (s.hasNext()) {
            String s1 = s.nextLine();
            if (s1.startsWith("run:")){
                   try {
                       context.exec(s1.substring("run:".length()));
                   }catch (Exception e){
                       System.out.println("error:"+e.getMessage());
                   }
            }else if (s1.startsWith("clean:")){
                context.clean();
            }else if (s1.startsWith("add:")){
                context.add(s1.substring("add:".length()));
            }else if (s1.equals("stop:")){
                break;
            }
        }
    }

}
