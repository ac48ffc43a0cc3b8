/*
 * Builds JMF messages and JDF tickets as JDOM elements and posts them to a workflow server whose
 * URL is read per call from the connection table. Every public call except analyzeResponse funnels
 * through send, which wraps one message in a JMF root, optionally packs it with a JDF and file
 * parts into a MIME multipart, posts it and checks the answer's ReturnCode. launchWorkflow and
 * exportProjectToJDF build a ProcessGroup JDF whose RunList points by cid: URLs at file parts that
 * attach adds. analyzeResponse parses answers the server sends back later. All methods are static
 * and read data only through the given AppContext.
 */
package com.dorviza.webcenter.jdf;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.PushThroughconfigDB;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.cip4.jdflib.auto.JDFAutoQueueEntry;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * The server's client of the JDF/JMF workflow servers of its workflow connections (table
 * WC_WORKFLOW_CONNECTION, by id or name): JMF messages posted over HTTP, a queue entry submitted as
 * a MIME package of the JMF, the JDF and the documents' files.
 */
public final class ExportToJDF {

    /**
     * Shared logger for ping failures, logged answers and export notices.
     */
    private static final Logger log = LogMgr.getLogger(ExportToJDF.class);

    /**
     * Every element built and every child looked up uses this namespace; an answer's elements in
     * any other namespace are not found by getChild.
     */
    static final Namespace NS = Namespace.getNamespace("http://www.CIP4.org/JDFSchema_1_1");

    /**
     * Content type of a bare JMF post and of the JMF part inside a MIME package.
     */
    private static final String JMF_TYPE = "application/vnd.cip4-jmf+xml";

    private ExportToJDF() {
    }

    /**
     * Submits a queue entry that runs the workflow on the documents, with the public parameters as
     * the JDF's GeneralIDs; the server posts the entry back to the return URL when it ends.
     *
     * @param previousVersionSuffix when set, each document's previous version is sent as well, its
     *        name carrying the suffix
     * @return the queue entry's id
     */
    public static String launchWorkflow(AppContext ctx, Vector<String> docVersionIDs, String projectID, String orderID,
            String subOrderID, String container, String wfName, String wfEngine, URL returnURL,
            Hashtable<String, String> publicParams, Integer priority, String previousVersionSuffix) throws Exception {
        // Absent project, job or job-part ids leave the attribute out altogether rather than
        // writing an empty one.
        Element jdf = new Element("JDF", NS).setAttribute("Type", "ProcessGroup").setAttribute("DescriptiveName", wfName);
        setIfValue(jdf, "ProjectID", projectID);
        setIfValue(jdf, "JobID", orderID);
        setIfValue(jdf, "JobPartID", subOrderID);
        // The container becomes one more public parameter, written into the caller's table,
        // replacing any Container key there, so it also appears as a GeneralID.
        if (container != null) {
            publicParams.put("Container", container);
        }
        // Each parameter turns into one GeneralID with IDUsage as key and IDValue as value, for
        // example project.name=Spring gives IDUsage project.name, IDValue Spring; their order
        // follows the Hashtable's iteration, not insertion.
        for (Map.Entry<String, String> param : publicParams.entrySet()) {
            jdf.addContent(new Element("GeneralID", NS).setAttribute("IDUsage", param.getKey()).setAttribute("IDValue", param.getValue()));
        }
        // attach adds one LayoutElement per file to this RunList, so it must exist, placed in the
        // ResourcePool, before the loop below.
        Element runList = new Element("RunList", NS);
        jdf.addContent(new Element("ResourcePool", NS).addContent(runList));
        // Holds the document files only; send later copies them in after the JMF and JDF parts.
        MimeMultipart mime = new MimeMultipart("related");
        for (String docVersionID : docVersionIDs) {
            attach(ctx, mime, runList, docVersionID, null);
            // The previous version is looked up only when a suffix is given; a first version has
            // none and is skipped.
            String previous = previousVersionSuffix == null ? null : loadPreviousVersionID(ctx, docVersionID);
            if (previous != null) {
                attach(ctx, mime, runList, previous, previousVersionSuffix);
            }
        }
        // URL cid:jdf points at the JDF part, which send adds with Content-ID <jdf>.
        Element params = new Element("QueueSubmissionParams", NS).setAttribute("URL", "cid:jdf");
        if (returnURL != null) {
            params.setAttribute("ReturnJMF", returnURL.toString());
        }
        if (priority != null) {
            params.setAttribute("Priority", priority.toString());
        }
        // Throws when the server refuses; the returned Response must carry a QueueEntry, whose
        // QueueEntryID becomes the result.
        Element response = send(ctx, wfEngine, message("Command", "SubmitQueueEntry", params), jdf, mime);
        return response.getChild("QueueEntry", NS).getAttributeValue("QueueEntryID");
    }

