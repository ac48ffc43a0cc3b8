/*
 * Supplies DPStageApproverCrawlLoader as its crawl loader and takes the default index-document
 * result loading and formatting from DataPlugin.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.approvaltask;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

/**
 * The approvers of the approval stages, and the approvals forced through.
 */
public class DPStageApprover implements DataPlugin<Object> {

    @Override
    public DPCrawlLoader makeCrawlLoader() {
        return new DPStageApproverCrawlLoader();
    }
}
