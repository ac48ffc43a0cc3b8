package com.dorviza.webcenter.migration.export;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.jdf.ExportToJDF;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflowDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.PushThroughconfigDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class ExportProject
{
	/**
	 * Any other eventID is treated as the ID of a triggering event.
	 */
	public static final String WFENGINE_SYNC_EVENT = "WFENGINE_SYNC_EVENT";
	public static final String MANUAL_SYNC_EVENT  = "MANUAL_SYNC_EVENT";

	/**
	 * @param eventID - ID of event that called folder sync to third party system.
	 *                  Can be:
	 *						"MANUAL_SYNC_EVENT" for manual synchronization
	 *						"WFENGINE_SYNC_EVENT" for workflow engine initiated synchronization
	 *						the ID of an event for synchronization by event
	 */
	public static void executeSynchronisation(AppContext ctx,
			String projectID, ProjectWorkflow projectWorkflow, String docVersionID, String eventID, String newValue,
			Collection<String> projectAttributeIDFilter, URL returnURL)
			throws IllegalArgumentException, Exception {

		// check if project is part of project workflow
		if (projectWorkflow == null) {
			// if project was not part of project workflow then no synchronization is executed
			ProjectWorkflowDB projectWorkflowDB = new ProjectWorkflowDB();
			// Passing null for the workflow makes this look it up by project ID instead.
			projectWorkflow = projectWorkflowDB.loadByProjectID(ctx, projectID, true);
			if (projectWorkflow == null)
				return;
		}

		ProjectDB projectDB = new ProjectDB();
		Project project = new Project();
		projectDB.load(ctx, projectID, project);

		// when the project workflow only syncs completed projects, skip projects whose status is not of the completed type
		if (eventID.equalsIgnoreCase("00001_0000000001") && projectWorkflow.isSyncedOnCompletedProjectOnly()) {
			String statusID = project.getStatusID();
			ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
			CustomProjectStatus projectStatuses = new CustomProjectStatus();
			projectStatusesDB.load(ctx, statusID, projectStatuses);
			if (projectStatuses.getProjectStatusType() != 2) {
				return;
			}
		}

		// check if Project Workflow has pushthroughconfiguration
		PushThroughconfigDB pushThroughconfigDB = new PushThroughconfigDB();
		PushThroughconfig pushThroughconfig = new PushThroughconfig();
		pushThroughconfigDB.load(ctx, projectWorkflow.getWorkflowID(), pushThroughconfig);
		// A loaded config whose object ID is not in ID format counts as absent, so nothing is
		// synced.
		if (pushThroughconfig == null || !IdGenerator.isIDFormat(pushThroughconfig.getObjectID())) {
			// No PushThroughconfig, nothing to sync
			return;
		}

		if (pushThroughconfig.isActive() == false) {
			// push through is inactive, so nothing to sync
			return;
		}

		// Document and project connection types are checked separately. When both apply, documents
		// are archived before the JDF export runs.
		if (pushThroughconfig.isDocumentConnectionType()) {
			Vector<ProjectDoc> docList =
					ExportUtils.getDocumentListToArchive(ctx, pushThroughconfig, projectWorkflow, eventID, docVersionID);
			// One failed archive marks the whole run as failed, but the loop continues so the
			// remaining documents are still archived.
			boolean success = true;
			if (docList != null) {
				ProjectDoc pd = null;
				// iterate the docList and archive the docs
				for (Iterator<ProjectDoc> it = docList.iterator(); it.hasNext();) {
					pd = it.next();
					if (null == ExportDocument
							.archiveDocument(ctx, pushThroughconfig.getDocArchiveUNC(), pd.getVersionID(), projectID))
						success = false;
				}

				// The status is written back on every run that has a document list. It is 0 after
				// success, and also 0 when an archive failed but the destination is still
				// reachable. Only an unreachable destination sets 1.
				short status = 0;
				// archiving failed: flag the config when the destination is not accessible
				if (!success) {
					if (!FileUtils.checkDestinationUNCsAccessibility(pushThroughconfig.getDocArchiveUNC(), false)) {
						status = 1;
					}
				}

				pushThroughconfig.setStatus(status);
				pushThroughconfigDB.update(ctx, pushThroughconfig);
			}
		}

		if (pushThroughconfig.isProjectConnectionType()) {
			ExportToJDF.exportProjectToJDF(ctx, project, projectWorkflow, docVersionID, eventID, newValue,
					projectAttributeIDFilter, returnURL);
		}
	}
}