    /** Aborts the queue entry; a refusal throws. */
    public static void abortQueueEntry(AppContext ctx, String wfEngine, String entryID) throws Exception {
        // Success is decided only by the ReturnCode check in send; the rest of the answer is
        // dropped.
        send(ctx, wfEngine, message("Command", "AbortQueueEntry", entryDef(entryID)), null, null);
    }

    /** @return the entry's status, or null when the server does not hold the entry */
    public static JDFAutoQueueEntry.EnumQueueEntryStatus getQueueEntryStatus(AppContext ctx, String wfEngine, String entryID)
            throws Exception {
        // The filter asks for this entry, yet the answer's entries are still scanned for the id,
        // so other entries in the answer are skipped and none matching gives null.
        Element filter = new Element("QueueFilter", NS).addContent(entryDef(entryID));
        Element queue = send(ctx, wfEngine, message("Query", "QueueStatus", filter), null, null).getChild("Queue", NS);
        for (Object entry : queue.getChildren("QueueEntry", NS)) {
            if (entryID.equals(((Element) entry).getAttributeValue("QueueEntryID"))) {
                // The Status attribute's text is mapped to the jdflib enum.
                return JDFAutoQueueEntry.EnumQueueEntryStatus.getEnum(((Element) entry).getAttributeValue("Status"));
            }
        }
        return null;
    }

    /** @return whether the server answers a JMF query */
    public static ServerStatus pingJDFServer(AppContext ctx, String wfEngine) throws SQLException {
        try {
            send(ctx, wfEngine, message("Query", "KnownMessages", null), null, null);
            return new ServerStatus(true);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            log.log(Level.INFO, "The JDF server " + wfEngine + " does not answer", e);
            return new ServerStatus(false);
        }
    }

    /**
     * Reads one part of a server's answer into the table: a JMF gives "type" (its message's type),
     * a JDF "output" ("success" when its status is Completed, else "failure") and "error" (the
     * comment of its first error notification).
     *
     * @param logAnswer whether the part is logged
     */
    public static void analyzeResponse(Hashtable<String, String> out, byte[] part, boolean logAnswer) throws Exception {
        if (logAnswer) {
            // Decoded as UTF-8 for the log only; parsing below works from the raw bytes.
            log.info("JDF server answer: " + new String(part, "UTF-8"));
        }
        // The root's name decides the kind, JMF or JDF; any other root adds nothing to the table.
        Element root = new SAXBuilder().build(new ByteArrayInputStream(part)).getRootElement();
        if (root.getName().equals("JMF")) {
            for (Object message : root.getChildren()) {
                // Each child overwrites type, so with several messages the last one's Type is
                // kept.
                out.put("type", ((Element) message).getAttributeValue("Type"));
            }
        } else if (root.getName().equals("JDF")) {
            // Any Status other than Completed, including none at all, counts as failure.
            out.put("output", "Completed".equals(root.getAttributeValue("Status")) ? "success" : "failure");
            Element audits = root.getChild("AuditPool", NS);
            // A JDF without an AuditPool iterates an empty list and sets no error.
            for (Object notification : audits == null ? new Vector<>() : audits.getChildren("Notification", NS)) {
                // Only the first notification whose Class is Error is used; without one, any error
                // entry already in the table is left untouched.
                if ("Error".equals(((Element) notification).getAttributeValue("Class"))) {
                    out.put("error", ((Element) notification).getChildText("Comment", NS));
                    break;
                }
            }
        }
    }

