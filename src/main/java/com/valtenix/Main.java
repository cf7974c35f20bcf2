package com.valtenix;

import com.valtenix.core.error.ValtenixError;

public class Main {
    
    /**
     * Just a ValtenixError handler.
     * It is necessary to handle the decent output for the requester.
     * @param args command line arguments
     */
    public static void main(String[] args) {
        // Any failure ends as one message printed through ValtenixError, not a stack trace, and main
        // still returns normally.
        try {
            Cli cli = new Cli();
            cli.execute(cli.buildRequest(args));
            
        } catch (Exception e) { System.out.println(ValtenixError.get(e.getMessage())); }
    }
}
