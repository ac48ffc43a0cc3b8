/*
 * Starts an approval cycle on every input document of the token and later sends each document to
 * an output channel when its cycle ends. Execute swaps each input for the latest version of its
 * document and refuses documents whose approval status is not allowed. In copy-doc mode it first
 * copies an approval rule from a named project document. It then starts one cycle for all versions
 * and registers one "approval.<versionID>" trigger per document. handleTrigger receives either
 * approval info, which routes the document and marks it processed, or a new version ID, which
 * moves the trigger and token entry to that version; handleBootTrigger replays pending triggers
 * against the current state, and the token is consumed once every file in iData is processed.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.eventbus.utils.ApprovalEventFactory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalCheckDocumentInterface;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

public class WFEngineApprovalTask extends WFEngineAbstractTaskExecuter {

	/**
	 * sApprovalType holds the radio choice, whose value is sTypeDefault or sTypeCopyDoc;
	 * sDocument, sProject and sOverrule are sub-fields that exist only under the copy-doc choice.
	 */
	private static String sApprovalType = "approvaltask.approvaltype";
	private static String sTypeDefault = "approvaltask.adefaulttype";
	private static String sTypeCopyDoc = "approvaltask.copydoctype";
	private static String sDocument = "approvaltask.document";
	private static String sProject = "approvaltask.project";
	private static String sOverrule = "approvaltask.overrule";

	
	@Override
	public String getType() {
		return "approvaltask";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Start-Approval.png";
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_StartApprCycleNode";
	}

	@Override
	public boolean isTransparent() {
		return false;
	}

	@Override
	public boolean isUpdatingTokenData() {
		return true;
	}

	@Override
	public Object[] getParameterClasses() {
		// Each radio choice maps to its sub-parameters: the default choice has none, while
		// copy-doc needs a project name, a document name and an overrule flag that starts as
		// false.
		Hashtable<String, WFEngineParameterWrapper[]> radiofields = new Hashtable<String, WFEngineParameterWrapper[]>();
		WFEngineParameterWrapper project = new WFEngineParameterWrapper(sProject, "String", "");
		WFEngineParameterWrapper document = new WFEngineParameterWrapper(sDocument, "String", "");
		WFEngineParameterWrapper overrule = new WFEngineParameterWrapper(sOverrule, "Boolean", Boolean.valueOf(false));
		radiofields.put(sTypeDefault, new WFEngineParameterWrapper[] {});
		radiofields.put(sTypeCopyDoc, new WFEngineParameterWrapper[] { project, document, overrule });
		return new Object[] { radiofields };
	}

	@Override
	public String[] getParameterKeys() {
		return new String[] { sApprovalType };
	}

	@Override
	public String[] getParameterTypes() {
		return new String[] { "radio" };
	}

	@Override
	public Object[] getWorkflowOutputs() {
		// Each output is a pair of channel name and number; the error channel carries the same
		// number, 2, as the rejected channel.
		return new Object[] { new Object[] { WFEngineConstants.sOutputApproved, Integer.valueOf(0) }, new Object[] { WFEngineConstants.sOutputCondApproved, Integer.valueOf(1) }, new Object[] { WFEngineConstants.sOutputRejected, Integer.valueOf(2) }, new Object[] { WFEngineConstants.sOutputError, Integer.valueOf(2) } };
	}

	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {

		// Called through super because this class overrides checkForDeletedFiles to do nothing, so
		// the base check runs only here, at the start of Execute.
		super.checkForDeletedFiles(task, iData);
		String type = (String) getParameter(task, sApprovalType);

		ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
		ProjectDocDB docDB = null;
		ProjectDB projectDB = null;
		// Only the exact sTypeCopyDoc value turns off default approval; any other value keeps the
		// default behaviour.
		boolean defaultapproval = true;
		Vector<String> approvaltriggers = new Vector<String>();
		if (type.equals(WFEngineApprovalTask.sTypeCopyDoc)) {
			defaultapproval = false;
		}

		Vector<String> files = iData.getFiles();
		if (files.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}

		Vector<String> realDocVerIDs = new Vector<String>();

		for (int i = 0; i < files.size(); i++) {
			String file = files.get(i);

			DocVersionDB docverdb = new DocVersionDB();
			DocVersion tmpdocversion = new DocVersion();
			// Each file ID is a document version ID; it is loaded only to find its document, whose
			// latest version is what the rest of the loop uses.
			docverdb.load(getWebCenterContext(), file, tmpdocversion);

			DocumentDB docdb = new DocumentDB();
			DocVersion docversion = new DocVersion();
			docdb.loadLatestVersion(getWebCenterContext(), tmpdocversion.getDocumentID(), docversion);

			// The cycle and the triggers use the latest version of each input's document, not the
			// input version itself; the token follows them.
			realDocVerIDs.add(docversion.getObjectID());
			if (!file.equals(docversion.getObjectID())) {
				// The name is taken from the same index i, so the token's file list and file name
				// list must stay aligned.
				iData.updateFile(file, docversion.getObjectID(), (String) iData.getFileNames().get(i));
			}

			String approvalstatus = docversion.getApprovalStatus();
			// A null, empty or the one listed status passes; any other status aborts the whole
			// node, and changes already made for earlier files in this loop are not undone.
			if (approvalstatus != null && !approvalstatus.equals("") && !approvalstatus.equals("00001_0000000002")) {
				throw new WFEngineNodeExecutionException("approvaltask.oneofdochasapproval");

			}

			//copy the approval setup from another document
			if (!defaultapproval) {
				//check if we need to overrule the deleted doc approval info...
				boolean overrule = Boolean.parseBoolean((String) getParameter(task, sOverrule));
				// The existing setup is cleared only when this version has no approval info yet.
				// The rule is deleted first at version level and then at document level, and each
				// removal emits its own cleared event.
				if (overrule) {
					DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
					DocVersionApprovalInfo dvai = docVersionApprovalInfoDB.loadByDocVersionNStage(getWebCenterContext(), docversion.getObjectID(), null, true);
					if (dvai == null) {
						//we'll erase the setup of the file now that this approval task will start the new appr. cycle
						ComplexApprovalRuleDB approvalDB = new ComplexApprovalRuleDB();
						Operator operator = new Operator("00001_0000000004");
						ComplexApprovalRule oldRule = approvalDB.deleteApprovalRule(getWebCenterContext(), null, null, null, docversion.getObjectID());
						//we send an event if something has been deleted
						if (oldRule != null) {
							// we need to send a new Event
							getEventBus().submitEvent(new ApprovalEventFactory().createApprovalSetupClearedEvent(getWebCenterContext(), operator, oldRule));
						}
						oldRule = approvalDB.deleteApprovalRule(getWebCenterContext(), null, null, docversion.getDocumentID(), null);
						if (oldRule != null) {
							// we need to send a new Event						
							getEventBus().submitEvent(new ApprovalEventFactory().createApprovalSetupClearedEvent(getWebCenterContext(), operator, oldRule));
						}
					}
				}
				
				//check whether the document version already has an approval rule
				ComplexApprovalRuleDB approvalDB = new ComplexApprovalRuleDB(); 
				ComplexApprovalRule existingApprovalRule = approvalDB.loadByProjectFolderDocumentDocVersionID(getWebCenterContext(), null, null, null, docversion.getObjectID());	
				// A rule is copied only when the version has none of its own; an existing rule is
				// kept as it is.
				if (existingApprovalRule == null) {
					// The DB helpers are created on first need and reused for later files in the
					// loop.
					if (docDB == null) {
						docDB = new ProjectDocDB();
					}
					if (projectDB == null) {
						projectDB = new ProjectDB();
					}
					//copy configuration

					String project = getRawParameter(task, sProject);
					String doc = getRawParameter(task, sDocument);

					if (!T_TName.IsFullyResolved(project)) {
						project = resolveFileSmartNamesAndOtherSmartnames(project, (String) iData.getFileNames().get(i), file);
					}
					if (!T_TName.IsFullyResolved(doc)) {
						doc = resolveFileSmartNamesAndOtherSmartnames(doc, (String) iData.getFileNames().get(i), file);
					}
					
					Project p = new Project();
					// A missing project or document throws and stops the node for all files.
					if (!projectDB.findByName(getWebCenterContext(), project, p)) {
						throw new WFEngineNodeExecutionException("wferror.projectnotfound");
					}
					
					ProjectDoc d = new ProjectDoc();
					if (!docDB.loadByProjectIdAndName(getWebCenterContext(), p.getObjectID(), doc, d)) {
						throw new WFEngineNodeExecutionException("wferror.docnotfound");
					}
					
					// The source rule is looked up by project, document and version; if there is
					// none, nothing is copied and the loop goes on without an error.
					ComplexApprovalRule approvalRule = approvalDB.loadByProjectFolderDocumentDocVersionID(getWebCenterContext(), p.getObjectID(), null, d.getDocumentID(), d.getVersionID());
					if(approvalRule != null){
						
						//we need to findout what project is related with the file.
						ProjectMgrDB projectMgrDB = new ProjectMgrDB();
						Vector<Project> projectList = new Vector<Project>();
						projectMgrDB.loadProjectsUsingDocument(getWebCenterContext(), docversion.getDocumentID(), projectList);
						// The target document must be used by exactly one project; zero projects
						// or several projects both throw.
						if (projectList.size() != 1) {
							throw new WFEngineNodeExecutionException("wferror.documentcannotbeinmoreprojects");
						}
						
						//there is only one project using the file.
						Project fileproject = projectList.get(0);
						
						// The loaded source rule is pointed at the file's project, document and
						// latest version and then saved.
						approvalRule.initialize(fileproject.getObjectID(), null, docversion.getDocumentID(), docversion.getObjectID());
						//save the connection
						complexApprovalRuleDB.saveComplexAppRule(getWebCenterContext(), approvalRule);						
					}
				} 
				
			}

			// The trigger name is "approval." plus the version ID; handleBootTrigger and
			// handleTrigger strip this 9-character prefix to get the ID back.
			approvaltriggers.add("approval." + docversion.getObjectID());

		}

		// One cycle is started for all latest versions after the loop, so an exception in the loop
		// prevents any cycle. The check callback returns true, so every version is accepted.
		getComplexApprovalTMBean().startApprovalCycle(new Operator("SYSTEM_000000001"), getWebURL(), realDocVerIDs, null, null, null, true, new ComplexApprovalCheckDocumentInterface() {
			
			@Override
			public boolean canStartApprovalCycle(Operator approvalStarter, String docVersionID) throws WebCenterRemoteException, SQLException, Exception {
				
				return true;
			}
		});


		iData.setStatus("waitingforapproval");

		for (String trigger : approvaltriggers) {
			addTrigger(trigger, task);
		}
	}

	/**
	 * Left empty on purpose; Execute runs the base check explicitly through super.
	 */
	@Override
	protected void checkForDeletedFiles(WF_TTaskExecution task, WFEngineTokenData data) throws SQLException {
		//do not do that
	}
	@Override
	public void handleBootTrigger(WF_TTaskExecution task) throws Exception {
		DocVersionApprovalInfoDB dvaiDB = new DocVersionApprovalInfoDB();
		DocumentDB documentDB = new DocumentDB();
		// These are the latest versions that Execute put in iData, or the versions that a later
		// trigger swap put there.
		Vector<String> docVersionIDs = iData.getFiles();
		
		//create a set of all triggers
		String [] triggers = task.getActTriggers();
	
		//Collect a set of trigger data based on distinct Approval task trigger IDs.
		Set <String> triggerDocVersionIDs = new HashSet <String>();
		for (String trigger: triggers){
			//remove the 'approval.' prefix from the trigger string.
			String docVersionID = trigger.substring(9);
			triggerDocVersionIDs.add(docVersionID);
		}			
		
		for (String docVersionID: docVersionIDs){

			
			/*Only input files that have a matching trigger of this approval task are processed here;
			* the others are marked as processed.
			*/
 			if (triggerDocVersionIDs.contains(docVersionID)){

 				//Here, we did find a trigger object with a matching fileID belonging to this Approval task.
 				//Therefore, now proceed with processing the approval info entries for the matching documentVersionID.
 				
				DocVersionApprovalInfo dvai = dvaiDB.loadByDocVersionOngoingStage(getWebCenterContext(), docVersionID);
				// Missing info is replaced by a placeholder marked deleted and holding only the
				// version ID, which handleTrigger routes to the error channel.
				if (dvai == null) {
					//for some reason we cannot match the updated docversion to the original one.
					dvai = new DocVersionApprovalInfo();
					dvai.setDocVersionID(docVersionID);
					dvai.setDeleted(true);
				}
				// When this cycle state is 0 and a newer latest version exists (say counter 4
				// against 3), an approval-cycle value of 1 moves the trigger to it through the
				// String path, and a value of 2 delivers that version's ongoing info. Both cases
				// skip the default call through continue.
				if (dvai.getApprovalCycleState()==0) {
					DocVersion latestVersion = new DocVersion();
					if (documentDB.loadLatestVersion(this.getWebCenterContext(), dvai.getDocID(), latestVersion)){
						if (latestVersion.getVersionCounter() > dvai.getVersionCounter()) {
							if(latestVersion.getApprovalCycle()==1){
								handleTrigger(task, "approval." + docVersionID, latestVersion.getObjectID());
							} else if (latestVersion.getApprovalCycle()== 2) {
								DocVersionApprovalInfo newDvai = dvaiDB.loadByDocVersionOngoingStage(getWebCenterContext(), latestVersion.getObjectID());
								// If no ongoing info is found, null reaches handleTrigger, which
								// matches neither branch and does nothing.
								handleTrigger(task, "approval." + docVersionID, newDvai);
							}
							continue;
						}
					}
				}
				handleTrigger(task, "approval." + docVersionID, dvai);
			} else {
				//We must mark the input file as processed instead, as no trigger will be addressed to it by this Approval nodeinstance
				iData.setFileProcessed(docVersionID, true);
			}
		}		
		
		// Same completion rule as in handleTrigger: the token is consumed only once every input
		// file is marked processed.
		if (iData.allFilesProcessed()) {
			iData.setStatus("");
			task.getWFToken().setConsumed();
		} else {
			iData.setStatus("waitingforapproval");
		}
	}
	
	@Override
	public void handleTrigger(WF_TTaskExecution task, String trigger, Object triggerData) throws Exception {

		if (triggerData instanceof DocVersionApprovalInfo) {
			DocVersionApprovalInfo info = (DocVersionApprovalInfo) triggerData;

			String outputChannel = null;
			String error = null;
			String docVersionId = null;
			String docName = null;
							
			// Deleted info goes to the error channel with its own version ID and the name stored
			// in the token data.
			if (info.isDeleted()) {
				outputChannel = WFEngineConstants.sOutputError;
				error = "wferror.docVersionDeleted";
				docVersionId = info.getDocVersionID();
				docName = iData.getFileName(info.getDocVersionID());
				
			} else if (info.getApprovalCycleState() == 2) {
				String appStatus = info.getApprovalState();
				if (appStatus.equalsIgnoreCase("00001_0000000005") || appStatus.equalsIgnoreCase("00001_0000000003")) {
					outputChannel = WFEngineConstants.sOutputApproved;
				} else if (appStatus.equalsIgnoreCase("00001_0000000007") || appStatus.equalsIgnoreCase("00001_0000000006")) {
					outputChannel = WFEngineConstants.sOutputCondApproved;
				} else if (appStatus.equalsIgnoreCase("00001_0000000001") || appStatus.equalsIgnoreCase("00001_0000000004")) {
					outputChannel = WFEngineConstants.sOutputRejected;
				} else {
					outputChannel = WFEngineConstants.sOutputError;
				}
				
				DocumentDB docdb = new DocumentDB();
				DocVersion docversion = new DocVersion();
				Document doc = new Document();
				
				docdb.load(getWebCenterContext(), info.getDocID(), doc);
				// The document sent on is the latest version of the info's document, not
				// necessarily the version the info refers to.
				docdb.loadLatestVersion(getWebCenterContext(), info.getDocID(), docversion);
				
				docVersionId = docversion.getObjectID();
				docName = doc.getName();
			}
	
			if (outputChannel != null) {
	
				// A repeated delivery for the same version is ignored. The processed flag is keyed
				// by the info's version ID, which must match a file ID in the token.
				if (iData.isFileProcessed(info.getDocVersionID())) {
					//the file was processed already. ignore the event!
					return;
				}
	
				iData.setFileProcessed(info.getDocVersionID(), true);
				removeTrigger(trigger, task);
				if (iData.allFilesProcessed()) {
					iData.setStatus("");
					task.getWFToken().setConsumed();
				} else {
					iData.setStatus("waitingforapproval");
				}
	
				if (docName==null) {
					docName = "";
				}
				
				// add the file(s) to the approved/rejected channel.
				WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
				tokenData.addFile(docVersionId, docName);
				 
				if (error != null) {
					// Error entries use code 99 with the message key set above.
					tokenData.addError(99, error);
				}
				
				task.addOutData(outputChannel, tokenData);
			}
		} else  if (triggerData instanceof String) {
			//we need to reattach the trigger to the new ID
			String newTrigger = "approval." + (String) triggerData;
			addTrigger(newTrigger, task);
			removeTrigger(trigger, task);
			sLogger.log(Level.FINE, "Swapped Approval trigger from " + trigger + " to " + newTrigger);

			
			//replace the old version in the token data, keeping the document name
			String oldVersionID = trigger.substring(9);
			String newVersionID = (String) triggerData;
			DocVersionDB docVersionDB = new DocVersionDB();
			DocVersion oldVersion = new DocVersion();
			docVersionDB.load(getWebCenterContext(), oldVersionID, oldVersion);
			
			DocumentDB docDB = new DocumentDB();
			Document doc = new Document();
			docDB.load(getWebCenterContext(), oldVersion.getDocumentID(), doc);
			
			// The name is read from the old version's document, so the entry keeps its document
			// name while its version ID changes.
			iData.updateFile(oldVersionID, newVersionID, doc.getName());
			
		}
	}
}
