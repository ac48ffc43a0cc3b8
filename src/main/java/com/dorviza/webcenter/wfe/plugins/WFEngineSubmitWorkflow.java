/*
 * Submits a named workflow to an external JDF workflow engine for the files in the token, then
 * waits asynchronously for the result. Execute registers a unique trigger and calls ExecuteAsync,
 * which checks the engine and workflow name, gathers optional public parameters, launches the
 * workflow through ExportToJDF, stores the returned queue entry ID in the token data and schedules
 * a persisted wait with a date timer. handleTrigger then routes on its payload: MIME bytes from
 * the servlet carry the engine's reply, a Pair carries a forced output, and a Boolean means the
 * timer fired, which leads to checkEntryStatus. checkEntryStatus either emits on a port or calls
 * waitABitMore to push the deadline forward. State shared across calls is iData (status, entry ID,
 * entry status marker), the wait row keyed by trigger, and the date timer for that trigger.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.bom.ProjectDocBOMMgrDB;
import com.dorviza.webcenter.jdf.ExportToJDF;
import com.dorviza.webcenter.jdf.ServerStatus;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.WFEngineWait;
import com.dorviza.webcenter.src.root.WFEngineWaitDB;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineMimeHandler;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cip4.jdflib.auto.JDFAutoQueueEntry;

/**
 * Task executer for the "submitworkflow" node type. It keeps no fields of its own beyond static
 * configuration, so all per-execution state lives in the inherited token data and in the wait rows
 * stored by trigger.
 */
public class WFEngineSubmitWorkflow extends WFEngineAbstractTaskExecuter {

    //------------------------------------------------
    //  LOGGING
    //------------------------------------------------

    private static final Logger log = LogMgr.getLogger(WFEngineSubmitWorkflow.class);

    //------------------------------------------------
    //  PARAMETER KEYS (menus)
    //------------------------------------------------

    private static final String PARAMETERMENU = "sw.menuParameters";
    /**
     * The chosen engine connection. checkParameterStringValue resolves this value against entries
     * prefixed "workflowconnection.", and every handler that talks to the engine returns early or
     * skips engine calls when it is empty.
     */
    private static final String WORKFLOWENGINE = "sw.workflowengine";
    /**
     * Workflow path on the engine. ExecuteAsync normalises it to a leading-slash path and adds a
     * default folder when no slash is present.
     */
    private static final String WORKFLOWNAME = "sw.workflowname";
    private static final String SENDDOCUMENTS = "sw.sendDocuments";
    /**
     * Only read when set, and only when true does ExecuteAsync look up PREVIOUSVERSIONSUFFIX at
     * all.
     */
    private static final String SENDPREVIOUSVERSION = "sw.sendDocuments.sendPreviousVersion";
    private static final String PREVIOUSVERSIONSUFFIX = "sw.sendDocuments.previousVersionSuffix";
    /**
     * Radio parameter whose value is MODEJOB or MODECONTAINER. A missing value, or any value other
     * than MODECONTAINER, is treated as job mode.
     */
    private static final String MODE = "sw.mode";

    /**
     * Job mode: submits with an order ID and sub-order ID and no container.
     */
    private static final String MODEJOB = "sw.modeajob";
    private static final String ORDERID = "sw.orderid";
    private static final String SUBORDERID = "sw.suborderid";

    /**
     * Container mode: submits with a container location and no order IDs.
     */
    private static final String MODECONTAINER = "sw.modebcontainer";
    private static final String CONTAINER = "sw.container";

    private static final String PRIORITY = "sw.priority";
    private static final String PRIORITY_LOW = "sw.priority.low";
    /**
     * The three priority keys map to these integers in getWorkflowPriority. An unset or unknown
     * key yields null instead.
     */
    private static final int PRIORITY_LOW_INT = 17;
    private static final String PRIORITY_NORMAL = "sw.priority.normal";
    private static final int PRIORITY_NORMAL_INT = 50;
    private static final String PRIORITY_HIGH = "sw.priority.high";
    private static final int PRIORITY_HIGH_INT = 84;

    /**
     * Second menu. Each of its switches adds one category of key/value pairs to the public
     * parameters sent with the workflow.
     */
    private static final String WORKFLOWPARAMETERMENU="sw.menuWorkflowParameters";
    private static final String PROJECTPROPERTIES= "sw.projectProperties";
    private static final String DOCUMENTPROPERTIES="sw.documentProperties";
    private static final String PROJECTATTRIBUTES = "sw.projectAttributes";
    private static final String DOCUMENTATTRIBUTES = "sw.documentAttributes";
    private static final String TASKSPECIFICATIONS = "sw.taskSpecifications";
    private static final String CUSTOMLIST = "sw.customList";
    private static final String CUSTOMLISTPARAMETER= "sw.customListParameter";
    /**
     * Not offered in either menu. When a value is present, it overrides the six per-category
     * switches in ExecuteAsync.
     */
    private static final String PUBLICPARAMETERS = "sw.publicparameters";


    /**
     * Output port names. They are used as keys for task.addOutData and match the ports declared in
     * getWorkflowOutputs.
     */
    private static String sOutputWFOK = "wfoutput.wfok";
    private static String sOutputWFFailed = "wfoutput.wffailed";
    private static String sOutputError = "wfoutput.error";

    /**
     * Maps a substring of an engine error text to a language key. handleTrigger replaces the whole
     * error text with the key of the first substring found.
     */
    private static final Map<String, String> ERROR_TO_LANGKEY = new HashMap<String, String>();
    static {
        ERROR_TO_LANGKEY.put("AT_ENoSuchTicket", "sw.noSuchTicket");
    }

