/*
 * Reads console input through the shared SystemUtil.INPUT. run passes each token to a Listener
 * until input ends or the token "exit" arrives, and "exit" itself is passed first. get prints a
 * prompt and returns the next line, or an empty string on failure.
 */
package com.valtenix.ext.service;

import com.valtenix.core.util.annotation.ValtenixObject;
import com.valtenix.ext.util.SystemUtil;

import java.io.IOException;

@ValtenixObject(name = "read")
public class ScannService  {

    /**
     * run ignores the boolean that read returns.
     */
    public static abstract class Listener {
        public abstract boolean read(String value);
    }

    /**
     * Prints an empty prompt line and reads one line of input.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
       ScannService s =  new ScannService();
       s.get("");


    }

    /**
     * Any exception is printed and swallowed, which ends the loop.
     */
    public void run(Listener listener) throws IOException, InterruptedException {
       try {
           while (SystemUtil.INPUT.hasNext()){
               String token = SystemUtil.INPUT.next();
               listener.read(token);
               if(token.equals("exit")){
                   break;
               }
           }
       }catch (Exception e){
           e.printStackTrace();
       }



    }

    public String get(String msg) throws IOException, InterruptedException {
       try {
           System.out.println(msg);
           return SystemUtil.INPUT.nextLine();
       }catch (Exception e){
           e.printStackTrace();
       }
       return "";

    }



}
