package de.miratix;

/**
 * Default handler for uncaught exceptions: logs the exception, passes it to
 * the application's error handling and terminates the process.
 */

public class MiraTixExceptionHandler 
	implements Thread.UncaughtExceptionHandler {
	
	@Override
    public void uncaughtException(Thread thread, Throwable ex) {
		Log.write("DefaultUncaughtExceptionHandler(Thread #" + thread.getId() + ", " + ex.getClass().getSimpleName() +")", Log.ERROR);
		// The application's error handling runs first. The process then exits with status 1, so
		// the failing thread never continues. Subclasses call this last.
		CareSmartActivity.unhandledError(ex);
	    	System.exit(1);
    }

	public String toString() {
		return String.format("MiraTixExceptionHandler");
	}

}
