package zendesk.support.guide;

import br.f_2;

import java.util.List;

public interface HelpCenterMvp$Model {
        /**
         * Returns nothing, so search results can reach the caller only through the callback.
         */
        void search(List<Long> ids, List<Long> sectionIds, String query, String[] labels, f_2 callback);

        void getSettings(f_2 callback);
    }
