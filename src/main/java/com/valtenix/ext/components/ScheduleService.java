/*
 * Reruns one Process on a fixed period and reports each run's raw output, or the IO error message,
 * to a listener. The Timer uses a non-daemon thread, so once a task is scheduled it keeps the JVM
 * running.
 */
package com.valtenix.ext.components;

import com.valtenix.ext.components.process.Process;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleService {

    private Timer timer;
    private long milliseconds;
    private Process process;

    public abstract static class Listener{
        public  abstract void success(String result);

        public abstract  void error(String message);
    }

    public ScheduleService(long milliseconds, Process process) {
        this.milliseconds = milliseconds;
        this.process = process;
        timer = new Timer(false);
    }

    public ScheduleService(){

    }

    public void execute(Listener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                exec(listener);
            }
        }).start();
    }



    /**
     * Needs the two-argument constructor, since the empty one leaves timer and process unset; the
     * first run starts at once, and milliseconds must be positive or Timer rejects the schedule.
     */
    public void exec(Listener listener){
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    process.run();
                    listener.success(process.result().getRaw());
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.error(e.getMessage());
                }
            }
        }, 0, milliseconds);
    }
}