    @Override
    public String[] getMenus() {
        // Menu order as shown in the node editor. Each menu name is the switch key for the three
        // parameter-description methods below.
        return (new String[] { PARAMETERMENU, WORKFLOWPARAMETERMENU });
    }

    @Override
    public String[] getParameterKeys(String menu) {
        // The arrays returned here, by getParameterClasses and by getParameterTypes are parallel
        // by index. For example, PRIORITY sits at index 2 in all three, pairing with the enum
        // choices and the type "Enum".
        switch (menu) {
            case PARAMETERMENU:
                return (new String[] { WORKFLOWENGINE, WORKFLOWNAME, PRIORITY, SENDDOCUMENTS, MODE });
            case WORKFLOWPARAMETERMENU:
                return (new String[] { PROJECTPROPERTIES, DOCUMENTPROPERTIES, PROJECTATTRIBUTES, DOCUMENTATTRIBUTES, TASKSPECIFICATIONS, CUSTOMLIST });
            default:
                return (new String[] {});
        }
    }

    @Override
    public Object[] getParameterClasses(String menu) {
        switch (menu) {
            case PARAMETERMENU:
                // For the radio MODE parameter, this maps each radio value to the sub-parameters
                // shown when that value is chosen.
                Hashtable<String, WFEngineParameterWrapper[]> mode = new Hashtable<>();

                // The order ID defaults to the template text shown. The sub-order ID defaults to
                // empty.
                WFEngineParameterWrapper order = new WFEngineParameterWrapper(ORDERID, "String", "<projname/>");
                WFEngineParameterWrapper suborder = new WFEngineParameterWrapper(SUBORDERID, "String", "");

                WFEngineParameterWrapper container = new WFEngineParameterWrapper(CONTAINER, "String", "file://aeserver/containername");

                Hashtable<String, WFEngineParameterWrapper[]> sendDocuments = new Hashtable<>();

                // Sub-parameters keyed "enabled" belong to the previous-version checkbox. The
                // suffix field defaults to "_PVS".
                Hashtable<String, WFEngineParameterWrapper[]> sendPreviousVersionSubComponents = new Hashtable<>();
                WFEngineParameterWrapper previousVersionSuffix = new WFEngineParameterWrapper(PREVIOUSVERSIONSUFFIX, "String", "_PVS");

                sendPreviousVersionSubComponents.put("enabled", new WFEngineParameterWrapper[] { previousVersionSuffix });

                // A Boolean parameter described as a Pair of its dependent-parameter table and its
                // default value, false.
                WFEngineParameterWrapper sendPreviousVersionParameter = new WFEngineParameterWrapper(SENDPREVIOUSVERSION, "Boolean", new Pair<Hashtable,Object>(sendPreviousVersionSubComponents, false));
                // The previous-version option is nested under sendDocuments with the key
                // "visible".
                sendDocuments.put("visible", new WFEngineParameterWrapper[] { sendPreviousVersionParameter });

                mode.put(MODEJOB, new WFEngineParameterWrapper[] { order, suborder });
                mode.put(MODECONTAINER, new WFEngineParameterWrapper[] { container });

                // Defaults by index: engine and name empty, the priority choices with normal
                // first, sendDocuments true with its nested option, then the mode table. The true
                // default matches the fallback ExecuteAsync uses when SENDDOCUMENTS is unset.
                return new Object[] { "", "", new String[] { PRIORITY_NORMAL, PRIORITY_LOW, PRIORITY_HIGH }, new Pair<Hashtable,Object>(sendDocuments, true), mode };
            case WORKFLOWPARAMETERMENU:
                Hashtable <String, WFEngineParameterWrapper[]> customList = new Hashtable<>();
                WFEngineParameterWrapper customListParameter = new WFEngineParameterWrapper(CUSTOMLISTPARAMETER,"MultiParameters","");
                customList.put("visible", new WFEngineParameterWrapper[]{customListParameter});
                // All six switches default to false. Only the last one, CUSTOMLIST, carries a
                // nested MultiParameters field, CUSTOMLISTPARAMETER, whose map value
                // checkParameter resolves.
                return new Object[]{ false, false, false, false, false, new Pair<Hashtable, Object>(customList, false)};
            default:
                return new Object[] {};
        }
    }


    @Override
    public String[] getParameterTypes(String menu) {
        switch (menu) {
            case PARAMETERMENU:
                // "WorkflowListJMF" types the engine selector, and "radio" types MODE, whose
                // choices come from the mode table in getParameterClasses.
                return (new String[] { "WorkflowListJMF", "String", "Enum", "Boolean", "radio" });
            case WORKFLOWPARAMETERMENU:
                return (new String[] { "Boolean", "Boolean", "Boolean", "Boolean", "Boolean", "Boolean"});
            default:
                return (new String[] {});
        }
    }

    @Override
    public String getType() {
        return "submitworkflow";
    }

    @Override
    protected boolean canForceOutput() {
        // Allows outputs to be forced on this node. handleForceOutput below decides which forced
        // outputs it accepts.
        return true;
    }

    @Override
    public String getIcon() {
        return ("/workflow/images/AutomaticTask-Send-to-AE.png");
    }

    @Override
    public String getHelpTopic() {
        return ("common/wc/reference/re_wc_SubmitWFNode");
    }

