// Stand-in for the company's driver web pages (the web job editor), which cannot be had here: the
// company info names this machine as the pages' origin, and the dispatch server's session-otp
// method hands out the one-time session codes the pages are opened with. The code comes under the
// key the job editor reads.
package com.cyridor.dispatch.standin;

import java.util.ArrayList;
import java.util.List;

public class JobEditorStandIn {
    /** The origin of the driver web pages. */
    public final String origin;
    private final List<String> codes = new ArrayList<>();

    public JobEditorStandIn(DispatchServer server) {
        origin = "http://127.0.0.1:" + server.port();
        server.companyInfoExtras.put("driver_web_origin", origin);
        server.handle("session-otp", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                String code = "code-" + (codes.size() + 1);
                codes.add(code);
                return s.object().put("", code);
            }
        });
    }

    /** The session codes handed out, oldest first. */
    public synchronized List<String> codes() {
        return new ArrayList<>(codes);
    }
}
