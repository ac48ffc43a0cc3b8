package com.dorviza.webcenter.renderfw.dataplugins.api;

/**
 * The legacy dump side of the items that results link to.
 */
public interface DPXmlDumpFormatterExtended {
}
