/* Host stand-in: the UI labels of artifact types and properties, localized from the SdmLabels
   bundle (a missing label prints its SDM name). */
package com.hp.ixretia.repository.sdm;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.ixretia.localization.L10n;

public class SdmUiLabelResolver {

    private static final String BUNDLE = "com.hp.ixretia.repository.sdm.SdmLabels";

    public L10n getArtifactLabel(String artifactSdmName) {
        return new Label(artifactSdmName);
    }

    public L10n getPropertyLabel(String propertySdmName) {
        return new Label(propertySdmName);
    }

    private static final class Label extends L10n {

        Label(String key) {
            super(key);
        }

        protected ResourceBundle getBundle(Locale locale) {
            return ResourceBundle.getBundle(BUNDLE, locale);
        }
    }
}
