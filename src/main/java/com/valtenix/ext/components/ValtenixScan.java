/*
 * Reads console lines from the shared input, either as a loop that feeds a listener or as one
 * prompted answer.
 */
package com.valtenix.ext.components;

import com.valtenix.ext.util.SystemUtil;

import java.io.IOException;

public  class ValtenixScan {

   public static abstract class  Listener  {
      public abstract boolean read(String line);
   }

    public void run(Listener listener) throws IOException, InterruptedException {
        try {
            String line = "";
            while (SystemUtil.INPUT.hasNext()) {
                line = SystemUtil.INPUT.nextLine();
                // The listener sees every line, exit included, before the loop stops; its boolean
                // result is ignored.
                listener.read(line);
                if (line.equals("exit")){
                     break;
                }

            }
        }catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    public String get(String msg) throws IOException, InterruptedException {
       try {
           System.out.println(msg);
           return SystemUtil.INPUT.nextLine();
       } catch (Exception e){
           e.printStackTrace();
       }
       // Reached only when reading fails, after the stack trace is printed.
       return "";
    }

}
