/*
 * Maps each crawl information type to a newly constructed data plugin, from which callers then
 * request the loaders and formatters they need. Every call builds a new plugin object, so no
 * plugin is cached or shared between callers.
 */
package com.dorviza.webcenter.renderfw.dataplugins.entrypoint;

import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;
import com.dorviza.webcenter.renderfw.dataplugins.impl.approvaltask.DPStageApprover;
import com.dorviza.webcenter.renderfw.dataplugins.impl.discussionthread.DPDiscussionThread;
import com.dorviza.webcenter.renderfw.dataplugins.impl.document.DPDocument;
import com.dorviza.webcenter.renderfw.dataplugins.impl.project.DPProject;
import com.dorviza.webcenter.renderfw.dataplugins.impl.task.DPTask;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;

public final class DataPluginFactory {

    static DataPlugin<?> get(CrawlInformationTypeEnum type) {
        if(type == CrawlInformationTypeEnum.PROJECTS) {
            return new DPProject();
        }
        if(type == CrawlInformationTypeEnum.DOCVERSIONS) {
            return new DPDocument();
        }
        if(type == CrawlInformationTypeEnum.TASKS) {
            return new DPTask();
        }
        if(type == CrawlInformationTypeEnum.DISCUSSIONTHREADS) {
              return new DPDiscussionThread();
        }
        // Both approver types map to the same plugin class; the concrete type reaches its loaders
        // and formatters separately, as an argument to their calls.
        if(type == CrawlInformationTypeEnum.STAGEAPPROVER
            || type == CrawlInformationTypeEnum.FORCESTAGEAPPROVER) {
            return new DPStageApprover();
        }
        // Any other value, including null, ends up here, because every check above is an identity
        // comparison.
        throw new IllegalArgumentException("Unknown type");
    }

}
