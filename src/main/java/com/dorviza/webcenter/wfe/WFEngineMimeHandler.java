/*
 * Splits a MIME package held in bytes into its parts, each given as its body bytes, content type
 * and Content-ID. With a content type supplied, the bytes are read as the multipart body alone.
 * Without one, they are parsed as a whole message with its headers first, and a message that is
 * not multipart becomes a one-element result. Parse failures surface as IOException.
 */
package com.dorviza.webcenter.wfe;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Splits a MIME package, such as a JDF server's answer posted back to the server, into its parts.
 */
public class WFEngineMimeHandler {

    /**
     * @param contentType the package's content type; null when the bytes begin with the MIME headers
     * @return one {@code Object[]{byte[] body, String contentType, String contentID}} a part, in
     *         their order; a package that is not multipart is its one part
     */
    public Object[] Parse(byte[] mime, String contentType) throws IOException {
        try {
            MimeMultipart multipart;
            if (contentType != null) {
                // The multipart boundary comes from this content type, so it must be a multipart
                // type that names one.
                multipart = new MimeMultipart(new ByteArrayDataSource(mime, contentType));
            } else {
                // The session only serves parsing here, so empty properties suffice.
                MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(mime));
                if (!(message.getContent() instanceof MimeMultipart)) {
                    return new Object[] { new Object[] { message.getInputStream().readAllBytes(), message.getContentType(),
                            message.getContentID() } };
                }
                multipart = (MimeMultipart) message.getContent();
            }
            // For example, a two-part package gives an array of two Object[] triples, in the
            // package's order.
            Object[] parts = new Object[multipart.getCount()];
            for (int i = 0; i < parts.length; i++) {
                BodyPart part = multipart.getBodyPart(i);
                // getInputStream yields the decoded body with its transfer encoding undone. A part
                // without a Content-ID header gets null, and only the first such header is kept.
                parts[i] = new Object[] { part.getInputStream().readAllBytes(), part.getContentType(),
                        part.getHeader("Content-ID") == null ? null : part.getHeader("Content-ID")[0] };
            }
            return parts;
        } catch (MessagingException e) {
            throw new IOException("Cannot read the MIME package", e);
        }
    }
}
