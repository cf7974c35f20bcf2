/*
 * Reads, writes and lays out the valtenix.json project file and its folders, all resolved against
 * one root taken from the working directory. Loading goes through readValtenixJsonContent and then
 * project2Object, which maps the JSON text onto a Project; saving and creation serialize a Project
 * back with the same JSON service. createProject builds a fresh layout with a default project,
 * while saveProject overwrites the file of an existing one.
 */
package com.valtenix.core.util;

import com.valtenix.Cli;
import com.valtenix.core.error.ScriptException;
import com.valtenix.core.js.JsonService;
import com.valtenix.core.model.Project;
import com.valtenix.core.model.Script;
import com.valtenix.core.system.WriteFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ValtenixProjectUtil {


    /**
     * Captured once when the class loads, so later changes to user.dir do not move where files are
     * read or written.
     */
    private static String root = System.getProperty("user.dir");

    public static boolean existValtenixJsonFile(){
       return new File(root+File.separator+"valtenix.json").exists();
    }

    /**
     * Returns null when valtenix.json is absent or cannot be read. Read errors are only printed.
     */
    public static String readValtenixJsonContent(){
        WriteFile writeFile = new WriteFile();
        try {
            if (!existValtenixJsonFile()) return null;
            return writeFile.read(root+File.separator+"valtenix.json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Project project2Object(String content){
        return  (Project) JsonService.fromJson(content,Project.class);
    }

    /**
     * Replaces valtenix.json and first records the current root as the project path. Write errors are
     * only printed.
     */
    public static void saveProject(Project project) {
        WriteFile writeFile = new WriteFile();
        File fp = new File(root+ File.separator+"valtenix.json");
        // Deleting first means writeExec always starts from an absent file rather than from old
        // content.
        fp.delete();
        project.setPath(root);
        try {
            writeFile.writeExec(fp.getAbsolutePath(), JsonService.toJson(project));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static File getProjectFile(){
        return  new File(root+File.separator+"valtenix.json");
    }

    /**
     * Lays out valtenix.json, ext, log, script and script/example.js under root. Any IOException is
     * rethrown as ScriptException.
     */
    public static void createProject(String statement){

        try {
            File valtenixJson = getProjectFile();
            valtenixJson.delete();
            valtenixJson.createNewFile();
            // write template
            WriteFile writeFile = new WriteFile();
            Project project = new Project();
            project.setName(statement);

            // extension
            File ext = new File(root+File.separator+"ext");
            // File.delete removes a directory only when it is empty, so an existing ext that holds
            // files stays in place and mkdir then just returns false.
            ext.delete();
            ext.mkdir();

            // log
            File log = new File(root+File.separator+"log");
            log.delete();
            log.mkdir();

            // script
            File scriptDir = new File(root+File.separator+"script");
            scriptDir.delete();
            scriptDir.mkdir();

            // script example
            File ex = new File(root+File.separator+"script"+File.separator+"example.js");
            ex.delete();

            //default file
            writeFile.writeExec(root+File.separator+"script"+File.separator+"example.js", "console.log('hello world example!');");

            // Folder paths are stored relative to the project path, each beginning with the
            // platform separator, for example /ext on Unix.
            project.setExt(File.separator+"ext");
            project.setLog(File.separator+"log");
            project.setScript(File.separator+"script");
            project.setPath(root);

            List<Script> scripts = new ArrayList<>();
            // adding default  commands
            Script example = new Script();
            example.setKey("example");
            example.setValue("example.js");

            Script script = new Script();
            script.setKey("version");
            // The version command is inline script text that prints the CLI version, while the
            // example command names a file under the script folder.
            script.setValue("console.log('"+Cli.version+"');");

            scripts.add(script);
            scripts.add(example);

            project.setScripts(scripts);
            writeFile.writeExec(valtenixJson.getAbsolutePath(), JsonService.toJson(project));
        } catch (IOException e) {
            throw new ScriptException(e.getMessage());
        }
    }

}
