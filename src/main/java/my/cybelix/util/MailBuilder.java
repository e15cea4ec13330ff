package my.cybelix.util;

import java.io.File;

/**
 * A mail under construction. Setters return the builder for chaining; send reports whether
 * delivery succeeded.
 */
interface MailBuilder {
    MailBuilder setReplyTo(String reply);

    /**
     * Method sends created mail message
     * 
     * @return <code>true</code> if mail was sent
     */
    public boolean send(boolean background);

    MailBuilder setBody(String body);

    MailBuilder attachFile(File sysLog);
}
