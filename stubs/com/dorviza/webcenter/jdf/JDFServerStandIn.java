package com.dorviza.webcenter.jdf;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Stand-in for a JDF/JMF workflow server (a server that commands prepress machines; it is not
 * rebuilt here). It answers JMF posted over HTTP and keeps its queue in memory:
 * <ul>
 * <li>SubmitQueueEntry (a MIME package of the JMF, the JDF and the documents): stores the JDF
 * ({@code job.jdf}) and the documents, by their names, in the entry's folder under the jobs folder,
 * and runs the entry (Running) for the run time; it then ends Completed, or Aborted with the error
 * {@code AT_ENoSuchTicket} when its workflow (the JDF's DescriptiveName) is not one of the tickets,
 * and is posted back (ReturnQueueEntry with the JDF) to the ReturnJMF URL;</li>
 * <li>AbortQueueEntry: ends the entry Aborted and posts it back;</li>
 * <li>QueueStatus: the entry of the filter with its status (none when unknown);</li>
 * <li>KnownMessages: answers, as a ping.</li>
 * </ul>
 * Start: {@code main}, with the system properties jdf.host (127.0.0.1), jdf.port (8010),
 * jdf.tickets (comma-separated workflows, /swft/Default), jdf.runMillis (2000) and jdf.dir (jobs
 * folder, data/jdf).
 */
public class JDFServerStandIn implements HttpHandler, AutoCloseable {

    private static final Namespace NS = Namespace.getNamespace("http://www.CIP4.org/JDFSchema_1_1");

    private final HttpServer server;
    private final Set<String> tickets;
    private final long runMillis;
    private final File dir;
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();
    private final ScheduledExecutorService runner = Executors.newSingleThreadScheduledExecutor();

    private static final class Entry {
        String status = "Running";
        Element jdf;
        String returnJMF;
        ScheduledFuture<?> run;
    }

    public static void main(String[] args) throws Exception {
        JDFServerStandIn standIn = new JDFServerStandIn(System.getProperty("jdf.host", "127.0.0.1"), Integer.getInteger("jdf.port", 8010),
                new HashSet<>(Arrays.asList(System.getProperty("jdf.tickets", "/swft/Default").split(","))),
                Long.getLong("jdf.runMillis", 2000), new File(System.getProperty("jdf.dir", "data/jdf")));
        System.out.println("JDF server stand-in listening at " + standIn.getURL());
    }

    public JDFServerStandIn(String host, int port, Set<String> tickets, long runMillis, File dir) throws IOException {
        this.tickets = tickets;
        this.runMillis = runMillis;
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getURL() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/jmf";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Element response = new Element("Response", NS).setAttribute("ReturnCode", "0");
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            MimeMultipart mime = null;
            byte[] jmf = body;
            if (exchange.getRequestHeaders().getFirst("Content-Type").startsWith("multipart/")) {
                mime = (MimeMultipart) new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(body)).getContent();
                jmf = mime.getBodyPart(0).getInputStream().readAllBytes();
            }
            Element message = (Element) new SAXBuilder().build(new ByteArrayInputStream(jmf)).getRootElement().getChildren().get(0);
            String type = message.getAttributeValue("Type");
            response.setAttribute("Type", type);
            Element entryDef = message.getChild("QueueEntryDef", NS);
            if (type.equals("SubmitQueueEntry")) {
                response.addContent(queueEntry(submit(message.getChild("QueueSubmissionParams", NS), mime), "Running"));
            } else if (type.equals("AbortQueueEntry")) {
                Entry entry = entries.get(entryDef.getAttributeValue("QueueEntryID"));
                if (entry == null) {
                    refuse(response, "105", "No queue entry " + entryDef.getAttributeValue("QueueEntryID"));
                } else if (entry.run.cancel(false)) {
                    end(entryDef.getAttributeValue("QueueEntryID"), entry, "Aborted", "Aborted by the client");
                }
            } else if (type.equals("QueueStatus")) {
                Element queue = new Element("Queue", NS).setAttribute("Status", "Running");
                String id = message.getChild("QueueFilter", NS).getChild("QueueEntryDef", NS).getAttributeValue("QueueEntryID");
                if (entries.containsKey(id)) {
                    queue.addContent(queueEntry(id, entries.get(id).status));
                }
                response.addContent(queue);
            } else if (!type.equals("KnownMessages")) {
                refuse(response, "5", "Unknown message type " + type);
            }
        } catch (Exception e) {
            refuse(response, "6", e.toString());
        }
        byte[] answer = new XMLOutputter().outputString(new Element("JMF", NS).setAttribute("Version", "1.3").addContent(response))
                .getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.cip4-jmf+xml");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String submit(Element params, MimeMultipart mime) throws Exception {
        String id = "QE" + counter.incrementAndGet();
        File folder = new File(dir, id);
        folder.mkdirs();
        Entry entry = new Entry();
        entry.returnJMF = params.getAttributeValue("ReturnJMF");
        for (int i = 1; i < mime.getCount(); i++) {
            BodyPart part = mime.getBodyPart(i);
            byte[] content = part.getInputStream().readAllBytes();
            if (part.getFileName() == null) {
                entry.jdf = new SAXBuilder().build(new ByteArrayInputStream(content)).getRootElement();
                Files.write(new File(folder, "job.jdf").toPath(), content);
            } else {
                Files.write(new File(folder, part.getFileName()).toPath(), content);
            }
        }
        entries.put(id, entry);
        boolean known = tickets.contains(entry.jdf.getAttributeValue("DescriptiveName"));
        entry.run = runner.schedule(() -> end(id, entry, known ? "Completed" : "Aborted",
                known ? null : "AT_ENoSuchTicket: no workflow " + entry.jdf.getAttributeValue("DescriptiveName")), runMillis, TimeUnit.MILLISECONDS);
        return id;
    }

    /** Ends the entry and posts it back, with its JDF, to its return URL. */
    private void end(String id, Entry entry, String status, String error) {
        entry.status = status;
        entry.jdf.setAttribute("Status", status);
        if (error != null) {
            entry.jdf.addContent(new Element("AuditPool", NS).addContent(new Element("Notification", NS).setAttribute("Class", "Error")
                    .addContent(new Element("Comment", NS).setText(error))));
        }
        if (entry.returnJMF == null) {
            return;
        }
        try {
            Element jmf = new Element("JMF", NS).setAttribute("Version", "1.3").addContent(new Element("Command", NS)
                    .setAttribute("Type", "ReturnQueueEntry").addContent(new Element("ReturnQueueEntryParams", NS)
                            .setAttribute("QueueEntryID", id).setAttribute(status, id).setAttribute("URL", "cid:jdf")));
            MimeMultipart mime = new MimeMultipart("related");
            mime.addBodyPart(part(jmf, "application/vnd.cip4-jmf+xml", "jmf"));
            mime.addBodyPart(part(entry.jdf, "application/vnd.cip4-jdf+xml", "jdf"));
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
            message.setContent(mime);
            message.saveChanges();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            message.writeTo(body);
            HttpURLConnection con = (HttpURLConnection) new URL(entry.returnJMF).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", message.getContentType());
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.toByteArray());
            }
            con.getResponseCode();
        } catch (Exception e) {
            System.err.println("Failed to return queue entry " + id + " to " + entry.returnJMF + ": " + e);
        }
    }

    private static MimeBodyPart part(Element xml, String type, String cid) throws Exception {
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(new XMLOutputter().outputString(xml).getBytes("UTF-8"), type)));
        part.setContentID("<" + cid + ">");
        return part;
    }

    private static Element queueEntry(String id, String status) {
        return new Element("QueueEntry", NS).setAttribute("QueueEntryID", id).setAttribute("Status", status);
    }

    private static void refuse(Element response, String code, String comment) {
        response.setAttribute("ReturnCode", code).addContent(new Element("Notification", NS).setAttribute("Class", "Error")
                .addContent(new Element("Comment", NS).setText(comment)));
    }

    @Override
    public void close() {
        server.stop(0);
        runner.shutdownNow();
    }
}
