/*
 * Base class for the workflow task nodes. The engine sets up each instance with setTokenData,
 * setWebCenterContext and setCurrentProject before it calls Execute, the trigger handlers or
 * ExecuteAsync, and those calls rely on that state. The parameter metadata methods describe the
 * node's parameters, and checkParameters checks saved values through per-parameter hooks that
 * subclasses can override. The smart-name helpers resolve parameter text against the current
 * project. Other helpers send deleted files to the error output, manage triggers and look up local
 * beans on each call.
 */
package com.dorviza.webcenter.wfe;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.ComplexApprovalTMBean;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineCustomSmartnameWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * The base of the task nodes that the workflow engine runs inside the server. The engine creates a
 * node, hands it the token's data and the call's context, calls Execute when a token arrives,
 * handleTrigger when one of the node's triggers fires and handleBootTrigger at the server's start. A transparent node leaves its token to the engine, which moves
 * it on to the ok output; any other node puts its data on its outputs and consumes the token
 * itself.
 */
public abstract class WFEngineAbstractTaskExecuter {

    /**
     * Static and not final, so it is shared by every node class.
     */
    protected static Logger sLogger = LogMgr.getLogger(WFEngineAbstractTaskExecuter.class);

    /** The data of the token the node works on. */
    protected WFEngineTokenData iData;

    public static final String WEB_URL_PROPERTY = "webcenter.web.url";

    /** The setting of the address at which the server itself reaches the web application. */
    public static final String WEB_URL_FOR_INTERNAL_USE_PROPERTY = "webcenter.web.url.internal";

    /**
     * Must be set before the database helpers run; lookUpID's SQL branches call getConnection on
     * it.
     */
    private AppContext context;
    /**
     * Null means there is no project, and getSmartNameResolver then defines no project smart
     * names.
     */
    private String currentProjectID;
    private ProjectWcTask currentTask;

    public abstract String getType();

    public abstract String getIcon();

    public abstract String getHelpTopic();

    public abstract void Execute(WF_TTaskExecution task) throws Exception;

    /**
     * Default true, so the engine moves the token on to the ok output. A subclass that writes its
     * own outputs must return false.
     */
    public boolean isTransparent() {
        return true;
    }

    /** @return whether the engine keeps the token data after each call, as the node changes it */
    public boolean isUpdatingTokenData() {
        return false;
    }

    /** @return the parameters' default values, in the order of getParameterKeys() */
    public Object[] getParameterClasses() {
        // The arrays from the parameter methods without a tab must line up index by index: key i
        // has default i and type i.
        return new Object[0];
    }

    public String[] getParameterKeys() {
        return new String[0];
    }

    /** @return the parameters' types, in the order of getParameterKeys() */
    public String[] getParameterTypes() {
        return new String[0];
    }

    /** @return the tabs of the node's parameters; none when they are on one tab */
    public String[] getMenus() {
        return new String[0];
    }

    /** @return the keys of the tab's parameters */
    public String[] getParameterKeys(String menu) {
        // The per-tab methods give empty arrays for any tab by default. A subclass that lists tabs
        // in getMenus must override these too.
        return new String[0];
    }

    /** @return the default values of the tab's parameters, in the order of its keys */
    public Object[] getParameterClasses(String menu) {
        return new Object[0];
    }

    /** @return the types of the tab's parameters, in the order of its keys */
    public String[] getParameterTypes(String menu) {
        return new String[0];
    }

    /** @return whether the user may force the waiting node onto an output */
    protected boolean canForceOutput() {
        return false;
    }

    /** @return a new node that runs the task's asynchronous part; null when the node has none */
    public WFEngineAbstractTaskExecuter getNewAsyncInstance() {
        return null;
    }

    /** @return each output as {key, kind}: kind 0 ok, 1 warning, 2 failure */
    public Object[] getWorkflowOutputs() {
        // By default there are only the ok and error outputs, and no warning output.
        return new Object[] { new Object[] { WFEngineConstants.sOutputOk, 0 }, new Object[] { WFEngineConstants.sOutputError, 2 } };
    }

