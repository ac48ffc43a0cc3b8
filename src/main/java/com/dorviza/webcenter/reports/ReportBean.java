/*
 * Serializable holder for a report's ordered list of named parameters.
 */
package com.dorviza.webcenter.reports;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A report to run, with the parameters it is run with.
 */
public class ReportBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ReportParameter> parameters = new ArrayList<>();

    public ReportBean(List<ReportParameter> parameters) {
        // The caller's list is copied, so later changes to it do not reach the bean; a null list
        // throws NullPointerException.
        this.parameters.addAll(parameters);
    }

    /**
     * Returns the bean's own list, so changes through it change the bean.
     */
    public List<ReportParameter> getParameters() {
        return parameters;
    }
}