    @Override
    public boolean isTransparent() {
        return (false);
    }

    @Override
    public boolean isUpdatingTokenData() {
        return (true);
    }

    // ==============================================================================
    // |                                INTERFACE                                   |
    // ==============================================================================

    @Override
    public Object[] getWorkflowOutputs() {
        // Declares three ports in the order ok, failed and error, each paired with an integer. The
        // handlers emit on failed for engine failures and aborts, and on error only when the entry
        // cannot be found.
        return (new Object[] { new Object[] { sOutputWFOK, new Integer(0) }, new Object[] { sOutputWFFailed, new Integer(2) }, new Object[] { sOutputError, new Integer(2) } });
    }

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
        // The status is set and the trigger registered before submission. The same trigger string
        // is embedded in the return URL and the wait row, so later replies and timer events reach
        // handleTrigger with it.
        String trigger = getUniqueTriggerID(task); // unique for this execution of the node
        iData.setStatus("runningonae");
        addTrigger(trigger, task);
        ExecuteAsync(task, trigger);
    }

    // ==============================================================================
    // |                                EXECUTION                                   |
    // ==============================================================================

    /**
     * Submits the workflow to the workflow engine. The return URL is where the
     * answer of the workflow engine will be sent to.
     */

    @Override
    public WFEngineTokenData ExecuteAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {

        // Gets the ServerName
        String wfEngine = (String) getParameter(task, WORKFLOWENGINE);
        // Missing engine or workflow name aborts execution with a language-key exception before
        // anything is sent.
        if (!StringUtils.checkForValue(wfEngine)) {
            throw new WFEngineNodeExecutionException("sw.noworkflowconnection");
        }

        // Gets the Workflow Name
        String wfName = (String) getParameter(task, WORKFLOWNAME);
        if (!StringUtils.checkForValue(wfName)) {
            throw new WFEngineNodeExecutionException("sw.noworkflow");
        }
        // Examples: "Proof" becomes "/swft/Proof", "folder/Proof" becomes "/folder/Proof", and
        // "/folder/Proof" is unchanged.
        if (!wfName.contains("/")) {
            wfName = "/swft/" + wfName; // Add default folder location (if no folder is provided)
        } else if (!wfName.startsWith("/")) {
            wfName = "/" + wfName; // Fix format
        }

        // Checks for webURLForInternalUse
        String weburl = getWebURLForInternalUse();

        // Constructs the returnURl
        java.net.URL returnURL = new java.net.URL(weburl + "JMFServlet.wcr" + "?trigger=" + asyncTrigger);

        //Checks public parameters which need to be added to the submitworkflow JMF
        boolean addDocumentPropertiesBoolean=false;
        // All categories start off. The block below sets them from either PUBLICPARAMETERS or the
        // individual switches, never from both.
        boolean addProjectPropertiesBoolean=false;
        boolean addDocumentAttributesBoolean=false;
        boolean addProjectAttributesBoolean=false;
        boolean addTaskSpecificationsBoolean=false;
        boolean addCustomListBoolean = false;
        // If PUBLICPARAMETERS has a value, the individual switches are ignored. "true" (any case)
        // turns on the four project and document categories and leaves task specifications and the
        // custom list off, while "false" or any other text leaves all six off.
        String publicp = (String) getParameter(task, PUBLICPARAMETERS);
        if (StringUtils.checkForValue(publicp)){
            boolean applyp = Boolean.parseBoolean(publicp);
            if (applyp){
                addDocumentPropertiesBoolean=true;
                addProjectPropertiesBoolean=true;
                addDocumentAttributesBoolean=true;
                addProjectAttributesBoolean=true;
                addTaskSpecificationsBoolean=false;
                addCustomListBoolean = false;
            }
        } else {
            // Each switch follows the same rule: empty or missing keeps false, and otherwise
            // Boolean.parseBoolean is true only for "true" in any case.
            String addDocumentPropertiesParam=(String)getParameter(task, DOCUMENTPROPERTIES);
            if (StringUtils.checkForValue(addDocumentPropertiesParam)){
                addDocumentPropertiesBoolean=Boolean.parseBoolean(addDocumentPropertiesParam);
            }
            String addProjectPropertiesParam=(String)getParameter(task, PROJECTPROPERTIES);
            if(StringUtils.checkForValue(addProjectPropertiesParam)){
                addProjectPropertiesBoolean=Boolean.parseBoolean(addProjectPropertiesParam);
            }
            String addDocumentAttributesParam=(String)getParameter(task, DOCUMENTATTRIBUTES);
            if (StringUtils.checkForValue(addDocumentAttributesParam)){
                addDocumentAttributesBoolean=Boolean.parseBoolean(addDocumentAttributesParam);
            }
            String addProjectAttributesParam=(String)getParameter(task, PROJECTATTRIBUTES);
            if (StringUtils.checkForValue(addProjectAttributesParam)){
                addProjectAttributesBoolean=Boolean.parseBoolean(addProjectAttributesParam);
            }
            String addTaskSpecificationsParam=(String)getParameter(task, TASKSPECIFICATIONS);
            if (StringUtils.checkForValue(addTaskSpecificationsParam)){
                addTaskSpecificationsBoolean=Boolean.parseBoolean(addTaskSpecificationsParam);
            }
            String addCustomListParam = (String)getParameter(task, CUSTOMLIST);
            if (StringUtils.checkForValue(addCustomListParam)) {
                addCustomListBoolean = Boolean.parseBoolean(addCustomListParam);
            }
        }

        // Entries are added in a fixed order: project properties, project attributes, document
        // properties and attributes, task specifications, custom list. A later put with the same
        // key replaces an earlier one, so custom-list entries win on a clash.
        Hashtable<String, String> publicParams=new Hashtable<>();
        if (addProjectPropertiesBoolean){
            addProjectProperties(publicParams);
        }
        if (addProjectAttributesBoolean){
            addProjectAttributes(publicParams);
        }
        //Check to see if there is at least 1 document in the token data
        if (iData.getFiles().size()>0){

            //Gets the first file in the list of files in the token data
            String docVersionID = iData.getFiles().get(0);

            //Load the DocVersion
            DocVersionDB docVersionDB= new DocVersionDB();
            // Only the first file's version supplies document properties and attributes, even when
            // several files are sent. With no files, both document categories are skipped even if
            // switched on.
            DocVersion docVersion = new DocVersion();
            docVersionDB.load(getWebCenterContext(), docVersionID, docVersion);

            if (addDocumentPropertiesBoolean){
                addDocumentProperties(docVersion, publicParams);
            }
            if (addDocumentAttributesBoolean){
                addDocumentAttributes(docVersion, publicParams);
            }
        }
        // Task specifications and the custom list do not depend on files, so they are added even
        // when the token holds none.
        if (addTaskSpecificationsBoolean){
            addTaskSpecifications(publicParams);
        }
        if (addCustomListBoolean) {
            addCustomList(task, publicParams);
        }

        String orderid = null;
        String suborderid = null;
        String container = null;

        // Reads only the parameters that belong to the chosen mode. The other mode's values stay
        // null when passed to launchWorkflow.
        String mode = (String) getParameter(task, MODE);
        if (mode == null) {
            mode = MODEJOB; // default
        }
        if (mode.equals(MODECONTAINER)) {
            container = (String) getParameter(task, CONTAINER);
        } else {
            orderid = (String) getParameter(task, ORDERID);
            suborderid = (String) getParameter(task, SUBORDERID);
        }

        // Should documents be sent to AE, or just the information?
        boolean sendDocuments = true;
        // sendDocuments defaults to true. When it is false, an empty vector is passed, so the
        // engine gets the workflow, order data and public parameters but no files.
        String sendDocumentsParameter = (String) getParameter(task, SENDDOCUMENTS);
        if (StringUtils.checkForValue(sendDocumentsParameter)) {
            sendDocuments = Boolean.parseBoolean(sendDocumentsParameter);
        }

        // If the node should send the previous version of the docs instead of the version of the mailing list entry
        boolean sendPreviousVersion = false;
        String sendPreviousVersionParameter = (String) getParameter(task, SENDPREVIOUSVERSION);
        if (StringUtils.checkForValue(sendPreviousVersionParameter)) {
            sendPreviousVersion = Boolean.parseBoolean(sendPreviousVersionParameter);
        }
        // previousVersionSuffix is null when the option is off or when the suffix is empty.
        // Otherwise it holds the text to pass on, for example "_PVS".
        String previousVersionSuffix = null;
        if (sendPreviousVersion) {
            previousVersionSuffix = (String) getParameter(task, PREVIOUSVERSIONSUFFIX);
            if ("".equals(previousVersionSuffix)) {
                previousVersionSuffix = null;
            }
        }

        // Gets all files from the tokendata
        Vector<String> docVersionIDs = null;
        // All token files are sent, while document parameters above came from only the first one.
        if (sendDocuments) {
            docVersionIDs = iData.getFiles();
        } else {
            docVersionIDs = new Vector<>();
        }
        // May be null when no known priority key is set. It is passed to launchWorkflow as is.
        Integer priority = getWorkflowPriority(task);

        // The returned entry ID is what checkEntryStatus, handleCancel and handleForceOutput later
        // use to query or abort the queue entry.
        String entryID = ExportToJDF.launchWorkflow(getWebCenterContext(), docVersionIDs, getCurrentProjectID(), orderid, suborderid, container, wfName, wfEngine, returnURL, publicParams, priority, previousVersionSuffix);

        // set the entryID
        iData.setEntryID(entryID);

        // wait for the JMF answer, or check the entry status after WF_SUBMITWF_WAIT seconds
        WFEngineWait wait = new WFEngineWait(task.getWFToken().getWFID(), asyncTrigger, getWaitTime());

        // The wait row and date timer are only created when the deadline lies in the future. With
        // a zero or negative WF_SUBMITWF_WAIT, only a reply through the return URL can finish the
        // node. The method always returns null, so the token keeps waiting.
        if (!isWaitOver(wait.getWaitUntil())) {
            //Will wait for WF_SUBMITWF_WAIT seconds, and set back the task Execution to waiting.
            (new WFEngineWaitDB()).save(getWebCenterContext(), wait);
            getWFEngineBean().addDateTrigger(wait.getWaitUntil(), asyncTrigger);
        }
        return (null);
    }

    private Timestamp getWaitTime() {
        // WF_SUBMITWF_WAIT is in seconds and defaults to 1800. For example, 1800 gives a deadline
        // of now plus 1,800,000 milliseconds.
        int waitOffsetInSeconds = getProfileDefaultTMBean().loadOptionalLocal("WF_SUBMITWF_WAIT", 1800);
        return new Timestamp(System.currentTimeMillis() + waitOffsetInSeconds * 1000);
    }

    /**
     * Adds the ID and the description of the current project.
     */
    private void addProjectProperties(Hashtable<String, String> publicParams) throws Exception {
        // Keys are fixed: "project.projectid" and "project.description".
        publicParams.put("project.projectid", getCurrentProjectID());
        publicParams.put("project.description", getCurrentProject().getDescription());
    }

    /**
     * Adds "document.id", "document.versionid", "document.description" and, if the document has a
     * BOM row in this project, "bom.count" from the first row. The count is formatted by
     * Double.toString, so a count of 250 becomes "250.0".
     */
    private void addDocumentProperties(DocVersion docVersion, Hashtable<String, String> publicParams) throws SQLException, Exception {
        //Add Document Properties to Publisher Parameters Here
        publicParams.put("document.id", docVersion.getDocumentID());
        publicParams.put("document.versionid", docVersion.getObjectID());

        DocumentDB documentDB = new DocumentDB();
        Document doc = new Document();
        documentDB.load(getWebCenterContext(), docVersion.getDocumentID(), doc);
        publicParams.put("document.description", doc.getDescription());

        //Added count Property
        ProjectDocBOMMgrDB bomdbmgr = new ProjectDocBOMMgrDB();
        List<ProjectDocBOM> projectDocBOMList = new ArrayList<>();
        bomdbmgr.loadByDocumentAndProject(getWebCenterContext(), getCurrentProjectID(), docVersion.getDocumentID(), projectDocBOMList);
        if (!projectDocBOMList.isEmpty()) {
            ProjectDocBOM bom = projectDocBOMList.get(0);
            publicParams.put("bom.count", Double.toString(bom.getCount()));
        }
    }

    /**
     * Each project attribute becomes "project.<attribute name>" with its string value. For
     * example, an attribute "Customer" gives "project.Customer". Document-reference attributes
     * also add "project.<name>.versionid" holding their referenced version IDs.
     */
    private void addProjectAttributes(Hashtable<String, String> publicParams) throws SQLException, Exception {
        //Get the project attributes for the current project
        ProjectDB projectDb = new ProjectDB();
        Vector<AttributeValueView> projectAttrs = new Vector<>();
        projectDb.loadAttributeViewByCategory(getWebCenterContext(), getCurrentProjectID(), projectAttrs, null);
        // iterate through the list and add all attributes
        for (AttributeValueView projatt : projectAttrs) {
            publicParams.put("project." + projatt.getAttribute().getName(), projatt.getValue().getValueAsString(true));

            if (projatt.getAttribute().isDocReferenceType()) {
                publicParams.put("project." + projatt.getAttribute().getName() + ".versionid", projatt.getValue().getDocVersionIDs());
            }
        }
    }

    /**
     * Uses the attribute category of the given version. A null result adds nothing, and keys
     * follow the "document.<name>" and "document.<name>.versionid" pattern.
     */
    private void addDocumentAttributes(DocVersion docVersion, Hashtable<String, String> publicParams) throws Exception {
        //Gets the document attributes for the current DocVersion
        DocVerAttrMgrDB db = new DocVerAttrMgrDB();
        Vector<DocVerAttrValue> docAttrs = db.loadAttributesByCategory(getWebCenterContext(), docVersion.getDocumentID(), docVersion.getObjectID(), docVersion.getAttributeCategoryID());
        if (docAttrs != null) {
            // iterate through the list and add all attributes
            for (DocVerAttrValue docatt : docAttrs) {
                publicParams.put("document." + docatt.getAttribute().getName(), docatt.getValueAsString(true));

                if (docatt.getAttribute().isDocReferenceType()) {
                    publicParams.put("document." + docatt.getAttribute().getName() + ".versionid", docatt.getDocVersionIDs());
                }
            }
        }
    }

    /**
     * Loads the specifications of the current task in the current project. Keys follow
     * "task.<name>" and "task.<name>.versionid", and a null list adds nothing.
     */
    private void addTaskSpecifications(Hashtable<String, String> publicParams) throws SQLException, Exception {
        // Get the Task Specifications for the current task
        ProjectWcTaskSpecificationMgrDB specDB = new ProjectWcTaskSpecificationMgrDB();
        Vector<AttributeValueView> taskAttributeList = specDB.loadAttributesViewByTask(getWebCenterContext(), getCurrentProjectID(), getCurrentTask().getObjectID(), getCurrentTask().getTaskTypeID(), null);
        if (taskAttributeList != null) {
            // iterate through the list and add all attributes
            for (AttributeValueView taskspec : taskAttributeList) {
                publicParams.put("task." + taskspec.getAttribute().getName(), taskspec.getValue().getValueAsString(true));

                if (taskspec.getAttribute().isDocReferenceType()) {
                    publicParams.put("task." + taskspec.getAttribute().getName() + ".versionid", taskspec.getValue().getDocVersionIDs());
                }
            }
        }
    }

    /**
     * Copies custom entries with their keys unprefixed, so they can replace any key added earlier.
     * An entry is skipped when its key is empty or its value is not fully resolved by T_TName. A
     * parameter that is not a Map adds nothing.
     */
    private void addCustomList(WF_TTaskExecution task, Hashtable<String, String> publicParams) {
        Object obj = getParameter(task, CUSTOMLISTPARAMETER);
        if (obj != null && obj instanceof Map) {
            Map<String, String> parameters = (Map<String, String>)obj;
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                String parameterKey = parameter.getKey();
                String parameterValue = parameter.getValue();
                if (StringUtils.checkForValue(parameterKey) && T_TName.IsFullyResolved(parameterValue)) {
                    publicParams.put(parameterKey, parameterValue);
                }
            }
        }
    }

    /**
     * Called when a token appears at this node on boot. If a queue entry was already submitted,
     * the node keeps waiting for it.
     *
     * @param task
     * @throws Exception
     */
    @Override
    public void handleBootTrigger(WF_TTaskExecution task) throws Exception {
        // Reschedules the timeout only when the engine, entry ID and exactly one active trigger
        // are all present. Otherwise it returns with the status left as running and no new timer.
        iData.setStatus("runningonae");

        // Gets the ServerName
        String wfEngine = (String) getParameter(task, WORKFLOWENGINE);
        if (!StringUtils.checkForValue(wfEngine)) {
            return;
        }
        // Gets the entryID
        String entryID = iData.getEntryID();
        if (!StringUtils.checkForValue(entryID)) {
            return;
        }

        // With several or no active triggers, it cannot tell which wait row to extend, so nothing
        // is rescheduled.
        String[] triggers = task.getActTriggers();
        if (triggers.length == 1) {
            String trigger = triggers[0];
            waitABitMore(trigger);
        }
    }

    /**
     * Cancels the node and aborts the submitted queue entry.
     *
     * @param task
     * @param triggersToCancel
     * @throws Exception 
     */
    @Override
    public void handleCancel(WF_TTaskExecution task, Collection<String> triggersToCancel) throws Exception {
        // Emits a copy of the token data on "@AnyError@" with error 999 and "wferror.wfcanceled",
        // and consumes the token before the per-trigger cleanup runs.
        WFEngineTokenData outdata = new WFEngineTokenData(iData.getData());
        outdata.addError(999, "wferror.wfcanceled");
        task.addOutData("@AnyError@", outdata);
        task.getWFToken().setConsumed();

        WFEngineWaitDB db = new WFEngineWaitDB();
        String wfEngine = (String) getParameter(task, WORKFLOWENGINE);
        // For each trigger it removes the dependency, cancels the timer and deletes the wait row,
        // then asks the engine to abort the entry. An abort failure is only logged, so the
        // remaining triggers are still cleaned up.
        for (String trigger : triggersToCancel) {
            task.removeDepTrigger(trigger);
            getWFEngineBean().cancelDateTimer(trigger);
            db.deleteByTriggerID(getWebCenterContext(), trigger);

            if (StringUtils.checkForValue(wfEngine)) {
                String entryID = iData.getEntryID();
                if (StringUtils.checkForValue(entryID)) {
                    try {
                        ExportToJDF.abortQueueEntry(getWebCenterContext(), wfEngine, entryID);
                    } catch (Exception e) {
                        log.log(Level.SEVERE, "Failed to cancel queue entry " + entryID, e);
                    }
                }
            }
        }
    }

    /**
     * is called whenever the JMFServlet receives a submit queue entry response or our time runs out...
     * 
     * @param task
     * @param trigger
     * @throws Exception 
     */
    @Override
    public void handleTrigger(WF_TTaskExecution task, String trigger, Object object) throws Exception {
        WFEngineWaitDB db = new WFEngineWaitDB();
        // Three payloads are handled. byte[] is a MIME reply posted by the servlet, a Pair is a
        // forced output, and a Boolean is a timer event. Any other object is ignored.
        if (object != null && object instanceof byte[]) {
            //Can be sent from the JMFServlet
            byte[] mimeBytes = (byte[]) object;
            //Takes the byte[] and read it as MimeBodyParts, and then prints the parts to String
            WFEngineMimeHandler mH = new WFEngineMimeHandler();
            try {
                // For processing MIME
                Object[] res = mH.Parse(mimeBytes, null);
                Hashtable<String, String> h = new Hashtable<>();
                for (int j = 0; j < res.length; j++) {
                    Object[] part = (Object[]) res[j];
                    ExportToJDF.analyzeResponse(h, (byte[]) part[0], false);
                }
                //Check for the type
                String type = h.get("type");
                // Workflow finished
                if (type.equalsIgnoreCase("ReturnQueueEntry")) {
                    // An output of "success" in any case goes to the ok port. Any other value, or
                    // no output, goes to the failed port.
                    String output = h.get("output");
                    WFEngineTokenData outdata = new WFEngineTokenData(iData);
                    // Clears the status on the outgoing copy so downstream nodes do not see
                    // "runningonae".
                    outdata.setStatus("");
                    if ("success".equalsIgnoreCase(output)) {
                        //Out to ok port
                        task.addOutData(sOutputWFOK, outdata);
                    } else {
                        //write error
                        String error = h.get("error");
                        // The raw error text is kept unless it contains a mapped substring. For
                        // example, "...AT_ENoSuchTicket..." becomes "sw.noSuchTicket". With no
                        // error value, the token goes to the failed port with no error entry.
                        if (error != null) {
                            for (Map.Entry<String, String> errorEntry : ERROR_TO_LANGKEY.entrySet()) {
                                if (error.contains(errorEntry.getKey())) {
                                    error = errorEntry.getValue();
                                    break;
                                }
                            }
                            outdata.addError(11, error);
                        }
                        // Out to WF failed
                        task.addOutData(sOutputWFFailed, outdata);
                    }
                } else if (type.equalsIgnoreCase("AbortQueueEntry")) {
                    // An abort reported by the engine goes to the failed port with no error entry
                    // added.
                    WFEngineTokenData outdata = new WFEngineTokenData(iData);

                    task.addOutData(sOutputWFFailed, outdata);
                }
                // Cleanup after the reply: it stops the timeout, deletes the wait row, clears the
                // status, drops the trigger and consumes the token, so a later timer event finds
                // no wait row.
                getWFEngineBean().cancelDateTimer(trigger);
                db.deleteByTriggerID(getWebCenterContext(), trigger);
                iData.setStatus("");
                removeTrigger(trigger, task);
                task.getWFToken().setConsumed();
            } catch (IOException ex) {
                log.log(Level.SEVERE, "Error in Parsing the MultiPartStream", ex);
                // A parse failure is logged and rethrown before any cleanup, so the wait row and
                // timer stay in place and checkEntryStatus can still settle the entry later.
                throw ex;
            }
        } else {
            if (object != null && object instanceof Pair) {
                //forced output
                iData.setStatus("");
                // The Pair's left value chooses the port: true means "@AnyError@", false means ok.
                // The data sent is the Pair's own token data, not iData.
                Pair<Boolean, WFEngineTokenData> outData = (Pair<Boolean, WFEngineTokenData>) object;
                removeTrigger(trigger, task);
                WFEngineTokenData data = outData.getRight();
                //get the boolean
                if (outData.getLeft()) {
                    //out to the error port
                    task.addOutData("@AnyError@", data);
                } else {
                    //treat it as finished ok
                    task.addOutData(sOutputWFOK, data);
                }
                task.getWFToken().setConsumed();
            } else if (object != null && object instanceof Boolean) {
                // The Boolean's value is not read. Any Boolean payload leads to a status query on
                // the engine.
                checkEntryStatus(task, trigger);
            }
        }
    }

    /**
     * Polls the engine for the entry's queue status and decides whether to finish or wait another
     * round. Every non-final case calls waitABitMore and returns before the cleanup at the end.
     * Only Aborted, Completed and a confirmed missing entry reach that cleanup.
     */
    private void checkEntryStatus(WF_TTaskExecution task, String trigger) {
        WFEngineWaitDB db = new WFEngineWaitDB();
        // Gets the ServerName
        String wfEngine = (String) getParameter(task, WORKFLOWENGINE);
        // With no engine or entry ID, it returns without rescheduling, so no new timer is set for
        // this trigger.
        if (!StringUtils.checkForValue(wfEngine)) {
            return;
        }

        // Gets the entryID
        String entryID = iData.getEntryID();
        if (!StringUtils.checkForValue(entryID)) {
            return;
        }

        log.log(Level.INFO, "Will check status of entryID " + entryID);
        try {
            // A null status means the engine no longer knows the entry, for example after a purge.
            // A ping then decides whether to retry or give up.
            JDFAutoQueueEntry.EnumQueueEntryStatus status = ExportToJDF.getQueueEntryStatus(getWebCenterContext(), wfEngine, entryID);
            //Got the status. If entry was no longer found, for example job was purged: status is null. Then try to ping 
            if (status == null) {
                try {
                    ServerStatus serverStatus = ExportToJDF.pingJDFServer(getWebCenterContext(), wfEngine);
                    if (serverStatus.isConnected()) {
                        // The entry must be missing on two consecutive checks while the server
                        // answers before the node gives up. The first miss only sets the NOT_FOUND
                        // marker in the token data and waits again.
                        if (!"NOT_FOUND".equalsIgnoreCase(iData.getEntryStatus())) {
                            // server is connected but there is no entry yet
                            // so wait one more round
                            log.log(Level.SEVERE, "The connection to " + wfEngine + " seems to be down. Will wait one more round for " + entryID + ".");
                            iData.setEntryStatus("NOT_FOUND");
                            waitABitMore(trigger);
                            return;
                        } else {
                            WFEngineTokenData outdata = new WFEngineTokenData(iData);
                            // Second consecutive miss: error 99 with "wferror.wfentrynotfound",
                            // sent on the error port.
                            outdata.addError(99, "wferror.wfentrynotfound");
                            // Out to error
                            task.addOutData(sOutputError, outdata);
                        }
                    } else {
                        // If the server is not connected, it keeps waiting without touching the
                        // marker, so an outage does not count as a miss.
                        waitABitMore(trigger);
                        return;
                    }
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Error while checking JDFServer " + wfEngine + " status of entryID " + entryID, e);
                    waitABitMore(trigger);
                    return;
                }
            } else {
                // Any real status clears the marker, so a later missing entry again needs two
                // checks.
                iData.setEntryStatus("");
                if (status == JDFAutoQueueEntry.EnumQueueEntryStatus.Aborted) {
                    WFEngineTokenData outdata = new WFEngineTokenData(iData);
                    // Out to WF failed
                    task.addOutData(sOutputWFFailed, outdata);
                } else {
                    if (status == JDFAutoQueueEntry.EnumQueueEntryStatus.Completed) {
                        WFEngineTokenData outdata = new WFEngineTokenData(iData);
                        task.addOutData(sOutputWFOK, outdata);
                    } else {
                        // Statuses other than Aborted and Completed mean the entry is still in
                        // progress, so the deadline is pushed forward.
                        waitABitMore(trigger);
                        return;
                    }
                }
            }
            // Final cleanup for a settled entry: it clears the status, drops the trigger, consumes
            // the token, stops the timer and deletes the wait row.
            iData.setStatus("");
            removeTrigger(trigger, task);
            task.getWFToken().setConsumed();
            getWFEngineBean().cancelDateTimer(trigger);
            db.deleteByTriggerID(getWebCenterContext(), trigger);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Error while checking status of entryID " + entryID, e);
            // Any failure talking to the engine counts as transient and leads to another wait
            // round rather than an output.
            waitABitMore(trigger);
        }
    }

    /**
     * Pushes the deadline for this trigger forward by WF_SUBMITWF_WAIT from now. The existing
     * timer is cancelled first so two timers never run for one trigger. Without a stored wait row,
     * it returns with no timer at all. Failures are logged and swallowed.
     */
    private void waitABitMore(String trigger) {
        try {
            getWFEngineBean().cancelDateTimer(trigger);
            WFEngineWaitDB db = new WFEngineWaitDB();
            WFEngineWait wait = db.findByTriggerID(getWebCenterContext(), trigger);
            if (!wait.isLoaded()) {
                return;
            }

            final Timestamp newWait = getWaitTime();

            wait.setWaitUntil(newWait);
            //Will wait for WF_SUBMITWF_WAIT seconds, and set back the task Execution to waiting.
            if (!isWaitOver(wait.getWaitUntil())) {
                db.update(getWebCenterContext(), wait);
                getWFEngineBean().addDateTrigger(wait.getWaitUntil(), trigger);
            } else {
                // With a zero or negative wait setting, the new deadline is already over, so the
                // row is deleted and no timer is set.
                getWFEngineBean().cancelDateTimer(trigger);
                db.deleteByTriggerID(getWebCenterContext(), trigger);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to wait a bit more for trigger " + trigger, e);
        }
    }

    @Override
    protected void checkParameter(Map<String, Object> nodeParameters, String name, Object value, WF_TIteratorLogger logger) {
        // The custom list is resolved entry by entry into an insertion-ordered map, using smart
        // names only. A value that is not a Map is left out of nodeParameters entirely.
        if (name.equals(CUSTOMLISTPARAMETER)) {
            if (value instanceof Map) {
                Map<String, String> params = (Map<String, String>)value;
                Map<String, Object> resolvedParams = new LinkedHashMap<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String subName = entry.getKey();
                    String subValue = entry.getValue();
                    resolveAndSetParameterValueOnlyWithSmartnames(resolvedParams, subName, subValue, logger);
                }
                nodeParameters.put(name, resolvedParams);
            }
        } else {
            super.checkParameter(nodeParameters, name, value, logger);
        }
    }
    
    @Override
    protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
        // The engine name is resolved against "workflowconnection." entries instead of through the
        // generic string check.
        if (name.equals(WORKFLOWENGINE)) {
            // resolve the value against the workflow connections
            resolveAndSetParameterValueOnly(nodeParameters, name, value, "workflowconnection.", logger);
        } else {
            super.checkParameterStringValue(nodeParameters, name, value, logger);
        }
    }

    @Override
    public WFEngineAbstractTaskExecuter getNewAsyncInstance() {
        // Each asynchronous execution gets a fresh executer. This class copies no state into it.
        return new WFEngineSubmitWorkflow();
    }

    /**
     * Maps the PRIORITY key to its integer. An empty, missing or unknown key returns null.
     */
    private Integer getWorkflowPriority(WF_TTaskExecution task) {
        String priority = (String) getParameter(task, PRIORITY);
        if (StringUtils.checkForValue(priority)) {
            if (priority.equals(PRIORITY_LOW)) {
                return PRIORITY_LOW_INT;
            } else if (priority.equals(PRIORITY_NORMAL)) {
                return PRIORITY_NORMAL_INT;
            } else if (priority.equals(PRIORITY_HIGH)) {
                return PRIORITY_HIGH_INT;
            }
        }
        return null;
    }
    
    /**
     * Called when an output is forced on this node.
     * 
     * @param task
     * @param trigger
     * @param output
     * @throws Exception 
     */
    @Override
    public void handleForceOutput(WF_TTaskExecution task, String trigger, String output) throws Exception {
        // Accepts only "wfoutput.ok", sent to the ok port, and "wfoutput.error", sent to the
        // failed port, not the error port. Any other output returns before any cleanup.
        if(output.equalsIgnoreCase("wfoutput.ok")){
            WFEngineTokenData outdata = new WFEngineTokenData(iData);
            task.addOutData(sOutputWFOK, outdata);
        } else if(output.equalsIgnoreCase("wfoutput.error")){
            WFEngineTokenData outdata = new WFEngineTokenData(iData);
            task.addOutData(sOutputWFFailed, outdata);
        }else {
            return; //we just ignore ...            
        }

        // After emitting, it removes the trigger dependency, consumes the token, stops the timer,
        // deletes the wait row and clears the status.
        WFEngineWaitDB db = new WFEngineWaitDB();
        task.removeDepTrigger(trigger);
        task.getWFToken().setConsumed();
        getWFEngineBean().cancelDateTimer(trigger);
        db.deleteByTriggerID(getWebCenterContext(), trigger);
        iData.setStatus("");
        String wfEngine = (String) getParameter(task, WORKFLOWENGINE);

        if (StringUtils.checkForValue(wfEngine)) {
            String entryID = iData.getEntryID();
            if (StringUtils.checkForValue(entryID)) {
                try {
                    // Also aborts the queue entry on the engine. A failure is only logged, because
                    // the node has already emitted its output.
                    ExportToJDF.abortQueueEntry(getWebCenterContext(), wfEngine, entryID);
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Failed to cancel queue entry " + entryID, e);
                }
            }
        }
    }
}
