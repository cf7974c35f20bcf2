/*
 * Watches one directory for entries being created, deleted or modified, and reports each event to
 * a Listener as a Rhino NativeObject with "file" and "action" keys. The execute method starts the
 * blocking loop in exec on a new thread. Calling exec directly blocks the caller instead. The
 * directory field must be set before exec runs, because the no-argument constructor leaves it
 * null. The loop ends when the watch key becomes invalid, when the thread is interrupted while
 * waiting, or when an IOException occurs.
 */
package com.valtenix.ext.components;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import org.mozilla.javascript.NativeObject;

public class WatcherFileService {

    public String directory;


    public WatcherFileService(String directory) {
        this.directory = directory;
    }


    /**
     * Each callback receives an object whose "file" is the entry name relative to the watched
     * directory. Its "action" is "create", "delete" or "modify"; del receives "delete".
     */
    public abstract static class Listener {
        public abstract void modify(NativeObject event);

        public abstract void del(NativeObject event);

        public abstract void create(NativeObject event);

    }

    /**
     * Returns at once; events are delivered on the new thread, not on the caller's thread.
     */
    public void execute(Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                exec(listener);
            }
        }).start();

    }

    public WatcherFileService() {
    }


    /**
     * The method holds this instance's lock for the whole loop, so a second exec on the same
     * instance blocks until the first loop ends.
     */
    public synchronized void exec(Listener listener) {
        try (WatchService watcher = FileSystems.getDefault().newWatchService()) {
            Path dir = Paths.get(directory);
            // Only this directory is registered, so its subdirectories are not watched on their
            // own.
            dir.register(watcher,
                    StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_DELETE,
                    StandardWatchEventKinds.ENTRY_MODIFY);
            while (true) {
                WatchKey key;
                try {
                    // take blocks until a key is signalled; an interrupt while waiting ends the
                    // method.
                    key = watcher.take();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    return;
                }
                for (WatchEvent<?> event : key.pollEvents()) {
                    WatchEvent.Kind<?> kind = event.kind();
                    @SuppressWarnings("unchecked")
                    WatchEvent<Path> ev = (WatchEvent<Path>) event;
                    // For an OVERFLOW event the context is null, but it matches none of the
                    // branches below, so fileName is never dereferenced.
                    Path fileName = ev.context();


                    if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
                        NativeObject object = new NativeObject();
                        object.put("file", object, fileName.toString());
                        object.put("action", object, "create");
                        listener.create(object);
                    } else if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
                        NativeObject object = new NativeObject();
                        object.put("file", object, fileName.toString());
                        object.put("action", object, "delete");
                        listener.del(object);
                    } else if (kind == StandardWatchEventKinds.ENTRY_MODIFY) {
                        NativeObject object = new NativeObject();
                        object.put("file", object, fileName.toString());
                        object.put("action", object, "modify");
                        listener.modify(object);
                    }
                }
                // Without reset the key is not signalled again. It returns false once the key is
                // no longer valid, for example after the watcher is closed, which ends the loop.
                boolean valid = key.reset();
                if (!valid) {
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
