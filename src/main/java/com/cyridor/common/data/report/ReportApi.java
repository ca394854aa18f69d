package com.cyridor.common.data.report;

/**
 * Types of the driver report API.
 */
public final class ReportApi {
    private ReportApi() {
    }

    /**
     * Body of the request that has the server e-mail the driver's report; the shared mapper writes
     * it as JSON.
     */
    public static class UserReportEmailRequest {
    }
}
