/*
 * Describes an external command for scripts, either field by field or from a JavaScript object,
 * and runs it through the process component. exec copies args, env, base, stop, out, wait, bind
 * and line onto a new Process; run returns that Process, while exe returns its result. The pid and
 * kill helpers overwrite args and then call exe, so afterwards the object holds the last helper
 * command instead of the caller's own.
 */
package com.valtenix.ext.components;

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

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

public class Cmd {
    public Map<String,String> env = new HashMap<>();
    public boolean wait = false;
    public boolean bind = false;
    public String[] args;
    public String base;
    public String stop;
    public String out;
    public boolean line;

    public Cmd(){

    }

    /**
     * Accepts plain Java strings and Rhino ConsString values, which toString flattens; any other
     * value, numbers included, becomes an empty string.
     */
    private String getJsValue(Object object){
        if ( object instanceof  String ) return (String) object ;
        else if (object  instanceof  ConsString) {
            return object.toString();
        } else return "";
    }

    /**
     * Same conversion for one named property; a null name gives an empty string.
     */
    private String getJsValue(NativeObject object, String name){
        if (Objects.nonNull(name)){
            if ( object.get(name) instanceof  String ) return (String) object.get(name) ;
            else if (object.get(name)  instanceof  ConsString) {
                return object.get(name).toString();
            } else return "";
        }else return "";
    }

    public Cmd(NativeObject object) throws IOException {
        if (object.containsKey("args")){
            // args must be a JavaScript array; each element goes through getJsValue, so non-string
            // elements become empty strings.
            NativeArray array  = (NativeArray) object.get("args");
            Object[] arrayObj = array.toArray();
            List<String> list = new ArrayList<>();
            for(Object obj: arrayObj) list.add(getJsValue(obj));
            args = list.toArray(String[]::new);
        }
        if (object.containsKey("base")){
            base = getJsValue(object,"base");
        }

        if (object.containsKey("wait")){
            // The flags are cast directly, so a non-boolean value throws ClassCastException.
            wait = (Boolean) object.get("wait");
        }
        if (object.containsKey("bind")){
            bind = (Boolean) object.get("bind");
        }
        if (object.containsKey("line")){
            line = (Boolean) object.get("line");
        }
        if (object.containsKey("stop")){
            stop =  getJsValue(object,"stop");
        }

        if (object.containsKey("out")){
            out =  getJsValue(object,"out");
        }

        if (object.containsKey("env")){
            NativeObject obj  = (NativeObject) object.get("env");
            // Each env key and value is cast to String and added to the existing map.
            obj.forEach((key, value) -> env().put((String) key, (String) value));
        }
    }

    public Map<String, String> env() {
        return env;
    }

    public void out(String value){
        this.out = value;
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

    /**
     * Removes every variable; add and del go on working.
     */
    public void clean(){
        this.env.clear();
    }

    public boolean hasError(String content){
        // Returns true only for empty content; any non-empty text counts as no error.
        if (content.length() > 0) return  false;
        return  true;
    }

    public Process run() throws IOException {
        // Without args nothing is started and null is returned, whereas exe returns an empty
        // response.
        if (Objects.isNull(this.args)) return null;
        Process process = new Process(this.args);
        exec(process);
        return process;
    }

    public ProcessResponse exe() throws IOException {
        if (Objects.isNull(this.args)) return  new ProcessResponse();
        Process process = new Process(this.args);
        exec(process);
        return  process.result();
    }


    public static void main(String... args) throws IOException, InterruptedException {

        Cmd cmd = new Cmd();
        cmd.wait = false;
        cmd.out = "";
        cmd.args =  new String[]{"cmd.exe", "/c" ,"mvn clean install"};
        cmd.base = "C:\\projects\\personal\\native-cloud";
        cmd.exe();
        Thread.sleep(50000);

    }

    public String[] pids(String[] values) throws IOException {
        List<String> pidsList = new ArrayList<>();
        Arrays.stream(values).forEach(pattern -> {
            try {
             if (SystemUtil.isWindows()){
                 pidsList.addAll(Arrays.asList(windowsPids(pattern)));
             }else {
                  // On non-Windows each pattern gets its own command from SystemUtil.pidCommand,
                  // and every output line is added as one entry.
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
        // Matching is a case-insensitive substring test on each tasklist row, and the second
        // whitespace-separated token is taken as the PID, so notepad.exe 4120 Console 1 12,000 K
        // yields 4120.
        String needle = value.toLowerCase(Locale.ROOT);
        for (String row : run.getRaw().split("\n")) {
            if (row.toLowerCase(Locale.ROOT).contains(needle)) {
                String[] tokens = row.trim().split("\\s+");
                if (tokens.length > 1) result.add(tokens[1]);
            }
        }
        return result.toArray(String[]::new);
    }

    public void kill(String[] pids) throws IOException {
        Arrays.stream(pids).forEach(pid -> {
            try {
                if (SystemUtil.isWindows()){
                    args = new String[]{"taskkill", "/PID", pid, "/F"};
                }else {
                    // The PID is passed to bash as positional argument $1 with bash as $0, and the
                    // script quotes it, so it reaches kill as one word.
                    args = new String[]{"bash", "-c" ,"kill \"$1\"", "bash", pid};
                }
                exe();
            } catch (IOException e) {
               e.printStackTrace();
            }
        });
    }


    /**
     * Optional settings are applied only when set, so Process keeps its own defaults for an unset
     * base, stop or out and for false flags; wait and env are always passed.
     */
    private void exec(Process process) throws IOException {
        process.wait(this.wait);
        process.variables(this.env);
        if (this.stop != null ) process.stopIn(this.stop);
        if (this.base != null ) process.base(this.base);
        if (this.out != null ) process.out(this.out);
        if (this.bind) process.bind(this.bind);
        if (this.line) process.line(this.line);
        if ( Objects.nonNull(this.args)){
            process.args(this.args);
        }
        ProcessResponse exec = process.exec();
        // The response is linked back to its Process before the method returns.
        exec.setProcess(process);
    }

    @Override
    public String toString() {
        return String.format("base:%s \nstop: %s \nargs: %s \n", this.base,this.stop,Arrays.toString(this.args));
    }
}