    /**
     * Submits the project to the JDF workflow of the push-through configuration of its workflow: the
     * project's id, name, description and attributes (those of the filter's ids when there is one)
     * and the event as public parameters, with the version's document when one is given.
     */
    public static void exportProjectToJDF(AppContext ctx, Project project, ProjectWorkflow projectWorkflow, String docVersionID,
            String eventID, String newValue, Collection<String> projectAttributeIDFilter, URL returnURL) throws Exception {
        // The configuration is loaded by the workflow's id and supplies both the JDF workflow name
        // and the connection to send to.
        PushThroughconfig config = new PushThroughconfig();
        new PushThroughconfigDB().load(ctx, projectWorkflow.getWorkflowID(), config);
        Hashtable<String, String> params = new Hashtable<>();
        params.put("project.projectid", project.getObjectID());
        putIfValue(params, "project.name", project.getName());
        putIfValue(params, "project.description", project.getDescription());
        Vector<AttributeValueView> attributes = new Vector<>();
        // Attributes come back as views that carry the attribute's id, its name and its value.
        new ProjectDB().loadAttributeViewByCategory(ctx, project.getObjectID(), attributes, null);
        for (AttributeValueView attribute : attributes) {
            // A null filter keeps every attribute, otherwise only those whose id is in it; since
            // the key is project. plus the name, two attributes sharing a name keep the later one.
            if (projectAttributeIDFilter == null || projectAttributeIDFilter.contains(attribute.getAttributeID())) {
                params.put("project." + attribute.getAttribute().getName(), attribute.getValueAsString(true));
            }
        }
        params.put("event.id", eventID);
        putIfValue(params, "event.newvalue", newValue);
        Vector<String> docs = new Vector<>();
        // Without a version the RunList stays empty and no file is attached.
        if (docVersionID != null) {
            docs.add(docVersionID);
        }
        // No sub-order, container, priority or previous-version suffix is passed, so at most one
        // file is sent.
        String entryID = launchWorkflow(ctx, docs, project.getObjectID(), project.getName(), null, null, config.getJdfWorkflow(),
                config.getWorkflowConnectionID(), returnURL, params, null, null);
        log.info("Project " + project.getObjectID() + " exported to queue entry " + entryID);
    }

