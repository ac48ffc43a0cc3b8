/*
 * Sends the notification mails of workflow nodes. sendNotification reads the subject, message and
 * recipient parameters and turns user ids into addresses. For every recipient and every file of
 * the token, it fills a smart-name bag through the helper, resolves the subject and HTML body
 * against it, and sends one mail over SMTP. Subclasses can pass their own helper to define more
 * smart names.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.document.DocumentDownloadLinkBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The base of the nodes that mail a notification: to each recipient of "notif.to", per file of
 * the token, the subject "notif.subject" and the HTML message "notif.message", their smart names
 * resolved for the recipient and the file. A recipient is an address or a user id. The mail goes over SMTP to the server of the settings
 * webcenter.smtp.host and webcenter.smtp.port, from webcenter.smtp.from.
 */
public abstract class WFEngineAbstractNotificationExecuter extends WFEngineAbstractTaskExecuter {

    /** A recipient. */
    public static class SendTo {

        private final String email;

        public SendTo(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }

    /** Gives the smart names of a notification their values, per recipient and file. */
    protected static class NotificationSmartnameHelper {

        protected NotificationSmartnameHelper() {
        }

        /** Sets filename, fileid, recipient (the address) and weburl. */
        protected void addMessageInfo(T_TName bag, SendTo u, String webURL, String fileName, String fileId) throws Exception {
            // These four names are what the subject and message templates can refer to, and they
            // are set anew for each mail.
            define(bag, "filename", fileName);
            define(bag, "fileid", fileId);
            define(bag, "recipient", u.getEmail());
            define(bag, "weburl", webURL);
        }
    }

    public DocumentDownloadLinkBean getDocumentDownloadLinkBean() {
        return LocalBeanFinder.find(DocumentDownloadLinkBean.class);
    }

    protected void sendNotification(WF_TTaskExecution task, NotificationSmartnameHelper helper) throws Exception {
        String subject = (String) getParameter(task, "notif.subject");
        String message = (String) getParameter(task, "notif.message");
        Properties props = new Properties();
        // The SMTP server is read from system properties on every call, falling back to localhost
        // and port 25 when unset.
        props.put("mail.smtp.host", System.getProperty("webcenter.smtp.host", "localhost"));
        props.put("mail.smtp.port", System.getProperty("webcenter.smtp.port", "25"));
        Session session = Session.getInstance(props);
        Vector<String> files = iData.getFiles();
        for (String entry : String.valueOf(getParameter(task, "notif.to")).split("[,;\\s]+")) {
            // a user id, as <projmanagerid/> resolves, is mailed at the user's address
            User user = entry.contains("@") ? null : new UserDB().loadSimpleUserInfoById(getWebCenterContext(), entry);
            String to = user != null ? user.getEmail() : entry;
            // An entry that is neither an address nor a user with an address is logged and
            // skipped, and the remaining recipients are still mailed.
            if (to == null || !to.contains("@")) {
                sLogger.log(Level.WARNING, "Neither an e-mail address nor a user with one, no notification sent to: " + entry);
                continue;
            }
            SendTo sendTo = new SendTo(to);
            // Runs at least once: with no files, a single mail goes out with empty file name and
            // id; with three files, each recipient gets three mails.
            for (int i = 0; i < Math.max(files.size(), 1); i++) {
                T_TName bag = getSmartNameResolver();
                if (files.isEmpty()) {
                    helper.addMessageInfo(bag, sendTo, getWebURL(), "", "");
                } else {
                    // This relies on getFileNames and getFiles listing the same files in the same
                    // order, index by index.
                    helper.addMessageInfo(bag, sendTo, getWebURL(), (String) iData.getFileNames().get(i), files.get(i));
                }
                MimeMessage mail = new MimeMessage(session);
                mail.setFrom(new InternetAddress(System.getProperty("webcenter.smtp.from", "webcenter@localhost")));
                mail.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
                mail.setSubject(bag.Resolve(subject), "UTF-8");
                mail.setContent(bag.Resolve(message), "text/html; charset=UTF-8");
                // A failing send throws out of the method, so the recipients and files after it
                // get no mail.
                Transport.send(mail);
            }
        }
    }
}
