/* Host stand-in: the concrete artifact types of the model with their UI captions, sorted by caption. */
package com.hp.ixretia.host;

import com.hp.ixretia.lang.Pair;
import com.hp.ixretia.repository.sdm.SdmModel;
import com.hp.ixretia.repository.sdm.SdmUiLabelResolver;
import com.hp.ixretia.repository.sdm.desc.ArtifactDescriptor;
import com.hp.ixretia.sc.ArtifactTypeHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HostArtifactTypeHelper implements ArtifactTypeHelper {

    private SdmUiLabelResolver labelResolver;

    public void setLabelResolver(SdmUiLabelResolver labelResolver) {
        this.labelResolver = labelResolver;
    }

    public List<Pair<String, String>> getArtifactTypeCaptionSortedList() {
        List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
        for (ArtifactDescriptor d : SdmModel.enumerateArtifactDescriptors()) {
            if (!d.isAbstract()) {
                result.add(new Pair<String, String>(d.getSdmName(), labelResolver.getArtifactLabel(d.getSdmName()).getString()));
            }
        }
        result.sort(Comparator.comparing(Pair::getSecond));
        return result;
    }
}
