/*
 * Declares two article fetches, one for a single section item and one for two lists of section
 * ids, each taking labels and a callback.
 */
package zendesk.support.guide;

import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.SectionItem;

public interface HelpMvp$Model {
        void getArticlesForSection(SectionItem sectionItem, String[] labels, ZendeskCallback callback);

        void getArticles(List<Long> blueSections, List<Long> orangeSections, String[] labels, ZendeskCallback callback);
    }
