/*
 * Reads and appends text files for scripts, either through direct calls or by setting path,
 * content and a read or write flag with chained setters and then calling exec. Line access is
 * 1-based, and counting streams the file through Files.lines.
 */
package com.valtenix.ext.components;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class AKFile {

    private String path;

    private String content;

    private boolean write = false;

    private boolean read = false;

    public AKFile path(String path){
        this.path = path;
        return this;
    }

    public String line(String path, int line) throws IOException {
        try (Stream<String> lines = Files.lines(Paths.get(path))) {
           if (line == 0){
              line = 1;
           }
           // A line number of 0 is treated as 1, so 0 and 1 both return the first line; asking
           // past the last line makes get throw NoSuchElementException.
           return lines.skip(line-1).findFirst().get();
        }
    }

    public long count(String path) throws IOException {
        try (Stream<String> lines = Files.lines(new File(path).toPath())) {
            return lines.count();
        }
    }

    public AKFile content(String content){
        this.content = content;
        return this;
    }

    public AKFile read(){
        this.read = true;
        return this;
    }

    public AKFile write(){
        this.write = true;
        return this;
    }

    public String exec() throws IOException {
        // Write wins when both flags are set, and the flags are never cleared, so later exec calls
        // repeat the same action.
        if (write){
            write(this.path,this.content);
            return  "write";
        } else if (read){
             return read(this.path);
        } else return "";
    }

    public void write(String path,String content) throws IOException {
        // FileWriter opens in append mode, so content is added at the end, and the file is created
        // if it does not exist.
        try(BufferedWriter writer = new BufferedWriter(new FileWriter(new File(path),true))){
            writer.write(content);
        }
    }

    public String read(String path) throws IOException {
        File file = new File(path);
        StringBuilder stringBuilder = new StringBuilder();
        // Reading
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = "";
            // Every line, the last included, is followed by a newline, so a file without a final
            // newline gains one.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        }
        return stringBuilder.toString();
    }
}
