/*
 * Runs external commands and finds or kills processes by name, with env, wait, base and stop
 * settings held on the instance. Both annotations are present, so the classpath scan imports the
 * class and also binds one shared instance into the script scope as Cmds. exe builds a new Process
 * from the current fields on each call, and pid, pids and kill reuse it after overwriting args, so
 * args keeps the last command they ran.
 */
package com.valtenix.ext.components;

import com.valtenix.core.util.annotation.ValtenixClass;
import com.valtenix.core.util.annotation.ValtenixObject;
import com.valtenix.ext.components.process.Process;
import com.valtenix.ext.components.process.ProcessResponse;
import com.valtenix.ext.util.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

@ValtenixClass
@ValtenixObject(name = "Cmds")
public class Mysql {

    public Map<String,String> env = new HashMap<>();
    public boolean wait = false;
    public String[] args;
    public String  base;
    public String stop;

    public Map<String, String> env() {
        return env;
    }

    public void del(String key) {
        this.env.remove(key);
    }

    public void wait(boolean value) {
        this.wait = value;
    }

    public void add(String key, String value){
        this.env.put(key,value);
    }

    public void clean(){
        // Removes every variable; add and del go on working.
        this.env.clear();
    }

    public boolean hasError(String content){
        // True only for empty content; any text at all means no error.
        if (content.length() > 0) return  false;
        return  true;
    }

    public ProcessResponse exe() throws IOException {
        Process process = new Process(this.args);
        process.wait(this.wait);
        process.variables(this.env);
        // With null args an empty response comes back and exec is never reached.
        if (Objects.isNull(this.args)) return  new ProcessResponse();
        if (this.stop != null ) process.stopIn(this.stop);
        if (this.base != null ) process.base(this.base);
        process.exec();
        return  process.result();
    }


    public static void main(String... args) throws IOException {

        Mysql cmd = new Mysql();
        cmd.wait =true;
        System.out.println(Arrays.toString(cmd.pid("notepad")));
        cmd.kill(cmd.pid("notepad"));
    }

    public String[] pids(String[] values) throws IOException {
        List<String> pidsList = new ArrayList<>();
        Arrays.stream(values).forEach(pattern -> {
            try {
             if (SystemUtil.isWindows()){
                 pidsList.addAll(Arrays.asList(windowsPids(pattern)));
             }else {
                  // On non-Windows each pattern is run separately, and every output line becomes
                  // one entry in the result.
                  args = SystemUtil.pidCommand("ps -ef", pattern);
                  ProcessResponse run = exe();
                  pidsList.addAll(Arrays.asList(run.getRaw().split("\n")));
             }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        return pidsList.toArray(String[]::new);
    }



    public String[] pid(String value) throws IOException {
        if (SystemUtil.isWindows()){
            return windowsPids(value);
        }
        args = SystemUtil.pidCommand("ps aux", value);
        ProcessResponse run = exe();
        return run.getRaw().split("\n");
    }

    private String[] windowsPids(String value) throws IOException {
        args = new String[]{"tasklist"};
        ProcessResponse run = exe();
        List<String> result = new ArrayList<>();
        String needle = value.toLowerCase(Locale.ROOT);
        for (String row : run.getRaw().split("\n")) {
            if (row.toLowerCase(Locale.ROOT).contains(needle)) {
                String[] tokens = row.trim().split("\\s+");
                // The second whitespace-separated token of a matching tasklist row is taken as the
                // PID; rows match by case-insensitive substring.
                if (tokens.length > 1) result.add(tokens[1]);
            }
        }
        return result.toArray(String[]::new);
    }

    public void kill(String[] pids) throws IOException {
        // Failures are printed for each PID, and the loop continues with the next one.
        Arrays.stream(pids).forEach(pid -> {
            try {
                if (SystemUtil.isWindows()){
                    args = new String[]{"taskkill", "/PID", pid, "/F"};
                }else {
                    // Passing the PID as $1 keeps it one quoted word for kill instead of placing
                    // it in the script text.
                    args = new String[]{"bash", "-c" ,"kill \"$1\"", "bash", pid};
                }
                exe();
            } catch (IOException e) {
               e.printStackTrace();
            }
        });
    }
}
