/*
 * Runs a listener's work either on a new thread through execute or on the caller's thread through
 * exec.
 */
package com.valtenix.core.system;

public class Task {

	public static abstract class Listener {
		public abstract void work();
	}

	public void execute(Listener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				exec(listener);
			}
		}).start();
	}

	public void exec(Listener listener) {
		listener.work();
	}
}
