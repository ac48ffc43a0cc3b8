/*
 * Checks the metadata that the workflow editor reads from node classes without running them: type,
 * transparency, parameter types, the nested options of the approval node's radio parameter, and
 * the declared outputs. outputs() flattens each output array into text, so a node's whole output
 * list can be compared as one string.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WFEngineNodeDescriptorsTest {

    private static String outputs(WFEngineAbstractTaskExecuter node) {
        StringBuilder sb = new StringBuilder();
        for (Object output : node.getWorkflowOutputs()) {
            // Each output is an array whose text form looks like "[wfoutput.ok, 0]", and the forms
            // are joined with no separator.
            sb.append(Arrays.toString((Object[]) output));
        }
        return sb.toString();
    }

    @Test
    public void theEditorReadsEachNodesTypeParametersAndOutputs() {
        WFEngineApprovalTask approval = new WFEngineApprovalTask();
        assertTrue(!approval.isTransparent() && approval.isUpdatingTokenData());
        assertArrayEquals(new String[] { "radio" }, approval.getParameterTypes());
        @SuppressWarnings("unchecked")
        Map<String, WFEngineParameterWrapper[]> options = (Map<String, WFEngineParameterWrapper[]>) approval.getParameterClasses()[0];
        // The default type has no sub-parameters.
        assertEquals(0, options.get("approvaltask.adefaulttype").length);
        // The copy type's third sub-parameter is the overrule flag.
        WFEngineParameterWrapper overrule = options.get("approvaltask.copydoctype")[2];
        assertEquals("approvaltask.overrule Boolean false", overrule.getKey() + " " + overrule.getType() + " " + overrule.getDefaultValue());
        assertEquals("[wfoutput.approved, 0][wfoutput.condapproved, 1][wfoutput.rejected, 2][wfoutput.error, 2]", outputs(approval));

        WFEngineAbstractTaskExecuter category = new WFEngineAssignDocumentAttributeCategory();
        assertTrue(category.getType().equals("assigndocattrcat") && category.isTransparent());
        assertEquals("[wfoutput.ok, 0][wfoutput.error, 2]", outputs(category));
        assertArrayEquals(new String[] { "EMAIL", "String", "HTML" }, new WFEngineNotificationTask().getParameterTypes());
    }
}