    /**
     * Needed because Hashtable rejects null values with NullPointerException; a null value leaves
     * the key out.
     */
    private static void putIfValue(Hashtable<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    private static void setIfValue(Element element, String attribute, String value) {
        if (value != null) {
            element.setAttribute(attribute, value);
        }
    }

    /**
     * Names one queue entry; both the abort command and the status filter carry it.
     */
    private static Element entryDef(String entryID) {
        return new Element("QueueEntryDef", NS).setAttribute("QueueEntryID", entryID);
    }

    private static Element message(String family, String type, Element content) {
        // The ID is m followed by System.nanoTime(), for example m123456789; Type names the
        // command or query.
        Element message = new Element(family, NS).setAttribute("ID", "m" + System.nanoTime()).setAttribute("Type", type);
        // A null content gives an empty message, as the KnownMessages ping sends.
        return content == null ? message : message.addContent(content);
    }

    /** Adds the version's file to the package and a file spec of it to the run list. */
    private static void attach(AppContext ctx, MimeMultipart mime, Element runList, String docVersionID, String suffix)
            throws Exception {
        // The version gives the document id, and the document gives the file name sent with the
        // part.
        DocVersion version = new DocVersion();
        new DocVersionDB().load(ctx, docVersionID, version);
        Document document = new Document();
        new DocumentDB().load(ctx, version.getDocumentID(), document);
        String name = document.getName();
        // The suffix goes before the last dot: report.pdf with suffix _old becomes report_old.pdf,
        // while a name without a dot, such as notes, becomes notes_old.
        if (suffix != null) {
            int dot = name.lastIndexOf('.');
            name = dot < 0 ? name + suffix : name.substring(0, dot) + suffix + name.substring(dot);
        }
        // getCount is read before the part is added, so ids run doc0, doc1 and so on and stay
        // distinct within one package.
        String cid = "doc" + mime.getCount();
        MimeBodyPart part = new MimeBodyPart();
        part.attachFile(ctx.getDocVersionFile(version));
        part.setFileName(name);
        // The Content-ID is the cid in angle brackets, matching the cid: URL of the FileSpec added
        // below.
        part.setContentID("<" + cid + ">");
        mime.addBodyPart(part);
        runList.addContent(new Element("LayoutElement", NS).addContent(
                new Element("FileSpec", NS).setAttribute("URL", "cid:" + cid).setAttribute("DescriptiveName", name)));
    }

    private static String loadPreviousVersionID(AppContext ctx, String docVersionID) throws SQLException {
        // Picks the same document's highest-numbered version below this one that is not deleted:
        // versions 1, 2 and 3 with 2 deleted give 1 for version 3, and version 1 gives no row and
        // null.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT p.OBJECT_ID FROM WEBCENTER.WC_DOC_VERSION v JOIN WEBCENTER.WC_DOC_VERSION p ON p.DOCUMENT_ID = v.DOCUMENT_ID"
                        + " AND p.VERSION_NUMBER < v.VERSION_NUMBER AND p.DELETED = FALSE WHERE v.OBJECT_ID = ?"
                        + " ORDER BY p.VERSION_NUMBER DESC")) {
            stmt.setString(1, docVersionID);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static String loadConnectionURL(AppContext ctx, String wfEngine) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT URL FROM WEBCENTER.WC_WORKFLOW_CONNECTION WHERE OBJECT_ID = ? OR NAME = ? ORDER BY OBJECT_ID")) {
            stmt.setString(1, wfEngine);
            stmt.setString(2, wfEngine);
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("No workflow connection " + wfEngine);
                }
                return rs.getString(1);
            }
        }
    }

    /**
     * Posts the JMF message, alone or as a MIME package with the JDF and the parts, to the
     * connection's server.
     *
     * @return the answer's Response element; one whose ReturnCode is not 0 throws
     */
    private static Element send(AppContext ctx, String wfEngine, Element message, Element jdf, MimeMultipart parts)
            throws Exception {
        // Every post wraps the single message in a JMF 1.3 root with SenderID server.
        Element jmf = new Element("JMF", NS).setAttribute("Version", "1.3").setAttribute("SenderID", "server").addContent(message);
        byte[] body = new XMLOutputter().outputString(jmf).getBytes("UTF-8");
        String contentType = JMF_TYPE;
        // Only with a JDF is the body a MIME package, and parts must then be non-null, since its
        // parts are copied in.
        if (jdf != null) {
            MimeMultipart mime = new MimeMultipart("related");
            // Order in the package is the JMF first (cid jmf), then the JDF (cid jdf), then the
            // files.
            mime.addBodyPart(xmlPart(body, JMF_TYPE, "jmf"));
            mime.addBodyPart(xmlPart(new XMLOutputter().outputString(jdf).getBytes("UTF-8"), "application/vnd.cip4-jdf+xml", "jdf"));
            for (int i = 0; i < parts.getCount(); i++) {
                mime.addBodyPart(parts.getBodyPart(i));
            }
            // A MimeMessage serves only to serialize the multipart; saveChanges fills in its
            // headers, including the Content-Type with the boundary, before writeTo.
            MimeMessage packed = new MimeMessage(Session.getInstance(new java.util.Properties()));
            packed.setContent(mime);
            packed.saveChanges();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            packed.writeTo(out);
            body = out.toByteArray();
            // That Content-Type, boundary included, becomes the HTTP Content-Type so the server
            // can split the parts.
            contentType = packed.getContentType();
        }
        // The URL is read from the connection table on every call.
        HttpURLConnection con = (HttpURLConnection) new URL(loadConnectionURL(ctx, wfEngine)).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", contentType);
        // Closing the stream finishes the request body; getInputStream then throws IOException for
        // an HTTP error status, which callers see as a failure.
        try (OutputStream out = con.getOutputStream()) {
            out.write(body);
        }
        Element response;
        try (InputStream in = con.getInputStream()) {
            // Only the Response child of the answer's root is kept.
            response = new SAXBuilder().build(in).getRootElement().getChild("Response", NS);
        }
        // ReturnCode must be exactly the string 0; any other value, or none, throws IOException
        // carrying the notification's Comment when there is one.
        if (!"0".equals(response.getAttributeValue("ReturnCode"))) {
            Element notification = response.getChild("Notification", NS);
            throw new IOException("JMF " + message.getAttributeValue("Type") + " refused with return code "
                    + response.getAttributeValue("ReturnCode") + (notification == null ? "" : ": " + notification.getChildText("Comment", NS)));
        }
        return response;
    }

    /**
     * Builds an in-memory part from the XML bytes with the given content type and the Content-ID
     * <cid>.
     */
    private static MimeBodyPart xmlPart(byte[] xml, String type, String cid) throws Exception {
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(xml, type)));
        part.setContentID("<" + cid + ">");
        return part;
    }
}
