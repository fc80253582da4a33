/* Host stand-in: decides whether a bulk operation may take an artifact, and why not. */
package com.hp.ixretia.platform.bulk.traversal;

import com.hp.ixretia.repository.sdm.ArtifactBase;

public interface ArtifactAcceptor {

    enum RESULT { OK, FAILED, SKIPPED }

    AcceptorResult RESULT_OK = new AcceptorResult(RESULT.OK, "");

    AcceptorResult accepts(ArtifactBase artifact);

    String getCause(ArtifactBase artifact);

    class AcceptorResult {

        private final RESULT result;

        private final String message;

        public AcceptorResult(RESULT result, String message) {
            this.result = result;
            this.message = message;
        }

        public RESULT getResult() {
            return result;
        }
    }
}
