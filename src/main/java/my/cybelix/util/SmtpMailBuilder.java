/*
 * Assembles a multipart mail and sends it over SMTP with JavaMail. The setters store host,
 * credentials, sender, recipients, reply-to, body and attachment files. send turns these into
 * session properties and a MimeMessage whose first part is the body and whose other parts are one
 * attached file each, then calls Transport.send. The class is also the session's Authenticator, so
 * getPasswordAuthentication supplies the stored username and password when authentication is
 * enabled.
 */
package my.cybelix.util;

import com.jalvatra.util.Log;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

final class SmtpMailBuilder extends Authenticator implements MailBuilder {
    private boolean authEnabled;
    private String host;
    private String username;
    private String password;
    private String body;
    /**
     * A HashSet, so attaching the same file twice adds it once, and the attachment order in the
     * message is not fixed.
     */
    private Set<File> attachments;
    private String from;
    private String[] recipients;
    private String[] ccRecipients;
    private String replyTo;

    @Override
    public final MailBuilder attachFile(File _file) {
        attachments.add(_file);
        return SmtpMailBuilder.this;
    }

    @Override
    public final MailBuilder setBody(String _msg) {
        body = _msg;
        return this;
    }

    /**
     * Adds handlers for html, xml, plain text, multipart and rfc822 message types to the default
     * activation command map and reinstalls it, so the html and multipart parts built in send can
     * be encoded. This changes process-wide state on every construction.
     */
    public SmtpMailBuilder() {
        attachments = new HashSet<File>();
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);
    }

    public SmtpMailBuilder setHost(String _host) {
        host = _host;
        return this;
    }

    public SmtpMailBuilder setUsername(String _username) {
        username = _username;
        return this;
    }

    public SmtpMailBuilder setPassword(String _pasword) {
        password = _pasword;
        return this;
    }

    public SmtpMailBuilder setFrom(String from1) {
        from = from1;
        return this;
    }

    public SmtpMailBuilder setRecipients(String[] recipients1) {
        recipients = recipients1;
        return this;
    }

    public SmtpMailBuilder setCcRecipients(String[] recipients1) {
        ccRecipients = recipients1;
        return this;
    }

    /**
     * Only sets the flag; send then adds "mail.smtp.auth", which makes the session request
     * credentials from getPasswordAuthentication.
     */
    public SmtpMailBuilder enableAuth() {
        authEnabled = true;
        return this;
    }

    @Override
    public final MailBuilder setReplyTo(String reply) {
        replyTo = reply;
        return this;
    }

    @Override
    public final boolean send(boolean background) {
        boolean result = false;
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        if (authEnabled) {
            props.put("mail.smtp.auth", "true");
        }
        // The same port serves the SMTP connection and the socket factory. The SSL socket factory
        // with fallback off means the connection uses SSL from the start and is not retried in
        // plain text.
        String SMTP_PORT = "" + 587;
        props.put("mail.smtp.port", SMTP_PORT);
        props.put("mail.smtp.socketFactory.port", SMTP_PORT);
        props.put("mail.smtp.socketFactory.fallback", "false");
        props.put("mail.smtp.socketFactory.port", SMTP_PORT);
        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");
        // Passing this as the Authenticator links the session to getPasswordAuthentication.
        Session session = Session.getInstance(props, this);
        MimeMessage msg = new MimeMessage(session);
        try {
            Log.v("Sending log using smtp account");
            // An invalid TO or CC address throws AddressException; the outer catch logs it and
            // send returns false without sending.
            InternetAddress[] addressTo = toInternetAddresses(recipients);
            msg.setRecipients(MimeMessage.RecipientType.TO, addressTo);
            if (ccRecipients != null) {
                msg.setRecipients(MimeMessage.RecipientType.CC, toInternetAddresses(ccRecipients));
            }
            msg.setSubject("Example App for Android - Sys Log");
            msg.setSentDate(new Date());
            msg.setFrom(new InternetAddress(from));
            // An invalid reply-to is only logged, and the mail is still sent without a Reply-To
            // header.
            if (!StringUtils.isEmpty(replyTo)) {
                try {
                    msg.setReplyTo(new InternetAddress[] { new InternetAddress(replyTo) });
                } catch (Exception e) {
                    Log.w("Error while handling sender: " + e);
                }
            }

            BodyPart messageBodyPart = new MimeBodyPart();
            // The body is sent as text/html, so mail clients render the typed message as HTML.
            messageBodyPart.setContent(body, "text/html");

            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);

            for (File file : attachments) {
                BodyPart messageBodyPart1 = new MimeBodyPart();
                FileDataSource source = new FileDataSource(file);
                messageBodyPart1.setDataHandler(new DataHandler(source));
                // Each attachment is named after its file, for example sys_log.txt or app_log.txt.
                messageBodyPart1.setFileName(file.getName());
                multipart.addBodyPart(messageBodyPart1);
            }

            msg.setContent(multipart);
            Log.v("Log content prepared - sending");
            // Transport.send blocks until the server accepts or rejects the message; any exception
            // leaves result false.
            Transport.send(msg);
            Log.v("Log sent");
            result = true;
        } catch (Exception e) {
            Log.w(e);
        }
        return result;
    }

    /**
     * @throws AddressException
     */
    private static InternetAddress[] toInternetAddresses(String[] addressTo) throws AddressException {
        // Converts each string to an address in order, stopping at the first one that fails to
        // parse.
        InternetAddress[] results = new InternetAddress[addressTo.length];
        for (int index = 0; index < addressTo.length; index++) {
            results[index] = new InternetAddress(addressTo[index]);
        }
        return results;
    }

    @Override
    public final PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }
}
