/*
 * Sends a workflow notification built from three parameters: recipients, subject and an HTML
 * message. When the download-link configuration allows it, the message can use temporary download
 * and thumbnail link smart names. getParameterCustomSmartnames offers these in the editor for the
 * message parameter, and the inner helper fills in their values for each file during
 * sendNotification. Both check the same two configuration flags, but the thumbnail value also
 * depends on the document's task status.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.document.DocumentDownloadLinkBean;
import com.dorviza.webcenter.document.TempDownloadConstants;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.wfe.shared.WFEngineCustomSmartnameWrapper;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WFEngineNotificationTask extends WFEngineAbstractNotificationExecuter {

    @Override
    public String getType() {
        return "notificationtask";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-Send-email.png";
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_SendNotifNode";
    }

    @Override
    public Object[] getParameterClasses() {
        // Index-aligned with the keys and types: "notif.to" defaults to the project manager
        // placeholder and has type EMAIL.
        String to = "<projmanagerid/>";
        String subject = "";
        String message = "";
        return new Object[]{to, subject, message};
    }

    @Override
    public String[] getParameterKeys() {
        return new String[]{"notif.to", "notif.subject", "notif.message"};
    }

    @Override
    public String[] getParameterTypes() {
        return new String[]{"EMAIL", "String", "HTML"};
    }

    @Override
    public Map<String, Collection<WFEngineCustomSmartnameWrapper>> getParameterCustomSmartnames() {
        Map<String, Collection<WFEngineCustomSmartnameWrapper>> custom_smartnames = new HashMap<>();

        // The map stays empty when neither link type is allowed, so no extra smart names are
        // offered.
        if ((getDocumentDownloadLinkBean().getConfig().isDownloadLinkAllowed()) || getDocumentDownloadLinkBean().getConfig().isThumbnailLinkAllowed()) {
            Collection<WFEngineCustomSmartnameWrapper> message = new ArrayList<>();

            if (getDocumentDownloadLinkBean().getConfig().isDownloadLinkAllowed()) {
                WFEngineCustomSmartnameWrapper tempDocDownloadLink =
                        new WFEngineCustomSmartnameWrapper("tempdocdownloadlink", "linkscat");
                message.add(tempDocDownloadLink);
            }

            if (getDocumentDownloadLinkBean().getConfig().isThumbnailLinkAllowed()) {
                WFEngineCustomSmartnameWrapper tempThumbnailLink =
                        new WFEngineCustomSmartnameWrapper("tempdocthumbnaillink", "linkscat");
                message.add(tempThumbnailLink);
            }

            // Both link smart names are offered only for the message parameter, in the "linkscat"
            // category.
            custom_smartnames.put("notif.message", message);
        }
        return custom_smartnames;
    }

    @Override
    public void Execute(WF_TTaskExecution execution) throws Exception {
        // The helper's addMessageInfo override adds the link values to the smart name bag used for
        // the notification.
        sendNotification(execution, new SendNotificationSmartnameHelper());
    }

    /**
     * Non-static so it can reach the outer task's link bean and web center context.
     */
    private class SendNotificationSmartnameHelper extends NotificationSmartnameHelper {

        private SendNotificationSmartnameHelper() {
            super();
        }

        @Override
        protected void addMessageInfo(T_TName bag, SendTo u, String webURL, String fileName, String fileId)
                throws Exception {
            // The base information is added first; the link values are added on top of it.
            super.addMessageInfo(bag, u, webURL, fileName, fileId);

            DocumentDownloadLinkBean documentDownloadLinkBean = WFEngineNotificationTask.this.getDocumentDownloadLinkBean();

            DocVersion dv = new DocVersion();

            // The document version is loaded only when a link type is allowed; if loading fails,
            // neither link smart name is defined.
            if ((documentDownloadLinkBean.getConfig().isDownloadLinkAllowed() || documentDownloadLinkBean.getConfig().isThumbnailLinkAllowed()) &&
                    (new DocVersionDB()).load(WFEngineNotificationTask.this.getWebCenterContext(), fileId, dv)) {

                if (documentDownloadLinkBean.getConfig().isDownloadLinkAllowed()) {
                    Tuple5<Long, String, String, String, Object> data =
                            documentDownloadLinkBean.generateTemplinkdataForDocVersion(dv, "WORKFLOW", "download");
                    String fullURL = TempDownloadConstants.constructTempDownloadUrl(data, fileId, webURL);

                    // Each name is defined in the bag before its value is set.
                    bag.Define("tempdocdownloadlink", T_TName.sName, T_TName.sTable);
                    bag.SetValue("tempdocdownloadlink", fullURL);
                }

                if (documentDownloadLinkBean.getConfig().isThumbnailLinkAllowed()) {
                    DocTask docTask = (new DocTaskMgrDB()).loadStatusByDocVersionID(WFEngineNotificationTask.this.getWebCenterContext(), dv.getObjectID());

                    // A thumbnail is added only when the document has a task status that differs
                    // from this fixed status ID, compared ignoring case.
                    if ((docTask != null) && !docTask.getStatusID().equalsIgnoreCase("00001_0000000005")) {
                        Tuple5<Long, String, String, String, Object> data =
                                documentDownloadLinkBean.generateTemplinkdataForDocVersion(dv, "WORKFLOW", "thumbnail");
                        String fullURL = TempDownloadConstants.constructTempThumbnailUrl(data, fileId, webURL);

                        bag.Define("tempdocthumbnaillink", T_TName.sName, T_TName.sTable);
                        // Wrapped in an img tag so the HTML message shows the thumbnail itself
                        // rather than its URL.
                        bag.SetValue("tempdocthumbnaillink", "<img src=\"" + fullURL + "\">");
                    }
                }
            }
        }
    }
}