    /** @return the smart names the node offers beside the engine's, by parameter key */
    public Map<String, Collection<WFEngineCustomSmartnameWrapper>> getParameterCustomSmartnames() {
        return new HashMap<>();
    }

    public void handleTrigger(WF_TTaskExecution task, String trigger, Object data) throws Exception {
    }

    /**
     * Runs the node's asynchronous part, under the trigger that its answer comes back by.
     *
     * @return the token data to move on; null when the answer comes later, by the trigger
     */
    public WFEngineTokenData ExecuteAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
        // The default runs the synchronous Execute and returns iData, which Execute may have
        // changed. It therefore never returns null, so the node never waits for an answer by
        // trigger.
        Execute(task);
        return iData;
    }

    /** Called when the workflow is canceled: the token goes, the triggers are no longer waited for. */
    public void handleCancel(WF_TTaskExecution task, Collection<String> triggersToCancel) throws Exception {
        // The token is consumed before the triggers are removed, so it is gone even if one removal
        // throws.
        task.getWFToken().setConsumed();
        triggersToCancel.forEach(task::removeDepTrigger);
    }

    /** Called when the user forces the waiting node onto the output: the token goes there. */
    public void handleForceOutput(WF_TTaskExecution task, String trigger, String output) throws Exception {
        // Stops waiting on the trigger first, then sends the current iData to the chosen output
        // and consumes the token.
        task.removeDepTrigger(trigger);
        task.addOutData(output, iData);
        task.getWFToken().setConsumed();
    }

    /** Called at the server's start for a task that waits on its triggers. */
    public void handleBootTrigger(WF_TTaskExecution task) throws Exception {
    }

    public void setTokenData(WFEngineTokenData data) {
        iData = data;
    }

    public WFEngineTokenData getTokenData() {
        return iData;
    }

    /** Sets the project, and the project task (null for none), that the workflow runs for. */
    public void setCurrentProject(String projectID, ProjectWcTask task) {
        currentProjectID = projectID;
        currentTask = task;
    }

    public String getCurrentProjectID() {
        return currentProjectID;
    }

    public Project getCurrentProject() throws SQLException {
        // Loads a fresh copy from the database on every call; nothing is cached.
        Project project = new Project();
        new ProjectDB().load(getWebCenterContext(), currentProjectID, project);
        return project;
    }

    public ProjectWcTask getCurrentTask() {
        return currentTask;
    }

    public void setWebCenterContext(AppContext context) {
        this.context = context;
    }

    public AppContext getWebCenterContext() {
        return context;
    }

    /** @return the address of the web application, from the setting webcenter.web.url */
    public String getWebURL() {
        // Falls back to a local default address when the system property is not set.
        return System.getProperty(WEB_URL_PROPERTY, "http://localhost:8080/webcenter/");
    }

    /**
     * @return the address at which the server itself reaches the web application, ending in "/":
     *         the setting webcenter.web.url.internal, else webcenter.web.url
     */
    public String getWebURLForInternalUse() {
        String url = System.getProperty(WEB_URL_FOR_INTERNAL_USE_PROPERTY, getWebURL());
        return url.endsWith("/") ? url : url + "/";
    }

    /** @return a trigger id that no other execution uses */
    public String getUniqueTriggerID(WF_TTaskExecution task) {
        // The workflow id ties the trigger to the token's workflow. The random UUID makes a clash
        // between executions practically impossible.
        return task.getWFToken().getWFID() + "_" + UUID.randomUUID();
    }

    /** @return whether the time has come */
    public boolean isWaitOver(Timestamp waitUntil) {
        // The check is inclusive: a wait time equal to now already counts as over.
        return waitUntil.getTime() <= System.currentTimeMillis();
    }

    /**
     * Checks the parameter values saved for the node.
     *
     * @return the values the node runs with
     */
    public Map<String, Object> checkParameters(Map<String, Object> values, WF_TIteratorLogger logger) {
        Map<String, Object> nodeParameters = new HashMap<>();
        // Every entry goes through checkParameter, which subclasses can override to check or
        // rewrite single values. The result is a new map and the input is left as is.
        values.forEach((name, value) -> checkParameter(nodeParameters, name, value, logger));
        return nodeParameters;
    }

    protected void checkParameter(Map<String, Object> nodeParameters, String name, Object value, WF_TIteratorLogger logger) {
        // Only String values reach checkParameterStringValue. Other values, including null, are
        // copied as they are.
        if (value instanceof String) {
            checkParameterStringValue(nodeParameters, name, (String) value, logger);
        } else {
            nodeParameters.put(name, value);
        }
    }

    protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
        // By default the text is kept unchanged. An override can use the resolve helpers below.
        nodeParameters.put(name, value);
    }

    /**
     * Sets the id that the value names in the list of the prefix ("attcat." the attribute
     * categories); a value that names none stays, and the problem is logged.
     */
    protected void resolveAndSetParameterValueOnly(Map<String, Object> nodeParameters, String name, String value, String lookupPrefix,
            WF_TIteratorLogger logger) {
        String id = null;
        try {
            // A SQL failure is logged and then handled like a name that was not found.
            id = lookUpID(lookupPrefix, value);
        } catch (SQLException e) {
            logger.logProblem(name, e.getMessage());
        }
        // After a SQL failure, two problems are logged for the same parameter: the error itself
        // and the not-found message.
        if (id == null) {
            logger.logProblem(name, "nothing named " + value + " in " + lookupPrefix);
        }
        // An unresolved name is kept as given, so the node runs with the text rather than an id.
        nodeParameters.put(name, id != null ? id : value);
    }

    /** Sets the value with its smart names resolved, as far as they can be now. */
    protected void resolveAndSetParameterValueOnlyWithSmartnames(Map<String, Object> nodeParameters, String name, String value,
            WF_TIteratorLogger logger) {
        // Only the names getSmartNameResolver defines right now are resolved. Any left over are
        // logged, and the partly resolved text is still stored.
        String resolved = getSmartNameResolver().Resolve(value);
        if (!T_TName.IsFullyResolved(resolved)) {
            logger.logProblem(name, "smart names left in " + resolved);
        }
        nodeParameters.put(name, resolved);
    }

    /** @return the id of what the name names in the list of the prefix, or null */
    protected String lookUpID(String lookupPrefix, String name) throws SQLException {
        // Each of these two prefixes is a single-table lookup by NAME. When names repeat, the
        // first row returned wins.
        if ("docrefatt.".equals(lookupPrefix) || "workflowconnection.".equals(lookupPrefix)) {
            try (PreparedStatement stmt = getWebCenterContext().getConnection().prepareStatement("docrefatt.".equals(lookupPrefix)
                    ? "SELECT OBJECT_ID FROM WEBCENTER.WC_ATTRIBUTE WHERE NAME = ? AND UNIT_TYPE_ID = '" + Attribute.DOC_REFERENCE_UNIT_TYPE + "'"
                    : "SELECT OBJECT_ID FROM WEBCENTER.WC_WORKFLOW_CONNECTION WHERE NAME = ?")) {
                // The name is bound as a parameter. Only the unit type constant is written into
                // the SQL text.
                stmt.setString(1, name);
                try (ResultSet rs = stmt.executeQuery()) {
                    return rs.next() ? rs.getString(1) : null;
                }
            }
        }
        if ("attcat.".equals(lookupPrefix)) {
            Category category = new Category();
            new CategoryDB().findByName(getWebCenterContext(), name, category);
            // A category that is missing or marked deleted gives null, the same as an unknown
            // name.
            return category.isLoaded() && !category.isDeleted() ? category.getObjectID() : null;
        }
        // Any other prefix is not looked up and gives null, which resolveAndSetParameterValueOnly
        // logs as not found.
        return null;
    }

    /** @return the smart names of the current project, when there is one: its name and its manager's user id */
    public T_TName getSmartNameResolver() {
        // A new name set on each call. When there is a project, it also reads the project from the
        // database.
        T_TName bag = new T_TName();
        if (currentProjectID != null) {
            try {
                Project project = getCurrentProject();
                define(bag, "projname", project.getName());
                define(bag, "projmanagerid", project.getPmUserID());
            } catch (SQLException e) {
                // Wraps the SQL failure in an unchecked exception, so callers such as getParameter
                // need not declare SQLException.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            }
        }
        return bag;
    }

    /** Gives the smart name its value. */
    protected static void define(T_TName bag, String name, String value) {
        bag.Define(name, T_TName.sName, T_TName.sTable);
        bag.SetValue(name, value);
    }

    /** @return the parameter's value, its smart names resolved */
    public Object getParameter(WF_TTaskExecution task, String key) {
        Object value = task.getParameters().get(key);
        // Non-string values, and null for a missing key, come back unchanged. Strings are resolved
        // on every call, which reloads the project each time.
        return value instanceof String ? getSmartNameResolver().Resolve((String) value) : value;
    }

    /** @return the parameter's value as saved, its smart names left */
    public String getRawParameter(WF_TTaskExecution task, String key) {
        // The cast throws ClassCastException for a non-string value. A missing key gives null.
        return (String) task.getParameters().get(key);
    }

    /** @return the value with the file's smart names (filename, fileid) and the others resolved */
    public String resolveFileSmartNamesAndOtherSmartnames(String value, String fileName, String fileID) {
        T_TName bag = getSmartNameResolver();
        // These are added to the project names, so one value can mix file and project smart names.
        define(bag, "filename", fileName);
        define(bag, "fileid", fileID);
        return bag.Resolve(value);
    }

    /**
     * Takes the files whose version is deleted out of the token data and puts each on the error
     * output.
     */
    protected void checkForDeletedFiles(WF_TTaskExecution task, WFEngineTokenData data) throws SQLException {
        // Iterates a copy because removeFile changes the file list of data.
        for (String file : new ArrayList<>(data.getFiles())) {
            // A load that returns false is taken to mean the version is gone.
            if (!new DocVersionDB().load(getWebCenterContext(), file, new DocVersion())) {
                // Each deleted file gets its own token data, built from data, with that file and
                // error 99 added. The file is then removed from the data that goes on.
                WFEngineTokenData out = new WFEngineTokenData(data, true);
                out.addFile(file, data.getFileName(file));
                out.addError(99, "wferror.docVersionDeleted");
                data.removeFile(file);
                task.addOutData(WFEngineConstants.sOutputAnyError, out);
            }
        }
    }

    /** Makes the task wait for the trigger. */
    public void addTrigger(String trigger, WF_TTaskExecution task) {
        task.addDepTrigger(trigger);
    }

    public void removeTrigger(String trigger, WF_TTaskExecution task) {
        task.removeDepTrigger(trigger);
    }

    public ComplexApprovalTMBean getComplexApprovalTMBean() {
        // This lookup, like the bean getters below, runs on every call; the node keeps no
        // reference.
        return LocalBeanFinder.find(ComplexApprovalTMBean.class);
    }

    /** @return the bus the node's events go to */
    public EventBusBean getEventBus() {
        return LocalBeanFinder.find(EventBusBean.class);
    }

    public DocumentMgrTMBean getDocumentMgrTMBean() {
        return LocalBeanFinder.find(DocumentMgrTMBean.class);
    }

    public ContentMgrTMBean getContentMgrTMBean() {
        return LocalBeanFinder.find(ContentMgrTMBean.class);
    }

    public TextContentMgrTMBean getTextContentMgrTMBean() {
        return LocalBeanFinder.find(TextContentMgrTMBean.class);
    }

    public ProfileDefaultTMBean getProfileDefaultTMBean() {
        return LocalBeanFinder.find(ProfileDefaultTMBean.class);
    }

    public WFEngineBean getWFEngineBean() {
        return LocalBeanFinder.find(WFEngineBean.class);
    }
}
