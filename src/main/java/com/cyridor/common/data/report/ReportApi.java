package com.cyridor.common.data.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Types of the driver report API.
 */
public final class ReportApi {
    private ReportApi() {
    }

    /**
     * Body of the request that has the server e-mail the driver's report; the shared mapper writes
     * it as JSON. With no fields of its own it is written as an empty object (a bean with a
     * Jackson annotation is not refused as empty).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserReportEmailRequest {
    }
}
