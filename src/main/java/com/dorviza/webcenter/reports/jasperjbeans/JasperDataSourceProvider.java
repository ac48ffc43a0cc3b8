/*
 * Single method that returns every data set at once, each row being a map keyed by name.
 */
package com.dorviza.webcenter.reports.jasperjbeans;

import java.util.List;
import java.util.Map;

/**
 * Gives a report its data: the rows of each of its data sets, by the data set's name.
 */
public interface JasperDataSourceProvider {

    Map<String, List<Map<String, Object>>> getData();
}
