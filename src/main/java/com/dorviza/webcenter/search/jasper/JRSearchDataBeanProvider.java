/*
 * Builds the row data for a Jasper report from either a document's or a project's attributes,
 * depending on the report parameters. getData looks in reportBean's parameters for one named
 * documentId. If checkForValue accepts that id, the "document" attribute category fills the data
 * map; otherwise the "project" category does. JSON failures are logged and rethrown as
 * WebCenterRemoteException with the illegal-argument tag, and remote exceptions are logged and
 * rethrown unchanged.
 */
package com.dorviza.webcenter.search.jasper;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.reports.ReportBean;
import com.dorviza.webcenter.reports.ReportParameter;
import com.dorviza.webcenter.reports.jasperjbeans.JasperDataSourceProvider;
import com.dorviza.webcenter.src.reports.JRAbstractAttributeCategory;
import com.dorviza.webcenter.src.reports.JRAttributeCategoryFactory;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class JRSearchDataBeanProvider implements JasperDataSourceProvider {
    private static final Logger _logger = LogMgr.getLogger(JRSearchDataBeanProvider.class);
    int index = -1;
     
    /**
     * Keyed lists of row maps that the chosen attribute category fills in place; this one instance
     * is what getData returns.
     */
    Map<String, List<Map<String,Object>>> data = new HashMap<String, List<Map<String,Object>>>();
    String useridentity;
    ReportBean reportBean;
    /**
     * Held on the instance, so a value found by one getData call is still there for the next call.
     */
    String docId;
    
    public JRSearchDataBeanProvider(String useridentity, ReportBean reportBean) {
        this.useridentity = useridentity;
        this.reportBean = reportBean;
    }
    
    @Override
    public Map<String, List<Map<String,Object>>> getData(){
        
        // With a null reportBean no parameter is read and docId keeps its current value, which is
        // null on a first call and leads to the project branch.
        if(null != reportBean)
            for(ReportParameter reportParameter : reportBean.getParameters()) {
                if("documentId".equals(reportParameter.getName())) {
                    // Only the first parameter named documentId counts; a value that is not a
                    // String throws ClassCastException.
                    docId = (String)reportParameter.getValue();
                    break;
                }
        }
        if(StringUtils.checkForValue(docId)) {
            JRAttributeCategoryFactory attributeCategoryFactory = new JRAttributeCategoryFactory();
            try {
                JRAbstractAttributeCategory documentAttributeCategory = attributeCategoryFactory.getFactoryClass("document", useridentity, reportBean);
                documentAttributeCategory.getAttributeCategoryData(useridentity, data);
            } catch (JSONException jsonex){
                _logger.log(Level.SEVERE, "JSON Exception", jsonex);
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, jsonex);
            } catch (WebCenterRemoteException  e) {
                _logger.log(Level.SEVERE, "WebCenterRemoteException", e);
                throw e;
            }
        }
        else {
            JRAttributeCategoryFactory attributeCategoryFactory = new JRAttributeCategoryFactory();
            try {
                JRAbstractAttributeCategory projectAttributeCategory = attributeCategoryFactory.getFactoryClass("project", useridentity, reportBean);
                projectAttributeCategory.getAttributeCategoryData(useridentity, data);
            } catch (JSONException jsonex){
                _logger.log(Level.SEVERE, "JSON Exception", jsonex);
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, jsonex);
            } catch (WebCenterRemoteException  e) {
                _logger.log(Level.SEVERE, "WebCenterRemoteException", e);
                throw e;
            }
        }
        // data is never cleared here, so entries from earlier calls stay in the returned map.
        return data;
    }
}
