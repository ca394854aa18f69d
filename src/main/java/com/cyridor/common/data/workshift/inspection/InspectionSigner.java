/*
 * Turns an inspection result into a reference string and hashes it with a key. For example, filed
 * 5, comment "ok" and one item a=1 give "inspection:5:ok:a=1". signHash passes key + "|" + ref to
 * Sha1Hasher.sha1Hex.
 */
package com.cyridor.common.data.workshift.inspection;

import app.throttle.Sha1Hasher;

public class InspectionSigner {
    public static String buildReference(InspectionResult res) {
        StringBuilder sb=new StringBuilder();
        sb.append("inspection");
        sb.append(':');
        sb.append(res.filed);
        sb.append(':');
        sb.append(res.comment);
        for(InspectionResult.ItemResult ir:res.items) {
            sb.append(':');
            sb.append(ir.key);
            sb.append('=');

            // Null values become empty text and appear as "key=". Labels never enter the
            // reference.
            String v="";
            if (ir.value!=null) {
                v=ir.value;
            }
            sb.append(v);

        }
        return sb.toString();
    }
    public static String signHash(String ref,String key)
    {
        return Sha1Hasher.getInstance().sha1Hex(key+"|"+ref);
    }
}
