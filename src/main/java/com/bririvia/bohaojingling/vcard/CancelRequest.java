/*
 * Holds a job id and a display name in final fields set once by the constructor.
 */
package com.bririvia.bohaojingling.vcard;

public class CancelRequest {
    public final int jobId;
    public final String displayName;

    public CancelRequest(int jobId, String displayName) {
        this.jobId = jobId;
        this.displayName = displayName;
    }
}
