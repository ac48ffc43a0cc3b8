/*
 * Produces XML by first having MyWorkJSONUtil write the list as JSON with the same flags and
 * arguments. It then parses that text into a JSONObject and converts it with org.json's
 * XML.toString, so both output forms come from one writer.
 */
package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * XML implementation of MyWorkUtil: the elements of the JSON form, each array entry an element of
 * the array's name, inside a "mywork" root element when root tags are asked for.
 */
public class MyWorkXMLUtil extends MyWorkUtil {

    public MyWorkXMLUtil(boolean hasApprovals, boolean hasTasks) {
        super(hasApprovals, hasTasks);
    }

    @Override
    public String getAsString(Map<String, List<Triplet<Boolean, String, Properties>>> pageListInfo,
            Vector<User> docOwners, List<UserToDoView> approvals, Pair<Integer, Vector<ProjectWcTaskView>> tasks,
            List<Pair<Short, Integer>> mergedIndex, boolean includeRootTag, ValueData globalOptions)
            throws WebCenterRemoteException {
        // includeRootTag is passed on to the JSON writer, and it also chooses the XML root here.
        String json = new MyWorkJSONUtil(hasApprovals, hasTasks).getAsString(pageListInfo, docOwners, approvals, tasks,
                mergedIndex, includeRootTag, globalOptions);
        try {
            // A null tag name makes XML.toString write the members without a wrapping element.
            // JSON text that does not parse becomes an unknown error.
            return XML.toString(new JSONObject(json), includeRootTag ? "mywork" : null);
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
}
