package app.crypto.core;

public class ServiceLocator {

    private Object service = null;
    
    private static Object instance = null;


    /**
     * Returns the Singleton instance of the {@link ServiceLocator}
     *
     * @hidden
     */
    public static ServiceLocator getInstance() {
        // Created on the first call and then reused for every later call.
        if ( instance == null ) {
            instance = (new Factory<Object>() {

                @Override
                public Object newInstance() {
                    return new ServiceLocator();
                }
            }).newInstance();
        }
        return (ServiceLocator) instance;
    }
    
    /**
     * Runs once per singleton. It creates the worker through WorkerFactory and keeps it as the
     * service, so getService returns that same object every time.
     */
    private ServiceLocator( ) {
        (new Factory<Object>() {

            @Override
            public Object newInstance() {
                service = (new Factory<Object>() {

                    @Override
                    public Object newInstance() {
                        return new WorkerFactory().createWorker();
                    }
                }).newInstance();
                return null;
            }
        }).newInstance();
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
