/* Host stand-in: the artifact types of the model with their captions. */
package com.hp.ixretia.sc;

import com.hp.ixretia.lang.Pair;

import java.util.List;

public interface ArtifactTypeHelper {

    /**
     * Pairs of (SDM name, caption), sorted by caption.
     */
    List<Pair<String, String>> getArtifactTypeCaptionSortedList();
}
