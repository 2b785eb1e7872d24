package app.crypto.core;

public class ServiceLocator {

    private Object service = null;
    
    private static ServiceLocator instance = null;


    /**
     * Returns the Singleton instance of the {@link ServiceLocator}
     *
     * @hidden
     */
    public static ServiceLocator getInstance() {
        // Created on the first call and then reused for every later call.
        if ( instance == null ) {
            instance = new ServiceLocator();
        }
        return instance;
    }
    
    /**
     * Runs once per singleton. It creates the worker through WorkerFactory and keeps it as the
     * service, so getService returns that same object every time.
     */
    private ServiceLocator( ) {
        service = new WorkerFactory().createWorker();
    }

    /**
     * Provides the implementation of {@link KeyDeriver}
     *
     * @hidden
     */
    public Object getService() {
        return service; 
    }

}
