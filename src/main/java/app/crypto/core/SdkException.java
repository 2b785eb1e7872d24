/*
 * Subclass of BaseException that adds only a no-argument constructor and a message constructor.
 */
package app.crypto.core;

public class SdkException extends BaseException
{

    private static final long serialVersionUID = -8559449971709938288L;

    public SdkException()
    {
        super();
    }

    public SdkException( String pattern )
    {
        super( pattern );
    }

}
