/*
 * Declares two data calls, a search and a settings fetch, each answering through a
 * ZendeskCallback.
 */
package zendesk.support.guide;

import com.zendesk.service.ZendeskCallback;

import java.util.List;

public interface HelpCenterMvp$Model {
        void search(List<Long> ids, List<Long> sectionIds, String query, String[] labels, ZendeskCallback callback);

        void getSettings(ZendeskCallback callback);
    }
