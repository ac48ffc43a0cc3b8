/*
 * Works on the "db_facet" entry of a search result in two passes, which must run in this order
 * over the same GlobalSystemListDbData. The first pass walks each facet and reads its field's
 * facet value format. It parses the raw "id" values into deduplicated sets of user, group,
 * company, project, folder and element type IDs, then loads each non-empty kind in one batch. The
 * second pass walks the same facets again and writes display values such as "label", "obj_type",
 * company and location names, and project and folder names into each facet value. It looks the
 * objects up in the collections the first pass filled. Group, company, project and folder load
 * errors are logged and do not fail the search.
 */
package com.dorviza.webcenter.renderfw.displaydata.general;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyMgrDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderMgrDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DisplayDataFacetsBean {

    private static final Logger log = LogMgr.getLogger(DisplayDataFacetsBean.class);

    /* external beans */
    @EJB
    UserTMBean userTMBean = null;

    /**
     * loads data required for a search
     */
    public void loadFacetResultData(AppContext ctx, String userSessionId, String userID, SearchInformationProvider info, SearchResultsData resultsData, GlobalSystemListDbData globalData, SearchTimingInfo timings) {
        timings.startTimer("loadFacetResultData");


        // prepare data structures
        Set<String> userIDs = new HashSet<>();
        // Sets remove duplicates, so an ID that appears in several facets or values is loaded only
        // once.
        Set<String> groupIDs = new HashSet<>();
        Set<String> companyIDs = new HashSet<>();
        Set<String> elementTypesIDs = new HashSet<>();
        Set<String> projectIDs = new HashSet<>();
        Set<String> folderIDs = new HashSet<>();

        // collect the IDs for every type of loaded data if given
        if (resultsData.getAdditionalFieldDataMap().containsKey("db_facet")) {
            // The db_facet value holds one sub-list per facet ID. A facet ID is split into the
            // field id used for the lookup and an optional sub-facet suffix, which the folder
            // branch checks.
            ValueData allFacetData = (ValueData) resultsData.getAdditionalFieldDataMap().get("db_facet");
            Set<String> facetedIDs = allFacetData.getSubListKeys();
            for (String facetID : facetedIDs) {
                FacetIdData facetIdData = info.getFields().splitFacetIdString(facetID);
                String fieldId = facetIdData.getActualFieldId();
                SearchField facetedField = info.getFields().findFieldInformationByFieldId(fieldId);
                // Facets whose field is unknown or has no facet configuration are skipped.
                if (null != facetedField && facetedField.hasFacetInfo()) {
                    SearchFieldFacetConfig.FacetValueFormat valueFormat = facetedField.getFacetInfo().getFacetValueType();
                    List<ValueData> facetVals = allFacetData.getSubList(facetID);
                    if (facetVals != null) {
                        if (SearchFieldFacetConfig.FacetValueFormat.USER == valueFormat) {
                            // collect IDs
                            for (ValueData curFacetVal : facetVals) {
                                // USER facet ids are plain user IDs and are collected unchanged.
                                String indexedValue = curFacetVal.getValue("id");
                                userIDs.add(indexedValue);
                            }
                        } else if (SearchFieldFacetConfig.FacetValueFormat.USER_OR_GROUP == valueFormat) {
                            // collect User and Group IDs
                            for (ValueData curFacetVal : facetVals) {
                                String indexedValue = curFacetVal.getValue("id");
                                // USER_OR_GROUP values carry a prefix. "user_42" adds "42" to
                                // userIDs, and "group_7" adds "7" to groupIDs. Values with neither
                                // prefix are ignored.
                                if (indexedValue.startsWith("user_")) {
                                    userIDs.add(indexedValue.substring("user_".length()));
                                } else if (indexedValue.startsWith("group_")) {
                                    groupIDs.add(indexedValue.substring("group_".length()));
                                }
                            }
                        } else if (SearchFieldFacetConfig.FacetValueFormat.COMPANY_OR_LOCATION == valueFormat) {
                            // collect Company IDs
                            for (ValueData curFacetVal : facetVals) {
                                String indexedValue = curFacetVal.getValue("id");
                                if (StringUtils.checkForValue(indexedValue)) {
                                    // Values have the form "company,location". Only the company
                                    // part is loaded here, because locations are read later from
                                    // the company's location list. For example, "c1,l9" adds "c1",
                                    // and a value without a comma adds the whole string.
                                    String[] companyLocationSplit = indexedValue.split(",");
                                    String companyId = companyLocationSplit[0]; // index 0 => companyId
                                    companyIDs.add(companyId);
                                }
                            }
                        } else if (SearchFieldFacetConfig.FacetValueFormat.FOLDERORROOT == valueFormat) {
                            // collect Folder and Project IDs
                            for (ValueData curFacetVal : facetVals) {
                                String indexedValue = curFacetVal.getValue("id");
                                if (StringUtils.checkForValue(indexedValue)) {
                                    // Only the "local" sub-facet is resolved. A value starting
                                    // with "p" names a project root, so "p34" adds project "34".
                                    // Otherwise one leading character is dropped and the first "p"
                                    // separates folder from project, so "f12p34" adds folder "12"
                                    // and project "34". This assumes the folder ID contains no
                                    // "p".
                                    if (facetIdData.getOptSubFacetSuffix().equals("local")) {
                                        if (indexedValue.startsWith("p")) {
                                            projectIDs.add(indexedValue.substring(1));
                                        } else {
                                            int pIndex = indexedValue.indexOf("p");
                                            folderIDs.add(indexedValue.substring(1, pIndex));
                                            projectIDs.add(indexedValue.substring(pIndex + 1));
                                        }
                                    }
                                }
                            }
                        } else if (SearchFieldFacetConfig.FacetValueFormat.TEXTCONTENTELEMENTTYPE == valueFormat) {
                            // collect IDs for the Text Element Types.
                            for (ValueData curFacetVal : facetVals) {
                                String indexedValue = curFacetVal.getValue("id");
                                if (StringUtils.checkForValue(indexedValue)) {
                                    // These IDs only decide whether element types are loaded at
                                    // all. The load below fetches the whole list, not just these
                                    // IDs.
                                    elementTypesIDs.add(indexedValue);
                                }
                            }
                        }
                    }
                }
            }
        }


        // == get and fill in data for users
        globalData.users = new HashSet<User>();
        // Users, groups, companies and projects are each replaced with an empty collection first.
        // When a kind has no IDs, or its load reports false or fails, the second pass then finds
        // an empty collection rather than an earlier value.
        if (!userIDs.isEmpty()) {
            timings.startTimer("Facets - Load Users");
            // There is no catch around the user load, so an exception from the user bean
            // propagates to the caller. Otherwise the set is replaced with what it returns.
            globalData.users = userTMBean.loadUsersByIDs(userSessionId, userIDs);
            timings.stopTimer("Facets - Load Users");
        }

        // == get and fill in data for Groups
        globalData.groups = new Vector<Group>();
        if (!groupIDs.isEmpty()) {
            timings.startTimer("Facets - Load Groups");
            GroupMgrDB groupMgrDb = new GroupMgrDB();
            // The manager load methods take Vectors, so the ID set is copied into one.
            Vector<String> groupIDsVect = new Vector<>();
            groupIDsVect.addAll(groupIDs);
            Vector<Group> objectList = new Vector<Group>();
            try {
                // The load reports success through its boolean. Only on true is the filled list
                // kept, otherwise the empty vector stays.
                if (groupMgrDb.loadSpecifiedGroupList(ctx, groupIDsVect, objectList)) {
                    globalData.groups = objectList;
                }
            } catch (Exception e) {
                log.log(Level.SEVERE, "Could not load groups for facets.", e);
            }

            timings.stopTimer("Facets - Load Groups");
        }
        // == get and fill in data for companies
        globalData.companies = new Vector<>();
        if (!companyIDs.isEmpty()) {
            timings.startTimer("Facets - Load Companies");
            Vector<String> companyIDsVect = new Vector<>();
            companyIDsVect.addAll(companyIDs);
            Vector<Company> companyList = new Vector<Company>();
            try {
                CompanyMgrDB companyMgrDB = new CompanyMgrDB();
                // Same pattern as groups: the company list is kept only when the load returns
                // true.
                if (companyMgrDB.loadSpecifiedCompanyList(ctx, companyIDsVect, companyList, true)) {
                    globalData.companies = companyList;
                }
            } catch (Exception e) {
                log.log(Level.SEVERE, "Could not load companies for facets.", e);
            }
            timings.stopTimer("Facets - Load Companies");
        }

        // == get and fill in data for projects
        globalData.projects = new Vector<>();
        if (!projectIDs.isEmpty()) {
            timings.startTimer("Facets - Load Projects");
            Vector<String> projectIDsVect = new Vector<>();
            projectIDsVect.addAll(projectIDs);
            Vector<Project> projectList = new Vector<Project>();
            try {
                ProjectMgrDB projectMgrDB = new ProjectMgrDB();
                // Same pattern again: the project list is kept only when the load returns true.
                if (projectMgrDB.loadListByIDs(ctx, projectList, projectIDsVect)) {
                    globalData.projects = projectList;
                }
            } catch (Exception e) {
                log.log(Level.SEVERE, "Could not load projects for facets.", e);
            }

            timings.stopTimer("Facets - Load Projects");
        }

        // == get and fill in data for folders
        if (!folderIDs.isEmpty()) {
            timings.startTimer("Facets - Load Folders");
            try {
                // Only the map's values are kept. The second pass finds folders by object ID with
                // getObjectByID, not through the map keys.
                HashMap<String, Folder> folders = new FolderMgrDB().loadListByIDs(ctx, folderIDs);
                globalData.folders = folders.values();
            } catch (Exception e) {
                log.log(Level.SEVERE, "Could not load folder for facets.", e);
            }
            timings.stopTimer("Facets - Load Folders");
        }


        // == get and fill in data for elemType
        if (!elementTypesIDs.isEmpty()) {
            timings.startTimer("Facets - Load Element Types");
            // The element type list is loaded only if globalData has none yet. An existing list is
            // reused as is, and the list is never filtered by the collected IDs.
            if (globalData.textContentElemTypesList == null) {
                globalData.textContentElemTypesList = new Vector<Properties>();
                TextContentMgrTMBean textContentBean = LocalBeanFinder.find(TextContentMgrTMBean.class);
                globalData.textContentElemTypesList = textContentBean.getElementTypesListLocal();
            }
            timings.stopTimer("Facets - Load Element Types");
        }

        timings.stopTimer("loadFacetResultData");
    }


    /**
     * generate additional data after getting search info.
     */
    public void generateAdditionalSearchFacetData(SearchResultsData resultsData, SearchInformationProvider info, GlobalSystemListDbData globallistdata, SearchExecutionContext executionContext) {
        // fill labels
        if (resultsData.getAdditionalFieldDataMap().containsKey("db_facet")) {
            // The facet parsing here repeats the first pass, so any change to an ID format must be
            // made in both methods. A value whose object was not loaded gets no label and keeps
            // its raw data.
            ValueData allFacetData = (ValueData) resultsData.getAdditionalFieldDataMap().get("db_facet");
            Set<String> facetedIDs = allFacetData.getSubListKeys();

            for (String facetID : facetedIDs) {
                FacetIdData facetIdData = info.getFields().splitFacetIdString(facetID);
                String fieldId = facetIdData.getActualFieldId();
                SearchField facetedField = info.getFields().findFieldInformationByFieldId(fieldId);

                if (null != facetedField && facetedField.hasFacetInfo()) {
                    SearchFieldFacetConfig.FacetValueFormat valueFormat = facetedField.getFacetInfo().getFacetValueType();
                    List<ValueData> facetVals = allFacetData.getSubList(facetID);
                    if (facetVals != null) {
                        // Only the USER branch checks users for null. The USER_OR_GROUP branch
                        // relies on loadFacetResultData having set both users and groups.
                        if (SearchFieldFacetConfig.FacetValueFormat.USER == valueFormat && globallistdata.users != null) {
                            for (ValueData curFacetVal : facetVals) {
                                // A null result means the user was not loaded, and the facet value
                                // is then left untouched.
                                User facetUserObj = (User) BaseObject.getObjectByID(globallistdata.users, curFacetVal.getValue("id"));
                                if (facetUserObj != null) {
                                    curFacetVal.setValue("obj_type", "user");
                                    curFacetVal.setValue("label", facetUserObj.getDisplayNameAndUserId());
                                }
                            }
                        } else if (SearchFieldFacetConfig.FacetValueFormat.USER_OR_GROUP == valueFormat) {
                            for (ValueData curFacetVal : facetVals) {
                                String indexVal = curFacetVal.getValue("id");
                                if (indexVal.startsWith("user_")) {
                                    User facetUserObj = (User) BaseObject.getObjectByID(globallistdata.users, indexVal.substring("user_".length()));
                                    if (facetUserObj != null) {
                                        curFacetVal.setValue("obj_type", "user");
                                        curFacetVal.setValue("label", facetUserObj.getDisplayNameAndUserId());
                                    }
                                } else if (indexVal.startsWith("group_")) {
                                    Group facetGroupObj = (Group) BaseObject.getObjectByID(globallistdata.groups, indexVal.substring("group_".length()));
                                    if (facetGroupObj != null) {
                                        curFacetVal.setValue("obj_type", "group");
                                        curFacetVal.setValue("label", facetGroupObj.getName());
                                    }
                                }
                            }
                        } else if (SearchFieldFacetConfig.FacetValueFormat.PROJECT_STATUS == valueFormat) {
                            for (ValueData curFacetVal : facetVals) {
                                // PROJECT_STATUS, TASK_STATUS and TASK_TYPE values get the fixed
                                // text "UNKNOWN", with no lookup. TASK_STATUS also overwrites the
                                // "value" field.
                                curFacetVal.setValue("translation", "UNKNOWN");
                                curFacetVal.setValue("color_rgb", "UNKNOWN");
                            }
                        } else if (SearchFieldFacetConfig.FacetValueFormat.TASK_STATUS == valueFormat) {
                            for (ValueData curFacetVal : facetVals) {
                                curFacetVal.setValue("value", "UNKNOWN");
                                curFacetVal.setValue("translation", "UNKNOWN");
                            }
                        } else if (SearchFieldFacetConfig.FacetValueFormat.TASK_TYPE == valueFormat) {
                            for (ValueData curFacetVal : facetVals) {
                                curFacetVal.setValue("translation", "UNKNOWN");
                            }
                        } else if (SearchFieldFacetConfig.FacetValueFormat.COMPANY_OR_LOCATION == valueFormat) {
                            for (ValueData curFacetVal : facetVals) {
                                String indexVal = curFacetVal.getValue("id");
                                if (StringUtils.checkForValue(indexVal)) {
                                    // Split as in the first pass. For "c1,l9", company_name comes
                                    // from company c1, and location_name is first set to "??". It
                                    // is then replaced by the name of l9 from that company's
                                    // location list if l9 is found there. The value "noloc" sets
                                    // location_id to "noloc" and keeps "??".
                                    String[] companyLocationSplit = indexVal.split(",");
                                    Company facetCompanyObj = (Company) BaseObject.getObjectByID(globallistdata.companies, companyLocationSplit[0]);
                                    if (facetCompanyObj != null) {
                                        String companyName = facetCompanyObj.getName();
                                        curFacetVal.setValue("company_name", companyName);
                                        if (companyLocationSplit.length > 1) {
                                            curFacetVal.setValue("location_name", "??");
                                            String locationid = companyLocationSplit[1];

                                            if ("noloc".equals(locationid)) {
                                                curFacetVal.setValue("location_id", "noloc");
                                            } else {
                                                Location facetLocationObj = (Location) BaseObject.getObjectByID(facetCompanyObj.getLocationList(), locationid);
                                                if (facetLocationObj != null) {
                                                    curFacetVal.setValue("location_name", facetLocationObj.getName());
                                                }
                                            }
                                        } else {
                                            // actually this case is not supposed to happen but if it does ...then at least fill something in here.
                                            curFacetVal.setValue("company_name", companyName);
                                        }
                                    }
                                }
                            }
                        } else if (facetedField.getFacetInfo().getDataType() == SearchFieldFacetConfig.FacetDataType.REASONSFORREJECTION) {
                            // This branch and the folder branch test the facet data type rather
                            // than the value format. They are reached only when none of the value
                            // formats above matched.
                            for (ValueData curFacetVal : facetVals) {
                                String indexVal = curFacetVal.getValue("id");
                                if (StringUtils.checkForValue(indexVal)) {
                                    // The limit of -1 keeps trailing empty parts. "x @ y" becomes
                                    // "x (y)", "x @ " becomes "x ()", and a value without the
                                    // separator is used as is. Three or more parts set no label.
                                    String[] split = indexVal.split(" @ ", -1);
                                    if (split.length == 1) {
                                        curFacetVal.setValue("label", split[0]);
                                    } else if (split.length == 2) {
                                        curFacetVal.setValue("label", split[0] + " (" + split[1] + ")");
                                    }
                                }
                            }
                        } else if (facetedField.getFacetInfo().getDataType() == SearchFieldFacetConfig.FacetDataType.FOLDERORROOT) {
                            for (ValueData curFacetVal : facetVals) {
                                String indexVal = curFacetVal.getValue("id");
                                if (StringUtils.checkForValue(indexVal)) {
                                    if (facetIdData.getOptSubFacetSuffix().equals("local")) {
                                        // The project name is set only when the project differs
                                        // from the context project. A folder inside the current
                                        // project therefore shows just its folder name. A missing
                                        // context ID never equals a project ID, so the name is
                                        // then shown.
                                        String contextProjectID = executionContext.getContextInfo(SearchExecutionContext.ContextType.projectID);
                                        if (indexVal.startsWith("p")) {
                                            Project project = (Project) BaseObject.getObjectByID(globallistdata.projects, indexVal.substring(1));
                                            if (project != null && !project.getObjectID().equals(contextProjectID)) {
                                                curFacetVal.setValue("projectname", project.getName());
                                            }
                                        } else {
                                            // The same "p" split as the first pass. Project and
                                            // folder are looked up independently, so either name
                                            // can be filled without the other.
                                            int pIndex = indexVal.indexOf("p");
                                            Project project = (Project) BaseObject.getObjectByID(globallistdata.projects, indexVal.substring(pIndex + 1));
                                            Folder folder = (Folder) BaseObject.getObjectByID(globallistdata.folders, indexVal.substring(1, pIndex));
                                            if (project != null && !project.getObjectID().equals(contextProjectID)) {
                                                curFacetVal.setValue("projectname", project.getName());
                                            }
                                            if (folder != null) {
                                                curFacetVal.setValue("foldername", folder.getName());
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (SearchFieldFacetConfig.FacetValueFormat.TEXTCONTENTELEMENTTYPE == valueFormat) {
                            for (ValueData curFacetVal : facetVals) {
                                String indexedValue = curFacetVal.getValue("id");
                                if (StringUtils.checkForValue(indexedValue)) {
                                    for (Properties elemType : globallistdata.textContentElemTypesList) {
                                        // The code compared is ELEMENT_TYPES trimmed with all
                                        // underscores removed, so " AB_CD " matches the indexed
                                        // value "ABCD". The first matching element type supplies
                                        // the label, and the loop then stops.
                                        String code = elemType.getProperty("ELEMENT_TYPES").trim().replaceAll("_", "");
                                        if (indexedValue.equals(code)) {
                                            String label = elemType.getProperty("HUMAN_READABLE_FORM");
                                            curFacetVal.setValue("label", label);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

}
